/*
 * Tests the payment method dialog against the backend stub: the order of the options, the reader
 * choice kept per merchant in shared preferences, and the PSP minimum and maximum amounts. Each
 * test edits merchant M1000's payment options in the stub's state before logIn launches the app,
 * so the app loads the edited options. The test then types an amount on the number pad, taps
 * continue, and reads or taps the dialog texts. The saved choice is read back from the
 * card_reader_prefs_ preferences of the merchant.
 */
package de.raltenia.payment;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The payment method dialog, the PSP amount limits, the reader kept per merchant. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        // The app is not launched here; logIn launches it, so a test can change the backend state
        // first.
        phone = new AppDriver().hostReady();
    }

    private void logIn() {
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.waitFor("number pad", 10000, () -> phone.view(R.id.number_pad_button_one));
    }

    @Test
    public void readersAreListedByPriorityAndTheChoiceIsKept() {
        // the backend sends the options (and the card handlers) lowest priority first
        Model.Merchant m = backend.state().merchantById("M1000");
        // Reversing both the options and their handlers checks that the dialog orders by priority,
        // not by the order received.
        m.paymentOptions = reversed(m.paymentOptions);
        for (JsonElement option : m.paymentOptions) {
            JsonObject o = option.getAsJsonObject();
            o.add("handlers", reversed(o.getAsJsonArray("handlers")));
        }
        logIn();
        amount(R.id.number_pad_button_five, R.id.number_pad_button_zero, R.id.number_pad_button_zero);
        phone.tap(R.id.continue_button);
        assertEquals(Arrays.asList("Please select a payment method.", "Cash", "Card payment", "Miura chip reader",
                "Mail or phone order", "Demo"), phone.dialogTexts());

        // Nothing is stored before the choice; DEMO_PSP is saved by the time the card details
        // screen opens.
        assertNull(savedReader("M1000"));
        phone.tapText("Demo");
        phone.waitFor("card details", 10000, () -> phone.view(R.id.card_owner_name_edittext));
        assertEquals("DEMO_PSP", savedReader("M1000"));
    }

    @Test
    public void amountsOutsideThePspLimitsAreRefused() {
        JsonObject demoPsp = null;
        for (JsonElement option : backend.state().merchantById("M1000").paymentOptions) {
            // The last DEMO option found wins, and its first handler's first PSP gets the limits
            // below.
            if (option.getAsJsonObject().get("type").getAsString().equals("DEMO")) {
                demoPsp = option.getAsJsonObject().getAsJsonArray("handlers").get(0).getAsJsonObject()
                        .getAsJsonArray("psps").get(0).getAsJsonObject();
            }
        }
        // Amounts are in cents: the test refuses 4,99 € and 20,01 € and takes 20,00 €, so 500 and
        // 2000 stand for 5,00 € and 20,00 €.
        demoPsp.addProperty("minimumAmount", 500);
        demoPsp.addProperty("maximumAmount", 2000);
        logIn();
        // Counted first, to show that refused amounts create no transaction.
        int before = backend.state().transactions().size();

        // below the card PSP's minimum: refused with that reader's lowest amount
        amount(R.id.number_pad_button_five, R.id.number_pad_button_zero);
        phone.tap(R.id.continue_button);
        phone.tapText("Card payment");
        assertEquals(Arrays.asList("Amount too low", "The lowest amount for Card payment is 1,00 €.", "OK"),
                AppDriver.plain(phone.dialogTexts()));
        phone.tapText("OK");

        // the limits are inclusive: 4,99 and 20,01 are refused, 20,00 is taken
        for (int[] keys : new int[][]{{R.id.number_pad_button_four, R.id.number_pad_button_nine, R.id.number_pad_button_nine},
                {R.id.number_pad_button_two, R.id.number_pad_button_zero, R.id.number_pad_button_zero, R.id.number_pad_button_one}}) {
            // Keys 4, 9, 9 give 4,99 € and keys 2, 0, 0, 1 give 20,01 €, each just outside
            // 500..2000 cents.
            amount(keys);
            phone.tap(R.id.continue_button);
            phone.tapText("Demo");
            // Both the too-low and too-high titles start with "Amount too"; the dialog texts are
            // the failure message.
            assertTrue(phone.dialogTexts().toString(), phone.dialogTexts().get(0).startsWith("Amount too"));
            phone.tapText("OK");
        }
        // A refused amount saves no reader choice.
        assertNull(savedReader("M1000"));
        assertEquals(before, backend.state().transactions().size());

        amount(R.id.number_pad_button_two, R.id.number_pad_button_zero, R.id.number_pad_button_zero, R.id.number_pad_button_zero);
        phone.tap(R.id.continue_button);
        phone.tapText("Demo");
        phone.waitFor("card details", 10000, () -> phone.view(R.id.card_owner_name_edittext));
        // The upper limit itself, 20,00 €, reaches the card details screen, so the maximum is
        // inclusive.
        assertEquals("20,00 €", AppDriver.plain(Arrays.asList(
                ((TextView) phone.view(R.id.card_details_amount_textview)).getText().toString())).get(0));
        assertFalse(phone.dialogTexts().toString().contains("Amount too"));
    }

    /** Clears the amount (long press on delete), then types the keys. */
    private void amount(int... keys) {
        // Clearing first makes each call independent of the amount left by a refused attempt.
        phone.view(R.id.number_pad_button_custom_right).performLongClick();
        for (int key : keys) {
            phone.tap(key);
        }
    }

    private String savedReader(String merchantId) {
        // One preferences file per merchant id, for example card_reader_prefs_M1000; returns null
        // while no reader type is saved.
        return phone.app.getSharedPreferences("card_reader_prefs_" + merchantId, Context.MODE_PRIVATE)
                .getString("reader_type_index", null);
    }

    private static JsonArray reversed(JsonArray in) {
        JsonArray out = new JsonArray();
        // Walks from the last index down, so [a, b, c] becomes [c, b, a].
        for (int i = in.size() - 1; i >= 0; i--) {
            out.add(in.get(i));
        }
        return out;
    }
}
