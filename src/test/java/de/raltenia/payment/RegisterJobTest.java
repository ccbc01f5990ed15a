/*
 * Tests register mode in two layers. The UI tests log a register account in on a wide landscape
 * screen, build a basket from the shelf and a custom item, pay it to go in cash through
 * payToGoInCash, and read the order the backend stub stored. Another UI test checks that a
 * catalogue without VAT rates keeps the app on the login screen. The plain tests call
 * VatCalculator and BasketVatHelper directly on baskets built with variant, pinning the rounding
 * and per-rate VAT rules. Amounts are in cents and VAT rates in hundredths of a percent, so 1900
 * means 19 %.
 */
package de.raltenia.payment;

import android.content.DialogInterface;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.shelf.extended.ProductBasketState.ProductBasketStateItem;
import de.raltenia.payment.logic.shelf.extended.data.CustomProductVariant;
import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;
import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;
import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.login.LoginActivity;
import de.raltenia.payment.ui.pincode.PincodeActivity;
import de.raltenia.payment.ui.util.BasketVatHelper;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register mode: catalogue at login, shelf, variants, custom items, VAT, basket, order save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class RegisterJobTest {

    @Test
    public void basketPaidInCashIsSavedAsOrder() {
        BackendStub backend = AppDriver.backend();
        // A fixed Android ID, expected back as the order's device ID.
        AppDriver phone = new AppDriver().hostReady().androidId("a1b2c3d4e5f60718");
        phone.launch();
        phone.logIn("register@example.com", "secret123");
        // The register screen is recognised by its category fragment container.
        phone.waitFor("register screen", 30000, () -> phone.view(R.id.product_category_fragment_container));

        // shelf: category tabs, products in a grid; a product with variants asks for one
        shadowOf(phone.current()).clickMenuItem(R.id.switch_to_product);
        phone.waitFor("category tabs", 5000, () -> phone.texts().containsAll(ImmutableList.of("Getränke", "Backwaren")));
        // a line removed from the basket again: sent with quantity 0 and its voided record
        phone.tapText("Kaffee");
        phone.waitFor("variant dialog", 5000, () -> phone.dialogTexts().contains("Normal"));
        phone.tapText("Normal");
        // Opens the Kaffee Normal basket line and sets its quantity to 0 after a short pump,
        // removing it from the basket.
        phone.tapRow("Kaffee Normal");
        phone.pump(300);
        phone.pinPad("0");
        phone.tapInDialog(R.id.ok_button);
        // Kaffee again, now Groß, is the coffee line the order keeps, at 3,20 €.
        phone.tapText("Kaffee");
        phone.waitFor("variant dialog", 5000, () -> phone.dialogTexts().contains("Groß"));
        phone.tapText("Groß");
        phone.tapText("Backwaren");
        // Two taps give the croissant line a quantity of 2.
        phone.tapText("Croissant");
        phone.tapText("Croissant");

        // a custom item with its VAT chosen
        shadowOf(phone.current()).clickMenuItem(R.id.switch_to_payment);
        phone.type(R.id.et_description, "Tüte");
        // 5 then 0 give the custom item 50 cents.
        phone.tap(R.id.number_pad_button_five);
        phone.tap(R.id.number_pad_button_zero);
        // 19 % is shown before any rate is chosen.
        assertEquals("VAT 19%", text(phone, R.id.tax_textview));
        phone.tap(R.id.tax_button);
        phone.waitFor("VAT choice", 5000, () -> phone.dialogTexts().contains("19 %"));
        // The chosen rate is stored on the custom line as 1900.
        phone.tapText("19 %");
        phone.tap(R.id.add_button);

        // the basket: VAT per rate without the to-go item (coffee), whose VAT depends on the choice
        assertEquals("A = 19%\nB = 7%\nVariable VAT", text(phone, R.id.tax_label_textView));
        // 0,08 € is 19 % on the 0,50 € bag (net 42 of 50); 0,24 € is 7 % on the two croissants'
        // 3,60 € (net 336 of 360).
        assertEquals("0,08 €\n0,24 €", text(phone, R.id.tax_view));
        List<String> shown = phone.texts();
        // 3,20 € coffee + 3,60 € croissants + 0,50 € bag = 7,30 €, read from the text after the
        // last Total label.
        assertEquals("7,30 €", shown.get(shown.lastIndexOf("Total") + 1).replace('\u00a0', ' '));

        // Counted before paying, so the new order is the one appended after it.
        int ordersBefore = backend.state().orders().size();
        payToGoInCash(phone);

        List<Model.Order> orders = backend.state().orders();
        assertEquals(ordersBefore + 1, orders.size());
        Model.Order order = orders.get(orders.size() - 1);
        assertTrue(order.toGo);
        assertEquals("a1b2c3d4e5f60718", order.deviceId);
        assertEquals(730, order.gross);
        // to go, the coffee takes its to-go rate: 7 % on 6,80 € (VAT 0,44), 19 % on 0,50 € (VAT 0,08)
        assertEquals(636 + 42, order.net);
        Map<String, Long> vatByLabel = new java.util.HashMap<>();
        // Only VAT entries that carry an amount are collected, keyed by their label.
        for (int i = 0; i < order.vats.size(); i++) {
            JsonObject vat = order.vats.get(i).getAsJsonObject();
            if (vat.has("amount")) {
                vatByLabel.put(vat.get("label").getAsString(), vat.get("amount").getAsLong());
            }
        }
        // A: 50 − 42 = 8; B: 680 − 636 = 44.
        assertEquals(ImmutableMap.of("A", 8L, "B", 44L), vatByLabel);
        // Four lines, including the removed regular coffee.
        assertEquals(4, order.items.size());
        assertEquals(0, item(order, "coffee-regular").quantity);
        Model.OrderItem coffee = item(order, "coffee-large");
        assertEquals(1, coffee.quantity);
        assertEquals(320, coffee.gross);
        // Stored at 700, the to-go rate, because the basket was paid to go.
        assertEquals(700, coffee.vatRate);
        assertEquals("CATALOG_ITEM", coffee.origin);
        Model.OrderItem croissant = item(order, "croissant");
        assertEquals(2, croissant.quantity);
        // gross is per unit here: two croissants make up the 3,60 € in the total.
        assertEquals(180, croissant.gross);
        // null selects the custom line by its origin.
        Model.OrderItem bag = item(order, null);
        assertEquals("CUSTOM_ITEM", bag.origin);
        assertEquals(50, bag.gross);
        assertEquals(1900, bag.vatRate);
        // The order's transaction carries the same 730 cents.
        assertEquals(730, backend.state().transaction(order.transactionId).amount);
    }

    /** A view's text, with the amounts' no-break spaces as plain ones. */
    @Test
    public void aBasketIsPaidAfterThePinIsTurnedOff() {
        // The stub is set up, but this test reads none of its state.
        AppDriver.backend();
        AppDriver phone = new AppDriver().hostReady().androidId("a1b2c3d4e5f60718");
        phone.launch();
        phone.logIn("register@example.com", "secret123");
        phone.waitFor("register screen", 30000, () -> phone.view(R.id.product_category_fragment_container));
        phone.navigate(R.id.nav_account);
        phone.waitForActivity(AccountActivity.class, 10000);
        phone.tap(R.id.refund_pincode_button);
        phone.waitForActivity(PincodeActivity.class, 10000);
        // With the PIN on, the enable button turns it off after the current PIN 1234.
        phone.tap(R.id.enable_button);
        phone.pinPad("1234");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        phone.waitFor("off", 10000, () -> phone.texts().contains("PIN code disabled"));

        // Two backs leave the PIN screen and the account screen, returning to the register.
        phone.pressBack();
        phone.pressBack();
        phone.waitFor("register screen", 10000, () -> phone.view(R.id.product_category_fragment_container));
        shadowOf(phone.current()).clickMenuItem(R.id.switch_to_product);
        phone.waitFor("category tabs", 5000, () -> phone.texts().contains("Backwaren"));
        phone.tapText("Backwaren");
        phone.tapText("Croissant");
        // The to-go cash payment must reach the receipt with the refund PIN off.
        payToGoInCash(phone);
    }

    /** Pays the basket to go, in cash, and waits for the receipt. */
    private static void payToGoInCash(AppDriver phone) {
        // The to-go button opens the choice of payment methods.
        phone.tap(R.id.togo_here_button);
        phone.waitFor("payment methods", 5000, () -> phone.dialogTexts().contains("Cash"));
        phone.tapText("Cash");
        phone.waitFor("cash screen", 5000, () -> phone.view(R.id.received_amount_field));
        // Continue is tapped without typing a received amount.
        phone.tap(R.id.continue_button);
        // This wait is longer than the other steps in this helper.
        phone.waitFor("receipt", 20000, () -> phone.texts().contains("Payment successful"));
    }

    private static String text(AppDriver phone, int id) {
        return ((TextView) phone.view(id)).getText().toString().replace('\u00a0', ' ');
    }

    private static Model.OrderItem item(Model.Order order, String variantId) {
        for (Model.OrderItem item : order.items) {
            // null matches the custom line by origin; otherwise the line whose variant ID equals
            // the given one, and the first match wins.
            if (variantId == null ? "CUSTOM_ITEM".equals(item.origin) : variantId.equals(item.variantId)) {
                return item;
            }
        }
        // A missing line fails the test and names the variant ID.
        throw new AssertionError("no item " + variantId);
    }

    @Test
    public void catalogueWithoutVatFailsTheLogin() {
        BackendStub backend = AppDriver.backend();
        // An empty vats array replaces the register merchant's catalogue rates before the app logs
        // in.
        backend.state().merchantById("M5000").catalog.add("vats", new JsonArray());
        AppDriver phone = new AppDriver().hostReady().androidId("a1b2c3d4e5f60718");
        phone.launch();
        phone.logIn("register@example.com", "secret123");
        phone.waitFor("no-VAT alert", 30000, () -> phone.dialogTexts().contains("No VAT"));
        // The short pump after the alert gives any navigation past login time to happen before the
        // check.
        phone.pump(300);
        assertTrue(phone.current() instanceof LoginActivity);
    }

    // --- the VAT rules the basket rests on ------------------------------------------------------

    private final BasketVatHelper vat = new BasketVatHelper(new VatCalculator());

    /**
     * Builds a catalogue variant from an ID, a price in cents, a rate without a label, and a to-go
     * rate (null for none).
     */
    private static ProductVariant variant(String id, long gross, int rate, Integer toGoRate) {
        return new ProductVariant(id, id, gross, Vat.create(rate, null), null, "p-" + id, null, id, toGoRate, null);
    }

    @Test
    public void netIsRoundedFromTheGrossAndVatIsTheRest() {
        VatCalculator calc = new VatCalculator();
        // Net is the gross divided by 1 plus the rate, rounded; VAT is the gross minus the net.
        // For example, 119 at 1900 gives a net of 100 and VAT of 19.
        assertEquals(100, calc.calculateNetPrice(119, 1900));
        assertEquals(19, calc.calculateVatAmount(119, 1900));
        assertEquals(84, calc.calculateNetPrice(100, 1900));   // 84.03
        assertEquals(16, calc.calculateVatAmount(100, 1900));
        assertEquals(168, calc.calculateNetPrice(180, 700));   // 168.22
        assertEquals(336, calc.calculateNetPrice(360, 700));   // 336.45
        assertEquals(311, calc.calculateNetPrice(370, 1900));  // 310.92
        assertEquals(2, calc.calculateNetPrice(5, 10000));     // 2.5 rounds to even
        assertEquals(4, calc.calculateNetPrice(7, 10000));     // 3.5 rounds to even
        assertEquals(0, calc.calculateVatAmount(0, 1900));
        // 250 / 1.19 = 210.08, so the net is 210 and the VAT 40.
        assertEquals(40, calc.calculateVatAmount(250, 1900));
    }

    @Test
    public void basketVatIsTakenPerRateFromTheSummedGross() {
        // three 0,05 € items at 19 %: 0,15 € gross, VAT 0,02 (per item it would be 3 × 0,01)
        ProductVariant sweet = variant("sweet", 5, 1900, null);
        ProductVariant bun = variant("bun", 180, 700, null);
        ProductVariant bag = CustomProductVariant.newInstance("bag", 50, Vat.create(1900, "A"));
        ImmutableList<ProductBasketStateItem> items = ImmutableList.of(
                ProductBasketStateItem.create(sweet, 3, 0),
                ProductBasketStateItem.create(bun, 3, 1),     // one voided: 2 × 1,80 €
                ProductBasketStateItem.create(bag, 1, 0));

        // Voided units are left out: 15 + 2 × 180 + 50 = 425.
        assertEquals(15 + 360 + 50, vat.calculateItemsTotalGrossAmount(items));
        ImmutableMap<Vat, Long> perRate = vat.calculateEachVatWithoutToGo(items);
        // The bag's labelled 19 % and the sweets' unlabelled 19 % share one entry, keyed by the
        // unlabelled Vat: 15 + 50 = 65 gross.
        assertEquals(2, perRate.size());
        assertEquals(Long.valueOf(10), perRate.get(Vat.create(1900, null)));   // 65 gross: net 54.62 → 55
        assertEquals(Long.valueOf(24), perRate.get(Vat.create(700, null)));    // 360 gross: net 336
        // The one voided bun is worth 1 × 1,80 €.
        assertEquals(180, vat.calculateItemVoidedGrossAmount(items.get(1)));
    }

    @Test
    public void toGoItemsCountInTheTotalButNotInTheFixedVatLines() {
        ProductVariant coffee = variant("coffee", 320, 1900, 700);
        ProductVariant bun = variant("bun", 180, 700, null);
        ImmutableList<ProductBasketStateItem> items = ImmutableList.of(
                ProductBasketStateItem.create(coffee, 1, 0),
                ProductBasketStateItem.create(bun, 1, 0));

        // The to-go coffee still counts in the total: 320 + 180.
        assertEquals(500, vat.calculateItemsTotalGrossAmount(items));
        // Only the bun's 7 % remains: 180 gross, net 168, VAT 12.
        assertEquals(ImmutableMap.of(Vat.create(700, null), 12L), vat.calculateEachVatWithoutToGo(items));
        // A basket holding only to-go items has no fixed VAT lines.
        assertTrue(vat.calculateEachVatWithoutToGo(ImmutableList.of(items.get(0))).isEmpty());
    }

    @Test
    public void ratesAreNamedAndLabelledByTheirValue() {
        // Rates print without trailing zeros: 1900 gives 19% and 750 gives 7.5%.
        assertEquals("19%", vat.vatAsString(Vat.create(1900, "A")));
        assertEquals("7.5%", vat.vatAsString(Vat.create(750, "C")));
        ImmutableMap<Vat, String> session = ImmutableMap.of(Vat.create(1900, "A"), "A", Vat.create(700, "B"), "B");
        // Lookup by rate value alone returns the session's Vat with its label; an unknown or null
        // rate gives null.
        assertEquals(Vat.create(700, "B"), BasketVatHelper.getLabelFromRate(700, session));
        assertNull(BasketVatHelper.getLabelFromRate(1000, session));
        assertNull(BasketVatHelper.getLabelFromRate(null, session));
    }
}
