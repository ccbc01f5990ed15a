/*
 * Bridges the card reader's native library and Java callers. Bytes received over Bluetooth enter
 * through onMessageReceived, and native status codes come back through onStatus, which maps them
 * to StatusEventListener calls. start() creates a native reader handle, later calls use it, and
 * stop() releases it and clears it to zero. start() must follow stop() before it can run again,
 * and the synchronized methods serialize every use of the handle.
 */
package de.talnetec.emv;

import de.talnetec.emv.library.listeners.InitializeDeviceListener;

public class MiuraCardReader implements de.talnetec.emv.ReadyForNextTransactionHandler, de.talnetec.emv.UpdateHandler {
    // wrapper for the native miura library
    final static Status[] sStatusValues = Status.values();
    private static final String LOG_TAG = MiuraCardReader.class.getSimpleName();
    private final StringProvider stringProvider;
    private StatusEventListener mStatusReceiver;
    private BluetoothService mBluetoothService;
    /**
     * Zero means no native reader exists; every native call except initNative is skipped while it
     * is zero.
     */
    private int mNativeReader;

    static {
        // Loaded in this order during class initialization, before any native method of an
        // instance can run.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("miura");
        System.loadLibrary("MiuraLibraryWrapper");
    }

    /**
     * status is a Status ordinal used as an index; BluetoothService passes 1, which is
     * RECEIVE_MESSAGE, and a value outside 0..20 throws ArrayIndexOutOfBoundsException. Nothing is
     * reported while the listener is null.
     */
    void onStatus(final int status, byte[] data, int length) {
        if (mStatusReceiver != null) {
            switch (sStatusValues[status]) {
                case SEND_MESSAGE:
                    mStatusReceiver.onCommandSent(data, length);
                    break;
                case RECEIVE_MESSAGE:
                    mStatusReceiver.onResponseReceived(data, length);
                    break;
                case CARD_WITHOUT_CHIP_IN_SLOT:
                    mStatusReceiver.onCardStatus(true, false);
                    break;
                case CARD_WITH_CHIP_IN_SLOT:
                    mStatusReceiver.onCardStatus(true, true);
                    break;
                case NO_CARD_IN_SLOT:
                    mStatusReceiver.onCardStatus(false, false);
                    break;
                case PIN_ENTRY_COMPLETED:
                    mStatusReceiver.onPINEntryStatus(PinEntryStatus.ENTRY_COMPLETED);
                    break;
                case PIN_ENTRY_DIGIT_COUNT:
                    // The digit count is taken from the first byte of data, so data must hold at
                    // least one byte for this status.
                    mStatusReceiver.onPINEntryDigitCountChanged(data[0]);
                    break;
                case PIN_ENTRY_ERROR:
                    mStatusReceiver.onPINEntryStatus(PinEntryStatus.ENTRY_ERROR);
                    break;
                case PIN_ENTRY_INCORRECT_PIN:
                    mStatusReceiver.onPINEntryStatus(PinEntryStatus.INCORRECT_PIN);
                    break;
                case PIN_ENTRY_LAST_ATTEMPT:
                    mStatusReceiver.onPINEntryStatus(PinEntryStatus.LAST_ATTEMPT);
                    break;
                case PIN_ENTRY_PIN_OK:
                    mStatusReceiver.onPINEntryStatus(PinEntryStatus.PIN_OK);
                    break;
                case P2P2_COPY_ERROR:
                    mStatusReceiver.onP2peError(InitializeDeviceListener.InitDeviceError.COPY_ERROR);
                    break;
                case P2P2_IMPORT_FAILED_TO_INSTALL_DUKPT_KEY:
                    mStatusReceiver.onP2peError(InitializeDeviceListener.InitDeviceError.IMPORT_FAILED_TO_INSTALL_DUKPT_KEY);
                    break;
                case P2P2_IMPORT_FAILED_TO_INSTALL_DUKPT_SERIAL:
                    mStatusReceiver.onP2peError(InitializeDeviceListener.InitDeviceError.FAILED_TO_INSTALL_DUKPT_SERIAL);
                    break;
                case P2P2_IMPORT_FAILED_TO_LOAD_RSA_KEY:
                    mStatusReceiver.onP2peError(InitializeDeviceListener.InitDeviceError.IMPORT_FAILED_TO_LOAD_RSA_KEY);
                    break;
                case P2P2_IMPORT_FAILED_TO_VALIDATE_TRANSPORT_KEY:
                    mStatusReceiver.onP2peError(InitializeDeviceListener.InitDeviceError.IMPORT_FAILED_TO_VALIDATE_TRANSPORT_KEY);
                    break;
                case P2P2_IMPORT_FILE_MISSING:
                    mStatusReceiver.onP2peError(InitializeDeviceListener.InitDeviceError.IMPORT_FILE_MISSING);
                    break;
                case P2P2_IMPORT_HSM_CERT_FAILED_TO_VALIDATE:
                    mStatusReceiver.onP2peError(InitializeDeviceListener.InitDeviceError.IMPORT_HSM_CERT_FAILED_TO_VALIDATE);
                    break;
                case P2P2_IMPORT_INTERNAL_ERROR:
                    mStatusReceiver.onP2peError(InitializeDeviceListener.InitDeviceError.IMPORT_INTERNAL_ERROR);
                    break;
                case CARD_SWIPE_REQUESTED:
                    mStatusReceiver.onSwipeRequested();
                    break;
                case INSERT_CARD_REQUESTED:
                    mStatusReceiver.onInsertCardRequested();
                    break;

            }
        }
    }

    @Override
    public synchronized void onReadyForNextTransaction() {
        if (mNativeReader != 0) {
            onReadyForNextTransactionNative(mNativeReader);
        }
    }

    public synchronized void onMessageReceived(byte[] in, int len) {
        if (mNativeReader != 0) {
            // Copying gives the native side an array whose length is exactly len; BluetoothService
            // reuses its 258-byte read buffer, so the bytes past len belong to earlier reads.
            byte[] data = new byte[len];
            System.arraycopy(in, 0, data, 0, len);
            onMessageReceivedNative(data, len, mNativeReader);
        }
    }



    public synchronized void start() {
        if (mNativeReader != 0) {
            // Guards against replacing a live handle, which would lose it without stopNative being
            // called for it.
            throw new IllegalStateException("reader already started. call stop first.");
        }
        mNativeReader = initNative();
    }

    public synchronized void abortTransaction() {
        if (mNativeReader != 0) {
            abortTransactionNative(mNativeReader);
        }
    }

    public synchronized void stop() {
        if (mNativeReader != 0) {
            stopNative(mNativeReader);
            // Clearing the handle turns later calls into no-ops and lets start() create a new
            // reader.
            mNativeReader = 0;
        }

    }

    public MiuraCardReader(BluetoothService mBluetoothService, StatusEventListener statusReceiver,
                           StringProvider stringProvider) {
        this.mStatusReceiver = statusReceiver;
        this.mBluetoothService = mBluetoothService;
        this.stringProvider = stringProvider;
    }

    private native int initNative();

    private native void onMessageReceivedNative(byte[] message, int length, int nativeReader);

    private native void abortTransactionNative(int nativeReader);

    private native int onReadyForNextTransactionNative(int nativeReader);

    private native void stopNative(int nativeReader);


    /**
     * The order of these constants defines the integer codes onStatus receives; moving or
     * inserting one changes what every later code means.
     */
    enum Status {
        SEND_MESSAGE,
        RECEIVE_MESSAGE,
        CARD_WITHOUT_CHIP_IN_SLOT,
        CARD_WITH_CHIP_IN_SLOT,
        NO_CARD_IN_SLOT,
        PIN_ENTRY_LAST_ATTEMPT,
        PIN_ENTRY_PIN_OK,
        PIN_ENTRY_INCORRECT_PIN,
        PIN_ENTRY_ERROR,
        PIN_ENTRY_COMPLETED,
        PIN_ENTRY_DIGIT_COUNT,
        P2P2_COPY_ERROR,
        P2P2_IMPORT_FILE_MISSING,
        P2P2_IMPORT_HSM_CERT_FAILED_TO_VALIDATE,
        P2P2_IMPORT_FAILED_TO_LOAD_RSA_KEY,
        P2P2_IMPORT_FAILED_TO_VALIDATE_TRANSPORT_KEY,
        P2P2_IMPORT_FAILED_TO_INSTALL_DUKPT_KEY,
        P2P2_IMPORT_FAILED_TO_INSTALL_DUKPT_SERIAL,
        P2P2_IMPORT_INTERNAL_ERROR,
        CARD_SWIPE_REQUESTED,
        INSERT_CARD_REQUESTED
    }
}
