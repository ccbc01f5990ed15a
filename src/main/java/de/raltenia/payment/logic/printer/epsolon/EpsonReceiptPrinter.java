/*
 * Prints a receipt on an Epson printer through the ePOS Print library. call renders the receipt to
 * a bitmap and builds a command buffer of image, paper feed and cut. It then opens the printer at
 * its stored address and sends the buffer. A send failure is turned into a PrintException based on
 * the reported status bits. Whether call returns or throws, the printer is closed, the buffer
 * cleared and the bitmap recycled first.
 */
package de.raltenia.payment.logic.printer.epsolon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.printer.PrintErrorType;
import de.raltenia.payment.logic.printer.PrintException;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.ReceiptPrinter;
import de.raltenia.payment.ui.util.TransactionVatHelper;

import java.util.Locale;

/**
 * Class used for printing transactions on Epson devices. Holds the logic
 * of sending the rendered receipt to the printer and mapping its errors.
 */
public class EpsonReceiptPrinter extends ReceiptPrinter {

    private static final String LOG_TAG = EpsonReceiptPrinter.class.getSimpleName();

    public EpsonReceiptPrinter(Context context, MerchantData merchantData, AccountData accountData, TransactionData transactionData, PrinterInfo printer, TransactionVatHelper transactionVatHelper) {
        super(context, merchantData, accountData, transactionData, printer, transactionVatHelper);
    }

    @Override
    public TransactionData call() throws Exception {
        Bitmap bmp = renderReceiptBitmap();
        // One-element array that sendData fills with the printer status. It stays 0 if the
        // exception comes before sending, and getEposStatus turns 0 into 1, which gives a GENERIC
        // error.
        int[] status = new int[1];
        Builder builder = null;
        Print printer = new Print();

        try {
            Optional<String> printerName = mPrinter.getName();
            // An absent printer name falls back to the fixed model string.
            builder = new Builder(printerName.or("TM-T88V"), 0);

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            builder.addImage(bmp, 0, 0, w, h, 1);
            builder.addFeedUnit(getBuilderFeedUnit());

            builder.addCut(1);

            printer.openPrinter(0, mPrinter.getAddress());
            printer.sendData(builder, 10 * 1000, status);

        } catch (EposException e) {
            Log.d(LOG_TAG, getEposExceptionText(e.getErrorStatus()));

            // 32: cover open, 524288: receipt end, 2 is not treated as an error
            int printerStatus = getEposStatus(status[0]);
            // With a status of 2 the exception is swallowed and call still returns the transaction
            // data; 64 and an unknown status both give GENERIC.
            if (printerStatus == 32) {
                throw new PrintException(e, PrintErrorType.COVER_OPEN);
            } else if (printerStatus == 524288) {
                throw new PrintException(e, PrintErrorType.OUT_OF_PAPER);
            } else if (printerStatus != 2) {
                throw new PrintException(e, PrintErrorType.GENERIC);
            }
        } finally {
            //Trying to close the epson printer object
            try {
                shutdownPrinter(printer);
            } catch (EposException ignore) {
                Log.w(LOG_TAG, "Error trying to close Epson printer object", ignore);
            }
            // This cleanup runs before any PrintException leaves call. builder is null only if its
            // constructor failed, and the bitmap is recycled, so it cannot be drawn again after
            // call.
            if (builder != null) {
                builder.clearCommandBuffer();
            }
            if (bmp != null) {
                bmp.recycle();
            }
        }

        return getTransactionData();

    }

    private int getBuilderFeedUnit() {
        return (30);
    }

    /**
     * Labels an ePOS error status for the log; unknown codes are written in decimal with
     * Locale.US, so the digits do not depend on the device locale.
     */
    public static String getEposExceptionText(int state) {
        String retStr;
        switch (state) {
            case 0:
                retStr = "SUCCESS";
                break;
            case 1:
                retStr = "ERR_PARAM";
                break;
            case 2:
                retStr = "ERR_OPEN";
                break;
            case 3:
                retStr = "ERR_CONNECT";
                break;
            case 4:
                retStr = "ERR_TIMEOUT";
                break;
            case 5:
                retStr = "ERR_MEMORY";
                break;
            case 6:
                retStr = "ERR_ILLEGAL";
                break;
            case 7:
                retStr = "ERR_PROCESSING";
                break;
            case 8:
                retStr = "ERR_UNSUPPORTED";
                break;
            case 9:
                retStr = "ERR_OFF_LINE";
                break;
            case 255:
                retStr = "ERR_FAILURE";
                break;
            default:
                retStr = String.format(Locale.US, "%d", state);
                break;
        }
        return retStr;
    }

    // Returns the first known status bit set in the given status, or 1 if none is set
    public static int getEposStatus(final int status) {
        // Bits are tested from the lowest up, so a status with both bit 2 and bit 32 set yields 2,
        // which call does not treat as an error; a status of 0 yields 1.
        int result = 1;
        int flag = 0x1;
        for (int i = 0; i < 32; i++) {
            switch (flag & status) {
                case 2:
                    return 2;
                case 32:
                    return 32;
                case 64:
                    return 64;
                case 524288:
                    return 524288;
            }
            flag <<= 1;
        }
        return result;
    }

    /**
     * Closes the connection opened in call; an EposException from here is caught and logged in the
     * caller's finally block.
     */
    private void shutdownPrinter(Print printer) throws EposException {
        Preconditions.checkNotNull(printer);
        printer.closePrinter();
    }

}
