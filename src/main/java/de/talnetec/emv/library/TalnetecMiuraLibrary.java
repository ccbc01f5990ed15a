/*
 * Serves as the process-wide entry point for payment terminals. It keeps saved terminals in SQLite
 * storage, tracks the default one and runs a payment transaction against it over Bluetooth.
 * startTransaction checks state, opens a connection to the default terminal and wraps the caller's
 * listener. It hands both to the shared Transaction before connecting and returns a handle that
 * cancels the transaction.
 */
package de.talnetec.emv.library;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import de.talnetec.emv.PinEntryStatus;
import de.talnetec.emv.ReadyForNextTransactionHandler;
import de.talnetec.emv.StringProvider;
import de.talnetec.emv.TerminalTransactionData;
import de.talnetec.emv.library.exceptions.BluetoothDisabledException;
import de.talnetec.emv.library.exceptions.NoBluetoothException;
import de.talnetec.emv.library.exceptions.NoDefaultDeviceException;
import de.talnetec.emv.library.exceptions.TransactionInProgressException;
import de.talnetec.emv.library.listeners.InitializeDeviceListener;
import de.talnetec.emv.library.listeners.RemoteKeyLoadingListener;
import de.talnetec.emv.library.listeners.TransactionListener;
import de.talnetec.emv.library.listeners.UpdateListener;

import java.util.List;

public class TalnetecMiuraLibrary implements TerminalLibraryInterface {

    // Only one instance of TalnetecMiuraLibrary is allowed to exists
    private static TerminalLibraryInterface instance = null;

    /**
     * One Transaction object is reused for every call, and its isRunning state is what blocks
     * overlapping transactions.
     */
    private Transaction transaction = new Transaction();

    private TerminalConnection terminalConnection;

    private final DeviceDiscovery deviceDiscovery;

    private TerminalStorage terminalStorage;

    private final DeviceInitialization deviceInitialization;

	private TalnetecMiuraLibrary(Context context) {
		deviceDiscovery = new DeviceDiscovery(context);
		this.terminalStorage = new TerminalSQLiteStorage(context);
		deviceInitialization = new DeviceInitialization(terminalStorage, new Handler());
	}

	/**
	 * The context is used only on the first successful call; later calls return the existing
	 * instance whatever context they pass. When the device has no Bluetooth adapter, the exception
	 * leaves instance null, so a later call tries again.
	 */
	public static synchronized TerminalLibraryInterface getInstance(Context context) throws NoBluetoothException{
		if (instance == null) {
            BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bAdapter == null) {
                throw new NoBluetoothException();
            }
            instance = new TalnetecMiuraLibrary(context);
		}
		return instance;
	}
    @Override
    public void removeTerminal(Terminal terminal){
        terminalStorage.removeTerminal(terminal);
    }

	public List<Terminal> getTerminals() {
        return terminalStorage.getTerminals();
    }

    public Terminal getDefaultTerminal() {
        return terminalStorage.getDefaultTerminal();
    }

   @Override
    public void setDefaultTerminal(Terminal terminal) {
        terminalStorage.setDefaultTerminal(terminal);
    }

    /**
     * Relies on an adapter existing, which getInstance checked before this object was created.
     */
    private void checkBluetooth() throws BluetoothDisabledException {
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bAdapter.isEnabled()) {
            throw new BluetoothDisabledException();
        }
    }

	@Override
	public ControlHandle startTransaction(final StringProvider stringProvider, final TransactionListener listener) throws NoDefaultDeviceException, BluetoothDisabledException, TransactionInProgressException {

        // Checks run in a fixed order: a running transaction, then disabled Bluetooth, then a
        // missing default terminal. The first check that fails decides which exception is thrown.
        if (transaction.isRunning()) {
            throw new TransactionInProgressException();
        }

        checkBluetooth();

		Terminal defaultTerminal = getDefaultTerminal();
		if (defaultTerminal == null) {
			throw new NoDefaultDeviceException();
		}

        // Terminal.equals compares addresses without regard to case, so a previous connection is
        // closed here only when it targets a different address.
        if (terminalConnection != null) {
            if (!terminalConnection.getTerminal().equals(defaultTerminal)) {
                terminalConnection.close();
                terminalConnection = null;
            }
        }
        terminalConnection = TerminalConnection.create(defaultTerminal.getAddress(), stringProvider);
        // During a transaction, key-loading errors are ignored and the update listener uses only
        // its default methods.
        terminalConnection.setRemoteKeyLoadingListener(new RemoteKeyLoadingListener() {
            @Override
            public void onP2pError(InitializeDeviceListener.InitDeviceError status) {
            }
        });
        terminalConnection.setUpdateListener(new UpdateListener() {});
        // The handle runs onCancel at most once and stops the shared transaction.
        ControlHandle transactionCancelHandle = new ControlHandle() {
            @Override
            public void onCancel() {
                transaction.cancel();
            }
        };

        // Forwards every event unchanged except completion. On completion the caller receives its
        // own ready handler, which closes whatever connection the terminalConnection field holds
        // when it is called.
        TransactionListener proxy = new TransactionListener() {
            @Override
            public void onTransactionComplete(TerminalTransactionData data, TransactionResultStatus status, final ReadyForNextTransactionHandler handler) {
                listener.onTransactionComplete(data, status, new ReadyForNextTransactionHandler() {
                    @Override
                    public void onReadyForNextTransaction() {
                        terminalConnection.close();
                    }
                });
            }

            @Override
            public void onPINEntryStatus(PinEntryStatus status) {
                listener.onPINEntryStatus(status);
            }

            @Override
            public void onCardStatus(boolean hasCard, boolean hasChip) {
                listener.onCardStatus(hasCard, hasChip);
            }

            @Override
            public void onSwipeRequested() {
                listener.onSwipeRequested();
            }

            @Override
            public void onTerminalConnected() {
                listener.onTerminalConnected();
            }

            @Override
            public void onInsertCardRequested() {
                listener.onInsertCardRequested();
            }

            @Override
            public void onPINEntryDigitCountChanged(byte digits) {
                listener.onPINEntryDigitCountChanged(digits);
            }
        };

        // The transaction is initialized with the connection and the proxy before connect is
        // called.
        transaction.initialize(terminalConnection, proxy);
		terminalConnection.connect();
        return transactionCancelHandle;
	}


}
