/*
 * Exercises the parcel payment flow for merchant M6000 in a landscape configuration. Barcodes come
 * in either by calling the scanner view's decode callback directly, as the camera would, or by
 * typing. The flow expects a ten-digit code to open the AWB dialog, where the parcel's amount is
 * entered and a button picks pickup or delivery. After two parcels the list shows both entries and
 * their sum. Paying that sum in cash is then checked in the stub, including the surcharge the app
 * adds on top. The helpers use the phone field that the test sets.
 */
package de.raltenia.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import de.raltenia.payment.ui.barcode.DhlBarCodeScanActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DHL parcel payment (M6000: DHL, 2.5 % surcharge). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class DhlJobTest {

    private AppDriver phone;

    /** The camera's part: the decoder hands a decoded code to the scanner view's callback. */
    private void cameraDecodes(String text) {
        CompoundBarcodeView view = phone.view(R.id.barcode_scanner);
        // The callback is read by reflection from the inner barcode view, and calling it skips the
        // camera and decoder entirely.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.CODE_128), null));
        // Pumping lets the app handle the result before the test checks for a dialog.
        phone.pump(200);
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be one that was already dismissed, so only a showing dialog
        // counts, and null means none is shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Enters the parcel's amount in the AWB dialog and picks pickup or delivery. */
    private void awb(String amount, int button) {
        // The dialog is cast to AlertDialog to reach its buttons: positive gives a "P" entry and
        // negative a "D" entry, as the listing later shows.
        Dialog dialog = phone.waitFor("AWB dialog", 5000, this::shownDialog);
        ((EditText) dialog.findViewById(R.id.dhl_price_view)).setText(amount);
        ((AlertDialog) dialog).getButton(button).performClick();
        phone.pump(200);
    }

    @Test
    public void parcelsAreScannedAndPaid() {
        BackendStub backend = AppDriver.backend();
        phone = new AppDriver().hostReady().androidId("a1b2c3d4e5f60718");
        phone.launch();
        phone.logIn("dhl@example.com", "secret123");
        phone.waitFor("DHL entry", 30000, () -> phone.view(R.id.scan_button));

        phone.tap(R.id.scan_button);
        Activity scanner = phone.waitForActivity(DhlBarCodeScanActivity.class, 5000);
        // codes that are not ten digits are passed over: no dialog, the scanner stays
        cameraDecodes("12345");
        cameraDecodes("12345ABCDE");
        phone.type(R.id.barcode_edittext, "123456789");
        assertEquals(null, shownDialog());
        assertTrue(phone.current() == scanner);
        cameraDecodes("1234567890");
        // The dialog's second text is the AWB line with the accepted code.
        assertEquals("AWB: 1234567890", phone.dialogTexts().get(1));
        awb("12.50", Dialog.BUTTON_POSITIVE);
        phone.returnFrom(scanner);

        // the second parcel: the first code again is refused as a duplicate, then typed by hand
        phone.tap(R.id.scan_button);
        scanner = phone.waitForActivity(DhlBarCodeScanActivity.class, 5000);
        // Within one sale, a code already scanned is refused with a message and does not reach the
        // AWB dialog.
        cameraDecodes("1234567890");
        assertTrue(phone.dialogTexts().contains("This barcode was already scanned."));
        shownDialog().dismiss();
        phone.type(R.id.barcode_edittext, "0987654321");
        awb("4.99", Dialog.BUTTON_NEGATIVE);
        phone.returnFrom(scanner);

        String shown = phone.texts().toString().replace('\u00a0', ' ');
        assertTrue(shown, shown.contains("1234567890, P, 12,50 €, 0987654321, D, 4,99 €"));
        // The sum comes first: 1250 + 499 = 1749, shown as 17,49 €.
        assertTrue(shown, shown.startsWith("[17,49 €"));
        phone.tap(R.id.confirm_button);
        phone.waitFor("payment methods", 5000, () -> phone.dialogTexts().contains("Cash"));
        phone.tapText("Cash");
        phone.waitFor("cash screen", 5000, () -> phone.view(R.id.received_amount_field));
        phone.tap(R.id.continue_button);
        phone.waitFor("receipt", 20000, () -> phone.texts().contains("Payment successful"));

        Model.Transaction sale = backend.state().lastTransaction();
        assertEquals("M6000", sale.merchantId);
        assertEquals("paid", sale.state);
        // The description lists each code with its P or D, one per line, in scan order.
        assertEquals("1234567890 P\n0987654321 D", sale.desc);
        // 1749 × 2,5 % = 43,725, which rounds to 44.
        assertEquals(44, sale.surcharge);   // 2.5 % of 17,49 €, rounded
        assertEquals(1749 + 44, sale.amount);   // the app sends the amount with its surcharge
    }
}
