/*
 * Launches the app's scan screens for a result: a barcode scanner, a DHL variant given earlier
 * codes and a currency, and a QR scanner reached through an implicit scan action pinned to this
 * package. Results return to onActivityResult under the caller's request code, or under 115 for
 * the DHL scanner.
 */
package de.raltenia.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import de.raltenia.payment.ui.barcode.BarCodeScanActivity;
import de.raltenia.payment.ui.barcode.DhlBarCodeScanActivity;
import de.talnetec.androidphone.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class CodeScannerUtil {

  public static boolean isCodeScannerSupported(Context context) {
    return context.getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
  }

  public static void startBarcodeScanner(Activity activity, int requestId) {
    Intent intent;
    intent = new Intent(activity, BarCodeScanActivity.class);
    activity.startActivityForResult(intent, requestId);
  }

  public static void startDhlBarcodeScanner(Activity activity, List<String> barCodes, Currency currency) {
    Intent intent;
    intent = new Intent(activity, DhlBarCodeScanActivity.class);

    // The list is cast, so callers must pass an ArrayList or this throws ClassCastException.
    intent.putStringArrayListExtra("SCANNED_BARCODES_DHL", (ArrayList<String>) barCodes);
    intent.putExtra("CURRENCY", currency);
    activity.startActivityForResult(intent, 115);
  }

  public static void startQRCodeScanner(Activity activity, int requestId) {
    Intent intent = constructIntent(activity);

    // This converts ten millimetres to pixels. At an xdpi of 254 that is 100 px, giving a 200 by
    // 200 px scan window, a 2 cm square.
    float cmInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, activity
        .getResources().getDisplayMetrics());
    intent.putExtra("SCAN_WIDTH", 2 * cmInPx);
    intent.putExtra("SCAN_HEIGHT", 2 * cmInPx);
    intent.putExtra("PROMPT_MESSAGE", activity.getString(R.string.scan_qr_code));

    activity.startActivityForResult(intent, requestId);
  }

  private static Intent constructIntent(Activity activity) {
    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
    // Setting the package keeps the implicit scan action from resolving to another app's scanner.
    intent.setPackage(activity.getPackageName());
    intent.putExtra("RESULT_DISPLAY_DURATION_MS", 1); // don't show result
    intent.putExtra("SAVE_HISTORY", false);
    return intent;
  }
}
