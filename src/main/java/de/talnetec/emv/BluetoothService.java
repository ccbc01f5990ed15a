package de.talnetec.emv;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Service for establishing and maintaining bluetooth connections to external bluetooth devices
 */
public class BluetoothService {

    // Debugging
    private static final String TAG = MiuraCardReader.class.getSimpleName();


    // UUID used for the RFCOMM socket
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Member fields
    private final BluetoothAdapter mAdapter;
    private MiuraCardReader mCardReader;
    private OutputStream mOutStream;
    /**
     * There is only one worker thread, so a new ConnectCallable runs only after the previous
     * call() has returned. Closing the socket in stop() is what frees that thread from a blocking
     * read.
     */
    private ExecutorService mConnectExecutor = Executors.newSingleThreadScheduledExecutor();
    private volatile BluetoothSocket mSocket;
    /**
     * This is false from socket creation until the socket is closed, so stop() can also end a
     * connect() that is still blocking, and the failure path closes a socket that did not connect.
     */
    private volatile boolean mSocketClosed = true;
    private Future<Void> mConnectionFuture;
    private BluetoothState mState;
    private BluetoothConnectionListener mListener;

    private Handler mHandler;

    /**
     * Constructor.
     * @param handler  A Handler used to notify the connection listener
     * @param statusEventListener state event listener for the bluetooth connection and POS operations
     * @param stringProvider string provider passed to the card reader
     */
    public BluetoothService(Handler handler, StatusEventListener statusEventListener, StringProvider stringProvider) {
        mHandler = handler;
        mState = BluetoothState.IDLE;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mCardReader = new MiuraCardReader(this, statusEventListener, stringProvider);
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        // Locks on the TAG string rather than on this, so listener changes do not wait for the
        // synchronized connect() or stop().
        synchronized (TAG) {
            Log.i(TAG, "Setting LISTENER = " + listener);
            mListener = listener;
        }
    }

    /**
     * Cancel a running connection and close the socket
     */
    public synchronized void stop() {
        if (mConnectionFuture != null && !mConnectionFuture.isDone()) {
            // cancel(false) does not interrupt, and the read loop checks isCancelled only between
            // reads. Closing the socket below is what ends a blocked read.
            mConnectionFuture.cancel(false);
        }
        if (mSocket != null && !mSocketClosed) {
            try {
                // The flag is set before close so the worker's failure path does not close the
                // socket a second time.
                mSocketClosed = true;
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect failed", e);
            }
        }
    }

    /**
     * Start the ConnectCallable to initiate a connection to a remote device.
     *
     * @param device The BluetoothDevice to connect
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Tears down any current connection before queuing a new one.
        stop();
        // call() returns null after an IOException. Any other exception is kept in this Future.
        ConnectCallable callable = new ConnectCallable(device, secure);
        FutureTask<Void> task = new FutureTask<Void>(callable);
        callable.mmFuture = task;
        mConnectionFuture = task;
        mConnectExecutor.execute(task);
    }

    private class ConnectCallable implements Callable<Void> {
        private final BluetoothDevice mmDevice;
        private final boolean mmSecure;
        private InputStream mmInStream;
        private Future<Void> mmFuture;

        public ConnectCallable(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            mmSecure = secure;
        }

        public Void call() throws Exception {
            setState(BluetoothState.CONNECTING);

            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            String socketType = mmSecure ? "Secure" : "Insecure";

            // Always cancel discovery because it will slow down a connection
            if (mAdapter.isDiscovering()) mAdapter.cancelDiscovery();

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mSocket = createSocket(mmDevice, mmSecure);
                // createSocket returns null after any socket or reflection error, and that is
                // treated as a failed connection.
                if (mSocket == null) {
                    throw new IOException();
                }
                mSocketClosed = false;
                mSocket.connect();
                // CONNECTED is the only state set with a device, which setState needs for
                // getAddress().
                setState(BluetoothState.CONNECTED, mmDevice);
                mmInStream = mSocket.getInputStream();
                mOutStream = mSocket.getOutputStream();
                // The buffer is reused for every read. onMessageReceived copies out only the bytes
                // read.
                byte[] buffer = new byte[258];
                // The reader starts on its own thread so reading can begin at once. start() throws
                // if the reader was not stopped before.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mCardReader.start();
                    }
                }).start();
                while (!mmFuture.isCancelled()) {
                    int bytes = mmInStream.read(buffer);
                    // end of stream
                    if (bytes < 0) {
                        break;
                    }
                    // 1 is the ordinal of Status.RECEIVE_MESSAGE, and onStatus indexes
                    // Status.values() with it.
                    mCardReader.onStatus(1  /*MiuraCardReader.Status.RECEIVE_MESSAGE*/, buffer, bytes);
                    mCardReader.onMessageReceived(buffer, bytes);
                }
                // Every exit from the loop, including end of stream and cancellation, runs the
                // cleanup below.
                throw new IOException();
            } catch (IOException e) {
                // Close the socket
                setState(BluetoothState.IDLE);
                if (mSocket != null && !mSocketClosed) {
                    try {
                        mSocket.close();
                    } catch (IOException e2) {
                        Log.e(TAG, "unable to close() " + socketType + " socket during connection failure", e2);
                    }
                }
                // Resets the native reader so the next connection can call start() again.
                mCardReader.stop();
                return null;
            }
        }

        private BluetoothSocket createSocket(BluetoothDevice device, boolean secure) {
            try {
                if (secure) {
                    return device.createRfcommSocketToServiceRecord(MY_UUID);
                } else {
                    // insecure sockets are only used from API level 9 on
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        // Before API 9 the insecure call is not used, so a secure socket is
                        // created instead.
                        return device.createRfcommSocketToServiceRecord(MY_UUID);
                    } else {
                        // The method is called by reflection with channel 1, not by a service
                        // lookup of MY_UUID.
                        Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
                        return (BluetoothSocket) m.invoke(device, 1);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reached only when one of the exceptions above was caught.
            return null;
        }
    }

    public MiuraCardReader getCardReader() {
        return mCardReader;
    }

    private enum BluetoothState {
        IDLE, CONNECTING, CONNECTED
    }

    /**
     * Update the connection state and notify the listener.
     */
    private void setState(BluetoothState state) {
        setState(state, null);
    }

    private void setState(final BluetoothState state, final BluetoothDevice device) {
        mState = state;
        synchronized (TAG) {
            Log.d(TAG, "SET STATE TO" + state + " AND LISTENER  is" + mListener);
            final BluetoothConnectionListener listener = mListener;
            // With no listener or no handler, the change is only logged.
            if (listener != null && mHandler != null) {
                // Callbacks run on the handler's thread. The listener is captured now, so a later
                // setBluetoothConnectionListener does not redirect this event.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (state) {
                            case IDLE:
                                listener.onDisconnected();

                                break;
                            case CONNECTED:
                                listener.onConnected(device.getAddress());

                                break;
                            case CONNECTING:
                                listener.onConnecting();

                                break;
                        }
                    }
                });
            }
        }
    }

    public interface BluetoothConnectionListener {
        void onConnecting();

        void onConnected(String mac);

        void onDisconnected();
    }
}
