// Stand-in for the Epson ePOS-Print SDK's Print (com.epson.eposprint), an SDK no registry serves,
// and for the Epson printer, a device that can't be had here. It opens only printers configured in
// the system property printer.stub.epson (name@loopback-IP; see stubs.printer.PrinterStubs), opens
// no socket, and writes each job sent to it to a file in printer.stub.dir (bitmaps as PNG files).
package com.epson.eposprint;

import android.util.Log;

import stubs.printer.PrinterStubs;

public class Print {

    public static final int DEVTYPE_TCP = 0;
    /** Status bit reported by sendData when the job was printed. */
    public static final int ST_PRINT_SUCCESS = 2;

    private static final String TAG = "EpsonPrintStub";

    private PrinterStubs.Printer printer;

    public void openPrinter(int deviceType, String address) throws EposException {
        if (printer != null) {
            throw new EposException(6); // ERR_ILLEGAL: already open
        }
        PrinterStubs.Printer found = PrinterStubs.find("printer.stub.epson", address);
        if (deviceType != DEVTYPE_TCP || found == null || found.bluetooth) {
            Log.i(TAG, "No printer configured at " + address + " (printer.stub.epson)");
            throw new EposException(3); // ERR_CONNECT
        }
        printer = found;
    }

    public void sendData(Builder builder, int timeout, int[] status) throws EposException {
        if (printer == null) {
            throw new EposException(6);
        }
        if (builder == null) {
            throw new EposException(1);
        }
        PrinterStubs.Output output = new PrinterStubs.Output("epson", printer.name);
        output.line("[printer model " + builder.getPrinterModel() + "]");
        for (Builder.Command command : builder.getCommands()) {
            if (command.bitmap != null) {
                output.bitmap(command.bitmap);
            } else {
                output.line(command.text);
            }
        }
        output.close();
        if (status != null && status.length > 0) {
            status[0] = ST_PRINT_SUCCESS;
        }
    }

    public void closePrinter() throws EposException {
        if (printer == null) {
            throw new EposException(6);
        }
        printer = null;
    }
}
