package de.raltenia.payment;

import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import de.raltenia.payment.ui.login.LoginActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.payment.WebViewTermsAndConditionsActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A master account that has not accepted the terms sees them first. */
@RunWith(RobolectricTestRunner.class)
public class TermsJobTest {

    @Test
    public void termsShowFirstAndAcceptingGoesOnToTheMainScreen() {
        BackendStub backend = AppDriver.backend();
        AppDriver phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("terms@example.com", "secret123");

        WebViewTermsAndConditionsActivity terms = phone.waitForActivity(WebViewTermsAndConditionsActivity.class, 30000);
        WebView web = (WebView) terms.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("https://service.provider.example/de/termsandconditions", page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        assertEquals(Base64.encodeToString("terms@example.com:secret123".getBytes(), Base64.NO_WRAP),
                headers.get("X-Authorization"));

        // The page (an outside host) records the acceptance for the header's login, then goes on
        // to the dashboard, which closes the terms screen.
        assertTrue(backend.state().acceptTerms(headers.get("X-Authorization")));
        page.getWebViewClient().onPageStarted(web, "https://service.provider.example/de/dashboard", null);
        PaymentActivity main = phone.waitForActivity(PaymentActivity.class, 10000);

        // The backend keeps it: the next login goes straight to the main screen.
        main.getNavigationView().getMenu().performIdentifierAction(R.id.nav_logout, 0);
        phone.waitForActivity(LoginActivity.class, 10000);
        phone.logIn("terms@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.pump(500);
        assertFalse(phone.current() instanceof WebViewTermsAndConditionsActivity);
    }
}
