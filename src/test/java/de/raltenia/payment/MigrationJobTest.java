/*
 * Logs in as a merchant marked as migrated and follows the notice screen the app shows instead of
 * the main one. The notice loads a page with a header built from the login, stores the user name
 * and a trigger flag, and sets its button by what is installed: none, a store, or the other app.
 * install() adds packages with a launcher activity to the package manager, and leaveAndReturn
 * makes the notice check again. Last, MigrationService is started from outside, as the other app
 * would, and must open the other app's login with the user name and clear the trigger.
 */
package de.raltenia.payment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import de.raltenia.payment.ui.login.WebviewMigrationNotificationActivity;
import de.talnetec.androidphone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A merchant who has moved to another app is handed over to it. */
@RunWith(RobolectricTestRunner.class)
public class MigrationJobTest {

    /**
     * Package of the app the merchant moved to.
     */
    private static final String OTHER_APP = "com.kaching.merchant";

    @Test
    public void migratedLoginOpensTheNoticeAndHandsOverToTheOtherApp() throws Exception {
        // Called only to set up the backend stub; its return value is not needed here.
        AppDriver.backend();
        AppDriver phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("migrated@example.com", "secret123");

        WebviewMigrationNotificationActivity notice =
                phone.waitForActivity(WebviewMigrationNotificationActivity.class, 30000);
        WebView web = (WebView) notice.findViewById(R.id.webview);
        assertEquals("https://service.paysvc.example/uk/sumup", shadowOf(web).getLastLoadedUrl());
        // The header holds username:password in Base64 without line breaks.
        assertEquals(Base64.encodeToString("migrated@example.com:secret123".getBytes(), Base64.NO_WRAP),
                shadowOf(web).getLastAdditionalHttpHeaders().get("X-Authorization"));
        SharedPreferences migration = notice.getSharedPreferences("migration_data", 0);
        assertEquals("migrated@example.com", migration.getString("migration_username", null));
        assertTrue(migration.getBoolean("migration_trigger", false));

        // neither the other app nor a store: no button; with the store: install it from there
        Button action = (Button) notice.findViewById(R.id.action_btn);
        // With neither the other app nor a store installed there is nothing to offer, so the
        // button is hidden.
        assertEquals(View.GONE, action.getVisibility());
        install("com.android.vending");
        // The button is updated only when the notice comes back to the front, so it leaves and
        // returns after each install.
        phone.leaveAndReturn();
        assertEquals(notice.getString(R.string.sumup_migration_button_download_sumup), action.getText().toString());
        action.performClick();
        Intent market = shadowOf(notice).getNextStartedActivity();
        // With a store present the button opens the other app's store page.
        assertEquals("market://details?id=" + OTHER_APP, market.getDataString());

        // installed: open it
        install(OTHER_APP);
        phone.leaveAndReturn();
        assertEquals(notice.getString(R.string.sumup_migration_button_open_sumup), action.getText().toString());
        action.performClick();
        // Once the other app is installed the button opens it directly.
        assertEquals(OTHER_APP, shadowOf(notice).getNextStartedActivity().getPackage());

        // the other app asks for the hand-over: MigrationService is reachable from outside
        ComponentName service = new ComponentName(notice, MigrationService.class);
        // Must be exported, or the other app could not start it.
        assertTrue(notice.getPackageManager().getServiceInfo(service, 0).exported);
        Robolectric.buildIntentService(MigrationService.class, new Intent().setComponent(service))
                .create().handleIntent();
        // Started from the service, so the hand-over is read from the application's started
        // activities.
        Intent handover = shadowOf(notice.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(OTHER_APP, "com.sumup.merchant.ui.Activities.LoginActivity"), handover.getComponent());
        assertEquals("migrated@example.com", handover.getStringExtra("username"));
        // The trigger is cleared once the hand-over has been sent.
        assertFalse(migration.getBoolean("migration_trigger", true));
    }

    /** The host installs an app with a launcher activity. */
    private static void install(String packageName) {
        // Adds the package and a launcher activity with MAIN and LAUNCHER, so the app's checks for
        // the package and for a launchable activity both find it.
        ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }
}
