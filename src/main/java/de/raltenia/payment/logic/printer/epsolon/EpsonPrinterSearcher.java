/*
 * Finds Epson receipt printers on the local network. call starts the Epson finder on the broadcast
 * address and polls it until it reports devices or ten seconds pass. It then opens a direct
 * connection to each reported address and asks for the model name. Addresses that answer with a
 * name become PrinterInfo entries; addresses that fail or give no name are logged or skipped. The
 * finder is stopped whether the search returns or throws.
 */
package de.raltenia.payment.logic.printer.epsolon;

import android.content.Context;
import android.util.Log;

import com.epson.epsonio.EpsonIo;
import com.epson.epsonio.EpsonIoException;
import com.epson.epsonio.Finder;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Closer;

import de.raltenia.payment.logic.printer.AsyncSinglePrinterSearcher;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.SinglePrinterSearcher;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Class used for finding Epson printers via Wifi connection.
 */
public class EpsonPrinterSearcher extends AsyncSinglePrinterSearcher {

    private static final String LOG_TAG = EpsonPrinterSearcher.class.getSimpleName();

    public EpsonPrinterSearcher(Context context, SinglePrinterSearcher.SinglePrinterResultListener printResultListener) {
        super(context, printResultListener);
    }

    /**
     * Sent in one write to each address the finder reports; epsonAnalyzeResponse parses the reply.
     */
    private static final byte[] CMD_ESDPOS = {
            0x1B, 0x3D, 0x01, // ESC = 1  (enable printer)                     {27,61,1}
            0x1D, 0x49, 0x45, // GS  I 69 (transmit printer model name)        {29,73,69}
            0x1D, 0x49, 0x43,  // GS  I 67 (transmit firmware version)          {29,73,67}
    };

    @Override
    public List<PrinterInfo> call() throws Exception {
        String ifAddress = "255.255.255.255";

        // 257: TCP device type
        Finder.start(mContext, 257, ifAddress);

        try {
            long time = 0;
            String[] devList = Finder.getResult();
            // Polls every 500 ms, so there are at most 20 more polls after the first. The loop
            // exits as soon as a non-empty list appears; a result that is still null or empty
            // after 10000 ms gives an empty list.
            while (time < 10000 && (devList == null || devList.length == 0)) {
                Thread.sleep(500);
                time += 500;
                devList = Finder.getResult();
            }

            List<PrinterInfo> result = Lists.newArrayList();
            if (devList != null) {
                for (String printerAddress : devList) {
                    if (!Strings.isNullOrEmpty(printerAddress)) {
                        // Errors are caught per address, so one unreachable printer does not stop
                        // the rest from being queried.
                        try {
                            PrinterInfo printerInfo = getPrinterInfo(printerAddress);
                            if (printerInfo != null) {
                                result.add(printerInfo);
                            }
                        } catch (EpsonIoException e) {
                            Log.d(LOG_TAG, "Error getting Epson device info for " + printerAddress + ": "+ getEpsonErrorMessage(e), e);
                        } catch (IOException e) {
                            Log.d(LOG_TAG, "Error getting Epson device info for " + printerAddress, e);
                        }
                    }
                }
            }
            return result;

        } finally {
            try {
                // A failure to stop the finder is only logged, so it does not replace the result
                // or the exception in flight.
                Finder.stop();
            } catch (EpsonIoException e) {
                Log.w(LOG_TAG, "Error trying to close Epson printer finder", e);
            }
        }
    }

    /**
     * The address fills both address fields, and the port is absent. Returns null when no name
     * could be read, and call then leaves that address out.
     */
    private PrinterInfo getPrinterInfo(String printerAddress) throws EpsonIoException, IOException {
        String printerName = getEpsonPrinterName(printerAddress);
        if (!Strings.isNullOrEmpty(printerName)) {
            return new PrinterInfo(Optional.of(printerName), PrinterInfo.PrinterType.EpsonNetwork, printerAddress, printerAddress, Optional.<String>absent(), PrinterInfo.PrinterConnectionMethod.Wifi);
        }
        return null;
    }

    /**
     * Turns the status of an EpsonIoException into a label for the log; an unknown status gives an
     * empty string.
     */
    private String getEpsonErrorMessage(EpsonIoException e) {
        String message;
        switch (e.getStatus()) {
            case 1:
                message = "ERR_PARAM";
                break;
            case 2:
                message = "ERR_OPEN";
                break;
            case 3:
                message = "ERR_CONNECT";
                break;
            case 4:
                message = "ERR_TIMEOUT";
                break;
            case 5:
                message = "ERR_MEMORY";
                break;
            case 6:
                message = "ERR_ILLEGAL";
                break;
            case 7:
                message = "ERR_PROCESSING";
                break;
            case 255:
                message = "ERR_FAILURE";
                break;
            default:
                message = "";
                break;
        }
        return message;
    }

    private String getEpsonPrinterName(final String ip) throws EpsonIoException, IOException {
        // The Closer closes the port on every exit path and logs close errors instead of throwing
        // them. rethrow passes EpsonIoException, IOException and unchecked exceptions through
        // unchanged and wraps any other Throwable in a RuntimeException.
        Closer closer = Closer.create();
        try {
            final EpsonIo port = new EpsonIo();
            closer.register(new Closeable() {
                @Override
                public void close() throws IOException {
                    try {
                        port.close();
                    } catch (EpsonIoException e) {
                        Log.d(LOG_TAG, "Error closing Epson printer port", e);
                    }
                }
            });

            port.open(257, ip, null);
            port.write(CMD_ESDPOS, 0, CMD_ESDPOS.length, 5000);

            return epsonReceiveResponse(port);
        } catch (Throwable e) {
            throw closer.rethrow(e, EpsonIoException.class);
        } finally {
            closer.close();
        }
    }

    /**
     * Reads into a 256-byte buffer under one overall 5000 ms budget, and each read gets only the
     * time left: after 1200 ms, the next read waits at most 3800 ms. After each read the data so
     * far is parsed again, and the name is returned once it is present. A timeout (status 4), an
     * expired budget or a full buffer yields null; other read errors propagate.
     */
    private String epsonReceiveResponse(EpsonIo port) throws EpsonIoException {
        byte[] responseBuffer = new byte[256];
        int receivedFarYet = 0;
        long startTime = System.currentTimeMillis();
        while (receivedFarYet < responseBuffer.length) {
            long t = System.currentTimeMillis();
            if (t - startTime >= 5000)
                break;
            long remainedWaitTime = 5000 - (t - startTime);
            int recv;
            try {
                recv = port.read(responseBuffer, receivedFarYet, responseBuffer.length - receivedFarYet, (int) remainedWaitTime);
            } catch (EpsonIoException e) {
                // 4: timeout
                if (e.getStatus() != 4)
                    throw e;
                break;
            }
            receivedFarYet += recv;
            String retName = epsonAnalyzeResponse(responseBuffer, receivedFarYet);
            if (retName != null) {
                return retName;
            }
        }
        return null;
    }

    /**
     * Parses records that start with '_' and end with NUL; the first record becomes firmwareVer
     * and the second the name. For "_V1\0_NAME \0" with len 11, the first record gives "V1", p
     * moves to 4, and the second gives "NAME ", which is trimmed to "NAME". A missing '_' or an
     * unterminated record stops parsing, so partial data returns null and the caller keeps
     * reading.
     */
    private String epsonAnalyzeResponse(byte[] responseBuffer, int len) {
        int p = 0;
        String firmwareVer = null;
        String printerName = null;
        while (firmwareVer == null || printerName == null) {
            if (responseBuffer[p] != '_')
                break;
            // search next NUL(=0).
            int p2 = p + 1;
            while (p2 < len && responseBuffer[p2] != 0)
                p2++;
            if (p2 >= len)
                break;
            String dat;
            try {
                dat = new String(responseBuffer, p + 1, p2 - p - 1, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                break;
            }
            if (firmwareVer == null)
                firmwareVer = dat;
            else
                printerName = dat;
            p = p2 + 1;
        }
        if (printerName != null) {
            printerName = printerName.trim();
        }

        return printerName;
    }
}
