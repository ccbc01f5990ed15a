/*
 * Drives the cash payment flow end to end on Robolectric against a backend stub. Each test logs
 * in, keys an amount on the number pad and picks Cash, then checks the cash screen's fields and
 * what the stub recorded. Setup puts a surcharge rate on merchant M1000 before launch, so every
 * amount on the cash screen already carries it. One test pays with a tip, a description and a
 * photo and checks the stored transaction. The other checks the under-payment guard and that
 * backing out records nothing.
 */
package de.raltenia.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Cash: cash received, tip, surcharge and change; register-confirm with conny. */
@RunWith(RobolectricTestRunner.class)
public class CashPaymentJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        // The stub is fetched before launch so that the merchant's surcharge property is already
        // set when the app starts and logs in.
        backend = AppDriver.backend();
        // 2,5 % surcharge on top of the amount
        backend.state().merchantById("M1000").transactionConfiguration.addProperty("surchargeRate", 250);
        phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        // Reaching the activity is not enough here, because the tests tap pad buttons, so setup
        // also waits for a pad key view to exist.
        phone.waitFor("number pad", 10000, () -> phone.view(R.id.number_pad_button_one));
    }

    @Test
    public void cashWithTipAndSurchargeIsRegistered() {
        // Keys 1, 2, 5, 0 give 1250 cents, shown as 12,50 €, before the surcharge.
        phone.tap(R.id.number_pad_button_one, R.id.number_pad_button_two, R.id.number_pad_button_five, R.id.number_pad_button_zero);
        phone.type(R.id.et_description, "Kuchen");
        // The camera is made available before the camera button is tapped, and the first dialog
        // entry is then chosen.
        phone.cameraAvailable();
        phone.tap(R.id.camera_button);
        phone.tapDialogItem(0);
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF993366);
        // The answer carries a bitmap under "data", the extra a camera thumbnail result uses; a
        // plain coloured image is enough to be stored.
        phone.answerStartedActivity(new Intent().putExtra("data", photo));
        phone.tap(R.id.continue_button);
        phone.tapText("Cash");

        phone.waitFor("cash screen", 10000, () -> phone.view(R.id.received_amount_field));
        // 12,50 € plus 2,5 % (0,31 €)
        assertEquals("12,81 €", text(R.id.amount_field));
        assertEquals("0,31 €", text(R.id.surcharge_field));
        // Tip keys 1, 5, 0 give 150 cents, so the total is 1281 + 150 = 1431, shown as 14,31 €.
        phone.tap(R.id.tip_container);
        phone.tap(R.id.number_pad_button_one, R.id.number_pad_button_five, R.id.number_pad_button_zero);
        assertEquals("14,31 €", text(R.id.total_field));
        phone.tap(R.id.received_amount_container);
        // The keys two, zero-zero and zero give 2000 cents (20,00 €), so the change is 2000 − 1431
        // = 569, shown as 5,69 €.
        phone.tap(R.id.number_pad_button_two, R.id.number_pad_button_zero_zero, R.id.number_pad_button_zero);
        assertEquals("20,00 €", text(R.id.received_amount_field));
        assertEquals("5,69 €", text(R.id.payments_change_field));
        phone.tap(R.id.continue_button);

        // A loyalty offer comes between the cash screen and the receipt and has to be skipped.
        phone.waitFor("loyalty offer", 10000, () -> phone.texts().contains("Skip"));
        phone.tapText("Skip");
        phone.waitFor("receipt", 10000, () -> phone.view(R.id.skip_button));
        List<String> receipt = AppDriver.plain(phone.texts());
        assertTrue(receipt.toString(), receipt.containsAll(java.util.Arrays.asList("Payment successful", "14,31 €", "Kuchen")));

        Model.Transaction t = backend.state().lastTransaction();
        assertEquals("Cash", t.psp);
        assertEquals("PC", t.type);
        assertEquals("paid", t.state);
        // conny's amount is what the pad gave with the surcharge in it, the tip comes on top
        assertEquals(1281, t.amount);
        assertEquals(31, t.surcharge);
        assertEquals(150, t.tip);
        // total() adds the tip to the amount: 1281 + 150 = 1431.
        assertEquals(1431, t.total());
        assertEquals("Kuchen", t.desc);
        // The receipt shows the transaction's stub value, which ties the screen to the stored
        // record.
        assertTrue(receipt.contains(t.stub));
        Model.Image image = backend.state().storedImage(t.imageKey);
        assertNotNull("the photo went with the payment", image);
    }

    @Test
    public void tooLittleCashIsRefusedAndBackCancels() {
        // The count is taken first, so that the final check shows backing out registered nothing.
        int before = backend.state().transactions().size();
        phone.tap(R.id.number_pad_button_five, R.id.number_pad_button_zero, R.id.number_pad_button_zero);
        phone.tap(R.id.continue_button);
        phone.tapText("Cash");
        phone.waitFor("cash screen", 10000, () -> phone.view(R.id.received_amount_field));
        // One key gives 0,05 €, while 513 cents are due: 500 plus 2,5 % (12,5, rounded to 13).
        phone.tap(R.id.number_pad_button_five);
        // 5,00 € + 0,13 € surcharge, 0,05 € received
        assertFalse(phone.view(R.id.continue_button).isEnabled());
        assertEquals("0,00 €", text(R.id.payments_change_field));
        assertNotNull(((TextView) phone.view(R.id.received_amount_field)).getError());
        // Appending 1 and 3 makes 513 cents, exactly the amount due, and that is enough to enable
        // continue and clear the error.
        phone.tap(R.id.number_pad_button_one, R.id.number_pad_button_three);
        assertEquals("5,13 €", text(R.id.received_amount_field));
        assertTrue(phone.view(R.id.continue_button).isEnabled());
        assertNull(((TextView) phone.view(R.id.received_amount_field)).getError());

        // Back on the cash screen returns to amount entry without a dialog.
        phone.current().onBackPressed();
        phone.waitFor("amount entry again", 10000, () -> phone.view(R.id.sum_textview));
        assertEquals(before, backend.state().transactions().size());
    }

    private String text(int id) {
        // Formatted amounts use a no-break space before the euro sign, so it is swapped for a
        // plain space to match the expected strings.
        return ((TextView) phone.view(id)).getText().toString().replace('\u00a0', ' ');
    }
}
