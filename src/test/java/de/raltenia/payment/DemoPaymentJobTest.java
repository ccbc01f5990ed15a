/*
 * Tests the demo payment method, which uses fake card details. Setup goes as far as the signature
 * screen: keys 9, 9, 0 (990 cents), sets a description, picks Demo, keeps the prefilled owner
 * name, enters an expiry month and continues. By then the stub already holds a pending Demo
 * transaction. One test signs and expects that same transaction, matched by stub, to become paid
 * with card details and a stored signature. The other backs out and expects it cancelled with no
 * signature.
 */
package de.raltenia.payment;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Demo: fake card details, signature, register-confirm then update (or cancel) with conny. */
@RunWith(RobolectricTestRunner.class)
public class DemoPaymentJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.waitFor("number pad", 10000, () -> phone.view(R.id.number_pad_button_one));
        // Each key is tapped in its own call.
        for (int key : new int[]{R.id.number_pad_button_nine, R.id.number_pad_button_nine, R.id.number_pad_button_zero}) {
            phone.tap(key);
        }
        phone.type(R.id.et_description, "Torte");
        phone.tap(R.id.continue_button);
        phone.tapText("Demo");
        phone.waitFor("card details", 10000, () -> phone.view(R.id.card_owner_name_edittext));
        // The owner name comes prefilled, so only the expiry month is typed.
        assertEquals("Testing Tester", ((TextView) phone.view(R.id.card_owner_name_edittext)).getText().toString());
        phone.type(R.id.card_expiry_month_edittext, "09");
        phone.tap(R.id.continue_button);
        phone.waitFor("signature", 10000, () -> phone.view(R.id.signature_drawing_view));
    }

    @Test
    public void signedDemoPaymentIsConfirmed() {
        // The transaction is registered before signing, so at this point it is still pending.
        Model.Transaction registered = backend.state().lastTransaction();
        assertEquals("Demo", registered.psp);
        assertEquals("pending", registered.state);

        // Continue stays disabled until something is drawn, and one stroke is enough to enable it.
        assertFalse(phone.view(R.id.signature_continue_button).isEnabled());
        phone.drawStroke(R.id.signature_drawing_view, 20, 40, 60, 80, 100, 40, 140, 90);
        assertTrue(phone.view(R.id.signature_continue_button).isEnabled());
        phone.tap(R.id.signature_continue_button);

        phone.waitFor("loyalty offer", 10000, () -> phone.texts().contains("Skip"));
        Model.Transaction t = backend.state().lastTransaction();
        // An equal stub shows that confirming updated the registered transaction and did not add a
        // second one.
        assertEquals(registered.stub, t.stub);
        assertEquals("paid", t.state);
        assertEquals("UN", t.type);
        assertEquals(990, t.amount);
        assertEquals("Torte", t.desc);
        assertEquals("******6581", t.cardAccount);
        assertNotNull("the signature went to conny", backend.state().storedImage(t.signatureKey));
    }

    @Test
    public void abortedSignatureCancelsTheTransaction() {
        // On the signature screen, back asks for confirmation first: the title, the message, then
        // the two buttons.
        phone.current().onBackPressed();
        assertEquals(Arrays.asList("Cancel transaction", "Do you want to cancel the payment?", "No", "Yes"), phone.dialogTexts());
        phone.tapText("Yes");

        phone.waitFor("receipt", 10000, () -> phone.view(R.id.skip_button));
        Model.Transaction t = backend.state().lastTransaction();
        assertEquals("cancelled", t.state);
        // A cancelled transaction has no signature stored.
        assertNull(t.signatureKey);
        // Skipping the receipt leads to the result screen, which reports that nothing was charged.
        phone.tap(R.id.skip_button);
        phone.waitFor("payment result", 10000, () -> phone.texts().contains("New payment"));
        assertTrue(phone.texts().containsAll(Arrays.asList("Cancelled", "No money was charged.")));
    }
}
