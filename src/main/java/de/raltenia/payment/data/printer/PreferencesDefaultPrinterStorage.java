/*
 * Returns the default printer read through the preferences helper, but reports none when it is a
 * Bluetooth printer whose address is not among the Bluetooth adapter's bonded devices. Printers
 * with any other connection method are returned unchanged, and the stored setting itself is never
 * modified here.
 */
package de.raltenia.payment.data.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.google.common.base.Optional;

import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.domain.printer.DefaultPrinterStorage;
import de.raltenia.payment.logic.printer.PrinterInfo;

import java.util.Set;

public class PreferencesDefaultPrinterStorage implements DefaultPrinterStorage {

    private final Context mContext;

    public PreferencesDefaultPrinterStorage(Context context) {
        mContext = context;
    }

    @Override
    public Optional<PrinterInfo> get() {
        Optional<PrinterInfo> printerInfoOptional = PreferencesHelper.getCurrentPrinter(mContext);
        if (printerInfoOptional.isPresent()) {
            PrinterInfo printerInfo = printerInfoOptional.get();
            // Only Bluetooth printers get the pairing check; emptying the Optional affects just
            // this result, so the saved printer is offered again once the device is paired.
            if (PrinterInfo.PrinterConnectionMethod.Bluetooth == printerInfo.getPrinterConnectionMethod()) {
                String address = printerInfo.getAddress();
                if (!isPrinterPaired(address)) {
                    printerInfoOptional = Optional.absent();
                }
            }
        }
        return printerInfoOptional;
    }

    private boolean isPrinterPaired(String address) {
        // A device without Bluetooth has no default adapter, so a saved Bluetooth printer then
        // counts as unpaired. Addresses are matched with exact, case-sensitive string equality.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                if (bluetoothDevice.getAddress().equals(address)) {
                    return true;
                }
            }
        }
        return false;
    }
}
