/*
 * Lets the user scan or type a ten-digit numeric code and returns it to the caller with a type and
 * an amount in hundredths. Camera decodes arrive in barcodeResult and typed text in
 * ManualEntryWatcher; both check the format, then check the code against the
 * "SCANNED_BARCODES_DHL" list in the starting intent, then open either the duplicate dialog or
 * DhlDialogFragment. The dialogs call back through DhlDialogFragmentListener: dialogResumed pauses
 * the scanner, dialogCancelled resumes it, and onBarcodeTypeClicked converts the price and
 * finishes with RESULT_OK.
 */
package de.raltenia.payment.ui.barcode;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import de.talnetec.androidphone.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class DhlBarCodeScanActivity extends AppCompatActivity implements BarcodeCallback, DhlDialogFragmentListener {

    /**
     * Created when the activity is constructed and released in onDestroy, so every beep must
     * happen before destruction.
     */
    private final ToneGenerator mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

    private CompoundBarcodeView mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scan_dhl);
        setUpBarCodeView();
        setUpBarCodeEditText();
    }

    @Override
    public void barcodeResult(BarcodeResult barcodeResult) {
        // Only exactly ten characters, all digits, pass: "0123456789" is accepted, while "12345"
        // or "123456789A" return here without pausing, so continuous decoding keeps running.
        if (!(barcodeResult.getText().length() == 10 && barcodeResult.getText().matches("[0-9]+"))) { // is not valid
            return;
        }

        // Pausing first stops further decodes from opening more dialogs while one is shown; the
        // scanner runs again only after dialogCancelled or onResume.
        mBarcodeView.pause();
        beep();
        if (isDuplicated(barcodeResult.getText())) {
            showDuplicatedErrorDialog();
            return;
        }

        showDhlDialog(barcodeResult.getText());
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
        // Purposely do nothing
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and the default handling runs only if the view did
        // not consume it.
        return (mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
    }

    @Override
    public void dialogResumed() {
        mBarcodeView.pause();
    }

    @Override
    public void dialogCancelled() {
        mBarcodeView.resume();
    }

    @Override
    public void onBarcodeTypeClicked(String barcodeType, String result, String amount) {
        // An empty price field is sent as an amount of 0.
        if (amount.isEmpty()) {
            constructIntentWithParam(barcodeType, result, 0L);
        } else {
            // BigDecimal accepts text like "4.99" or "-1.231" and rejects "1,5"; with CEILING a
            // negative value rounds toward zero, so "-1.231" becomes -1.23 and then -123.
            BigDecimal bigDecimalAmount;
            try {
                bigDecimalAmount = new BigDecimal(amount);
            } catch (NumberFormatException e) {
                // Offer the same code again so the scan is kept.
                showDhlDialog(result);
                return;
            }
            // The amount is rounded up to two decimals, e.g. "1.231" becomes 1.24, then scaled by
            // 100 into a long, exactly: through a float, 4.99 was truncated to 498.
            constructIntentWithParam(barcodeType, result, bigDecimalAmount.setScale(2, RoundingMode.CEILING).movePointRight(2).longValue());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning restarts on every resume, including after returning from another screen, so the
        // view must already exist from onCreate.
        mBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera whenever the activity leaves the foreground.
        mBarcodeView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBarcodeView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the tone generator's audio resources; it cannot be used after this call.
        mToneGenerator.release();
    }

    private void showDhlDialog(String barcodeText) {
        // May be null if the caller passed no currency; the dialog then leaves its currency symbol
        // view unchanged.
        Currency currency = (Currency) getIntent().getSerializableExtra("CURRENCY");
        DialogFragment dhlDialogFragment = DhlDialogFragment.newInstance(barcodeText, currency);
        dhlDialogFragment.show(getSupportFragmentManager(), DhlDialogFragment.TAG);
    }

    /**
     * Passes the code, the type chosen in the dialog ("P" or "D") and the amount in hundredths
     * back to the caller, then closes the activity.
     */
    private void constructIntentWithParam(String barcodeType, String result, long amount) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SCAN_RESULT_DHL", result);
        returnIntent.putExtra("SCAN_TYPE_DHL", barcodeType);
        returnIntent.putExtra("SCAN_AMOUNT_DHL", amount);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void setUpBarCodeView() {
        mBarcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        // The callback fires for each decode until the view is paused.
        mBarcodeView.decodeContinuous(this);
    }

    private void setUpBarCodeEditText() {
        EditText barCodeEditText = (EditText) findViewById(R.id.barcode_edittext);
        barCodeEditText.addTextChangedListener(new ManualEntryWatcher());
    }

    private void beep() {
        mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    private boolean isDuplicated(String barcode) {
        // With no list in the intent nothing counts as a duplicate.
        ArrayList<String> previousBarcodes = getIntent().getStringArrayListExtra("SCANNED_BARCODES_DHL");
        return previousBarcodes != null && previousBarcodes.contains(barcode);
    }

    private void showDuplicatedErrorDialog() {
        DialogFragment alertDialogFragment = new DhlDuplicatedBarcodeDialogFragment();
        alertDialogFragment.show(getSupportFragmentManager(), DhlDuplicatedBarcodeDialogFragment.LOG_TAG);
    }

    private class ManualEntryWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Runs on every edit, so each change that leaves exactly ten digits in the field opens
            // a dialog; the scanner is paused afterward, when the dialog calls dialogResumed.
            if (!(charSequence.length() == 10 && charSequence.toString().matches("[0-9]+"))) { // is not valid
                return;
            }

            if (isDuplicated(charSequence.toString())) {
                showDuplicatedErrorDialog();
                return;
            }

            showDhlDialog(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
