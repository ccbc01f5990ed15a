package de.raltenia.payment.ui.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;

import de.talnetec.androidphone.R;

/**
 * The app's own scanner. It answers both scan requests of CodeScannerUtil: the explicit barcode
 * scan and the QR code scan sent as "com.google.zxing.client.android.SCAN" to this package
 * (whose PROMPT_MESSAGE, SCAN_WIDTH and SCAN_HEIGHT extras it honours). Like the ZXing scanner
 * app it finishes with RESULT_OK and the decoded text in the "SCAN_RESULT" extra (format in
 * "SCAN_RESULT_FORMAT"), or RESULT_CANCELED on back.
 */
public class BarCodeScanActivity extends AppCompatActivity {

    private CaptureManager mCaptureManager;
    private DecoratedBarcodeView mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scan);
        setTitle(R.string.barcode_scanner);

        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        applyScanAreaSize(getIntent());

        mCaptureManager = new CaptureManager(this, mBarcodeView);
        mCaptureManager.initializeFromIntent(getIntent(), savedInstanceState);
        mCaptureManager.decode();
    }

    private void applyScanAreaSize(Intent intent) {
        float width = intent.getFloatExtra("SCAN_WIDTH", 0f);
        float height = intent.getFloatExtra("SCAN_HEIGHT", 0f);
        if (width > 0f && height > 0f) {
            mBarcodeView.getBarcodeView().setFramingRectSize(new Size((int) width, (int) height));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCaptureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCaptureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
