/*
 * Finds Star printers paired over Bluetooth and turns each one into a PrinterInfo for the async
 * search listener. call() runs the StarIO Bluetooth search and then probes every found printer
 * through getPortSettings, which briefly opens and releases a connection to learn which port
 * setting works. Search failures never reach the caller: a null list or a StarIOPortException both
 * give an empty result.
 */
package de.raltenia.payment.logic.printer.star;

import android.content.Context;

import com.google.common.base.Optional;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.logic.printer.AsyncSinglePrinterSearcher;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.SinglePrinterSearcher;

import java.util.ArrayList;
import java.util.List;

public class StarBluetoothPrinterSearcher extends AsyncSinglePrinterSearcher {

    private static final String LOG_TAG = StarBluetoothPrinterSearcher.class.getSimpleName();

    /**
     * Standard constructor
     * @param context Android context
     * @param listener Result listener which receives the async search result
     */
    public StarBluetoothPrinterSearcher(Context context, SinglePrinterSearcher.SinglePrinterResultListener listener) {
        super(context, listener);
    }

    /**
    /* {@inheritDoc}
    */
    @Override
    public List<PrinterInfo> call() throws Exception {
        // Created first so every early exit returns an empty list instead of null.
        List<PrinterInfo> result = new ArrayList<PrinterInfo>();
        List<PortInfo> portList = null;
        try {
            portList = StarIOPort.searchPrinter("BT:");
            if(portList == null) {
                return result;
            }
        } catch (StarIOPortException e) {
            // The exception is only logged, so a failed Bluetooth search looks the same to the
            // listener as finding no printers.
            Log.e(LOG_TAG, e.getMessage());
            return result;
        }

        for(PortInfo port : portList) {
            Log.i(LOG_TAG, "Port Name: " + port.getPortName());
            Log.i(LOG_TAG, "MAC Address: " + port.getMacAddress());
            Log.i(LOG_TAG, "Model Name: " + port.getModelName());

            // The MAC address fills both address fields, and the probed setting becomes the port;
            // StarReceiptPrinter later prefixes "BT:" to an address without "TCP:" and compares
            // the port with "mini" and "Portable" to choose the command format.
            PrinterInfo info = new PrinterInfo(Optional.fromNullable(port.getPortName()),
                    PrinterInfo.PrinterType.StarBluetooth,
                    port.getMacAddress(),
                    port.getMacAddress(),
                    getPortSettings(port),
                    PrinterInfo.PrinterConnectionMethod.Bluetooth);

            result.add(info);

        }

        return result;
    }

    /**
     * Returns "mini" if the printer opens as a mini printer with a 2000 ms timeout, otherwise the
     * settings the port reports when opened as "Portable" with a 5000 ms timeout, otherwise
     * "unknown_port".
     */
    private Optional<String> getPortSettings(PortInfo port) {
        boolean manufactureInfo = true;
        String portsetting = "unknown_port";
        StarIOPort socketPort = null;
        try {
            // Try to open the port as a mini printer
            socketPort = StarIOPort.getPort("BT:" + port.getMacAddress(), "mini", 2000, mContext);
            portsetting = "mini";
        } catch(Exception e) {
            // Any failure to open as a mini printer, not just a StarIOPortException, switches to
            // the portable fallback below.
            manufactureInfo = false;
        } finally {
            if(socketPort != null) {
                // Release errors are swallowed so a probe can never abort the search loop.
                try { StarIOPort.releasePort(socketPort); } catch(StarIOPortException e) { /*Do nothing*/ }
            }
        }
        StarIOPort bluetoothPort = null;
        if(!manufactureInfo) {
            portsetting = "unknown_port";
            try {
                // Fall back to a portable printer and read its port settings
                bluetoothPort = StarIOPort.getPort(port.getPortName(), "Portable", 5000);
                // A null value from the port becomes an absent Optional through fromNullable on
                // return.
                portsetting = bluetoothPort.getPortSettings();
            } catch(Exception e) {
                // Cannot get Port Setting
            } finally {
                if(bluetoothPort != null) {
                    try { StarIOPort.releasePort(bluetoothPort); } catch(StarIOPortException e) { /*Do nothing*/ }
                }
            }
        }
        return Optional.fromNullable(portsetting);
    }
}
