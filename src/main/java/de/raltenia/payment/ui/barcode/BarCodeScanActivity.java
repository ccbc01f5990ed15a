package de.raltenia.payment.ui.barcode;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;

import de.talnetec.androidphone.R;

import java.util.List;

/**
 * The app's own scanner. It answers both scan requests of CodeScannerUtil: the explicit barcode
 * scan and the QR code scan sent as "com.google.zxing.client.android.SCAN" to this package
 * (whose PROMPT_MESSAGE, formats, SCAN_WIDTH and SCAN_HEIGHT extras it honours). Like the ZXing
 * scanner app it finishes with RESULT_OK and the decoded text in the "SCAN_RESULT" extra (format
 * in "SCAN_RESULT_FORMAT"), or RESULT_CANCELED on back.
 */
public class BarCodeScanActivity extends AppCompatActivity implements BarcodeCallback {

    private final ToneGenerator mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

    private DecoratedBarcodeView mBarcodeView;
    private boolean mResultReturned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scan);
        setTitle(R.string.barcode_scanner);

        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        Intent intent = getIntent();
        if (Intents.Scan.ACTION.equals(intent.getAction())) {
            // formats, camera, prompt message and character set of the ZXing scan intent
            mBarcodeView.initializeFromIntent(intent);
        }
        applyScanAreaSize(intent);

        setResult(Activity.RESULT_CANCELED);
        mBarcodeView.decodeSingle(this);
    }

    private void applyScanAreaSize(Intent intent) {
        float width = intent.getFloatExtra("SCAN_WIDTH", 0f);
        float height = intent.getFloatExtra("SCAN_HEIGHT", 0f);
        if (width > 0f && height > 0f) {
            mBarcodeView.getBarcodeView().setFramingRectSize(new Size((int) width, (int) height));
        }
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        if (mResultReturned) {
            return;
        }
        mResultReturned = true;
        mBarcodeView.pause();
        mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        // The same extras as the ZXing scanner app: SCAN_RESULT, SCAN_RESULT_FORMAT, ...
        setResult(Activity.RESULT_OK, CaptureManager.resultIntent(result, null));
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
        // Purposely do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mResultReturned) {
            mBarcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mToneGenerator.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
