/*
 * Copies bond state, address and name out of an Android BluetoothDevice into an immutable value
 * via from; the generated subclass rejects a null address or name with NullPointerException.
 */
package de.raltenia.payment.logic.terminal.adyen;

import android.bluetooth.BluetoothDevice;

public abstract class AdyenBluetoothDevice {
    public static AdyenBluetoothDevice from(BluetoothDevice bluetoothDevice) {
        return new AutoParcel_AdyenBluetoothDevice(bluetoothDevice.getBondState(), bluetoothDevice.getAddress(), bluetoothDevice.getName());
    }

    public abstract int getBondState();
    public abstract String getAddress();
    public abstract String getName();
}
