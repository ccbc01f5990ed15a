/*
 * Drives the app in Robolectric from login to the detail screen of one sale, then checks what that
 * screen shows and how its receipt-mailing dialog behaves. The @Before method leaves the detail
 * activity open with the transaction id already shown, so each test starts from there. The backend
 * stub records each receipt request it gets, and the tests read those records back to see what the
 * dialog submitted.
 */
package de.raltenia.payment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import de.raltenia.payment.ui.history.SalesHistoryDetailActivity;
import de.raltenia.payment.ui.history.list.SalesHistoryListActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A transaction's detail shows its payment info, basket and VAT, and its receipt can be
 * e-mailed (fapi send-receipt). A tall screen shows the whole detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TransactionDetailJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady().androidId("a1b2c3d4e5f60718");
        phone.launch();
        // the register merchant's sale of two coffees (19 % VAT) and a croissant (7 %)
        phone.logIn("register@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.navigate(R.id.nav_sales_history);
        phone.waitForActivity(SalesHistoryListActivity.class, 10000);
        // The list loads in the background, so the test waits until the row text "2 items"
        // appears; a tap before that would find no row.
        phone.waitFor("the sale", 15000, () -> phone.texts().contains("2 items"));
        phone.tapRow("2 items");
        phone.waitForActivity(SalesHistoryDetailActivity.class, 10000);
        // Waiting for the transaction id makes sure the detail data has arrived before the tests
        // read the screen texts.
        phone.waitFor("details", 10000, () -> phone.texts().contains("T500001"));
    }

    @Test
    public void showsPaymentBasketAndVatAndEmailsTheReceipt() {
        // All visible texts are joined with "|" so that the assertions can check neighbouring
        // texts in order; non-breaking spaces become plain spaces so that amounts match as
        // written.
        String shown = String.join("|", phone.texts()).replace('\u00a0', ' ');
        assertTrue(shown, shown.contains("Payment successful|Total|6,80 €"));
        assertTrue(shown, shown.contains("Cash payments|Transaction:|T500001"));
        // The VAT block consists of texts with line breaks: rates A and B, then the tax for each
        // rate and the total, 0,80 € + 0,12 € = 0,92 €, taken out of 5,00 € and 1,80 € gross.
        assertTrue(shown, shown.contains("A = 19 %\nB = 7 %\nTax total|0,80 €\n0,12 €\n0,92 €"));
        // Each basket line shows quantity times unit price, its VAT letter and the line total, for
        // example 2 x 2,50 € = 5,00 €.
        assertTrue(shown, shown.contains("Kaffee Normal|2x 2,50 €|A|5,00 €|Croissant|1x 1,80 €|B|1,80 €"));

        phone.tap(R.id.send_button);
        phone.typeInDialog(R.id.email, "kunde@example.org");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The test waits for the dialog's confirmation text and only then reads the backend's
        // record, so the request has been handled.
        phone.waitFor("sent", 10000, () -> phone.dialogTexts().contains("The receipt was sent."));
        List<Model.ReceiptRequest> sent = backend.state().sentReceipts();
        // Exactly one request reached the backend, and it carries the transaction shown and the
        // typed address.
        assertEquals(1, sent.size());
        assertEquals("T500001", sent.get(0).transactionId);
        assertEquals("kunde@example.org", sent.get(0).email);
    }

    @Test
    public void anAddressThatIsNoEmailCanNotBeSent() {
        phone.tap(R.id.send_button);
        phone.typeInDialog(R.id.email, "kunde@example");
        // The address "kunde@example" is not accepted, so the send button stays disabled; typing a
        // full address enables it.
        assertFalse(((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        phone.typeInDialog(R.id.email, "kunde@example.org");
        assertTrue(((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The dialog was never confirmed, so no receipt request was recorded.
        assertTrue(backend.state().sentReceipts().isEmpty());
    }
}
