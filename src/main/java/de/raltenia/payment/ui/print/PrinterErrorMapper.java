/*
 * Turns printing failures into user-facing strings from Resources. PrintException types and
 * timeouts get specific messages wrapped in the printer_toast_error format, with the printer's
 * name filled in where the message needs it; anything else gets the generic printer error.
 */
package de.raltenia.payment.ui.print;

import android.content.res.Resources;

import de.raltenia.payment.logic.printer.PrintException;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.talnetec.androidphone.R;

import java.util.concurrent.TimeoutException;

public class PrinterErrorMapper {

    private final Resources mResources;

    public PrinterErrorMapper(final Resources resources) {
        mResources = resources;
    }

    /**
     * printerInfo is read only for a TimeoutException or a CONNECTION_FAILURE and must then be
     * non-null; a missing name becomes an empty string through the Optional fallback. A null
     * throwable fails both instanceof checks and gets the generic error.
     */
    public String mapErrorToString(final Throwable throwable, final PrinterInfo printerInfo) {
        final String errorMessage;

        if (throwable instanceof PrintException) {
            errorMessage = mapPrintException((PrintException) throwable, printerInfo);
        } else if (throwable instanceof TimeoutException) {
            final String timeoutError = mResources.getString(R.string.printing_timeout, printerInfo.getName().or(""));
            errorMessage = mResources.getString(R.string.printer_toast_error, timeoutError);
        } else {
            errorMessage = mResources.getString(R.string.printer_generic_error);
        }

        return errorMessage;
    }

    private String mapPrintException(final PrintException printerException, final PrinterInfo printerInfo) {
        final String errorMessage;

        // OUT_OF_PAPER and COVER_OPEN need no printer name; any type not listed gets the generic
        // message without the toast wrapper.
        switch (printerException.getType()) {
            case OUT_OF_PAPER:
                final String outOfPaperError = mResources.getString(R.string.printing_out_of_paper);
                errorMessage = mResources.getString(R.string.printer_toast_error, outOfPaperError);
                break;

            case COVER_OPEN:
                final String coverOpenError = mResources.getString(R.string.printing_cover_open);
                errorMessage = mResources.getString(R.string.printer_toast_error, coverOpenError);
                break;
            case CONNECTION_FAILURE:
                final String connectionError = mResources.getString(R.string.printer_error,
                        printerInfo.getName().or(""));
                errorMessage = mResources.getString(R.string.printer_toast_error, connectionError);
                break;

            default:
                errorMessage = mResources.getString(R.string.printer_generic_error);
        }

        return errorMessage;
    }

    /**
     * Same text as the fallback branches, for failures with no cause to map.
     */
    public String getDefaultError() {
        return mResources.getString(R.string.printer_generic_error);
    }
}
