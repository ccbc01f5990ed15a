package de.raltenia.payment;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import de.raltenia.payment.ui.login.LoginActivity;
import de.talnetec.androidphone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's sign-up opens the web registration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class SignUpJobTest {

    @Test
    public void signUpOpensTheRegistrationPageAndReturnsToLogin() {
        AppDriver.backend();
        AppDriver phone = new AppDriver().hostReady();
        phone.launch();
        LoginActivity login = phone.waitForActivity(LoginActivity.class, 20000);
        phone.waitFor("login form", 10000, () -> phone.view(R.id.sign_up_button));

        phone.tap(R.id.sign_up_button);
        WebView web = phone.waitFor("registration page", 10000, () -> phone.find(WebView.class));
        ShadowWebView page = shadowOf(web);
        // a debug build (bool release false) uses the staging host; the TLD follows the country
        assertEquals("https://api-staging.payments.example.de/mobile-registration", page.getLastLoadedUrl());

        String[] given = new String[2];
        page.getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                given[0] = username;
                given[1] = password;
            }
        }, "api-staging.payments.example.de", "signup");
        assertEquals(login.getString(R.string.connyStagingUsername), given[0]);
        assertEquals(login.getString(R.string.connyStagingPassword), given[1]);

        // leaving for another app and coming back keeps the registration page
        phone.leaveAndReturn();
        assertSame(web, phone.find(WebView.class));

        // the page reaches a finish marker: the done button leads back to the login form
        page.getWebViewClient().onPageFinished(web, "https://api-staging.payments.example.de/order-confirm");
        phone.tap(R.id.done_button);
        phone.pump(300);
        assertNull(phone.find(WebView.class));
        assertNotNull(phone.view(R.id.sign_in_button));
    }
}
