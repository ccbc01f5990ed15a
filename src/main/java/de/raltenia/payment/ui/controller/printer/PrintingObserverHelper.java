/*
 * Turns a print failure into the text shown to the user. Out-of-paper, cover-open and connection
 * failures, as well as timeouts, are wrapped in the shared toast-error string, with the printer
 * name inserted for connection failures and timeouts. Any other PrintException type, and any other
 * exception, gives the generic error alone.
 */
package de.raltenia.payment.ui.controller.printer;

import android.content.res.Resources;

import de.raltenia.payment.logic.printer.PrintException;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.talnetec.androidphone.R;

import java.util.concurrent.TimeoutException;

public class PrintingObserverHelper {

    private final Resources mResources;

    public PrintingObserverHelper(Resources resources) {
        this.mResources = resources;
    }

    public String getPrintErrorMessage(Throwable throwable, PrinterInfo printerInfo) {
        final String errorMessage;
        if (throwable instanceof PrintException) {
            switch (((PrintException)throwable).getType()) {
                case OUT_OF_PAPER: {
                    final String outOfPaperErrorMessage = mResources.getString(R.string.printing_out_of_paper);
                    errorMessage = mResources.getString(R.string.printer_toast_error, outOfPaperErrorMessage);
                    break;
                }
                case COVER_OPEN: {
                    final String coverOpenErrorMessage = mResources.getString(R.string.printing_cover_open);
                    errorMessage = mResources.getString(R.string.printer_toast_error, coverOpenErrorMessage);
                    break;
                }
                case CONNECTION_FAILURE: {
                    // An unnamed printer fills the name placeholder with an empty string.
                    final String connectionErrorMessage = mResources.getString(R.string.printer_error, printerInfo.getName().or(""));
                    errorMessage = mResources.getString(R.string.printer_toast_error, connectionErrorMessage);
                    break;
                }
                default:
                    // Unlisted types skip the toast-error wrapper, unlike the three cases above.
                    errorMessage = mResources.getString(R.string.printer_generic_error);
                    break;
            }

        } else if (throwable instanceof TimeoutException) {
            // Timeouts come from the caller's Rx timeout operator, for example after 20 seconds in
            // DefaultPrintButtonController.
            final String timeoutErrorMessage = mResources.getString(R.string.printing_timeout, printerInfo.getName().or(""));
            errorMessage = mResources.getString(R.string.printer_toast_error, timeoutErrorMessage);
        } else {
            errorMessage = mResources.getString(R.string.printer_generic_error);
        }
        return errorMessage;
    }
}
