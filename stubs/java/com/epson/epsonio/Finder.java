// Stand-in for the Epson ePOS-Print SDK's Finder (com.epson.epsonio), an SDK no registry serves,
// which searches the network for printers. This one sends nothing (the broadcast address it is
// given is ignored): it "finds" the printers configured in the system property printer.stub.epson
// (name@loopback-IP, comma-separated; see stubs.printer.PrinterStubs).
package com.epson.epsonio;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import stubs.printer.PrinterStubs;

public class Finder {

    public static final int DEVTYPE_TCP = 257;

    private static final String TAG = "EpsonFinderStub";
    private static String[] sResult;

    public static synchronized void start(Context context, int deviceType, String ifAddress) throws EpsonIoException {
        if (sResult != null) {
            throw new EpsonIoException(6); // ERR_ILLEGAL: already started
        }
        List<String> addresses = new ArrayList<String>();
        if (deviceType == DEVTYPE_TCP) {
            for (PrinterStubs.Printer printer : PrinterStubs.configured("printer.stub.epson")) {
                if (!printer.bluetooth) {
                    addresses.add(printer.address);
                }
            }
        }
        sResult = addresses.toArray(new String[addresses.size()]);
        Log.i(TAG, "Finder started (no network search), configured printers: " + addresses);
    }

    public static synchronized String[] getResult() throws EpsonIoException {
        if (sResult == null) {
            throw new EpsonIoException(6); // ERR_ILLEGAL: not started
        }
        return sResult.clone();
    }

    public static synchronized void stop() throws EpsonIoException {
        if (sResult == null) {
            throw new EpsonIoException(6);
        }
        sResult = null;
    }
}
