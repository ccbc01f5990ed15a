/*
 * Plays a web shop's payment link from end to end. link() builds a signed view intent as a browser
 * would send it, and the package manager resolves it to ApiActivity. The user logs in and pays
 * 12,50 € in cash, and the app answers by starting a view intent on the shop's callback, with the
 * result in its query. A second link whose callback is on another domain checks that the caller's
 * key is looked up by that domain: the app answers API_KEY_NOT_FOUND and creates no transaction.
 */
package de.raltenia.payment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;

import com.talnetec.payment.api.Blowfish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.raltenia.payment.ui.login.ApiActivity;
import de.raltenia.payment.ui.login.ApiLoginActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A link in a web shop's page calls the app; the result goes back to the shop's page. */
@RunWith(RobolectricTestRunner.class)
public class WebApiJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady().androidId("9774d56d682e549c");
    }

    @Test
    public void browserLinkPaysAndOpensTheShopsCallback() {
        Intent view = link("web-1", "web-api-key-0815", "https://shop.example.com/paid?cart=7");
        // the browser opens the link: the system finds the activity by the link's intent filter
        ResolveInfo target = phone.app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(ApiActivity.class.getName(), target.activityInfo.name);
        // The intent keeps its data and extras; only the resolved component is added before it is
        // started.
        phone.start(view.setClassName(target.activityInfo.packageName, target.activityInfo.name));

        phone.waitForActivity(ApiLoginActivity.class, 30000);
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.waitFor("cash screen", 10000, () -> phone.view(R.id.received_amount_field));
        // The second plain text on the cash screen is the requested amount, 1250 cents shown as
        // 12,50 €.
        assertEquals("12,50 €", AppDriver.plain(phone.texts()).get(1));
        // Opens the received-amount entry; the keys 2, 00 and 0 then give the digits 2000.
        phone.tap(R.id.received_amount_container);
        phone.tap(R.id.number_pad_button_two);
        phone.tap(R.id.number_pad_button_zero_zero);
        phone.tap(R.id.number_pad_button_zero);
        phone.tap(R.id.continue_button);
        // A loyalty offer comes between payment and receipt and is skipped by tapping its text.
        phone.waitFor("loyalty offer", 10000, () -> phone.texts().contains("Skip"));
        phone.tapText("Skip");
        phone.waitFor("receipt", 10000, () -> phone.view(R.id.skip_button));

        // The receipt's skip button ends the call; otherAppStartAfter returns the intent the app
        // starts for another app after the click.
        Intent back = phone.otherAppStartAfter(() -> phone.view(R.id.skip_button).performClick(), 20000);
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        Uri callback = back.getData();
        assertEquals("https", callback.getScheme());
        assertEquals("shop.example.com", callback.getHost());
        assertEquals("/paid", callback.getPath());
        assertEquals("7", callback.getQueryParameter("cart"));
        // The callback keeps the shop's own cart parameter and gets status, orderId, AMOUNT and
        // CURRENCY added.
        assertEquals("SUCCESS", callback.getQueryParameter("status"));
        assertEquals("web-1", callback.getQueryParameter("orderId"));
        assertEquals("1250", callback.getQueryParameter("AMOUNT"));
        assertEquals("EUR", callback.getQueryParameter("CURRENCY"));
        // back in the browser's window that opened the link
        assertEquals("com.android.chrome", back.getStringExtra(Browser.EXTRA_APPLICATION_ID));
        // Gives the closing activities time to finish before the check that none is left.
        phone.pump(500);
        assertNull("every screen of the call closed", phone.current());
        Model.Transaction t = backend.state().lastTransaction();
        // The backend stored the sale under the shop's order id as its external id, with the
        // amount in cents.
        assertEquals("web-1", t.externalId);
        assertEquals(1250, t.amount);
        assertEquals("paid", t.state);

        // the caller is known by the callback's domain: another shop has no key
        int transactions = backend.state().transactions().size();
        Intent other = link("web-2", "web-api-key-0815", "https://other-shop.example.org/paid");
        // This link is signed with the same key, so the rejection comes from the unknown callback
        // domain, not from a wrong secret.
        back = phone.otherAppStartAfter(() -> phone.start(other.setClassName(target.activityInfo.packageName, target.activityInfo.name)), 20000);
        assertEquals("other-shop.example.org", back.getData().getHost());
        assertEquals("API_KEY_NOT_FOUND", back.getData().getQueryParameter("status"));
        // A rejected call still echoes the order id back to the caller.
        assertEquals("web-2", back.getData().getQueryParameter("orderId"));
        // The count is unchanged: a caller without a key creates no transaction.
        assertEquals(transactions, backend.state().transactions().size());
    }

    /** A web shop's payment link for 12,50 €, signed with the shop's API key. */
    private static Intent link(String orderId, String key, String callback) {
        // The verification is Blowfish over amount;currency;description;orderId;action with the
        // shop's key; these values must match the query parameters below or the check fails.
        String secret = Blowfish.encryptAndHex("1250;EUR;Kaffee;" + orderId + ";payment.ACTION_PAYMENT_REQUEST", key);
        Uri link = Uri.parse("talnetec://api").buildUpon()
                .appendQueryParameter("action", "payment.ACTION_PAYMENT_REQUEST")
                .appendQueryParameter("amount", "1250")
                .appendQueryParameter("currency", "EUR")
                .appendQueryParameter("description", "Kaffee")
                .appendQueryParameter("orderId", orderId)
                .appendQueryParameter("verification", secret)
                .appendQueryParameter("api_version", "2.0.0")
                .appendQueryParameter("callback", callback)
                .build();
        // CATEGORY_BROWSABLE is what a browser adds, and a browsable intent filter needs it to
        // match; the application id extra comes back on the answer, which lets the browser reuse
        // its window.
        return new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
                .putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome");
    }
}
