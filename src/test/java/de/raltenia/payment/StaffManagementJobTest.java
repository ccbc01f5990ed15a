/*
 * Exercises staff management against the backend stub while logged in as the master account; each
 * test starts from the staff list once it shows the existing staff member. The tests invite a new
 * member with a photo, then check the stored account and the sent mail. They grant refunds and log
 * in as that member through the mailed start password and the activation form. They refuse a
 * malformed or already used address, and they block an existing member so that its login is
 * refused. Rows are read through staff(), which maps the list adapter's items to their e-mail
 * addresses.
 */
package de.raltenia.payment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.account.AccountActivity;
import de.raltenia.payment.ui.login.LoginActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.staff.StaffManagementActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The master lists, invites and edits staff; an invited account logs in with its rights. */
@RunWith(RobolectricTestRunner.class)
public class StaffManagementJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);
        phone.drawer(R.id.nav_staff_management);
        phone.waitForActivity(StaffManagementActivity.class, 10000);
        // Waiting for the known staff address makes sure the adapter is loaded before any test
        // reads row positions.
        phone.waitFor("staff list", 10000, () -> staff().contains("staff@example.com"));
    }

    @Test
    public void inviteGrantRefundAndLogInAsTheNewStaff() throws Exception {
        // The list holds four rows before the invitation; the refusal test checks the same count
        // to show that nothing was added.
        assertEquals(4, staff().size());

        phone.tap(R.id.add_staff);
        phone.type(R.id.key_account_first_name, "Paul");
        phone.type(R.id.key_account_last_name, "Probe");
        phone.type(R.id.key_account_email, "paul@example.com");
        phone.type(R.id.key_account_staff_id, "K-20");
        phone.tap(R.id.key_account_image);
        // A solid-colour 300x300 bitmap is handed to the gallery pick. The content type check
        // below shows that the backend received it as JPEG.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        phone.pickFromGallery(photo);
        phone.menu(R.id.staff_edit_done);

        phone.waitFor("invitation sent", 10000, () -> phone.texts().contains(
                "Paul Probe will receive an e-mail at paul@example.com to activate the account."));
        // The invited account is unconfirmed and has no refund rights until edited, and the staff
        // ID typed above is kept as its external ID.
        Model.Account paul = backend.state().account("paul@example.com");
        assertFalse(paul.confirmed);
        assertFalse(paul.canRefund);
        assertEquals("K-20", paul.externalId);
        assertEquals("image/jpeg", backend.state().storedImage(paul.avatar).contentType);
        // The first stored mail is the invitation, and its text supplies the start password used
        // later.
        Model.Mail mail = backend.state().mails().get(0);
        assertEquals("paul@example.com", mail.to);

        // back on the list, the new member's permissions: grant refunds
        phone.tap(R.id.staff_invited_done_button);
        phone.waitFor("Paul in the list", 10000, () -> staff().contains("paul@example.com"));
        ListView list = phone.view(R.id.staff_list_view);
        // The row index serves as both position and ID for the click, so it must come from the
        // current adapter order.
        int row = staff().indexOf("paul@example.com");
        list.performItemClick(null, row, row);
        phone.waitFor("Paul's permissions", 5000, () -> phone.texts().contains("K-20"));
        phone.menu(R.id.staff_edit);
        phone.tap(R.id.refund_switch);
        phone.menu(R.id.staff_edit_done);
        // The wait reads the field of the object fetched earlier. It passes only if the stub
        // changes that same object when the permission is saved.
        phone.waitFor("refund granted", 10000, () -> paul.canRefund);
        // The pattern matches only when a permission request appears before a later list request
        // in the request log's string form, which means the list was reloaded after saving.
        phone.waitFor("list refreshed", 10000, () -> backend.state().requests().toString()
                .matches(".*/account/permission.*/account/list.*"));
        phone.waitFor("Paul's permissions again", 5000, () -> phone.texts().contains("Edit staff"));

        // Paul logs in with the mailed password, chooses his own, and logs in again
        phone.pressBack();
        phone.drawer(R.id.nav_logout);
        // Takes the non-space token after "the password " up to the next comma. If the mail text
        // does not match, replaceAll returns the whole text unchanged, and that is what gets typed
        // as the password.
        String start = mail.text.replaceAll(".*the password (\\S+),.*", "$1");
        phone.logIn("paul@example.com", start);
        phone.waitFor("activation form", 20000, () -> phone.view(R.id.key_account_password));
        phone.type(R.id.key_account_password, "paulpass1");
        phone.type(R.id.key_account_confirm_password, "paulpass1");
        // A synthetic ACTION_DOWN on the birth field opens the date picker, which then counts as
        // the latest dialog.
        phone.view(R.id.key_account_birth).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is the fifth month.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.tap(R.id.agreement_check);
        phone.tap(R.id.done_button);
        phone.waitFor("activated", 10000, () -> phone.view(R.id.activation_success_login_button));
        phone.tap(R.id.activation_success_login_button);
        phone.logIn("paul@example.com", "paulpass1");
        phone.waitForActivity(PaymentActivity.class, 30000);

        // Logged in as staff, the drawer hides staff management. The account screen shows the
        // refund PIN section because refunds were granted earlier.
        assertFalse("no staff management for staff", ((DrawerNavigationActivity) phone.current())
                .getNavigationView().getMenu().findItem(R.id.nav_staff_management).isVisible());
        phone.drawer(R.id.nav_account);
        phone.waitForActivity(AccountActivity.class, 10000);
        assertTrue("refund PIN for a staff member who may refund",
                phone.texts().contains(phone.app.getString(R.string.pincode_title)));
    }

    @Test
    public void invalidOrTakenEmailIsRefused() {
        phone.tap(R.id.add_staff);
        phone.type(R.id.key_account_first_name, "Paul");
        phone.type(R.id.key_account_last_name, "Probe");
        // A malformed address is refused on the phone: the field shows the validation message and
        // no add request reaches the backend.
        phone.type(R.id.key_account_email, "paul@example");
        phone.menu(R.id.staff_edit_done);
        phone.pump(300);
        assertEquals(phone.app.getString(R.string.input_validation_msg_email),
                String.valueOf(((TextInputLayout) phone.view(R.id.email_textinput)).getError()));
        assertFalse(backend.state().requests().toString().contains("/account/add"));

        // an address the backend already knows
        phone.type(R.id.key_account_email, "staff@example.com");
        assertEquals(null, ((TextInputLayout) phone.view(R.id.email_textinput)).getError());
        phone.menu(R.id.staff_edit_done);
        // The backend's refusal produces two messages, and confirming returns to the list, which
        // still has four rows.
        phone.waitFor("refusal", 10000, () -> phone.texts().contains(
                "The e-mail address staff@example.com is already in use."));
        assertTrue(phone.texts().contains("Paul Probe could not be invited."));
        phone.tap(R.id.confirm);
        phone.waitFor("staff list", 5000, () -> phone.view(R.id.staff_list_view) != null
                && phone.view(R.id.staff_list_view).isShown());
        assertEquals(4, staff().size());
    }

    @Test
    public void disabledStaffCannotLogIn() {
        ListView list = phone.view(R.id.staff_list_view);
        int row = staff().indexOf("staff@example.com");
        list.performItemClick(null, row, row);
        phone.menu(R.id.staff_edit);
        // Switching off enabled blocks the member on save while its refund right stays as it was.
        phone.tap(R.id.enabled_switch);
        phone.menu(R.id.staff_edit_done);
        phone.waitFor("blocked", 10000, () -> backend.state().account("staff@example.com").blocked);
        assertTrue(backend.state().account("staff@example.com").canRefund);
        phone.waitFor("list refreshed", 10000, () -> backend.state().requests().toString()
                .matches(".*/account/permission.*/account/list.*"));

        phone.pressBack();
        phone.drawer(R.id.nav_logout);
        // A login with the blocked account ends in a dialog and stays on the login screen.
        phone.logIn("staff@example.com", "staff123");
        phone.waitFor("refusal", 20000, () -> phone.dialogTexts().contains(
                "Your account has been blocked by the merchant."));
        assertTrue(phone.current() instanceof LoginActivity);
    }

    /** The e-mail addresses of the staff list, in its order. */
    private List<String> staff() {
        // Returns an empty list while the list view or its adapter is missing, so waits built on
        // it keep polling. Each adapter item must be an AccountData, or the cast fails.
        List<String> emails = new ArrayList<>();
        ListView list = phone.view(R.id.staff_list_view);
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                emails.add(((AccountData) list.getAdapter().getItem(i)).email());
            }
        }
        return emails;
    }
}
