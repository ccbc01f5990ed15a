/*
 * Starts pairing with a Bluetooth device, or removes a pairing, by calling BluetoothDevice's
 * createBond and removeBond methods through reflection. Each method reports success as a boolean
 * and logs any failure instead of throwing.
 */
package de.raltenia.payment.logic.terminal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import de.raltenia.payment.commons.Log;

import java.lang.reflect.Method;

import javax.inject.Inject;

public class BluetoothDeviceBounder {

    private static final String LOG_TAG = BluetoothDeviceBounder.class.getSimpleName();

    @Inject
    public BluetoothDeviceBounder() {
    }

    public boolean boundDevice(final BluetoothDevice device) {
        boolean bounded = false;
        try {
            // The boolean that createBond returns is discarded, so true only means the call did
            // not throw.
            BluetoothDevice.class.getMethod("createBond").invoke(device);
            bounded = true;
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Method is not supported", e);
        }
        return bounded;
    }

    public boolean unboundDevice(final String deviceAddress) {
        boolean unbounded = false;

        // A malformed address skips the adapter entirely and returns false.
        if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {

            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            final BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);

            try {
                // The method is looked up by name on the runtime class, so a failure to find it or
                // to invoke it lands in the catch.
                final Method removeMethod = remoteDevice.getClass().getMethod("removeBond");
                removeMethod.invoke(remoteDevice);
                unbounded = true;
            } catch (final Exception e) {
                Log.e(LOG_TAG, "Method is not supported", e);
            }
        }

        return unbounded;
    }
}
