// Stand-in for the payment terminal SDK's LibraryReal (com.adyen.library.real) and the Bluetooth
// payment terminal behind it: an SDK no registry serves and a device that can't be had here.
// It keeps the SDK's state in the app's SharedPreferences (registered app, added devices, default
// device) and runs a transaction on a background thread through the listener calls the app
// expects, computed from the request it is given.
//
// The phone's side comes from the phone: a terminal can only be added, identified, connected or
// paid on when its Bluetooth address is among BluetoothAdapter.getDefaultAdapter()
// .getBondedDevices() (under Robolectric: ShadowBluetoothAdapter.setBondedDevices).
// The shopper's side (what happens on the terminal's keypad) can be chosen with system properties:
//   adyen.stub.card        chip-pin (default) | chip-signature | contactless | swipe
//   adyen.stub.result      approved (default) | declined | error | cancelled (the shopper cancels
//                          on the terminal before authorisation: DECLINED with code 31002)
//   adyen.stub.gratuity    tip in minor units when AskGratuity is requested (default: 10 % of the value)
//   adyen.stub.credentials merchant:user:password[,...] accepted by registerApp (default: any)
//   adyen.stub.stepDelayMs pause between terminal steps (default 100)
package com.adyen.library.real;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adyen.adyenpos.DAO.DbAdapter;
import com.adyen.library.AddDeviceListener;
import com.adyen.library.AdyenLibraryInterface;
import com.adyen.library.AppInfo;
import com.adyen.library.DeviceData;
import com.adyen.library.DeviceInfo;
import com.adyen.library.RegistrationCompleteListener;
import com.adyen.library.TransactionListener;
import com.adyen.library.TransactionRequest;
import com.adyen.library.callbacks.GratuityListener;
import com.adyen.library.callbacks.PinDigitEnteredListener;
import com.adyen.library.callbacks.PrintReceiptListener;
import com.adyen.library.callbacks.PrintReceiptRequest;
import com.adyen.library.callbacks.PrintReceiptResponse;
import com.adyen.library.callbacks.SignatureListener;
import com.adyen.library.callbacks.SignatureRequest;
import com.adyen.library.callbacks.SignatureResponse;
import com.adyen.library.exceptions.AlreadyAddingDeviceException;
import com.adyen.library.exceptions.AlreadyProcessingTransactionException;
import com.adyen.library.exceptions.AlreadyRegisteredException;
import com.adyen.library.exceptions.AlreadyRegisteringAppException;
import com.adyen.library.exceptions.AppAlreadyRegisteredException;
import com.adyen.library.exceptions.AppNotRegisteredException;
import com.adyen.library.exceptions.DeviceAlreadyAddedException;
import com.adyen.library.exceptions.InvalidRequestException;
import com.adyen.library.exceptions.InvalidTransactionRequestException;
import com.adyen.library.exceptions.NoDefaultDeviceException;
import com.adyen.library.exceptions.NotAddingDeviceException;
import com.adyen.library.exceptions.NotProcessingTransactionException;
import com.adyen.library.exceptions.NotYetRegisteredException;
import com.adyen.library.exceptions.UnknownDeviceIdException;
import com.adyen.library.util.TenderOptions;
import com.adyen.services.common.Amount;
import com.adyen.services.posregister.ReceiptLine;
import com.adyen.services.posregister.TenderStates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class LibraryReal implements AdyenLibraryInterface {

    /** The payment platform the registered app talks to (read by Constants). */
    public enum ServerMode {
        LIVE, TEST, BETA, DEV
    }

    private static final String TAG = "AdyenLibraryStub";
    private static final String PREFS_NAME = "adyen_library_stub";
    /** The terminal's API version in the SDK's form: the app shows it without its 12-character prefix. */
    private static final String API_VERSION = "Adyen_MPOS_v2.6.1";
    private static final String OS_VERSION = "7.4";
    private static final List<String> CURRENCIES = Collections.unmodifiableList(Arrays.asList(
            "EUR", "GBP", "USD", "CHF", "PLN", "SEK", "NOK", "DKK", "CZK", "HUF", "AUD", "CAD"));

    /** Codes passed to onTransactionComplete; 31002 is what the app reads as "cancelled". */
    private static final int CODE_ERROR = 31000;
    private static final int CODE_DECLINED = 31001;
    private static final int CODE_CANCELLED = 31002;

    private static LibraryReal sInstance;
    private static final AtomicLong sReferenceCounter = new AtomicLong();

    private final Context mContext;
    private final String mAppName;
    private final SharedPreferences mPrefs;

    // registration
    private boolean mRegistered;
    private boolean mRegistering;
    private String mMerchantCode;
    private String mUserName;
    private ServerMode mServerMode;

    // devices, by device id (the Bluetooth address), in the order they were added
    private final Map<String, DeviceInfo> mDevices = new LinkedHashMap<String, DeviceInfo>();
    private String mDefaultDeviceId;
    private String mConnectedDeviceId;
    private boolean mEagerConnection;
    private boolean mAddingDevice;
    private boolean mAddDeviceCancelled;
    private Timer mLingerTimer;

    // transactions
    private boolean mTransactionRunning;
    private volatile boolean mCancelRequested;
    private volatile boolean mClosed;

    private volatile GratuityListener mGratuityListener;
    private volatile PinDigitEnteredListener mPinDigitEnteredListener;
    private volatile PrintReceiptListener mPrintReceiptListener;
    private volatile SignatureListener mSignatureListener;

    private LibraryReal(Context context, String appName) {
        mContext = context;
        mAppName = appName;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        load();
    }

    // ---------------------------------------------------------------------------------------------
    // the library singleton

    /**
     * Creates the library for the app. A second call for the same application throws
     * AlreadyRegisteredException. A call from another Application object (only possible when a test
     * harness starts a new app in the same JVM) replaces the old library, whose context is gone.
     */
    public static synchronized void registerLib(Context context, String appName) throws AlreadyRegisteredException {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance != null) {
            if (sInstance.mContext == appContext) {
                throw new AlreadyRegisteredException("The terminal library is already registered for " + sInstance.mAppName);
            }
            sInstance.close();
        }
        DbAdapter.init(appContext);
        sInstance = new LibraryReal(appContext, appName);
        Log.i(TAG, "Terminal library registered for " + appName);
    }

    /** The library created by registerLib. */
    public static synchronized LibraryReal getLib() throws NotYetRegisteredException {
        if (sInstance == null) {
            throw new NotYetRegisteredException("LibraryReal.registerLib has not been called");
        }
        return sInstance;
    }

    /** The platform the registered app uses; NotYetRegisteredException while no app is registered. */
    public synchronized ServerMode getServerMode() throws NotYetRegisteredException {
        if (!mRegistered) {
            throw new NotYetRegisteredException("No app is registered");
        }
        return mServerMode;
    }

    private synchronized void close() {
        mClosed = true;
        mCancelRequested = true;
        cancelLingerTimeout();
    }

    // ---------------------------------------------------------------------------------------------
    // app registration

    @Override
    public void registerApp(final String merchantCode, final String userName, final String password,
            final RegistrationCompleteListener listener)
            throws AppAlreadyRegisteredException, AlreadyRegisteringAppException, InvalidRequestException {
        synchronized (this) {
            if (mRegistered) {
                throw new AppAlreadyRegisteredException("An app is already registered for merchant " + mMerchantCode);
            }
            if (mRegistering) {
                throw new AlreadyRegisteringAppException("The app is being registered");
            }
            if (isEmpty(merchantCode) || isEmpty(userName) || isEmpty(password) || listener == null) {
                throw new InvalidRequestException("Merchant code, user name, password and listener are required");
            }
            mRegistering = true;
        }
        // The SDK registers over the network and answers later on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completeRegistration(merchantCode, userName, password, listener);
            }
        });
    }

    private void completeRegistration(String merchantCode, String userName, String password,
            RegistrationCompleteListener listener) {
        try {
            if (!credentialsAccepted(merchantCode, userName, password)) {
                Log.i(TAG, "registerApp: credentials refused for " + merchantCode + "/" + userName);
                listener.onRegistrationComplete(RegistrationCompleteListener.CompletedStatus.ERROR_BADCREDENTIALS, null,
                        "Invalid credentials for merchant " + merchantCode);
                return;
            }
            AppInfo appInfo;
            synchronized (this) {
                mRegistered = true;
                mMerchantCode = merchantCode;
                mUserName = userName;
                mServerMode = serverModeSetting();
                save();
                appInfo = new AppInfo(mAppName, merchantCode, userName);
            }
            Log.i(TAG, "registerApp: " + appInfo);
            listener.onRegistrationComplete(RegistrationCompleteListener.CompletedStatus.OK, appInfo, "App registered");
        } finally {
            synchronized (this) {
                mRegistering = false;
            }
        }
    }

    @Override
    public synchronized void unRegisterApp() throws AppNotRegisteredException {
        if (!mRegistered) {
            throw new AppNotRegisteredException("No app is registered");
        }
        Log.i(TAG, "unRegisterApp: " + mMerchantCode + "/" + mUserName);
        mRegistered = false;
        mMerchantCode = null;
        mUserName = null;
        mServerMode = null;
        save();
    }

    @Override
    public synchronized boolean isAppRegistered() {
        return mRegistered;
    }

    @Override
    public synchronized List<String> getCurrencies() throws AppNotRegisteredException {
        if (!mRegistered) {
            throw new AppNotRegisteredException("No app is registered");
        }
        return CURRENCIES;
    }

    // ---------------------------------------------------------------------------------------------
    // devices

    @Override
    public void addDevice(final AddDeviceListener listener, final DeviceInfo deviceInfo)
            throws DeviceAlreadyAddedException, AlreadyAddingDeviceException, AppNotRegisteredException {
        synchronized (this) {
            if (!mRegistered) {
                throw new AppNotRegisteredException("No app is registered");
            }
            if (deviceInfo == null || deviceInfo.getDeviceId() == null || listener == null) {
                throw new IllegalArgumentException("A listener and a device with an id are required");
            }
            if (mDevices.containsKey(deviceInfo.getDeviceId())) {
                throw new DeviceAlreadyAddedException("Device " + deviceInfo.getDeviceId() + " is already added");
            }
            if (mAddingDevice) {
                throw new AlreadyAddingDeviceException("A device is being added");
            }
            mAddingDevice = true;
            mAddDeviceCancelled = false;
        }
        background("adyen-stub-add-device", new Runnable() {
            @Override
            public void run() {
                try {
                    String id = deviceInfo.getDeviceId();
                    listener.onProgress(AddDeviceListener.ProcessStatus.CONNECTING, "Connecting to " + id);
                    pause();
                    BluetoothDevice bonded = findBondedDevice(id);
                    if (bonded == null) {
                        if (!isAddCancelled()) {
                            listener.onAddDeviceComplete(AddDeviceListener.CompletedStatus.TIMEOUT,
                                    "Device " + id + " is not among the phone's bonded Bluetooth devices", null);
                        }
                        return;
                    }
                    listener.onProgress(AddDeviceListener.ProcessStatus.IDENTIFYING, "Identifying " + id);
                    pause();
                    listener.onProgress(AddDeviceListener.ProcessStatus.REGISTERING, "Registering " + id);
                    pause();
                    DeviceInfo stored = describe(deviceInfo, bonded);
                    synchronized (LibraryReal.this) {
                        if (mAddDeviceCancelled || mClosed) {
                            Log.i(TAG, "addDevice cancelled: " + id);
                            return;
                        }
                        mDevices.put(id, stored);
                        if (mDefaultDeviceId == null) {
                            mDefaultDeviceId = id;
                        }
                        mConnectedDeviceId = id;
                        save();
                    }
                    Log.i(TAG, "addDevice: " + stored);
                    listener.onAddDeviceComplete(AddDeviceListener.CompletedStatus.OK, "Device added", identity(stored));
                } finally {
                    synchronized (LibraryReal.this) {
                        mAddingDevice = false;
                    }
                }
            }
        });
    }

    @Override
    public synchronized void cancelAddDevice() throws NotAddingDeviceException {
        if (!mAddingDevice) {
            throw new NotAddingDeviceException("No device is being added");
        }
        mAddDeviceCancelled = true;
    }

    private synchronized boolean isAddCancelled() {
        return mAddDeviceCancelled || mClosed;
    }

    /**
     * Nothing is synchronized here. The two flags only add a SYNCHRONIZING progress call and one
     * pause. The identity passed back is built by describe, not read from a terminal.
     */
    @Override
    public void getTerminalIdentity(final AddDeviceListener listener, final DeviceInfo deviceInfo,
                                    final boolean synchronizeAction, final boolean synchronizeDevice) {
        background("adyen-stub-terminal-identity", new Runnable() {
            @Override
            public void run() {
                String id = deviceInfo != null ? deviceInfo.getDeviceId() : null;
                if (!isAppRegistered()) {
                    listener.onAddDeviceComplete(AddDeviceListener.CompletedStatus.ERROR_REGISTER, "No app is registered", null);
                    return;
                }
                listener.onProgress(AddDeviceListener.ProcessStatus.CONNECTING, "Connecting to " + id);
                pause();
                BluetoothDevice bonded = findBondedDevice(id);
                if (bonded == null) {
                    listener.onAddDeviceComplete(AddDeviceListener.CompletedStatus.TIMEOUT,
                            "Device " + id + " is not among the phone's bonded Bluetooth devices", null);
                    return;
                }
                if (synchronizeAction || synchronizeDevice) {
                    listener.onProgress(AddDeviceListener.ProcessStatus.SYNCHRONIZING, "Synchronizing " + id);
                    pause();
                }
                DeviceInfo described;
                synchronized (LibraryReal.this) {
                    DeviceInfo known = mDevices.get(id);
                    described = describe(known != null ? known : deviceInfo, bonded);
                    if (known != null) {
                        // an identified device that was added becomes the default device
                        mDevices.put(id, described);
                        mDefaultDeviceId = id;
                        save();
                    }
                    mConnectedDeviceId = id;
                }
                Log.i(TAG, "getTerminalIdentity: " + described);
                listener.onAddDeviceComplete(AddDeviceListener.CompletedStatus.OK, "Terminal identified", identity(described));
            }
        });
    }

    @Override
    public synchronized List<DeviceInfo> getDeviceList() {
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        for (DeviceInfo info : mDevices.values()) {
            list.add(copy(info));
        }
        return list;
    }

    @Override
    public synchronized void removeDevice(DeviceInfo deviceInfo) throws UnknownDeviceIdException {
        String id = knownId(deviceInfo);
        mDevices.remove(id);
        if (id.equals(mDefaultDeviceId)) {
            mDefaultDeviceId = null;
        }
        if (id.equals(mConnectedDeviceId)) {
            mConnectedDeviceId = null;
        }
        save();
        Log.i(TAG, "removeDevice: " + id);
    }

    @Override
    public synchronized DeviceInfo getDefaultDeviceInfo() throws NoDefaultDeviceException {
        if (mDefaultDeviceId == null || !mDevices.containsKey(mDefaultDeviceId)) {
            throw new NoDefaultDeviceException("No default device is set");
        }
        return copy(mDevices.get(mDefaultDeviceId));
    }

    @Override
    public synchronized void setDefaultDeviceInfo(DeviceInfo deviceInfo) throws UnknownDeviceIdException {
        mDefaultDeviceId = knownId(deviceInfo);
        save();
    }

    @Override
    public void connectDevice(DeviceInfo deviceInfo, boolean makeDefault, boolean force) throws UnknownDeviceIdException, IOException {
        String id;
        synchronized (this) {
            id = knownId(deviceInfo);
        }
        // No Bluetooth connection is opened and force has no effect. Connecting only records the
        // id as connected, after checking that the address is bonded.
        if (findBondedDevice(id) == null) {
            throw new IOException("Device " + id + " is not among the phone's bonded Bluetooth devices");
        }
        synchronized (this) {
            mConnectedDeviceId = id;
            if (makeDefault) {
                mDefaultDeviceId = id;
                save();
            }
        }
        Log.i(TAG, "connectDevice: " + id);
    }

    @Override
    public boolean isConnected() {
        String connected;
        synchronized (this) {
            connected = mConnectedDeviceId;
            if (connected == null || !connected.equals(mDefaultDeviceId)) {
                return false;
            }
        }
        // This is bookkeeping, not a check of a live link. It is true only when the recorded
        // connected id is the default one and that address is still bonded, so a bonded terminal
        // that is switched off still counts as connected.
        return findBondedDevice(connected) != null;
    }

    @Override
    public void enableEagerConnection() {
        String defaultId;
        synchronized (this) {
            mEagerConnection = true;
            defaultId = mDefaultDeviceId;
        }
        if (defaultId != null && findBondedDevice(defaultId) != null) {
            synchronized (this) {
                mConnectedDeviceId = defaultId;
            }
        }
    }

    @Override
    public synchronized void disableEagerConnection() {
        mEagerConnection = false;
    }

    @Override
    public synchronized boolean isEagerConnectionEnabled() {
        return mEagerConnection;
    }

    /** Drops the connection to the terminal after the given time, unless a transaction is running. */
    @Override
    public synchronized void startLingerTimeout(long millis) {
        cancelLingerTimeout();
        // Lingering here only clears the recorded connected id and closes no link. The timer
        // thread is a daemon, so a pending timeout never keeps the JVM running.
        mLingerTimer = new Timer("adyen-stub-linger", true);
        mLingerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (LibraryReal.this) {
                    if (!mTransactionRunning && mConnectedDeviceId != null) {
                        Log.i(TAG, "Linger timeout: disconnecting " + mConnectedDeviceId);
                        mConnectedDeviceId = null;
                    }
                }
            }
        }, Math.max(0L, millis));
    }

    @Override
    public synchronized void cancelLingerTimeout() {
        if (mLingerTimer != null) {
            mLingerTimer.cancel();
            mLingerTimer = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // transactions

    @Override
    public void initiateTransaction(TransactionRequest request, TransactionListener listener)
            throws NoDefaultDeviceException, IOException, InvalidTransactionRequestException, AlreadyProcessingTransactionException {
        DeviceInfo device;
        boolean connected;
        String merchantCode;
        synchronized (this) {
            if (mTransactionRunning) {
                throw new AlreadyProcessingTransactionException("A transaction is already running");
            }
            if (!mRegistered) {
                throw new InvalidTransactionRequestException("No app is registered");
            }
            if (request == null || listener == null) {
                throw new InvalidTransactionRequestException("A request and a listener are required");
            }
            if (request.getValue() <= 0) {
                throw new InvalidTransactionRequestException("Invalid amount " + request.getValue());
            }
            if (request.getCurrencyCode() == null || !CURRENCIES.contains(request.getCurrencyCode())) {
                throw new InvalidTransactionRequestException("Unsupported currency " + request.getCurrencyCode());
            }
            if (mDefaultDeviceId == null || !mDevices.containsKey(mDefaultDeviceId)) {
                throw new NoDefaultDeviceException("No default device is set");
            }
            device = copy(mDevices.get(mDefaultDeviceId));
            connected = mDefaultDeviceId.equals(mConnectedDeviceId);
            merchantCode = mMerchantCode;
        }
        if (findBondedDevice(device.getDeviceId()) == null) {
            throw new IOException("Device " + device.getDeviceId() + " is not among the phone's bonded Bluetooth devices");
        }
        synchronized (this) {
            if (mTransactionRunning) {
                throw new AlreadyProcessingTransactionException("A transaction is already running");
            }
            mTransactionRunning = true;
            mCancelRequested = false;
        }
        Log.i(TAG, "initiateTransaction: " + request + " on " + device);
        background("adyen-stub-transaction", new TransactionRun(request, listener, device, connected, merchantCode));
    }

    @Override
    public synchronized void cancelTransaction() throws NotProcessingTransactionException {
        if (!mTransactionRunning) {
            throw new NotProcessingTransactionException("No transaction is running");
        }
        Log.i(TAG, "cancelTransaction");
        mCancelRequested = true;
    }

    @Override
    public void setGratuityListener(GratuityListener listener) {
        mGratuityListener = listener;
    }

    @Override
    public void setPinDigitEnteredListener(PinDigitEnteredListener listener) {
        mPinDigitEnteredListener = listener;
    }

    @Override
    public void setPrintReceiptListener(PrintReceiptListener listener) {
        mPrintReceiptListener = listener;
    }

    @Override
    public void setSignatureListener(SignatureListener listener) {
        mSignatureListener = listener;
    }

    /** Thrown inside a transaction run when cancelTransaction was called. */
    private static final class CancelledException extends Exception {
        CancelledException(String message) {
            super(message);
        }
    }

    /** One transaction, from connecting to completion, on its own thread. */
    private final class TransactionRun implements Runnable {

        private final TransactionRequest request;
        private final TransactionListener listener;
        private final DeviceInfo device;
        private final boolean connected;
        private final String merchantCode;
        private final Map<String, String> data = new HashMap<String, String>();
        private final Map<String, String> parameters = new HashMap<String, String>();

        private final String currency;
        private final String tenderReference;
        private final String pspReference;
        private long tip;
        private String cardMode;
        private boolean shopperCancelled;

        TransactionRun(TransactionRequest request, TransactionListener listener, DeviceInfo device, boolean connected,
                       String merchantCode) {
            this.request = request;
            this.listener = listener;
            this.device = device;
            this.connected = connected;
            this.merchantCode = merchantCode;
            this.currency = request.getCurrencyCode();
            long n = sReferenceCounter.incrementAndGet();
            long now = System.currentTimeMillis();
            // Both references are made on the phone, where the platform would assign them. Each is
            // the clock's low digits followed by the counter modulo 1000, so the 1005th run in a
            // process ends in 005, and that suffix repeats every 1000 runs.
            this.tenderReference = String.format(Locale.US, "T%013d%03d", now % 10000000000000L, n % 1000);
            this.pspReference = String.format(Locale.US, "88%011d%03d", now % 100000000000L, n % 1000);
        }

        @Override
        public void run() {
            TransactionListener.CompletedStatus status;
            String message;
            Integer code;
            try {
                status = transact();
                switch (status) {
                    case APPROVED:
                        message = "Transaction approved";
                        code = null;
                        break;
                    case DECLINED:
                        message = shopperCancelled ? "Transaction cancelled on the terminal" : "Transaction declined";
                        code = shopperCancelled ? CODE_CANCELLED : CODE_DECLINED;
                        break;
                    default:
                        message = "Transaction failed";
                        code = CODE_ERROR;
                        break;
                }
            } catch (CancelledException e) {
                status = TransactionListener.CompletedStatus.CANCELLED;
                message = e.getMessage();
                code = CODE_CANCELLED;
                safely(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(TenderStates.CANCELLED, null, new HashMap<String, String>(parameters));
                    }
                });
            } catch (RuntimeException e) {
                Log.e(TAG, "Transaction failed", e);
                status = TransactionListener.CompletedStatus.ERROR;
                message = "Transaction failed: " + e;
                code = CODE_ERROR;
            }
            synchronized (LibraryReal.this) {
                mTransactionRunning = false;
                mCancelRequested = false;
            }
            Log.i(TAG, "Transaction complete: " + status + " " + message + " " + data);
            try {
                listener.onTransactionComplete(status, message, code, data);
            } catch (RuntimeException e) {
                Log.e(TAG, "onTransactionComplete threw", e);
            }
        }

        private TransactionListener.CompletedStatus transact() throws CancelledException {
            List<TenderOptions> options = request.getTenderOptions();
            boolean keyed = options.contains(TenderOptions.KeyedEntry);
            // KeyedEntry overrides adyen.stub.card. Later steps compare the card mode
            // case-sensitively, so "Swipe" or any unknown value reads the card as an inserted chip
            // with neither PIN nor signature, and the receipt prints EMV with No CVM.
            cardMode = keyed ? "keyed" : setting("adyen.stub.card", "chip-pin");

            data.put("tenderReference", tenderReference);
            data.put("pspReference", pspReference);
            data.put("terminalId", terminalId(device));
            data.put("TerminalApiVersion", device.getApiVersion());
            data.put("adyenTerminalOSVer", device.getOsVersion());
            data.put("mid", merchantCode);
            data.put("merchantReference", request.getVendorDescription());
            data.put("posOriginalAmountValue", String.valueOf(request.getValue()));
            data.put("posAuthAmountCurrency", currency);
            data.put("posAuthAmountValue", String.valueOf(request.getValue()));
            data.put("appinfo.appname", mAppName);
            data.put("appinfo.os", "Android " + Build.VERSION.RELEASE);
            data.put("appinfo.model", Build.MODEL);
            parameters.put("tenderReference", tenderReference);

            if (!connected) {
                listener.onProgress(TransactionListener.ProcessStatus.CONNECTING, "Connecting to " + device.getFriendlyName());
                step();
                synchronized (LibraryReal.this) {
                    mConnectedDeviceId = device.getDeviceId();
                }
                listener.onProgress(TransactionListener.ProcessStatus.CONNECTED, "Connected to " + device.getFriendlyName());
            }
            listener.onStateChanged(TenderStates.TENDER_CREATED, tenderReference, new HashMap<String, String>(parameters));
            step();

            if (options.contains(TenderOptions.AskGratuity)) {
                listener.onStateChanged(TenderStates.ASK_GRATUITY, null, new HashMap<String, String>(parameters));
                step();
                tip = gratuity(request.getValue());
                GratuityListener gratuityListener = mGratuityListener;
                if (gratuityListener != null) {
                    gratuityListener.onGratuityEntered(new Amount(currency, tip));
                }
                data.put("posAdditionalAmountValue", String.valueOf(tip));
                data.put("posAuthAmountValue", String.valueOf(request.getValue() + tip));
                step();
            }

            readCard();

            if (options.contains(TenderOptions.GetAdditionalData)) {
                Map<String, String> cardParameters = new HashMap<String, String>(parameters);
                cardParameters.put("cardBin", Card.BIN);
                cardParameters.put("cardSummary", Card.LAST4);
                cardParameters.put("expiryMonth", Card.EXPIRY_MONTH);
                cardParameters.put("expiryYear", Card.EXPIRY_YEAR);
                cardParameters.put("cardType", Card.BRAND);
                listener.onStateChanged(TenderStates.ADDITIONAL_DATA_AVAILABLE, null, cardParameters);
                step();
            }

            if ("chip-pin".equals(cardMode)) {
                listener.onStateChanged(TenderStates.WAIT_FOR_PIN, null, new HashMap<String, String>(parameters));
                for (int digit = 1; digit <= 4; digit++) {
                    step();
                    PinDigitEnteredListener pinListener = mPinDigitEnteredListener;
                    if (pinListener != null) {
                        pinListener.onPinDigitEntered(digit);
                    }
                }
                listener.onStateChanged(TenderStates.PIN_ENTERED, null, new HashMap<String, String>(parameters));
                step();
            }

            // The outcome comes from adyen.stub.result, not from an authorisation. Matching
            // ignores case. Any value other than cancelled, declined or error approves, so a typo
            // such as "decline" approves.
            String result = setting("adyen.stub.result", "approved");
            if ("cancelled".equalsIgnoreCase(result)) {
                shopperCancelled = true;
                return TransactionListener.CompletedStatus.DECLINED;
            }
            listener.onStateChanged(TenderStates.PROCESSING_TENDER, "onlineAuthorizationStarted", new HashMap<String, String>(parameters));
            step();

            TransactionListener.CompletedStatus status;
            if ("declined".equalsIgnoreCase(result)) {
                status = TransactionListener.CompletedStatus.DECLINED;
            } else if ("error".equalsIgnoreCase(result)) {
                return TransactionListener.CompletedStatus.ERROR;
            } else {
                status = TransactionListener.CompletedStatus.APPROVED;
                // The authorisation code, which an issuer would return, is here the absolute value
                // of the pspReference hash modulo 1000000, zero-padded to six digits. A hash of
                // -1234567 gives 234567, and a hash of 42 gives 000042.
                data.put("authCode", String.format(Locale.US, "%06d", Math.abs(pspReference.hashCode()) % 1000000));
            }

            // The receipt comes before the signature: the app takes the card data for the
            // signature screen from it.
            if (options.contains(TenderOptions.ReceiptHandler)) {
                PrintReceiptListener receiptListener = mPrintReceiptListener;
                if (receiptListener != null) {
                    PrintReceiptResponse response = receiptListener.onPrintReceiptRequested(
                            new PrintReceiptRequest(new PrintReceiptRequest.Receipt(receiptLines(status))));
                    Log.i(TAG, "Receipt printed by the app: " + (response != null ? response.getStatus() : null));
                }
            }

            if (status == TransactionListener.CompletedStatus.APPROVED
                    && ("chip-signature".equals(cardMode) || "swipe".equals(cardMode))) {
                askSignature();
            }
            return status;
        }

        private void readCard() throws CancelledException {
            if ("keyed".equals(cardMode)) {
                // the card is typed on the terminal's keypad
                step();
                putCardData("PKE", "1F0000");
            } else if ("contactless".equals(cardMode)) {
                listener.onStateChanged(TenderStates.PROCESSING_TENDER, "present.card", new HashMap<String, String>(parameters));
                step();
                listener.onStateChanged(TenderStates.BEEP_OK, null, new HashMap<String, String>(parameters));
                putCardData("CONTACTLESS_CHIP", "1F0302");
            } else if ("swipe".equals(cardMode)) {
                listener.onStateChanged(TenderStates.SWIPE_CARD, null, new HashMap<String, String>(parameters));
                step();
                putCardData("MSR", "5E0300");
            } else {
                listener.onStateChanged(TenderStates.PROCESSING_TENDER, "insert.card", new HashMap<String, String>(parameters));
                step();
                listener.onStateChanged(TenderStates.CARD_INSERTED, null, new HashMap<String, String>(parameters));
                putCardData("ICC", "chip-signature".equals(cardMode) ? "5E0300" : "420300");
            }
            step();
        }

        private void putCardData(String posEntryMode, String cvmResults) {
            data.put("posEntryMode", posEntryMode);
            data.put("cardHolderVerificationMethodResults", cvmResults);
            data.put("cardBin", Card.BIN);
            data.put("cardSummary", Card.LAST4);
            data.put("expiryMonth", Card.EXPIRY_MONTH);
            data.put("expiryYear", Card.EXPIRY_YEAR);
            data.put("AID", Card.AID);
            data.put("applicationLabel", Card.LABEL);
            data.put("applicationPreferredName", Card.PREFERRED_NAME);
            data.put("paymentMethod", Card.PAYMENT_METHOD);
            data.put("alias", Card.ALIAS);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            data.put("timestamp", format.format(new Date()));
        }

        private void askSignature() throws CancelledException {
            SignatureListener signatureListener = mSignatureListener;
            if (signatureListener == null) {
                throw new CancelledException("No signature listener is set");
            }
            SignatureResponse response = signatureListener.onSignatureRequested(
                    new SignatureRequest(Card.BIN, Card.LAST4, String.valueOf(request.getValue() + tip)));
            if (response == null || !response.isAccepted()) {
                throw new CancelledException("Signature refused");
            }
            data.put("signature", response.getImageData() != null ? response.getImageData().length + " bytes" : "none");
            step();
        }

        /**
         * The receipt is composed on the phone from the request, the fixed card and the run's own
         * references, not received from a terminal. Amounts are scaled by the currency's fraction
         * digits, so a value of 1100 in EUR prints as EUR 11.00.
         */
        private List<ReceiptLine> receiptLines(TransactionListener.CompletedStatus status) {
            List<ReceiptLine> lines = new ArrayList<ReceiptLine>();
            SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
            Date now = new Date();
            String cvm = "chip-pin".equals(cardMode) ? "PIN verified"
                    : ("chip-signature".equals(cardMode) || "swipe".equals(cardMode)) ? "Signature" : "No CVM";
            String entryMode = "keyed".equals(cardMode) ? "Keyed" : "contactless".equals(cardMode) ? "Contactless"
                    : "swipe".equals(cardMode) ? "Swipe" : "EMV";
            addLine(lines, "merchantName", mAppName);
            addLine(lines, "mid", merchantCode);
            addLine(lines, "tid", terminalId(device));
            addLine(lines, "date", date.format(now));
            addLine(lines, "time", time.format(now));
            addLine(lines, "txtype", "Goods & Services");
            addLine(lines, "cardtype", Card.BRAND);
            addLine(lines, "prefName", Card.PREFERRED_NAME);
            addLine(lines, "PAN", Card.MASKED_PAN);
            addLine(lines, "PANSeq", Card.PAN_SEQ);
            addLine(lines, "Expiry", Card.EXPIRY_MONTH + "/" + Card.EXPIRY_YEAR);
            addLine(lines, "AID", Card.AID);
            addLine(lines, "posEntryMode", entryMode);
            addLine(lines, "cvm", cvm);
            addLine(lines, "merchantReference", request.getVendorDescription());
            if (request.getBuyerDescription() != null) {
                addLine(lines, "description", request.getBuyerDescription());
            }
            addLine(lines, "amount", formatAmount(request.getValue()));
            if (request.getTenderOptions().contains(TenderOptions.AskGratuity)) {
                addLine(lines, "tip", formatAmount(tip));
            }
            addLine(lines, "total", formatAmount(request.getValue() + tip)).setFormat(ReceiptLine.Format.Emphasis);
            addLine(lines, "tenderReference", tenderReference);
            addLine(lines, "pspReference", pspReference);
            if (data.containsKey("authCode")) {
                addLine(lines, "authCode", data.get("authCode"));
            }
            addLine(lines, "result", status.name()).setFormat(ReceiptLine.Format.Emphasis);
            return lines;
        }

        private ReceiptLine addLine(List<ReceiptLine> lines, String key, String value) {
            ReceiptLine line = new ReceiptLine();
            line.setPosition(lines.size() + 1);
            line.setFormat(ReceiptLine.Format.Normal);
            line.setName(key);
            line.setAbbreviation(key);
            line.setLineKey(key);
            line.setValue(value != null ? value : "");
            line.setMustPrint(true);
            lines.add(line);
            return line;
        }

        private String formatAmount(long minorUnits) {
            int digits;
            try {
                digits = Math.max(0, Currency.getInstance(currency).getDefaultFractionDigits());
            } catch (IllegalArgumentException e) {
                digits = 2;
            }
            return currency + " " + BigDecimal.valueOf(minorUnits, digits).toPlainString();
        }

        /** Waits one terminal step; a requested cancel ends the transaction here. */
        private void step() throws CancelledException {
            pause();
            if (mCancelRequested || mClosed) {
                throw new CancelledException("Transaction cancelled");
            }
        }
    }

    /** The card the terminal reads: a MasterCard test card. */
    private static final class Card {
        /**
         * Every transaction reports these same card values, whatever card mode or result is
         * chosen, where a terminal would report the card actually presented.
         */
        static final String BIN = "541333";
        static final String LAST4 = "0010";
        static final String MASKED_PAN = "541333******0010";
        static final String PAN_SEQ = "01";
        static final String EXPIRY_MONTH = "12";
        static final String EXPIRY_YEAR = "2030";
        static final String AID = "A0000000041010";
        static final String LABEL = "MASTERCARD";
        static final String PREFERRED_NAME = "Mastercard";
        static final String BRAND = "MasterCard";
        static final String PAYMENT_METHOD = "mc";
        static final String ALIAS = "M469509594859802";
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private static void safely(Runnable runnable) {
        try {
            runnable.run();
        } catch (RuntimeException e) {
            Log.e(TAG, "Listener threw", e);
        }
    }

    private static void background(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void pause() {
        long delay;
        try {
            delay = Long.parseLong(setting("adyen.stub.stepDelayMs", "100"));
        } catch (NumberFormatException e) {
            delay = 100;
        }
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static String setting(String name, String defaultValue) {
        String value = System.getProperty(name);
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean credentialsAccepted(String merchantCode, String userName, String password) {
        String accepted = System.getProperty("adyen.stub.credentials");
        if (accepted == null || accepted.trim().isEmpty()) {
            return true;
        }
        String given = merchantCode + ":" + userName + ":" + password;
        for (String entry : accepted.split(",")) {
            if (entry.trim().equals(given)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The platform mode is not learnt from the platform. It comes from the adyen.stub.serverMode
     * property, upper-cased, so "live" gives LIVE. An unset property, or an unknown name such as
     * "prod", gives TEST.
     */
    private static ServerMode serverModeSetting() {
        try {
            return ServerMode.valueOf(setting("adyen.stub.serverMode", "TEST").toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return ServerMode.TEST;
        }
    }

    /**
     * No shopper enters a tip here. Without adyen.stub.gratuity the tip is 10 % of the value,
     * rounded half up in minor units: 1234 gives (1234 + 5) / 10 = 123, and 1235 gives 124. A
     * configured negative tip counts as 0, and an unparseable one is logged and replaced by that
     * 10 %.
     */
    private static long gratuity(long value) {
        String configured = System.getProperty("adyen.stub.gratuity");
        if (configured != null) {
            try {
                return Math.max(0L, Long.parseLong(configured.trim()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "adyen.stub.gratuity is not a number: " + configured);
            }
        }
        return (value + 5) / 10;
    }

    /** The bonded Bluetooth device with this address, or null. */
    private static BluetoothDevice findBondedDevice(String address) {
        if (address == null) {
            return null;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return null;
            }
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded == null) {
                return null;
            }
            for (BluetoothDevice device : bonded) {
                if (address.equalsIgnoreCase(device.getAddress())) {
                    return device;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Can't read the bonded Bluetooth devices", e);
        }
        return null;
    }

    private String knownId(DeviceInfo deviceInfo) throws UnknownDeviceIdException {
        if (deviceInfo == null || deviceInfo.getDeviceId() == null || !mDevices.containsKey(deviceInfo.getDeviceId())) {
            throw new UnknownDeviceIdException("Unknown device " + (deviceInfo != null ? deviceInfo.getDeviceId() : null));
        }
        return deviceInfo.getDeviceId();
    }

    /** The device as the terminal describes itself: the model follows from its Bluetooth name. */
    private static DeviceInfo describe(DeviceInfo given, BluetoothDevice bonded) {
        DeviceInfo info = copy(given);
        if (info.getFriendlyName() == null) {
            info.setFriendlyName(bonded.getName() != null ? bonded.getName() : given.getDeviceId());
        }
        String name = info.getFriendlyName().toUpperCase(Locale.US);
        // The model is guessed from the friendly name rather than reported by a terminal. Any
        // upper-cased name without M006 counts as the other model. The API and OS versions are
        // always the fixed constants above.
        info.setType(name.contains("M006") ? "Miura M006" : "Miura M010");
        info.setApiVersion(API_VERSION);
        info.setOsVersion(OS_VERSION);
        return info;
    }

    private static DeviceData identity(DeviceInfo info) {
        return new DeviceData(terminalId(info), info.getType(), info.getFriendlyName(), info.getApiVersion(), null,
                info.getOsVersion());
    }

    /** e.g. M010-401234567, derived from the device's Bluetooth address. */
    private static String terminalId(DeviceInfo info) {
        String model = info.getType() != null && info.getType().contains("M006") ? "M006" : "M010";
        // A terminal would report its own id; here it is computed from the address. The address is
        // upper-cased before hashing, so the same address in any letter case gives the same id.
        // The nine digits are the hash's absolute value modulo 10^9, zero-padded.
        long digits = Math.abs((long) info.getDeviceId().toUpperCase(Locale.US).hashCode()) % 1000000000L;
        return String.format(Locale.US, "%s-%09d", model, digits);
    }

    private static DeviceInfo copy(DeviceInfo source) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId(source.getDeviceId());
        info.setFriendlyName(source.getFriendlyName());
        info.setConnectionType(source.getConnectionType());
        info.setType(source.getType());
        info.setApiVersion(source.getApiVersion());
        info.setOsVersion(source.getOsVersion());
        return info;
    }

    // ---------------------------------------------------------------------------------------------
    // persistence in the app's SharedPreferences

    private void load() {
        mRegistered = mPrefs.getBoolean("registered", false);
        mMerchantCode = mPrefs.getString("merchantCode", null);
        mUserName = mPrefs.getString("userName", null);
        String mode = mPrefs.getString("serverMode", null);
        mServerMode = mode != null ? ServerMode.valueOf(mode) : null;
        mDefaultDeviceId = mPrefs.getString("defaultDeviceId", null);
        mDevices.clear();
        try {
            JSONArray devices = new JSONArray(mPrefs.getString("devices", "[]"));
            for (int i = 0; i < devices.length(); i++) {
                JSONObject json = devices.getJSONObject(i);
                DeviceInfo info = new DeviceInfo();
                info.setDeviceId(json.getString("deviceId"));
                info.setFriendlyName(json.optString("friendlyName", null));
                info.setConnectionType((short) json.optInt("connectionType", 0));
                info.setType(json.optString("type", null));
                info.setApiVersion(json.optString("apiVersion", null));
                info.setOsVersion(json.optString("osVersion", null));
                mDevices.put(info.getDeviceId(), info);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Stored devices unreadable, starting without devices", e);
        }
    }

    private void save() {
        JSONArray devices = new JSONArray();
        try {
            for (DeviceInfo info : mDevices.values()) {
                JSONObject json = new JSONObject();
                json.put("deviceId", info.getDeviceId());
                json.put("friendlyName", info.getFriendlyName());
                json.put("connectionType", info.getConnectionType());
                json.put("type", info.getType());
                json.put("apiVersion", info.getApiVersion());
                json.put("osVersion", info.getOsVersion());
                devices.put(json);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mPrefs.edit()
                .putBoolean("registered", mRegistered)
                .putString("merchantCode", mMerchantCode)
                .putString("userName", mUserName)
                .putString("serverMode", mServerMode != null ? mServerMode.name() : null)
                .putString("defaultDeviceId", mDefaultDeviceId)
                .putString("devices", devices.toString())
                .commit();
    }
}
