/*
 * Runs one print job on a Bixolon printer on the calling thread. It creates a looper for that
 * thread, connects a BixolonPrintHandler to the printer library and hands it either a rendered
 * bitmap or receipt rows. It then connects and blocks in Looper.loop until the handler quits the
 * looper. The outcome the handler recorded then becomes the return value or a PrintException.
 */
package de.raltenia.payment.logic.printer.bixolon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bixolon.printer.BixolonPrinter;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.printer.PrintErrorType;
import de.raltenia.payment.logic.printer.PrintException;
import de.raltenia.payment.logic.printer.PrinterInfo;
import de.raltenia.payment.logic.printer.ReceiptPrinter;
import de.raltenia.payment.logic.printer.receipt.text.ReceiptRow;
import de.raltenia.payment.ui.util.TransactionVatHelper;

import java.util.List;

/**
 * Class used for printing transactions on Bixolon devices. Holds the logic
 * of printing transaction depending of printer type and of preparing the
 * print handler.
 */
public class BixolonReceiptPrinter extends ReceiptPrinter {

    public BixolonReceiptPrinter(Context context, MerchantData merchantData, AccountData accountData, TransactionData transactionData, PrinterInfo printer, TransactionVatHelper transactionVatHelper) {
        super(context, merchantData, accountData, transactionData, printer, transactionVatHelper);
    }

    @Override
    public TransactionData call() throws Exception {
        BluetoothAdapter.getDefaultAdapter();
        // The no-argument BixolonPrintHandler constructor binds to this thread's looper, so
        // prepare must run first; prepare throws if the thread already has a looper.
        Looper.prepare();

        //get message loop associated with current thread - we need it in the print handler
        Looper looper = Looper.myLooper();
        BixolonPrintHandler printHandler = new BixolonPrintHandler();

        final BixolonPrinter printer = new BixolonPrinter(mContext, printHandler, looper);
        printer.setPrintSpeed(2);
        printer.setSingleByteFont(19);

        printHandler.setPrinter(printer);

        // renderTestReceipt selects the bitmap path. Otherwise the rows are copied into an
        // immutable list, and passing that list also switches the handler to text printing.
        if (renderTestReceipt()) {
            Bitmap bitmap = renderReceiptBitmap();
            printHandler.setBitmap(bitmap);
        } else {
            List<ReceiptRow> rows = renderReceiptRows();
            printHandler.setReceiptRowList(ImmutableList.copyOf(rows));
        }
        try {
            // Bluetooth printers connect by address without a cut. The other path parses the port
            // from the printer info, so an absent or non-numeric port throws here before the loop
            // runs.
            if (mPrinter.getType() == PrinterInfo.PrinterType.BixolonBluetooth) {
                printHandler.setDoCut(false);
                printer.connect(mPrinter.getAddress());
            } else {
                printHandler.setDoCut(true);
                printer.connect(mPrinter.getAddress(), Integer.parseInt(mPrinter.getPort().get()), 5000);
            }

            //blocking call running the message loop of the current thread
            Looper.loop();
        } finally {
            try {
                // Also runs when connect or the loop throws, so the printer is released before the
                // exception leaves call.
                shutdownPrinter(printer);
            } catch (Throwable e) {
                throw e;
            }
        }

        if (printHandler.isPrintingSuccessful()) {
            return getTransactionData();
        } else {
            // A failure without a recorded type, such as an unrecognized status, gives a
            // PrintException with no type.
            Optional<PrintErrorType> printErrorType = printHandler.getPrintErrorType();
            if (printErrorType.isPresent()) {
                throw new PrintException(printErrorType.get());
            } else {
                throw new PrintException();
            }
        }
    }

    /**
     * A NullPointerException from shutDown is swallowed; any other exception propagates.
     */
    private void shutdownPrinter(BixolonPrinter printer) {
        Preconditions.checkNotNull(printer);
        try {
            printer.shutDown();
        } catch (NullPointerException ignore) {
        }
    }

}
