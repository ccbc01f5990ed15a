/*
 * Runs card payments end to end. Each test boards a terminal through discovery and pairing and
 * goes back to the payment screen. It then types an amount on the number pad, picks a payment
 * method, and checks the screens shown and the transaction the backend recorded last. The terminal
 * stub's behaviour is set through system properties before a payment, and the @After method clears
 * them. Tip and key entry depend on the boarded terminal: the ab12 address gets a tip and accepts
 * MOTO, while the cd34 one does neither.
 */
package de.raltenia.payment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card payment on the default terminal through the terminal SDK's stand-in. The terminal is
 * boarded the user's way first; what the shopper does on the terminal is chosen with the
 * stand-in's system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalPaymentJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
        // Bluetooth is already on before launch, so boarding starts discovery without a state
        // change.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        phone.launch();
    }

    @After
    public void clear() {
        // System properties outlive a test within the same JVM. Clearing all three keeps one
        // test's result, card or delay from reaching the next.
        System.clearProperty("adyen.stub.result");
        System.clearProperty("adyen.stub.card");
        System.clearProperty("adyen.stub.stepDelayMs");
    }

    @Test
    public void chipAndPinPaymentWithTipIsApproved() {
        // A 200 ms step delay in the stub leaves the tip toast and the PIN circles up long enough
        // for the waits below to see them.
        System.setProperty("adyen.stub.stepDelayMs", "200");
        boardTerminal("00:07:80:AB:12:01", "talnetec-ab12");
        pay("1250", R.string.card_payment);
        // The amount is 1250 minor units and the recorded tip is 125, which the toast shows with a
        // decimal comma as 1,25.
        phone.waitFor("tip shown", 10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1,25"));
        // the digits typed on the terminal show as circles (the fourth is followed at once by PIN_ENTERED)
        phone.waitFor("PIN digits", 10000, () -> ((ViewGroup) phone.view(R.id.pin_code_nfc)).getChildCount() == 3);
        skipLoyaltyAndReachReceipt();

        // The tip is recorded apart from the amount. The terminal ID is the stub's name for the
        // device, not its Bluetooth name.
        Model.Transaction t = lastTransaction();
        assertEquals("paid", t.state);
        assertEquals("Adyen", t.psp);
        assertEquals(1250, t.amount);
        assertEquals(125, t.tip);
        assertEquals("Shuttle-ab12", t.terminalId);
        assertEquals("chippin", t.method);
        assertEquals("541333", t.iin);
    }

    @Test
    public void signatureDeclineCancelOnTheTerminalAndKeyEntry() {
        boardTerminal("00:07:80:AB:12:01", "talnetec-ab12");

        // This card makes the stub ask for a signature. Drawing on the pad and continuing
        // completes the payment, and the signature is stored under a key on the transaction.
        System.setProperty("adyen.stub.card", "chip-signature");
        pay("2000", R.string.card_payment);
        phone.waitFor("signature pad", 15000, () -> phone.view(R.id.signature_drawing_view));
        phone.draw(R.id.signature_drawing_view);
        phone.tap(R.id.signature_continue_button);
        skipLoyaltyAndReachReceipt();
        Model.Transaction signed = lastTransaction();
        assertEquals("paid", signed.state);
        assertEquals("chipsign", signed.method);
        assertNotNull("the signature reaches conny", signed.signatureKey);
        // Each case ends on the receipt, and newPayment returns to amount entry so the next case
        // reuses the boarded terminal.
        newPayment();

        System.clearProperty("adyen.stub.card");
        // A declined result goes straight to the failure receipt without the loyalty step, and the
        // transaction is stored as rejected.
        System.setProperty("adyen.stub.result", "declined");
        pay("3000", R.string.card_payment);
        phone.waitFor("declined receipt", 15000, () -> phone.texts().contains(text(R.string.failed)));
        assertEquals("rejected", lastTransaction().state);
        newPayment();

        // the shopper cancels on the terminal: DECLINED with code 31002 counts as cancelled
        System.setProperty("adyen.stub.result", "cancelled");
        pay("4000", R.string.card_payment);
        phone.waitFor("cancelled receipt", 15000, () -> phone.texts().contains(text(R.string.payment_alert_cancelled)));
        phone.waitFor("conny cancels", 5000, () -> "cancelled".equals(lastTransaction().state));
        // Exactly one cancel request, so the cancellation reached conny once.
        assertEquals(1, backend.state().requests().stream().filter(q -> q.path.equals("/conny/transaction/cancel")).count());
        newPayment();

        // manual key entry: the terminal has MOTO
        System.clearProperty("adyen.stub.result");
        // Key entry still passes the loyalty offer and records the form as MOTO, the method as
        // manual and no tip.
        pay("5000", R.string.payment_option_moto);
        phone.waitFor("key entry instructions", 15000, () -> phone.texts().contains(text(R.string.mke_confirm)));
        skipLoyaltyAndReachReceipt();
        Model.Transaction keyed = lastTransaction();
        assertEquals("paid", keyed.state);
        assertEquals("MOTO", keyed.form);
        assertEquals("manual", keyed.method);
        assertEquals(0, keyed.tip);
    }

    @Test
    public void aTerminalWithoutTipAndMotoAsksNoTipAndRefusesKeyEntry() {
        boardTerminal("00:07:80:CD:34:01", "talnetec-cd34");
        pay("1500", R.string.card_payment);
        skipLoyaltyAndReachReceipt();
        assertEquals(0, lastTransaction().tip);
        assertEquals("Shuttle-cd34", lastTransaction().terminalId);
        newPayment();

        // Comparing the transaction count before and after the refused key entry shows that
        // nothing was registered.
        int before = backend.state().transactions().size();
        pay("1500", R.string.payment_option_moto);
        phone.waitFor("support screen", 15000, () -> phone.texts().contains(text(R.string.mke_terminal_unsupported_version_error)));
        assertEquals("nothing is registered with conny", before, backend.state().transactions().size());
    }

    // --- the user's way ---------------------------------------------------------------------------

    private void boardTerminal(String address, String name) {
        // Boards the user's way: discovery, pairing and done, then back from the account screen to
        // the payment screen where amounts are typed.
        BluetoothDevice terminal = phone.bluetoothDevice(address, name);
        phone.openTerminalManagement();
        phone.waitFor("discovery", 5000, BluetoothAdapter.getDefaultAdapter()::isDiscovering);
        phone.bluetoothFound(terminal);
        phone.bluetoothPair(terminal);
        phone.waitFor("boarded", 10000, () -> phone.view(R.id.terminal_boarding_done_button));
        phone.tap(R.id.terminal_boarding_done_button);
        phone.waitForActivity(AccountActivity.class, 5000);
        phone.current().onBackPressed();
        phone.waitForActivity(PaymentActivity.class, 5000);
    }

    /** Types the amount (minor units) on the number pad, taps Continue and picks the method. */
    private void pay(String digits, int method) {
        // Waiting for a pad button makes sure amount entry is up. The method is then chosen by its
        // label in the dialog that continue opens.
        phone.waitFor("amount entry", 10000, () -> phone.view(R.id.number_pad_button_one));
        phone.amountPad(digits);
        phone.tap(R.id.continue_button);
        phone.dialogTap(text(method));
    }

    private void skipLoyaltyAndReachReceipt() {
        phone.waitFor("loyalty offer", 15000, () -> phone.texts().contains(text(R.string.loyalty_skip_redeem)));
        phone.tapText(text(R.string.loyalty_skip_redeem));
        // The success text confirms that the receipt screen was reached.
        phone.waitFor("receipt", 5000, () -> phone.texts().contains(text(R.string.payment_succesful)));
    }

    /** Skips the receipt and starts over from the payment-complete screen. */
    private void newPayment() {
        phone.waitFor("receipt buttons", 10000, () -> phone.view(R.id.skip_button));
        phone.tap(R.id.skip_button);
        phone.waitFor("payment complete", 5000, () -> phone.view(R.id.new_payment_button));
        phone.tap(R.id.new_payment_button);
    }


    /**
     * Takes the backend's most recent transaction. When none is recorded, get(-1) throws before
     * the assertion runs.
     */
    private Model.Transaction lastTransaction() {
        List<Model.Transaction> all = backend.state().transactions();
        Model.Transaction last = all.get(all.size() - 1);
        assertNotNull(last);
        return last;
    }

    private String text(int id) {
        return phone.app.getString(id);
    }
}
