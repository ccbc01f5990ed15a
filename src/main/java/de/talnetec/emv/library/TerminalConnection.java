package de.talnetec.emv.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import de.talnetec.emv.BluetoothService;
import de.talnetec.emv.PinEntryStatus;
import de.talnetec.emv.StatusEventListener;
import de.talnetec.emv.StringProvider;
import de.talnetec.emv.library.listeners.CardStatusListener;
import de.talnetec.emv.library.listeners.InitializeDeviceListener;
import de.talnetec.emv.library.listeners.RemoteKeyLoadingListener;
import de.talnetec.emv.library.listeners.TransactionListener;
import de.talnetec.emv.library.listeners.UpdateListener;

import java.lang.reflect.InvocationTargetException;

/**
 * Holds one Bluetooth connection to a terminal address. Callbacks from the service are reposted
 * onto the thread that created this object, so listeners run on that thread.
 */
public class TerminalConnection {
    /**
     * Tag for logging
     */
    static final String LOG_TAG = TerminalConnection.class.getSimpleName();

    /**
     * conection listener which is supplied by the transaction
     */
    private TerminalConnectionListener terminalConnectionListener;
    /**
     * update listener which informs about update states
     */
    private UpdateListener updateListener;
    /**
     * callbacks related to ongoing transactions
     */
    private TransactionListener transactionListener;
    /**
     * callbacks related to changes of the card status
     */
    private CardStatusListener cardStatusListener;
    /**
     * callbacks related to loading the RLK onto the device
     */
    private RemoteKeyLoadingListener rlkListener;
    /**
     * address of the terminal
     */
    private final String terminal;
    /**
     * handler to post runnables on the thread which created the connection
     */
    private Handler mHandler;
    /**
     * bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * bluetooth service which handles the connection
     */
    static private BluetoothService bluetoothService;
    /**
     * Set by close() and cleared only when connect() returns without an exception. It is handed to
     * the retry strategy so a deliberate close can be told apart from a dropped link.
     */
    private boolean closed = false;

    /**
     * Starts with the default strategy. onConnected swaps a reboot-wait strategy back to the
     * default, so the long wait applies to one reconnect only.
     */
    private TerminalConnectionRetryStrategy mRetryStrategy = new DefaultConnectionRetryStrategy();

    /**
     * Private constructor to ensure the creation is only called using the factory method.
     *
     * @param terminalAddress                the address of the terminal
     * @param androidResourceStringProvider the provider for getting strings
     */
    private TerminalConnection(String terminalAddress, StringProvider androidResourceStringProvider) {
        this.terminal = terminalAddress;
        // new Handler() binds to the Looper of the constructing thread. Create this object on a
        // thread that has a Looper, or the constructor throws.
        mHandler = new Handler();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // bluetoothService is static, so every new instance replaces the service used by all
        // instances. abortTransaction and close act on the most recently created one.
        bluetoothService = new BluetoothService(mHandler, terminalStatusListener, androidResourceStringProvider);
    }

    /**
     * connect the bluetooth connection with the given terminal address
     */
    synchronized void connect() {
        Log.i(LOG_TAG, "Connecting..");
        // An invalid address makes getRemoteDevice throw IllegalArgumentException here, before the
        // try, so it reaches the caller instead of onConnectionError.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(terminal);
        try {
            // Attached before connect so status changes raised during the attempt already reach
            // connectionListener.
            bluetoothService.setBluetoothConnectionListener(connectionListener);
            bluetoothService.connect(device, false);
            closed = false;
        } catch (IllegalArgumentException e) {
            // All four reflective and argument failures are reported the same way. Without a
            // connection listener the failure is silent.
            if (terminalConnectionListener != null) {
                terminalConnectionListener.onConnectionError();
            }
        } catch (NoSuchMethodException e) {
            if (terminalConnectionListener != null) {
                terminalConnectionListener.onConnectionError();
            }
        } catch (IllegalAccessException e) {
            if (terminalConnectionListener != null) {
                terminalConnectionListener.onConnectionError();
            }
        } catch (InvocationTargetException e) {
            if (terminalConnectionListener != null) {
                terminalConnectionListener.onConnectionError();
            }
        }
    }

    /**
     * Factory method to ensure the creation of a terminal connection
     *
     * @param terminalAddress the address of the terminal
     * @param stringProvider  the provider for getting strings
     * @return the new instance of the terminal connection
     */
    public static TerminalConnection create(String terminalAddress, StringProvider stringProvider) {
        return new TerminalConnection(terminalAddress, stringProvider);
    }

    String getTerminal() {
        return terminal;
    }

    public void setConnectionListener(TerminalConnectionListener terminalConnectionListener) {
        this.terminalConnectionListener = terminalConnectionListener;
    }

    void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    public void setTransactionListener(TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }


    void setRemoteKeyLoadingListener(RemoteKeyLoadingListener rlkListener) {
        this.rlkListener = rlkListener;
    }

    void abortTransaction() {
        bluetoothService.getCardReader().abortTransaction();
    }

    /**
     * True from close() until the next connect().
     */
    synchronized boolean isClosed() {
        return closed;
    }

    /**
     * closed is set first so any disconnect callback already under way sees true. The connection
     * listener is detached before stop(), so the disconnect that stop() causes is not reported.
     */
    synchronized void close() {
        closed = true;
        setUpdateListener(null);
        setTransactionListener(null);
        bluetoothService.setBluetoothConnectionListener(null);
        bluetoothService.stop();
    }


    /**
     * Connection status listener for the bluetooth connection
     */
    private BluetoothService.BluetoothConnectionListener connectionListener = new BluetoothService.BluetoothConnectionListener() {
        @Override
        public void onDisconnected() {
            // The decision whether and when to reconnect belongs to the strategy. It gets the
            // closed flag, the current listener and this connection to act on.
            mRetryStrategy.onDisconnected(closed, terminalConnectionListener, TerminalConnection.this);
        }

        @Override
        public void onConnecting() {
            Log.i(LOG_TAG, "onConnecting");
        }

        @Override
        public void onConnected(String name) {
            Log.i(LOG_TAG, "onConnected");

            // After a successful reconnect the default strategy is used again, so a later drop
            // does not repeat the reboot wait.
            if (mRetryStrategy instanceof WaitForRebootConnectionRetryStrategy) {
                mRetryStrategy = new DefaultConnectionRetryStrategy();
            }

            if (terminalConnectionListener != null) {
                terminalConnectionListener.onConnected();
            }
        }
    };

    /**
     * Listener for status changes of the terminal. This listener is used especialy during transactions.
     */
    StatusEventListener terminalStatusListener = new StatusEventListener() {

        @Override
        public void onResponseReceived(byte[] bytes, int i) {
            //currently the app does not use this
        }

        @Override
        public void onCommandSent(byte[] bytes, int i) {
            //currently the app does not use this
        }

        @Override
        public void onCardStatus(final boolean isCardPresent, final boolean isMagstripeCard) {
            // The listener fields are read when the runnable runs, not when the event arrives. A
            // listener cleared by close() in between is skipped.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != transactionListener) {
                        // The same card event goes to both listeners. Either may be null
                        // independently.
                        transactionListener.onCardStatus(isCardPresent, isMagstripeCard);
                    }
                    if (null != cardStatusListener) {
                        cardStatusListener.onCardStatusChanged(isCardPresent, isMagstripeCard);
                    }
                }
            });
        }

        @Override
        public void onP2peError(final InitializeDeviceListener.InitDeviceError error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != rlkListener) {
                        rlkListener.onP2pError(error);
                    }
                }
            });
        }

        @Override
        public void onPINEntryStatus(final PinEntryStatus status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != transactionListener) {
                        transactionListener.onPINEntryStatus(status);
                    }
                }
            });

        }

        @Override
        public void onSwipeRequested() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != transactionListener) {
                        transactionListener.onSwipeRequested();
                    }
                }
            });
        }

        @Override
        public void onInsertCardRequested() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != transactionListener) {
                        transactionListener.onInsertCardRequested();
                    }
                }
            });
        }

        @Override
        public void onPINEntryDigitCountChanged(final byte digitCount) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != transactionListener) {
                        transactionListener.onPINEntryDigitCountChanged(digitCount);
                    }
                }
            });
        }
    };

    interface TerminalConnectionListener {

        /**
         * Method gets called when the connection to the terminal has been established.
         */
        void onConnected();

        /**
         * Method gets called when connection to the terminal could not be initialized.
         */
        void onConnectionError();
    }

    /**
     * Called on every disconnect, including ones after close(). Implementations must check closed
     * themselves.
     */
    interface TerminalConnectionRetryStrategy {
        void onDisconnected(boolean closed, TerminalConnectionListener terminalConnectionListener, TerminalConnection context);
    }
}
