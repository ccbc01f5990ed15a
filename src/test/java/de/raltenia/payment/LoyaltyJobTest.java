/*
 * Tests the loyalty stamp card shown after a cash payment, run on a large landscape screen.
 * payInCash() builds the driver, logs in, enters 5,00 and pays in cash up to the loyalty question.
 * So a test can first change a customer in the backend stub, as the second one does, and the app
 * will see it at launch. stamp() turns a cell number into touch coordinates on the card, and
 * customer() reads the stub's loyalty customers of M1000 back to check stamps, collected and
 * redeemed cards.
 */
package de.raltenia.payment;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loyalty stamp cards after a cash payment (M1000 has a loyalty programme). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class LoyaltyJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        // Only the backend is made here; the driver is built in payInCash so tests can prepare
        // stub data before launch.
        backend = AppDriver.backend();
    }

    /** Logs in, pays 5,00 € in cash and waits for the loyalty question. */
    private void payInCash() {
        phone = new AppDriver().hostReady().androidId("a1b2c3d4e5f60718");
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitFor("amount entry", 30000, () -> phone.view(R.id.new_payment_number_pad));
        // Five then double zero makes 500 in minor units, shown as 5,00.
        phone.tap(R.id.number_pad_button_five);
        phone.tap(R.id.number_pad_button_zero_zero);
        phone.tap(R.id.continue_button);
        // The payment methods come up as a dialog, so "Cash" is looked for among dialog texts.
        phone.waitFor("payment methods", 5000, () -> phone.dialogTexts().contains("Cash"));
        phone.tapText("Cash");
        phone.waitFor("cash screen", 5000, () -> phone.view(R.id.received_amount_field));
        // Continues with the received amount left untouched.
        phone.tap(R.id.continue_button);
        phone.waitFor("loyalty question", 20000, () -> phone.view(R.id.register_button));
    }

    private void giveEmail(String email) {
        phone.type(R.id.email, email);
        phone.tap(R.id.register_button);
    }

    /** Touches cell i of the shown stamp card (5 columns, 2 rows) and lets the stamp land. */
    private void stamp(int cell) {
        View card = phone.view(R.id.stampcard);
        Resources res = card.getResources();
        // Cell size from the card size minus its paddings, e.g. a 1000-pixel wide card with
        // 20-pixel side padding gives (1000 - 40) / 5 = 192.
        float cellWidth = (card.getWidth() - 2 * res.getDimension(R.dimen.stamp_card_side_padding)) / 5;
        float cellHeight = (card.getHeight() - res.getDimension(R.dimen.stamp_card_top_padding)
                - res.getDimension(R.dimen.stamp_card_bottom_padding)) / 2;
        // Centre of the cell: for cell 9, x = 192 × (4 + 0.5) = 864 and y = 1.5 cell heights, the
        // last cell of the second row.
        float x = cellWidth * (cell % 5 + 0.5f);
        float y = cellHeight * (cell / 5 + 0.5f);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap; advancing 500 ms lets the stamp
        // animation finish.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.advance(500);
    }

    /**
     * Null when M1000 has no loyalty customer with this email.
     */
    private Model.LoyaltyCustomer customer(String email) {
        for (Model.LoyaltyCustomer c : backend.state().loyaltyCustomers("M1000")) {
            if (email.equals(c.email)) {
                return c;
            }
        }
        return null;
    }

    private boolean loyaltyCalled() {
        // Searches the text of the whole request list, so any loyalty path at all counts.
        return backend.state().requests().toString().contains("/loyalty/");
    }

    @Test
    public void newCustomerAcceptsTheTermsAndGetsAStamp() throws Exception {
        payInCash();

        // An address without a domain ending is refused on the form, with no loyalty request made.
        giveEmail("carla@example");
        phone.pump(300);
        assertEquals("Please enter a valid e-mail address.", String.valueOf(((TextView) phone.view(R.id.email)).getError()));
        assertFalse(loyaltyCalled());

        giveEmail("carla@example.com");
        // A valid new address leads to the terms page loaded from the app's assets.
        WebView terms = phone.waitFor("loyalty terms", 10000, () -> phone.view(R.id.terms));
        String url = shadowOf(terms).getLastLoadedUrl();
        assertEquals("file:///android_asset/en.lproj/loyaltyTermsAndConditions.html", url);
        try (InputStream page = phone.app.getAssets().open("en.lproj/loyaltyTermsAndConditions.html")) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Loyalty programme terms"));
        }
        shadowOf(terms).getWebViewClient().onPageFinished(terms, url);   // the WebView's part
        // After the page finishes, the terms are shown and the wait text is gone.
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertFalse(phone.texts().contains("Please wait"));

        phone.tap(R.id.continue_button);
        phone.waitFor("stamp card", 5000, () -> phone.view(R.id.stampcard));
        stamp(0);
        // The customer is created on the backend by the stamp, so both existence and stamp count
        // are waited for.
        phone.waitFor("stamp stored", 10000, () -> customer("carla@example.com") != null
                && customer("carla@example.com").current.stamps.size() == 1);
        Model.LoyaltyCustomer carla = customer("carla@example.com");
        Model.Transaction sale = backend.state().lastTransaction();
        // Cell 0 was stamped, and the stamp is tied to this sale.
        assertEquals(Arrays.asList(0), carla.current.stamps);
        assertEquals(Arrays.asList(sale.stub), carla.current.transactions);
        assertTrue(sale.loyaltyStamped);

        phone.tap(R.id.continue_button);
        phone.waitFor("receipt", 10000, () -> phone.texts().contains("Payment successful"));
    }

    @Test
    public void theLastStampFillsTheCardAndFullCardsAreRedeemed() {
        // Anna exists in the stub with cells 0 to 8 stamped, one short of full; this is set before
        // payInCash launches the app.
        Model.LoyaltyCustomer anna = customer("anna@example.com");
        anna.current.stamps.clear();
        anna.current.stamps.addAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8));
        payInCash();
        giveEmail("anna@example.com");
        phone.waitFor("stamp card", 10000, () -> phone.view(R.id.stampcard));
        // Her one full card already collected is shown before stamping.
        assertEquals("1", ((TextView) phone.view(R.id.collected_stampcards)).getText().toString().trim());

        phone.rotate();   // the customer's card outlives the turn
        phone.waitFor("stamp card", 10000, () -> phone.view(R.id.stampcard));
        // The tenth stamp fills the card: it moves to collected, now two, and the current card
        // starts empty.
        stamp(9);
        phone.waitFor("full card collected", 10000, () -> anna.collected.size() == 2);
        assertTrue(anna.current.stamps.isEmpty());
        phone.advance(2000);   // the full card flies to the counter
        assertEquals("2", ((TextView) phone.view(R.id.collected_stampcards)).getText().toString().trim());
        View flown = phone.view(R.id.screen_shot_holder);
        // The flown card has moved away from its starting place.
        assertTrue(flown.getTranslationX() + "," + flown.getTranslationY(), flown.getTranslationX() != 0 || flown.getTranslationY() != 0);

        // two full cards: the picker starts with one chosen, a tap on the collected ones adds the other
        phone.tap(R.id.redeem_button);
        phone.advance(500);
        phone.tap(R.id.collected_cards);
        phone.tap(R.id.redeem_button);
        phone.waitFor("hand-over", 10000, () -> phone.texts().contains(
                "2 cards redeemed for Jeder 10. Kaffee gratis. Please hand over the reward."));
        assertTrue(anna.collected.isEmpty());
        // Both collected cards are gone from the customer after the hand-over.
        assertEquals(4, anna.redeemed.size());

        phone.tap(R.id.continue_button);
        phone.waitFor("receipt", 10000, () -> phone.texts().contains("Payment successful"));
    }

    @Test
    public void anUnconfirmedCustomerCannotRedeem() {
        payInCash();
        giveEmail("ben@example.com");
        phone.waitFor("stamp card", 10000, () -> phone.view(R.id.stampcard));
        // Ben's account is not active, so redeeming is refused with a dialog.
        phone.tap(R.id.redeem_button);
        phone.waitFor("refusal", 10000, () -> phone.dialogTexts().contains("The loyalty account is not active."));
        // The refusal leaves his collected card, the enabled button and the stamp card in place.
        assertEquals(1, customer("ben@example.com").collected.size());
        assertTrue(((View) phone.view(R.id.redeem_button)).isEnabled());
        assertNotNull(phone.view(R.id.stampcard));
    }
}
