/*
 * Drives the app through a cash sale up to the receipt screen, then checks what the receipt shows,
 * sending it by e-mail, and moving on to the payment result and a new payment. The shared setup
 * leaves each test on the receipt screen and keeps the backend's last transaction in paid. The
 * receipt and the send request must both carry that transaction's stub and payment stub. One test
 * changes paid's merchant ID to make the send fail and then restores it. Every backend check reads
 * the stub's recorded state after the screen has shown the outcome.
 */
package de.raltenia.payment;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The receipt after a payment, the e-mail receipt through fapi, the payment result. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobTest {

    private BackendStub backend;
    private AppDriver phone;
    /**
     * The backend's last transaction, read once the receipt is up; its stub and payment stub are
     * what the receipt and the send request must carry.
     */
    private Model.Transaction paid;

    /** A cash payment of 12,50 € with the exact cash, up to the receipt screen. */
    @Before
    public void payCash() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.waitFor("number pad", 10000, () -> phone.view(R.id.number_pad_button_one));
        // Digits 1, 2, 5, 0 enter 1250 cents, shown as 12,50 €, the amount the receipt test looks
        // for.
        phone.tap(R.id.number_pad_button_one, R.id.number_pad_button_two, R.id.number_pad_button_five, R.id.number_pad_button_zero);
        phone.type(R.id.et_description, "Kuchen");
        phone.tap(R.id.continue_button);
        phone.tapText("Cash");
        phone.waitFor("cash screen", 10000, () -> phone.view(R.id.received_amount_field));
        // The received amount uses the same four digits, so it equals the 12,50 € due.
        phone.tap(R.id.number_pad_button_one, R.id.number_pad_button_two, R.id.number_pad_button_five, R.id.number_pad_button_zero);
        phone.tap(R.id.continue_button);
        // The loyalty offer comes between the cash screen and the receipt and must be skipped
        // before the send button appears.
        phone.waitFor("loyalty offer", 10000, () -> phone.texts().contains("Skip"));
        phone.tapText("Skip");
        phone.waitFor("receipt", 10000, () -> phone.view(R.id.send_button));
        // Read only after the receipt screen shows, so the transaction is the one just paid.
        paid = backend.state().lastTransaction();
    }

    @Test
    public void receiptIsShownAndEmailed() {
        // The list's own text is the failure message, so a miss prints everything that was on
        // screen.
        List<String> receipt = AppDriver.plain(phone.texts());
        assertTrue(receipt.toString(), receipt.containsAll(Arrays.asList("Payment successful", "12,50 €", "Kuchen",
                "Cash payments", paid.stub, paid.paymentStub)));
        // printing is offered (not a DHL merchant); printing itself is another job's
        assertEquals(View.VISIBLE, phone.view(R.id.print_frame).getVisibility());

        phone.tap(R.id.send_button);
        // The send button opens the address dialog, and OK submits the typed address.
        phone.typeInDialog(R.id.email, "kunde@example.com");
        phone.tapText("OK");
        // The test waits on the dialog first and checks the backend only after: exactly one stored
        // request, for this transaction's stub and the typed address.
        phone.waitFor("sent", 10000, () -> phone.dialogTexts().contains("The receipt was sent."));
        assertEquals(1, backend.state().sentReceipts().size());
        Model.ReceiptRequest sent = backend.state().sentReceipts().get(0);
        assertEquals(paid.stub, sent.transactionId);
        assertEquals("kunde@example.com", sent.email);
        // The second OK closes the confirmation; the assert proves its text is gone.
        phone.tapText("OK");
        assertFalse(phone.dialogTexts().contains("The receipt was sent."));

        // Skip leaves the receipt for the payment result, which repeats the charged amount.
        phone.tap(R.id.skip_button);
        phone.waitFor("payment result", 10000, () -> phone.texts().contains("New payment"));
        assertTrue(AppDriver.plain(phone.texts()).containsAll(Arrays.asList("Payment successful", "Charged 12,50 €")));
        phone.tapText("New payment");
        // New payment returns to amount entry, recognised by its sum view.
        phone.waitFor("amount entry", 10000, () -> phone.view(R.id.sum_textview));
    }

    @Test
    public void badAddressesAreRefusedAndAFailedSendCanBeRetried() {
        phone.tap(R.id.send_button);
        // The dialog is fetched through Robolectric so that its positive button's enabled state
        // can be read while typing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View ok = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // Each address, empty and blank ones included, must leave OK disabled; the address is the
        // assert message, so a failure names it.
        for (String bad : new String[]{"", "   ", "kunde", "kunde@example", "kunde@@example.com", "ku nde@example.com"}) {
            phone.typeInDialog(R.id.email, bad);
            assertFalse(bad, ok.isEnabled());
        }
        // Upper-case letters in both parts must still enable OK.
        phone.typeInDialog(R.id.email, "Kunde.Name@Example.com");
        assertTrue(ok.isEnabled());

        // the backend does not know the transaction: the dialog says so and keeps the address
        paid.merchantId = "M9999";
        // With the merchant ID changed, the send fails, the failure view keeps the typed address,
        // and the backend stores nothing.
        phone.tapText("OK");
        phone.waitFor("failure", 10000, () -> phone.dialogTexts().contains("The receipt could not be sent."));
        assertEquals("Kunde.Name@Example.com", ((TextView) dialog.findViewById(R.id.email_failed)).getText().toString());
        assertTrue(backend.state().sentReceipts().isEmpty());

        // Restoring the merchant ID lets Retry resend the kept address without retyping it.
        paid.merchantId = "M1000";
        phone.tapText("Retry");
        phone.waitFor("sent", 10000, () -> phone.dialogTexts().contains("The receipt was sent."));
        assertEquals("Kunde.Name@Example.com", backend.state().sentReceipts().get(0).email);
    }
}
