/*
 * Robolectric tests that drive the account screen through AppDriver, each starting from the
 * backend stub, a prepared host, a login with the demo account and the drawer's account item, so
 * every test begins on AccountActivity. The first test walks the account items in one pass and
 * returns to the account screen between steps. It checks that the help, terms, data and imprint
 * pages load asset files that exist, and that the link items and contact fields start view, mail
 * and dial intents. The second test registers only a browser for http views and checks which
 * address the page item then views.
 */
package de.raltenia.payment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.raltenia.payment.ui.about.AccountAboutActivity;
import de.raltenia.payment.ui.about.TermsAndConditionsActivity;
import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.contact.ContactActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.pincode.PincodeActivity;
import de.raltenia.payment.ui.printer.PrinterSettingsActivity;
import de.raltenia.payment.ui.terminal.TerminalManagementActivity;
import de.talnetec.androidphone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen's items, the about screen, its pages, contact and social links. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenJobTest {

    private AppDriver phone;

    /**
     * Order matters: the backend stub is up before launch so the login has a server to reach, and
     * hostReady grants permissions and a location fix before any screen starts. The 30 second wait
     * covers the login round trip to the payment screen.
     */
    @Before
    public void start() {
        AppDriver.backend();
        phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.drawer(R.id.nav_account);
        phone.waitForActivity(AccountActivity.class, 10000);
    }

    @Test
    public void eachItemOpensItsTarget() throws Exception {
        // reader choice: the card terminal makes terminal management appear
        assertFalse(phone.texts().contains("Manage terminals"));
        phone.tap(R.id.set_reader_type_button);
        // The reader dialog lists the three reader types; picking card payment asks for a
        // confirmation, and the terminal item only shows after Yes, so the next step polls the
        // screen texts instead of asserting at once.
        assertTrue(phone.dialogTexts().containsAll(java.util.Arrays.asList("Cash", "Card payment", "Demo")));
        phone.dialogTap("Card payment");
        phone.dialogTap("Yes");
        phone.waitFor("terminal item", 5000, () -> phone.texts().contains("Manage terminals"));
        // dialogTexts is empty only when the latest dialog is no longer showing, so this checks
        // that the progress shown while the reader changed was dismissed.
        assertTrue("progress dismissed", phone.dialogTexts().isEmpty());
        // Each openAndBack ends on AccountActivity again, so the next tap finds its item on the
        // account screen.
        openAndBack(R.id.manage_terminals_button, TerminalManagementActivity.class);
        openAndBack(R.id.printer_settings_button, PrinterSettingsActivity.class);
        openAndBack(R.id.refund_pincode_button, PincodeActivity.class);

        // Support opens the same web page screen as the terms; page() waits for it and checks the
        // loaded asset.
        phone.tap(R.id.support_button);
        assertEquals("file:///android_asset/en.lproj/faq.html", page());
        phone.pressBack();

        // The about screen holds the three legal pages; back from each page returns to it, not to
        // the account screen, so the next button is found there.
        phone.tap(R.id.about_button);
        phone.waitForActivity(AccountAboutActivity.class, 5000);
        phone.tap(R.id.terms_button);
        assertEquals("file:///android_asset/en.lproj/termsAndConditions.html", page());
        phone.pressBack();
        phone.tap(R.id.data_button);
        assertEquals("file:///android_asset/en.lproj/dataSecurity.html", page());
        phone.pressBack();
        phone.tap(R.id.imprint_button);
        assertEquals("file:///android_asset/en.lproj/imprint.html", page());
        phone.pressBack();

        // social_links.json has no country: the module's defaults
        assertEquals("http://examplepay.example", view(R.id.website_item));
        assertEquals("http://twitter.com/examplepay", view(R.id.twitter_item));
        assertEquals("http://youtube.com/watch?v=ezRiYLOvXws", view(R.id.how_to_video_thumbnail));
        assertEquals("market://details?id=de.talnetec.androidphone", view(R.id.rate_button));

        // The contact screen fills its texts once loaded, so the wait checks both the activity
        // class and the phone number text.
        phone.tap(R.id.contact_button);
        phone.waitFor("contact info", 5000, () -> phone.current() instanceof ContactActivity
                && phone.texts().contains("+49 30 0000000*"));
        Intent mail = phone.tapForIntent(R.id.contact_mail_address);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        // The shown number's spaces and trailing asterisk are dropped from the dial data: "+49 30
        // 0000000*" becomes tel:+49300000000.
        Intent call = phone.tapForIntent(R.id.contact_phone_number);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+49300000000", call.getDataString());
    }

    @Test
    public void facebookFallsBackToTheSiteWithoutTheApp() throws Exception {
        // the phone has a browser but no Facebook app
        shadowOf(phone.app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // A view intent for an http address resolves only through a filter with ACTION_VIEW, the
        // default category and the http scheme.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(browser, filter);

        phone.tap(R.id.about_button);
        phone.waitForActivity(AccountAboutActivity.class, 5000);
        // With no activity for anything but http, the item ends up viewing the plain web address.
        assertEquals("http://www.facebook.com/examplepay", view(R.id.facebook_item));
    }

    /**
     * Taps an item, waits up to five seconds for the target screen on top, then goes back and
     * waits for the account screen; isInstance means a subclass of the target also passes.
     */
    private void openAndBack(int item, Class<?> target) {
        phone.tap(item);
        phone.waitFor(target.getSimpleName(), 5000, () -> target.isInstance(phone.current()));
        phone.pressBack();
        phone.waitForActivity(AccountActivity.class, 5000);
    }

    /** The asset page the T&C screen loads; the asset must exist. */
    private String page() throws Exception {
        phone.waitForActivity(TermsAndConditionsActivity.class, 5000);
        String url = shadowOf((WebView) phone.view(R.id.web_view)).getLastLoadedUrl();
        // Stripping the asset prefix leaves the asset path; open throws if that asset is missing,
        // which fails the test.
        assertNotNull(phone.app.getAssets().open(url.substring("file:///android_asset/".length())));
        return url;
    }

    /** The address a tap views in another app. */
    private String view(int item) {
        Intent intent = phone.tapForIntent(item);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
