/*
 * Checks and requests the four runtime permissions the app needs at startup, and reports back
 * through the hosting activity, which must implement UiActionListener. requestPermissions reloads
 * at once if all four are already granted; otherwise it asks the system under request code 30. The
 * activity must pass the result on to onRequestPermissionResult, which reloads only when all four
 * were granted and otherwise shows the denied notification.
 */
package de.raltenia.payment.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Merchant needs to accept several permissions that are requested at first launch.
 * <p/>
 * The application requests fine location, phone state, camera and writing to
 * external storage.
 */
public class CorePermissionsManager {
    /**
     * Order matters: onRequestPermissionResult reads grantResults by index 0 to 3 in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    private static final int REQUEST_CODE = 30;

    private UiActionListener mListener;
    private final Activity mActivity;

    CorePermissionsManager(Activity activity) {
        // Throws ClassCastException if the activity does not implement UiActionListener.
        mListener = (UiActionListener) activity;
        mActivity = activity;
    }

    /**
     * Requests the permissions from the system, or reloads when all of them are
     * already granted.
     */
    void requestPermissions() {
        if (hasPermissions()) {
            mListener.reload();
        } else {
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_CODE);
        }
    }

    boolean hasPermissions() {
        // Stops at the first missing permission.
        return hasLocationPermission() && hasPhoneStatePermission()
                && hasCameraPermission() && hasExternalStoragePermission();
    }

    void onRequestPermissionResult(int requestCode,
                                   int[] grantResults) {
        // Results for other request codes, or an empty result array, are ignored and neither
        // callback fires.
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            // Every one of the four slots must be granted; e.g. granted, granted, denied, granted
            // leads to the denied notification.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                mListener.reload();
            } else {
                mListener.showDeniedPermissionNotification();
            }
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasExternalStoragePermission() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Implemented by the activity passed to the constructor.
     */
    interface UiActionListener {
        void reload();

        void showDeniedPermissionNotification();
    }
}
