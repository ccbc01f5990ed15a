/*
 * Checks the secret test of both API caller kinds against one fixed secret built from a 1000 EUR
 * request for order 42. AppApiCaller gets the request as intent extras. WebApiCaller gets it as
 * link parameters and rebuilds an intent with typed extras through buildIntent. It then checks
 * that intent in the same way and builds its answer as a view intent on the callback.
 */
package de.raltenia.payment.logic.controller.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.talnetec.payment.api.ApiPaymentCompletedStatus;
import com.talnetec.payment.api.Blowfish;

import de.raltenia.payment.communication.api.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Currency;

/**
 * The secret an API caller sends: Blowfish over "amount;currency;description;orderId;" and the
 * action, keyed with the caller's API key, checked the same way for app intents and web links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiSecretCheckTest {

    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private static final String ACTION = "payment.ACTION_PAYMENT_REQUEST";
    /**
     * Computed once from the same fields the callers join, so any change in their order or
     * separator breaks the positive checks.
     */
    private static final String SECRET = Blowfish.encryptAndHex("1000;EUR;Coffee;42;" + ACTION, KEY);

    private static ApiKey apiKey(String key) {
        // The key is set through Gson from JSON, as ApiKey is filled from a JSON document.
        return new Gson().fromJson("{\"apiKey\": \"" + key + "\"}", ApiKey.class);
    }

    private static Intent appRequest(int amount) {
        return new Intent(ACTION)
                .putExtra("amount", amount)
                .putExtra("currency", Currency.getInstance("EUR"))
                .putExtra("description", "Coffee")
                .putExtra("orderId", "42");
    }

    @Test
    public void appCallerAcceptsOnlyTheSecretOfItsOwnRequestAndKey() {
        AppApiCaller caller = new AppApiCaller();
        caller.updateApiData(apiKey(KEY));

        assertTrue(caller.checkSecret(appRequest(1000), SECRET));
        // One more cent gives a different plaintext, so the secret no longer matches.
        assertFalse(caller.checkSecret(appRequest(1001), SECRET));
        // A missing secret is rejected; the check returns false instead of throwing.
        assertFalse(caller.checkSecret(appRequest(1000), null));

        // Changing only the key also fails the check, because the secret ties the request and the
        // key together.
        caller.updateApiData(apiKey(KEY.replace('0', '1')));
        assertFalse(caller.checkSecret(appRequest(1000), SECRET));
    }

    @Test
    public void webLinkBecomesTheSameRequestWithTheSameSecret() {
        Uri link = Uri.parse("talnetec://api").buildUpon()
                .appendQueryParameter("action", ACTION)
                .appendQueryParameter("amount", "1000")
                .appendQueryParameter("currency", "EUR")
                .appendQueryParameter("description", "Coffee")
                .appendQueryParameter("orderId", "42")
                .appendQueryParameter("verification", SECRET)
                .appendQueryParameter("callback", "https://shop.example/paid?cart=7")
                .build();
        WebApiCaller caller = new WebApiCaller(new Intent(Intent.ACTION_VIEW, link));
        caller.updateApiData(apiKey(KEY));

        // buildIntent turns the text parameters into typed extras, amount as int and currency as
        // Currency, the same form the app path checks.
        Intent request = caller.buildIntent(null, new Intent(Intent.ACTION_VIEW, link));

        assertEquals("shop.example", caller.getDomain());
        assertEquals(ACTION, request.getAction());
        assertEquals(1000, request.getIntExtra("amount", 0));
        assertEquals(Currency.getInstance("EUR"), request.getSerializableExtra("currency"));
        // The verification parameter is carried over as a string extra and passes the same check
        // as on the app path.
        assertTrue(caller.checkSecret(request, request.getStringExtra("verification")));

        Intent result = caller.buildResultIntent(request, ApiPaymentCompletedStatus.CANCELLED);
        assertEquals(Intent.ACTION_VIEW, result.getAction());
        // The result keeps the callback's own query and appends status and orderId, in that order.
        assertEquals("https://shop.example/paid?cart=7&status=CANCELLED&orderId=42", result.getDataString());
    }
}
