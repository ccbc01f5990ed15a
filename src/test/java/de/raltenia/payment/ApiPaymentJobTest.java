/*
 * Robolectric tests of the app's API for other apps, driven through AppDriver: each call is an
 * intent aimed at ApiActivity, signed by signed(), started with startForResult under a calling
 * package. The outcome is read back with waitForCallerResult. The first test pays cash and checks
 * both the returned transaction data and the transaction the backend stub recorded. The second
 * opens the sales history, a payment's details and a refund, and the third covers calls that end
 * with an error status, including a second call made while a payment runs. Each test logs in on
 * its first call, and later calls in the same test find the merchant logged in.
 */
package de.raltenia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.talnetec.payment.api.Blowfish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Currency;
import java.util.Map;

import de.raltenia.payment.ui.history.ApiSalesHistoryDetailActivity;
import de.raltenia.payment.ui.history.list.ApiSalesHistoryListActivity;
import de.raltenia.payment.ui.login.ApiActivity;
import de.raltenia.payment.ui.login.ApiLoginActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app calls this one with startActivityForResult (payment, refund, sales history);
 * the merchant logs in, does the job, and the caller gets the status and transaction data.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiPaymentJobTest {

    /**
     * SHOP is the calling package and SHOP_KEY its key at the backend stub; other packages and
     * keys below give the not-found, disabled and wrong-key statuses.
     */
    private static final String SHOP = "com.example.shop";
    private static final String SHOP_KEY = "shop-api-key-4711";

    private BackendStub backend;
    private AppDriver phone;

    /**
     * No activity is launched here: each test starts the app through an API call, and the phone is
     * given an ANDROID_ID first.
     */
    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady().androidId("9774d56d682e549c");
    }

    @Test
    public void paymentLogsInPaysCashAndReturnsTheTransaction() {
        // user_email is among the signed extras and api_version is not; with a 2.x version the
        // reply uses the upper-case data keys.
        Intent call = payment(1250, "Kaffee", "order-1", SHOP_KEY).putExtra("user_email", "buyer@example.com");
        phone.startForResult(signed(call.putExtra("api_version", "2.0.1"), SHOP_KEY), SHOP);
        phone.waitForActivity(ApiLoginActivity.class, 30000);
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        // the caller's amount is fixed: the cash screen asks only for the cash received
        phone.waitFor("cash screen", 10000, () -> phone.view(R.id.received_amount_field));
        // Index 1 of the screen texts holds the fixed amount, read after plain has turned no-break
        // spaces into spaces.
        assertEquals("12,50 €", AppDriver.plain(phone.texts()).get(1));
        // The received field takes the pad's input: 2, 00, 0 give 0,02, 2,00, then 20,00 €
        // received for the 12,50 € payment.
        phone.tap(R.id.received_amount_container);
        phone.tap(R.id.number_pad_button_two);
        phone.tap(R.id.number_pad_button_zero_zero);
        phone.tap(R.id.number_pad_button_zero);
        phone.tap(R.id.continue_button);
        // The loyalty offer and the receipt screen both come before the result is returned;
        // skipping both lets the payment finish.
        phone.waitFor("loyalty offer", 10000, () -> phone.texts().contains("Skip"));
        phone.tapText("Skip");
        phone.waitFor("receipt", 10000, () -> phone.view(R.id.skip_button));
        phone.tap(R.id.skip_button);

        // waitForCallerResult fails unless the result code is RESULT_OK, so the outcome, error
        // statuses included, is read from the status extra.
        Intent result = phone.waitForCallerResult(10000);
        assertEquals("SUCCESS", result.getStringExtra("status"));
        // The reply carries the request's extras back under original_request, so the caller can
        // match it by orderId.
        assertEquals("order-1", result.getBundleExtra("original_request").getString("orderId"));
        Map<?, ?> data = (Map<?, ?>) result.getSerializableExtra("transaction_data");
        // api_version 2.x: the v2 keys
        assertEquals("1250", data.get("AMOUNT"));
        assertEquals("EUR", data.get("CURRENCY"));
        assertEquals("0", data.get("TIP_AMOUNT"));
        assertEquals("*****1000", data.get("MASKED_MERCHANT_ID"));
        assertNotNull(data.get("TIMESTAMP"));
        assertFalse(data.containsKey("amount"));

        // The backend stub's record holds psp Cash, state paid, the amount in cents, and the
        // caller's orderId and description as externalId and desc.
        Model.Transaction t = backend.state().lastTransaction();
        assertEquals("Cash", t.psp);
        assertEquals("paid", t.state);
        assertEquals(1250, t.amount);
        assertEquals("order-1", t.externalId);
        assertEquals("Kaffee", t.desc);
    }

    @Test
    public void historyAndRefundOpenTheirScreensAndReturnTheirStatuses() {
        // The history call carries none of the signed extras, so its signature covers only the
        // action.
        phone.startForResult(signed(new Intent("payment.ACTION_SALES_HISTORY"), SHOP_KEY), SHOP);
        phone.waitForActivity(ApiLoginActivity.class, 30000);
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(ApiSalesHistoryListActivity.class, 30000);
        phone.waitFor("the sales", 10000, () -> phone.texts().contains("Espresso"));
        phone.pressBack();
        // Back on the history list ends the call with HISTORY_CLOSED.
        assertEquals("HISTORY_CLOSED", phone.waitForCallerResult(10000).getStringExtra("status"));

        // logged in now: the details of a payment open at once, and back closes them
        Intent details = new Intent("payment.ACTION_REFUND").putExtra("orderId", "order-1001");
        // Without refund_only the call only shows the payment's details; backing out returns
        // CANCELLED.
        phone.startForResult(signed(details, SHOP_KEY), SHOP);
        phone.waitForActivity(ApiSalesHistoryDetailActivity.class, 30000);
        phone.waitFor("details", 10000, () -> phone.texts().contains("Espresso"));
        phone.pressBack();
        assertEquals("CANCELLED", phone.waitForCallerResult(10000).getStringExtra("status"));

        // With refund_only the screen offers Refund; 4, 4, 0 on the pad give 440 cents, 4,40 €.
        Intent refund = new Intent("payment.ACTION_REFUND").putExtra("orderId", "order-1001").putExtra("refund_only", true);
        phone.startForResult(signed(refund, SHOP_KEY), SHOP);
        phone.waitForActivity(ApiSalesHistoryDetailActivity.class, 30000);
        phone.waitFor("details", 10000, () -> phone.texts().contains("Refund"));
        phone.tapText("Refund");
        phone.waitFor("refund amount", 10000, () -> phone.view(R.id.refund_button));
        phone.tap(R.id.number_pad_button_four);
        phone.tap(R.id.number_pad_button_four);
        phone.tap(R.id.number_pad_button_zero);
        phone.tap(R.id.refund_button);
        // The refund needs the PIN, entered on the dialog's keys and confirmed with OK.
        phone.waitFor("PIN", 10000, () -> phone.dialogTexts().contains("PIN code"));
        for (String digit : new String[]{"1", "2", "3", "4"}) {
            phone.dialogTap(digit);
        }
        phone.dialogTap("OK");
        phone.waitFor("refund done", 15000, () -> phone.dialogTexts().contains("Refund successful"));
        // The success dialog is confirmed before the result goes back to the caller.
        phone.dialogTap("OK");

        Intent result = phone.waitForCallerResult(10000);
        assertEquals("SUCCESS", result.getStringExtra("status"));
        Map<?, ?> data = (Map<?, ?>) result.getSerializableExtra("transaction_data");
        // no api_version: the v1 keys
        assertEquals("440", data.get("amount"));
        assertEquals("EUR", data.get("currency"));
        assertFalse(data.containsKey("AMOUNT"));
        // The stub keeps order-1001 as transaction T100002, which now holds exactly one refund of
        // 440 cents.
        Model.Transaction refunded = backend.state().transaction("T100002");
        assertEquals(1, refunded.refunds.size());
        assertEquals(440, refunded.refunds.get(0).amount);
    }

    @Test
    public void refusedCallsReturnTheirStatuses() {
        // The count taken first lets the end check that no refused call created a transaction.
        int transactions = backend.state().transactions().size();
        // the merchant backs out of the login
        phone.startForResult(payment(1250, "Kaffee", "order-1", SHOP_KEY), SHOP);
        phone.waitForActivity(ApiLoginActivity.class, 30000);
        phone.waitFor("login form", 10000, () -> phone.view(R.id.sign_in_button));
        // Back on the login form cancels the call with LOGIN_CANCELLED.
        phone.pressBack();
        assertEquals("LOGIN_CANCELLED", status(phone.waitForCallerResult(10000)));

        // a wrong secret, found once the merchant has logged in
        phone.startForResult(payment(1250, "Kaffee", "order-2", "not-the-key"), SHOP);
        phone.waitForActivity(ApiLoginActivity.class, 30000);
        phone.logIn("demo@example.com", "secret123");
        // The key is checked only after the login, so the wrong key is reported once the merchant
        // has signed in, under a longer timeout.
        assertEquals("API_KEY_VERIFICATION_ERROR", status(phone.waitForCallerResult(30000)));

        // logged in from here on
        phone.startForResult(payment(1250, "Kaffee", "order-3", SHOP_KEY), "com.example.unknown");
        // An unknown calling package, a disabled key and an amount of 0 cents each end without a
        // screen to tap, so the status is awaited directly.
        assertEquals("API_KEY_NOT_FOUND", status(phone.waitForCallerResult(20000)));
        phone.startForResult(payment(1250, "Kaffee", "order-4", "blocked-api-key"), "com.example.blocked");
        assertEquals("API_KEY_DISABLED", status(phone.waitForCallerResult(20000)));
        phone.startForResult(payment(0, "Kaffee", "order-5", SHOP_KEY), SHOP);
        assertEquals("AMOUNT_TOO_LOW", status(phone.waitForCallerResult(20000)));

        // a second call while a payment runs
        phone.startForResult(payment(990, "Kuchen", "order-6", SHOP_KEY), SHOP);
        // Order-6 waits on its cash screen while order-7 arrives; order-7 is refused and the
        // transaction count stays unchanged.
        phone.waitFor("cash screen", 20000, () -> phone.view(R.id.received_amount_field));
        phone.startForResult(payment(500, "Tee", "order-7", SHOP_KEY), SHOP);
        assertEquals("ANOTHER_API_CALL_IN_PROGRESS", status(phone.waitForCallerResult(20000)));
        assertEquals(transactions, backend.state().transactions().size());

        // the running payment still ends with its own result for its caller
        PaymentActivity pay = phone.waitForActivity(PaymentActivity.class, 10000);
        // 1, 0, 00 give 0,01, 0,10, then 10,00 € received for the 9,90 € payment.
        phone.tap(R.id.received_amount_container, R.id.number_pad_button_one, R.id.number_pad_button_zero,
                R.id.number_pad_button_zero_zero, R.id.continue_button);
        phone.waitFor("loyalty offer", 10000, () -> phone.texts().contains("Skip"));
        phone.tapText("Skip");
        phone.waitFor("receipt", 10000, () -> phone.view(R.id.skip_button));
        phone.tap(R.id.skip_button);
        // startForResult pointed the caller's result at order-7's activity, so order-6's payment
        // activity is watched until it finishes and its result is read directly.
        phone.waitFor("the payment's result", 10000, pay::isFinishing);
        assertEquals("SUCCESS", status(shadowOf(pay).getResultIntent()));
        assertEquals("order-6", shadowOf(pay).getResultIntent().getBundleExtra("original_request").getString("orderId"));
    }

    /**
     * Reads the status string that every reply carries.
     */
    private static String status(Intent result) {
        return result.getStringExtra("status");
    }

    /** A payment request in euros, signed with the given API key. */
    private static Intent payment(int amount, String description, String orderId, String key) {
        // The amount is an int of cents and the currency a Currency object; both enter the
        // signature through their string forms.
        Intent intent = new Intent("payment.ACTION_PAYMENT_REQUEST")
                .putExtra("amount", amount)
                .putExtra("currency", Currency.getInstance("EUR"))
                .putExtra("description", description)
                .putExtra("orderId", orderId);
        return signed(intent, key);
    }

    /** Signs a call as the caller does: its extras in the fixed order, then the action. */
    private static Intent signed(Intent intent, String key) {
        // Every call names ApiActivity in the app's package whatever its action, so startForResult
        // can load that class.
        intent.setClassName("de.talnetec.androidphone", ApiActivity.class.getName());
        // An intent with no extras, such as the history call, has null extras; the empty bundle
        // then leaves only the action to sign.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        StringBuilder data = new StringBuilder();
        // Only these five extras are signed, in this fixed order, each followed by ';'; absent
        // ones are skipped, and extras such as api_version or refund_only are not covered.
        for (String name : new String[]{"amount", "currency", "description", "orderId", "user_email"}) {
            if (extras.containsKey(name)) {
                data.append(extras.get(name)).append(';');
            }
        }
        // The action comes last: order-5's call signs
        // 0;EUR;Kaffee;order-5;payment.ACTION_PAYMENT_REQUEST.
        data.append(intent.getAction());
        // The text is encrypted with the given key and put hex-encoded into the verification
        // extra; a call signed with a key other than its package's gets
        // API_KEY_VERIFICATION_ERROR, as the third test shows.
        return intent.putExtra("verification", Blowfish.encryptAndHex(data.toString(), key));
    }
}
