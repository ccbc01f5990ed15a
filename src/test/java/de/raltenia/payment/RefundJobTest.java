/*
 * Exercises refunds from a sale's detail screen against the backend stub. openSale logs in, walks
 * to the sales history and opens the row with the given text. Each test then taps refund, enters a
 * PIN in a dialog, and checks both the screen and the refunds the backend stored. The setup fixes
 * the phone's Android ID so that the device ID sent with a refund can be checked. Tests that
 * change merchant or transaction data do it inside a block synchronized on the backend state.
 */
package de.raltenia.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;

import de.raltenia.payment.ui.history.SalesHistoryDetailActivity;
import de.raltenia.payment.ui.history.list.SalesHistoryListActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.pincode.PincodeActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From a transaction's detail a sale is refunded by an amount, by items or fully, after the
 * refund PIN (or the PIN screen when none is set); fapi /fapi/v4/transaction/refund. A wrong PIN,
 * an amount above what is left and a refund of what another phone refunded are refused. A tall
 * screen shows the whole detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RefundJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        // A fixed Android ID, expected back later as the refund's device ID.
        phone = new AppDriver().hostReady().androidId("a1b2c3d4e5f60718");
        phone.launch();
    }

    @Test
    public void anAmountIsRefundedWithTheRightPinOnlyAndNeverAboveWhatIsLeft() {
        openSale("demo@example.com", "secret123", "Mittagessen");
        phone.tap(R.id.refund_button);
        phone.waitFor("amount entry", 5000, () -> phone.texts().contains("Amount to refund"));
        assertEquals("12,50 €", text(R.id.refundable_amount_textview));
        // 13,00 € is more than the 12,50 € left: the pad takes no digit beyond it
        phone.amountPad("1300");
        // Digits 1, 3, 0 give 130 cents. The fourth digit would make 1300, above the 1250 left, so
        // 1,30 € stays.
        assertEquals("1,30 €", text(R.id.amount_to_refund_textview));
        // Three taps on the pad's right custom key, one per digit entered, so that 5, 0, 0 then
        // show 5,00 € rather than extending 1,30 €.
        for (int i = 0; i < 3; i++) {
            phone.tap(R.id.number_pad_button_custom_right);
        }
        phone.amountPad("500");
        assertEquals("5,00 €", text(R.id.amount_to_refund_textview));

        phone.tap(R.id.refund_button);
        // 9999 is not the stored refund PIN, so the refusal must leave the sale with no refund.
        phone.pinPad("9999");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        phone.waitFor("refusal", 10000, () -> phone.dialogTexts().contains("Invalid PIN code"));
        assertTrue(backend.state().transaction("T100001").refunds.isEmpty());
        // Closes the refusal dialog before the retry with the right PIN.
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);

        phone.tap(R.id.refund_button);
        // 1234 is the merchant's refund PIN in the backend stub.
        phone.pinPad("1234");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        phone.waitFor("refunded", 10000, () -> phone.texts().contains("Partially refunded"));
        Model.Transaction sale = backend.state().transaction("T100001");
        assertEquals(1, sale.refunds.size());
        // Amounts are stored in cents, so 5,00 € is 500.
        assertEquals(500, sale.refunds.get(0).amount);
        // Texts are joined with | and their no-break spaces made plain, so that label and value
        // pairs can be matched in order. The original amount of 13,50 € differs from the 12,50 €
        // that was refundable.
        assertTrue(phone.texts().toString(), String.join("|", phone.texts()).replace('\u00a0', ' ')
                .contains("Original amount|13,50 €|Refunded|-5,00 €"));
    }

    @Test
    public void itemsOfARegisterSaleAreRefunded() {
        // A register account's sale of two items; tapping a line selects it for a refund by items.
        openSale("register@example.com", "secret123", "2 items");
        phone.tapRow("Croissant");
        phone.tapText("Refund");
        phone.pinPad("1234");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        phone.waitFor("refunded", 10000, () -> phone.texts().contains("Partially refunded"));
        Model.Refund refund = backend.state().transaction("T500001").refunds.get(0);
        // Items are sent as a map from line ID to quantity, here one unit of line L2.
        assertEquals(Collections.singletonMap("L2", 1), refund.items);
        // The refunded line's price in cents, 1,80 €.
        assertEquals(180, refund.amount);
        // The Android ID set in the setup travels with the refund.
        assertEquals("a1b2c3d4e5f60718", refund.deviceId);
        assertTrue(String.join("|", phone.texts()).replace('\u00a0', ' ').contains("Refunded|-1,80 €"));
    }

    @Test
    public void aFullRefundAsksForAPinToBeSetAndWhatAnotherPhoneRefundedIsRefused() {
        // With no PIN set, the refund button leads to the PIN screen; with partial refunds off,
        // the refund covers the whole sale.
        synchronized (backend.state()) {
            backend.state().merchantById("M1000").pincode = null;
            backend.state().merchantById("M1000").partialRefund = false;
        }
        openSale("demo@example.com", "secret123", "Espresso");
        phone.tap(R.id.refund_button);
        // The PIN screen activity is kept so that it can be closed and handed to returnFrom later.
        Activity pinScreen = phone.waitForActivity(PincodeActivity.class, 5000);
        phone.tap(R.id.enable_button);
        phone.pinPad("2468");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        phone.waitFor("PIN set", 10000, () -> phone.texts().contains("PIN code enabled"));
        // Back on the PIN screen must return to the sale's detail before returnFrom is given the
        // closed screen.
        pinScreen.onBackPressed();
        phone.waitFor("back", 5000, () -> phone.current() instanceof SalesHistoryDetailActivity);
        phone.returnFrom(pinScreen);

        phone.tap(R.id.refund_button);
        phone.pinPad("2468");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // A full refund sends back all 4,40 € and leaves nothing refundable.
        phone.waitFor("refunded", 10000, () -> phone.texts().contains("Refunded"));
        assertEquals(0, backend.state().transaction("T100002").refundable());
        assertEquals(440, backend.state().transaction("T100002").refunds.get(0).amount);

        // the gift basket's 20,00 € left are refunded on another phone while its detail is shown
        phone.current().onBackPressed();
        phone.waitForActivity(SalesHistoryListActivity.class, 5000);
        phone.tapRow("Geschenkkorb");
        phone.waitForActivity(SalesHistoryDetailActivity.class, 10000);
        // Waiting for the transaction ID ensures the outside refund below is added after the
        // detail has loaded.
        phone.waitFor("detail", 10000, () -> phone.texts().contains("T100003"));
        // The other phone's refund is written straight into the stub's state under its lock. It
        // covers the whole refundable amount and moves the transaction's updated time to the
        // refund's creation time.
        synchronized (backend.state()) {
            Model.Transaction basket = backend.state().transaction("T100003");
            Model.Refund elsewhere = new Model.Refund();
            elsewhere.id = "RF-ELSEWHERE";
            elsewhere.amount = basket.refundable();
            elsewhere.created = new Date();
            basket.refunds.add(elsewhere);
            basket.updated = elsewhere.created;
        }
        phone.tap(R.id.refund_button);
        phone.pinPad("2468");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The app's own refund must be refused, because nothing is left after the outside refund.
        phone.waitFor("refusal", 10000, () -> phone.dialogTexts().contains("This transaction was already refunded."));
        // Two refunds remain, the one added above and one from before, so the refused attempt
        // stored none.
        assertEquals(2, backend.state().transaction("T100003").refunds.size());
    }

    /**
     * Logs in, opens the sales history, waits up to 15 s for the row's text, taps it, and returns
     * once the detail shows both the refund button and the Transaction: label.
     */
    private void openSale(String email, String password, String row) {
        phone.logIn(email, password);
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.navigate(R.id.nav_sales_history);
        phone.waitForActivity(SalesHistoryListActivity.class, 10000);
        phone.waitFor(row, 15000, () -> phone.texts().contains(row));
        phone.tapRow(row);
        phone.waitForActivity(SalesHistoryDetailActivity.class, 10000);
        // The detail counts as ready only when both hold, since the callers tap refund_button
        // right after.
        phone.waitFor("detail", 10000, () -> phone.view(R.id.refund_button) != null && phone.texts().contains("Transaction:"));
    }

    private String text(int id) {
        // No-break spaces in formatted amounts become plain spaces, so comparisons can be written
        // as "12,50 €".
        return ((TextView) phone.view(id)).getText().toString().replace('\u00a0', ' ');
    }
}
