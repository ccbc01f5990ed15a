// Stand-in for the Bixolon printer SDK's BixolonPrinter (com.bixolon.printer), an SDK no registry
// serves, and for the Bixolon printer, a device that can't be had here. It finds and connects only
// to printers configured in the system property printer.stub.bixolon (name@Bluetooth-MAC or
// name@loopback-IP, comma-separated; Bluetooth ones are found only when also bonded to the phone),
// never searches a network, and writes what is printed to a file (see stubs.printer.PrinterStubs;
// folder: printer.stub.dir). Like the SDK it reports everything as messages to the app's Handler.
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import stubs.printer.PrinterStubs;

public class BixolonPrinter {

    // msg.what
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    public static final int MESSAGE_PRINT_COMPLETE = 8;
    public static final int MESSAGE_COMPLETE_PROCESS_BITMAP = 9;
    public static final int MESSAGE_NETWORK_DEVICE_SET = 12;
    public static final int MESSAGE_END_WORK = 2147483644;
    public static final int MESSAGE_START_WORK = 2147483645;

    // MESSAGE_STATE_CHANGE: msg.arg1
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    // MESSAGE_READ: msg.arg1 (the request answered) and, for PROCESS_GET_STATUS, msg.arg2
    public static final int PROCESS_GET_STATUS = 2;
    public static final int PROCESS_GET_PRINTER_ID = 5;
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_COVER_OPEN = 4;
    public static final int STATUS_PAPER_NOT_PRESENT = 0x60;

    // getPrinterId
    public static final int PRINTER_ID_MODEL_NAME = 67;

    // msg.getData() keys
    public static final String KEY_STRING_DEVICE_NAME = "device_name";
    public static final String KEY_STRING_TOAST = "toast";
    public static final String KEY_STRING_PRINTER_ID = "printer_id";

    private static final String TAG = "BixolonPrinterStub";
    private static final String PROPERTY = "printer.stub.bixolon";

    private final Handler mHandler;
    private int mState = STATE_NONE;
    /** Incremented on every connect and disconnect; answers of an older connection are dropped. */
    private int mSession;
    private PrinterStubs.Printer mPrinter;
    private PrinterStubs.Output mOutput;
    private boolean mCompletePending;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        mHandler = handler;
    }

    // ---------------------------------------------------------------------------------------------
    // finding printers

    /** MESSAGE_BLUETOOTH_DEVICE_SET with the bonded devices configured as printers (obj null if none). */
    public void findBluetoothPrinters() {
        Set<BluetoothDevice> found = new LinkedHashSet<BluetoothDevice>();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bonded = adapter != null ? adapter.getBondedDevices() : null;
            if (bonded != null) {
                for (PrinterStubs.Printer printer : PrinterStubs.configured(PROPERTY)) {
                    for (BluetoothDevice device : bonded) {
                        if (printer.bluetooth && printer.address.equalsIgnoreCase(device.getAddress())) {
                            found.add(device);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Can't read the bonded Bluetooth devices", e);
        }
        send(MESSAGE_BLUETOOTH_DEVICE_SET, 0, 0, found.isEmpty() ? null : found, null, -1);
    }

    /** MESSAGE_NETWORK_DEVICE_SET with the configured loopback addresses (obj null if none). */
    public void findNetworkPrinters(int timeoutMillis) {
        Set<String> found = new HashSet<String>();
        for (PrinterStubs.Printer printer : PrinterStubs.configured(PROPERTY)) {
            if (!printer.bluetooth) {
                found.add(printer.address);
            }
        }
        send(MESSAGE_NETWORK_DEVICE_SET, 0, 0, found.isEmpty() ? null : found, null, -1);
    }

    // ---------------------------------------------------------------------------------------------
    // connection

    /** Connects to a Bluetooth printer. */
    public void connect(String address) {
        connect(address, -1, 0);
    }

    /** Connects to a network printer. */
    public void connect(String address, int port, int timeoutMillis) {
        boolean bluetooth = port < 0;
        synchronized (this) {
            closeOutput();
            mSession++;
            mState = STATE_CONNECTING;
        }
        send(MESSAGE_STATE_CHANGE, STATE_CONNECTING, 0, null, null, -1);
        PrinterStubs.Printer printer = PrinterStubs.find(PROPERTY, address);
        if (printer == null || printer.bluetooth != bluetooth) {
            Log.i(TAG, "No printer configured at " + address + " (" + PROPERTY + ")");
            synchronized (this) {
                mState = STATE_NONE;
            }
            send(MESSAGE_TOAST, 0, 0, null, bundle(KEY_STRING_TOAST, "Unable to connect device"), -1);
            send(MESSAGE_STATE_CHANGE, STATE_NONE, 0, null, null, -1);
            return;
        }
        int session;
        synchronized (this) {
            mPrinter = printer;
            mOutput = new PrinterStubs.Output("bixolon", printer.name);
            mState = STATE_CONNECTED;
            session = mSession;
        }
        Log.i(TAG, "Connected to " + printer);
        send(MESSAGE_STATE_CHANGE, STATE_CONNECTED, 0, null, null, -1);
        String deviceName = bluetooth ? printer.name : "/" + address + ":" + port;
        send(MESSAGE_DEVICE_NAME, 0, 0, null, bundle(KEY_STRING_DEVICE_NAME, deviceName), session);
    }

    public void disconnect() {
        synchronized (this) {
            if (mState == STATE_NONE) {
                return;
            }
            closeOutput();
            mSession++;
            mState = STATE_NONE;
        }
        send(MESSAGE_STATE_CHANGE, STATE_NONE, 0, null, null, -1);
    }

    /** Releases the printer without reporting anything (the app's Looper may have quit already). */
    public synchronized void shutDown() {
        closeOutput();
        mSession++;
        mState = STATE_NONE;
    }

    // ---------------------------------------------------------------------------------------------
    // requests answered with MESSAGE_READ

    public void getStatus() {
        int session = connectedSession();
        if (session >= 0) {
            send(MESSAGE_READ, PROCESS_GET_STATUS, STATUS_NORMAL, null, null, session);
        }
    }

    /**
     * The id is ignored in this stub and the configured printer name is always returned; the SDK
     * reads the requested value from the printer.
     */
    public void getPrinterId(int id) {
        int session = connectedSession();
        if (session >= 0) {
            send(MESSAGE_READ, PROCESS_GET_PRINTER_ID, 0, null, bundle(KEY_STRING_PRINTER_ID, mPrinter.name), session);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // printing; a command with execute=true ends in MESSAGE_PRINT_COMPLETE

    public void setPrintSpeed(int speed) {
    }

    public void setSingleByteFont(int font) {
    }

    /**
     * Alignment, attribute and size are ignored in this stub, and the text becomes one plain line
     * of the output file.
     */
    public void printText(String text, int alignment, int attribute, int size, boolean execute) {
        print(text, execute);
    }

    /**
     * No QR code is drawn in this stub, only a text line holding the data.
     */
    public void printQrCode(String data, int alignment, int model, int size, boolean execute) {
        print("[QR code: " + data + "]", execute);
    }

    /**
     * Alignment, width and level are ignored in this stub; the bitmap is saved as given.
     */
    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean execute) {
        PrinterStubs.Output output = output();
        if (output == null) {
            return;
        }
        output.bitmap(bitmap);
        send(MESSAGE_COMPLETE_PROCESS_BITMAP, 0, 0, null, null, connectedSession());
        if (execute) {
            printComplete();
        }
    }

    public void lineFeed(int lines, boolean execute) {
        int count = Math.max(1, lines);
        for (int i = 0; i < count; i++) {
            print("", execute && i == count - 1);
        }
    }

    public void cutPaper(boolean execute) {
        print("----- cut -----", execute);
    }

    private void print(String text, boolean execute) {
        PrinterStubs.Output output = output();
        if (output == null) {
            Log.w(TAG, "Not connected, not printed: " + text);
            return;
        }
        output.line(text);
        if (execute) {
            printComplete();
        }
    }

    private void printComplete() {
        int session;
        synchronized (this) {
            if (mCompletePending || mState != STATE_CONNECTED) {
                return;
            }
            mCompletePending = true;
            session = mSession;
        }
        send(MESSAGE_PRINT_COMPLETE, 0, 0, null, null, session);
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private synchronized PrinterStubs.Output output() {
        return mState == STATE_CONNECTED ? mOutput : null;
    }

    private synchronized int connectedSession() {
        return mState == STATE_CONNECTED ? mSession : -1;
    }

    private void closeOutput() {
        if (mOutput != null) {
            mOutput.close();
            mOutput = null;
        }
        mCompletePending = false;
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * Delivers a message on the Handler's thread. With session >= 0 it is dropped if that connection
     * has ended by the time it would be delivered.
     */
    private void send(final int what, final int arg1, final int arg2, final Object obj, final Bundle data, final int session) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (BixolonPrinter.this) {
                    if (what == MESSAGE_PRINT_COMPLETE) {
                        mCompletePending = false;
                    }
                    if (session >= 0 && (session != mSession || mState != STATE_CONNECTED)) {
                        return;
                    }
                }
                Message message = Message.obtain(mHandler, what, arg1, arg2, obj);
                if (data != null) {
                    message.setData(data);
                }
                mHandler.dispatchMessage(message);
            }
        });
    }
}
