/*
 * Tests the first-login activation flow through AppDriver against a backend stub. Each test logs
 * in with an account that is not yet activated and waits for the activation form. The first test
 * fills the form, picks a birthday and a gallery photo, then checks the account the backend stored
 * and logs in with the new password. The second test sets an under-age birthday and checks that
 * the form refuses it before any request reaches the backend.
 */
package de.raltenia.payment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import de.raltenia.payment.ui.login.LoginActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A staff member's first login sets a password, name, birthday and picture. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivationJobTest {

    private BackendStub backend;
    private AppDriver phone;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady();
        phone.launch();
        phone.logIn("new@example.com", "welcome1");
        // Setup is done only once the form's done button can be found.
        phone.waitFor("activation form", 20000, () -> phone.view(R.id.done_button));
    }

    @Test
    public void activationWithGalleryPhotoThenLoginWithTheNewPassword() throws Exception {
        // Taken before the form is used, because pickGalleryPhoto needs this activity's shadow to
        // answer the image request.
        LoginActivity login = (LoginActivity) phone.current();
        fillForm("Nina", "Neumann", "newpass99");
        pickBirthday(1990, Calendar.MAY, 1);
        pickGalleryPhoto(login);

        phone.tap(R.id.done_button);
        phone.waitFor("success screen", 20000, () -> phone.view(R.id.activation_success_login_button));

        Model.Account account = backend.state().account("new@example.com");
        assertTrue(account.confirmed);
        assertEquals("newpass99", account.password);
        assertEquals("Nina", account.firstname);
        assertEquals("Neumann", account.lastname);
        // Calendar.MAY is month 4 counting from zero, so the stored "05" shows the form sends
        // one-based months.
        assertEquals("1990-05-01", account.birthday);
        // The account's avatar id must point to an image the backend actually received.
        assertNotNull(backend.state().storedImage(account.avatar));

        phone.tap(R.id.activation_success_login_button);
        phone.logIn("new@example.com", "newpass99");
        phone.waitForActivity(PaymentActivity.class, 30000);
    }

    @Test
    public void aBirthdayUnder18IsRefused() {
        fillForm("Nils", "Neu", "newpass99");
        Calendar seventeen = Calendar.getInstance();
        seventeen.add(Calendar.YEAR, -17);
        // a picker without the maximum date (as before Android 3.0) lets the user pick it
        touch(R.id.key_account_birth);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calls the date listener directly, so the picker's own limits are bypassed and the form's
        // validation has to catch the date.
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(),
                seventeen.get(Calendar.YEAR), seventeen.get(Calendar.MONTH), seventeen.get(Calendar.DAY_OF_MONTH));
        dialog.dismiss();

        // Counting the stub's requests before and after proves the refusal happened on the phone
        // and nothing was sent.
        int before = backend.state().requests().size();
        phone.tap(R.id.done_button);
        phone.pump(500);

        TextInputLayout birth = phone.view(R.id.key_account_birth_textinput);
        assertEquals(phone.current().getString(R.string.input_validation_msg_birthday), String.valueOf(birth.getError()));
        assertEquals(before, backend.state().requests().size());
        assertFalse(backend.state().account("new@example.com").confirmed);
    }

    private void fillForm(String first, String last, String password) {
        phone.type(R.id.key_account_first_name, first);
        phone.type(R.id.key_account_last_name, last);
        phone.type(R.id.key_account_password, password);
        phone.type(R.id.key_account_confirm_password, password);
        ((CheckBox) phone.view(R.id.agreement_check)).setChecked(true);
    }

    private void touch(int id) {
        // Dispatches a single ACTION_DOWN at (1, 1) with no matching UP; the callers then read the
        // latest dialog, so this touch is what opens the date picker.
        long now = SystemClock.uptimeMillis();
        phone.view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        phone.pump(100);
    }

    private void pickBirthday(int year, int month, int day) {
        touch(R.id.key_account_birth);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Unlike the under-age test, this goes through the picker and its OK button, the path a
        // user takes.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.pump(100);
    }

    /** The user taps the picture, picks the gallery; the host's gallery answers with a photo. */
    private void pickGalleryPhoto(Activity activity) throws Exception {
        File photo = File.createTempFile("gallery", ".jpg");
        // A blank 320x240 JPEG, so the app has a real image file to decode and upload.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ContentProvider media = new MediaProvider(photo.getPath());
        // Registered under the media store authority, so the app's lookup of the picked image
        // reaches this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);

        phone.tap(R.id.key_account_image);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = chooser.getListView();
        // Index 1 is the second chooser entry, the gallery.
        items.performItemClick(items.getChildAt(1), 1, 1);
        phone.pump(100);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The app must ask for the image with request code 112, or the result below would not be
        // routed to its handler.
        assertEquals(112, request.requestCode);
        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);
        phone.pump(100);
    }

    /** The phone's media store with one photo, id 42. */
    private static final class MediaProvider extends ContentProvider {
        private final String path;

        MediaProvider(String path) {
            this.path = path;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // Finds the photo whether id 42 is in the URI or in the first selection argument, so
            // both lookup styles work. Any other id gives an empty cursor.
            if ("42".equals(uri.getLastPathSegment()) || (args != null && "42".equals(args[0]))) {
                cursor.addRow(new Object[]{"42", path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
