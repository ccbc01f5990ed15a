/*
 * Tests the refund PIN screen, reached from the account screen, for a master login and a staff
 * login. Each test drives the change dialog and the enable button, then reads the PINs and the
 * request log that the backend stub stored. change fills the dialog's two fields in order. count
 * tallies recorded requests by exact path, so a test can assert which endpoint each kind of
 * account uses.
 */
package de.raltenia.payment;

import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.pincode.PincodeActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Account → refund PIN: the PIN is changed (a wrong current PIN refused), turned off and set
 * again; master accounts through conny /merchant/pincode, staff through /account/update.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundPinJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
        phone.launch();
    }

    @Test
    public void theMasterChangesTurnsOffAndSetsThePin() {
        openPinScreen("demo@example.com", "secret123");
        // The master merchant starts with a PIN, 1234 per the check below.
        assertTrue(phone.texts().contains("PIN code enabled"));

        change("9999", "5555");
        phone.waitFor("refusal", 10000, () -> phone.dialogTexts().contains("The current PIN is wrong."));
        // A refused change leaves the stored PIN as it was.
        assertEquals("1234", backend.state().merchantById("M1000").pincode);
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);

        change("1234", "5555");
        // Success is read from the backend's stored PIN, not from the screen.
        phone.waitFor("changed", 10000, () -> "5555".equals(backend.state().merchantById("M1000").pincode));

        // With a PIN set, the enable button turns it off once the current PIN, now 5555, is
        // entered.
        phone.tap(R.id.enable_button);
        phone.pinPad("5555");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        phone.waitFor("off", 10000, () -> phone.texts().contains("PIN code disabled"));
        assertNull(backend.state().merchantById("M1000").pincode);
        // With no PIN, the change button is disabled.
        assertFalse(phone.view(R.id.change_button).isEnabled());

        // The same button now sets a new PIN, 2468.
        phone.tap(R.id.enable_button);
        phone.pinPad("2468");
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
        phone.waitFor("on", 10000, () -> phone.texts().contains("PIN code enabled"));
        assertEquals("2468", backend.state().merchantById("M1000").pincode);
        // Four merchant PIN requests: the refused change, the change, turning off and setting
        // again; none went through the account update.
        assertEquals(4, count("/conny/merchant/pincode"));
        assertEquals(0, count("/conny/account/update"));
    }

    @Test
    public void staffChangeTheirPinThroughTheAccountUpdate() {
        openPinScreen("staff@example.com", "staff123");
        // The staff account holds a PIN of its own, apart from the merchant's.
        Model.Account staff = backend.state().account("staff@example.com");

        change("1111", "8642");
        phone.waitFor("refusal", 10000, () -> phone.dialogTexts().contains("The current PIN is wrong."));
        // The staff PIN 4321 stays after the refused change.
        assertEquals("4321", staff.pincode);
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);

        change("4321", "8642");
        phone.waitFor("changed", 10000, () -> "8642".equals(backend.state().account("staff@example.com").pincode));
        // The merchant's PIN stays 1234; only the staff account changed.
        assertEquals("1234", backend.state().merchantById("M1000").pincode);
        // Both attempts, the refused and the accepted one, went through the account update.
        assertEquals(2, count("/conny/account/update"));
        assertEquals(0, count("/conny/merchant/pincode"));
    }

    private void openPinScreen(String email, String password) {
        phone.logIn(email, password);
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.navigate(R.id.nav_account);
        phone.waitForActivity(AccountActivity.class, 10000);
        phone.tap(R.id.refund_pincode_button);
        phone.waitForActivity(PincodeActivity.class, 10000);
    }

    /** The change dialog: the current PIN in the first field, the new one in the second. */
    private void change(String current, String next) {
        phone.tap(R.id.change_button);
        phone.pinPad(current);
        // Touching the second field moves the pad's input there for the new PIN.
        phone.touchInDialog(R.id.second_input_field);
        phone.pinPad(next);
        phone.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private int count(String path) {
        // Counts exact path matches over every request the stub recorded, so a path with a query
        // or a trailing slash would not count.
        int n = 0;
        for (Model.RequestRecord r : backend.state().requests()) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }
}
