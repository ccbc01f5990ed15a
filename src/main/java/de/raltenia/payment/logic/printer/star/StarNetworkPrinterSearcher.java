/*
 * Finds Star printers on the local network and turns each one into a PrinterInfo for the async
 * search listener. Unlike the Bluetooth searcher, it does not catch search errors, so they
 * propagate out of call().
 */
package de.raltenia.payment.logic.printer.star;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Optional;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;

import de.raltenia.payment.logic.printer.AsyncSinglePrinterSearcher;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.SinglePrinterSearcher;

import java.util.ArrayList;
import java.util.List;

public class StarNetworkPrinterSearcher extends AsyncSinglePrinterSearcher {

    /**
     * Standard constructor
     * @param context Android context
     * @param listener Result listener which receives the async search result
     */
    public StarNetworkPrinterSearcher(Context context, SinglePrinterSearcher.SinglePrinterResultListener listener) {
        super(context, listener);
    }

    /**
    /* {@inheritDoc}
    */
    @Override
    public List<PrinterInfo> call() throws Exception {
        List<PrinterInfo> result = new ArrayList<PrinterInfo>();
        // A null list from the TCP search is treated as no printers found.
        List<PortInfo> portList = StarIOPort.searchPrinter("TCP:");
        if(portList != null) {
            for(PortInfo port : portList) {
                Log.d("StarIOPort", "Port Name: " + port.getPortName());
                Log.d("StarIOPort", "MAC Address: " + port.getMacAddress());
                Log.d("StarIOPort", "Model Name: " + port.getModelName());

                // The model name is the display name, the port name is the address, and the port
                // is fixed to "9100". Because "9100" is neither "mini" nor "Portable",
                // StarReceiptPrinter prints to these printers in line-mode raster format and opens
                // the port with empty settings.
                PrinterInfo info = new PrinterInfo(Optional.fromNullable(port.getModelName()),
                        PrinterInfo.PrinterType.StarNetwork,
                        port.getPortName(),
                        port.getMacAddress(),
                        Optional.of("9100"),
                        PrinterInfo.PrinterConnectionMethod.Wifi);

                result.add(info);
            }
        }
        return result;
    }
}
