/*
 * Drives one Bixolon print job from the messages the printer library posts to this Handler on the
 * looper thread that BixolonReceiptPrinter sets up. When the printer connects, the handler asks
 * for its status; a normal status reply sends the rows or the bitmap, and a print-complete message
 * records success. Each failure records an error type, and every outcome disconnects the printer.
 * The later no-connection state quits the looper, so the caller's Looper.loop returns and the
 * caller reads the recorded outcome. The printer, the content and the cut flag must be set before
 * connecting.
 */
package de.raltenia.payment.logic.printer.bixolon;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.printer.BixolonPrinter;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.raltenia.payment.logic.printer.PrintErrorType;
import de.raltenia.payment.logic.printer.receipt.text.PrinterTextSize;
import de.raltenia.payment.logic.printer.receipt.text.QRCodeReceiptRow;
import de.raltenia.payment.logic.printer.receipt.text.ReceiptRow;
import de.raltenia.payment.logic.printer.receipt.text.TextReceiptRow;

/**
 * Class used to handle print jobs to Bixolon printers. It uses imperative
 * programming and uses the state of the printer to check if it is ready to
 * print.
 * <p/>
 * Also checks if the print job was successful or records the {@link PrintErrorType}
 * in case of failure.
 */
public class BixolonPrintHandler extends Handler {

    private static final String LOG_TAG = BixolonPrintHandler.class.getSimpleName();

    private Bitmap mBitmapToPrint;
    private ImmutableList<ReceiptRow> mReceiptRowList;
    private BixolonPrinter mPrinter;
    /**
     * Set when the connection comes up and cleared as soon as the job is sent, so the status reply
     * to the request made after print-complete does not print the receipt a second time.
     */
    private boolean mReadyToPrint;
    private boolean doCut = false;
    /**
     * Outcome read by the caller after the looper stops; a null mPrintErrorType means no specific
     * cause was recorded.
     */
    private boolean mPrintingSuccessful = false;
    private PrintErrorType mPrintErrorType;
    /**
     * Chooses the row path over the bitmap path; only setReceiptRowList sets it, so a handler
     * given just a bitmap prints the bitmap.
     */
    private boolean mTextPrint = false;

    void setBitmap(Bitmap bitmap) {
        mBitmapToPrint = bitmap;
    }

    void setReceiptRowList(ImmutableList<ReceiptRow> receiptRowList) {
        mReceiptRowList = receiptRowList;
        mTextPrint = true;
    }

    void setPrinter(BixolonPrinter printer) {
        mPrinter = printer;
    }

    /**
     * Synchronized with getPrintErrorType, so an error type written here is visible to a caller
     * reading it from another thread.
     */
    @Override
    public synchronized void handleMessage(Message msg) {

        Log.i(LOG_TAG, "handleMessage(" + msg.what + ")");

        switch (msg.what) {
            case 1: // state change
                switch (msg.arg1) {
                    case 2:
                        Log.d(LOG_TAG, "STATE_CONNECTED");
                        // The status reply comes back as another message on this handler, and
                        // messages are handled one at a time, so mReadyToPrint is already set when
                        // that reply is processed.
                        mPrinter.getStatus();
                        onConnectionStarted();
                        break;
                    case 1:
                        Log.d(LOG_TAG, "STATE_CONNECTING");
                        break;
                    case 0:
                        Log.d(LOG_TAG, "STATE_NONE");
                        // Reached after a disconnect, such as the one in onPrintingCompleted;
                        // quitting the looper ends the blocking Looper.loop in the caller.
                        onConnectionFinished();
                        break;
                }
                break;
            case 9:
                Log.i(LOG_TAG, "MESSAGE_COMPLETE_PROCESS_BITMAP");
                break;
            case 2:
                Log.d(LOG_TAG, "MESSAGE_READ");
                handleProcessMessage(msg);
                break;
            case 3:
                Log.d(LOG_TAG, "MESSAGE_WRITE");
                break;
            case 4: // device name
                String connectedDeviceName = msg.getData().getString("device_name");
                Log.d(LOG_TAG, connectedDeviceName);
                break;
            case 5: // toast
                //maybe this toast should be informative?
                String message = msg.getData().getString("toast");
                message = message.trim();
                Log.d(LOG_TAG, "MESSAGE_TOAST: " + message);

                // A failed connect always counts as a connection failure. A lost connection counts
                // only while no outcome is recorded, because onPrintingCompleted disconnects by
                // itself and a later lost-connection toast must not overwrite a success or a more
                // specific error.
                if (message.equalsIgnoreCase("Unable to connect device")
                        || (message.equalsIgnoreCase("Device connection was lost")
                        && !mPrintingSuccessful
                        && (mPrintErrorType == null))) {
                    onPrintingFailed(PrintErrorType.CONNECTION_FAILURE);
                }

                break;
            case 2147483645:
                Log.d(LOG_TAG, "MESSAGE_START_WORK");
                break;
            case 2147483644:
                Log.d(LOG_TAG, "MESSAGE_END_WORK");
                break;
            case 8:
                Log.d(LOG_TAG, "MESSAGE_PRINT_COMPLETE");
                // The reply to this status request finds mReadyToPrint false and does not start
                // another print.
                mPrinter.getStatus();
                onPrintingSucceeded();
                break;
        }
    }

    /**
     * Handles status replies only (arg1 2), with the status bits in arg2. A zero status prints the
     * job once if a connection is pending. Bit 4 is tested before the 0x60 pair, so arg2 0x64
     * gives COVER_OPEN, 0x60 gives OUT_OF_PAPER, and 0x20 alone fails with no type.
     */
    private void handleProcessMessage(Message msg) {
        switch (msg.arg1) {
            case 2: // get status
                if (msg.arg2 == 0) {
                    Log.i(LOG_TAG, "STATUS_NORMAL");

                    // May proceed to print ...
                    if (mReadyToPrint) {
                        mReadyToPrint = false;
                        if (mTextPrint) {
                            printRows();
                        } else {
                            Preconditions.checkNotNull(mBitmapToPrint);
                            mPrinter.printBitmap(mBitmapToPrint, 1, -1, 50, true);
                        }
                        // Feeds lines after the content on both paths; the cut follows only when
                        // doCut is set, which BixolonReceiptPrinter does for the non-Bluetooth
                        // connection.
                        mPrinter.lineFeed(3, false);
                        if (doCut) {
                            mPrinter.cutPaper(true);
                        }
                    }
                } else if ((msg.arg2 & 4) == 4) {
                    //cover open
                    onPrintingFailed(PrintErrorType.COVER_OPEN);
                } else if ((msg.arg2 & 0x60) == 0x60) {
                    onPrintingFailed(PrintErrorType.OUT_OF_PAPER);
                } else {
                    onPrintingFailed();
                }
                break;
        }
    }

    private void onPrintingFailed() {
        onPrintingFailed(null);
    }

    private void onPrintingFailed(PrintErrorType errorType) {
        onPrintingCompleted(false, errorType);
    }

    private void onPrintingSucceeded() {
        onPrintingCompleted(true, null);
    }

    /**
     * Every outcome ends the connection, which leads to the no-connection state and the end of the
     * looper; a success stores a null error type.
     */
    private void onPrintingCompleted(boolean successful, PrintErrorType errorType) {
        mPrintingSuccessful = successful;
        mPrintErrorType = errorType;
        mPrinter.disconnect();
    }

    private void onConnectionStarted() {
        mReadyToPrint = true;
    }

    private void onConnectionFinished() {
        getLooper().quit();
    }

    public boolean isPrintingSuccessful() {
        return mPrintingSuccessful;
    }

    public synchronized Optional<PrintErrorType> getPrintErrorType() {
        return Optional.fromNullable(mPrintErrorType);
    }

    public void setDoCut(boolean doCut) {
        this.doCut = doCut;
    }

    /**
     * Only the last row is sent with executeCommand true. With three rows, indices 0 and 1 are
     * queued and index 2 sends the job; rows of other types are skipped.
     */
    private void printRows() {
        for (int i = 0; i < mReceiptRowList.size(); i++) {
            boolean executeCommand = i == mReceiptRowList.size() - 1 ? true : false;
            ReceiptRow.RowType type = mReceiptRowList.get(i).getType();
            if (ReceiptRow.RowType.TEXT == type) {
                printTextRow((TextReceiptRow) mReceiptRowList.get(i), executeCommand);
            } else if (ReceiptRow.RowType.QR_CODE == type) {
                printQRCodeRow((QRCodeReceiptRow) mReceiptRowList.get(i), executeCommand);
            }

        }
    }

    private void printTextRow(TextReceiptRow row, boolean executeCommand) {
        // Bold rows get attribute 16 and all others get 0; the text goes through
        // BixolonUtil.replacePolishCharacters before it is printed.
        int attribute = 0;
        if (row.isBold()) {
            attribute = 16;
        }

        int size = getBixolonTextSize(row.getTextSize());
        String str = BixolonUtil.replacePolishCharacters(row.getText());
        mPrinter.printText(str, 1, attribute, size, executeCommand);
    }

    private void printQRCodeRow(QRCodeReceiptRow row, boolean executeCommand) {
        mPrinter.printQrCode(row.getText(), 1, 50, 5, executeCommand);
    }

    /**
     * NORMAL_DOUBLE maps to 16, NORMAL_TRIPLE maps to 17, and any other size maps to 0.
     */
    private int getBixolonTextSize(PrinterTextSize textSize) {
        int size = 0;
        switch (textSize) {
            case NORMAL_DOUBLE:
                size = 16;
                break;
            case NORMAL_TRIPLE:
                size = 17;
                break;
            default:
                break;
        }
        return size;
    }
}
