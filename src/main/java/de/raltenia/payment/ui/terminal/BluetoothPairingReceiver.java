/*
 * Watches system Bluetooth pairing broadcasts for one device address, confirms that device's
 * pairing requests and reports how pairing ends to a PairingListener. The receiver only hears
 * broadcasts between register and unregister, which should get the same activity. onReceive drops
 * events from other devices, then sends pairing requests to handlePairingRequest and bond-state
 * changes to handleBondStateChanged. handleBondStateChanged turns transitions out of the bonding
 * state into listener callbacks.
 */
package de.raltenia.payment.ui.terminal;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.raltenia.payment.commons.Log;

import java.lang.reflect.Method;

final class BluetoothPairingReceiver extends BroadcastReceiver {
    private final PairingListener mListener;
    /**
     * Address that an event's device must equal exactly; events for any other address are ignored.
     */
    private String deviceId;

    public BluetoothPairingReceiver(String deviceId, PairingListener mClient) {
        this.deviceId = deviceId;
        this.mListener = mClient;
    }

    private void handleBondStateChanged(Intent intent) {
        // A missing extra reads as -1, which matches no bond constant, so no callback fires.
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

        Log.i(BluetoothPairingReceiver.class.getSimpleName(), "BOND STATE = " + bondState);

        int prevBondStates = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

        // Only a move from bonding to bonded counts as accepted; any other transition is just
        // logged.
        if (BluetoothDevice.BOND_BONDING == prevBondStates && BluetoothDevice.BOND_BONDED == bondState) {
            mListener.onPairingAccepted();
        }

        // Bonding falling back to none is treated as a cancelled or failed pairing.
        if (BluetoothDevice.BOND_BONDING == prevBondStates && BluetoothDevice.BOND_NONE == bondState) {
            BluetoothDevice device = (BluetoothDevice) intent.getExtras().get(BluetoothDevice.EXTRA_DEVICE);

            try {
                Method m = BluetoothDevice.class.getMethod(
                        "setPairingConfirmation", boolean.class);
                m.invoke(device, false);
            } catch (Exception e) {
            }
            // Reached even if the reflective call throws, so cancellation is always reported on
            // this transition.
            mListener.onPairingCancelled();
        }
    }

    private void handlePairingRequest(BluetoothDevice device) {
        try {
            // setPairingConfirmation is called reflectively with true, accepting the request
            // without user input.
            Method m = BluetoothDevice.class.getMethod(
                    "setPairingConfirmation", boolean.class);
            m.invoke(device, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is told of the request even when the confirmation call failed.
        mListener.onPairingRequested();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Debug", "Bluetooth receiver" + intent.toString());
        BluetoothDevice device = (BluetoothDevice) intent.getExtras().get(BluetoothDevice.EXTRA_DEVICE);
        if (device == null || !device.getAddress().equals(deviceId)) {
            return;
        }
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            handlePairingRequest(device);
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            handleBondStateChanged(intent);
        }
    }

    public void register(Activity mActivity) {
        mActivity.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
        mActivity.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public void unregister(Activity mActivity) {
        // Removes this receiver for both filters added in register.
        mActivity.unregisterReceiver(this);
    }

    interface PairingListener {
        void onPairingRequested();

        void onPairingAccepted();

        void onPairingCancelled();
    }
}
