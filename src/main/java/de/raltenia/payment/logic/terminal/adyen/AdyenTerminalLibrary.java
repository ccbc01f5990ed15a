/*
 * Wraps the terminal SDK behind AdyenLibraryInterface into RxJava Observables and plain getters
 * for the rest of the app: registering the app, boarding a Bluetooth terminal, picking and
 * connecting the default terminal, running transactions and reporting PIN digits. The SDK's
 * asynchronous calls answer through AddDeviceListener or RegistrationCompleteListener callbacks.
 * The Observables turn those answers into onNext and onCompleted, or into onError. Most calls are
 * timed, and the timing goes to EventTracker through the buildTrackingData helpers. Lookups by
 * terminal id always read the SDK's own device list again, so the class holds no state beyond its
 * three collaborators. registerDeviceWithAdyen turns an AppNotRegisteredException from addDevice
 * into onError, so registerApplication has to succeed before boardTerminal.
 */
package de.raltenia.payment.logic.terminal.adyen;

import android.os.Handler;
import android.os.Looper;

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
import com.adyen.library.callbacks.SignatureListener;
import com.adyen.library.exceptions.AlreadyAddingDeviceException;
import com.adyen.library.exceptions.AlreadyProcessingTransactionException;
import com.adyen.library.exceptions.AlreadyRegisteringAppException;
import com.adyen.library.exceptions.AppAlreadyRegisteredException;
import com.adyen.library.exceptions.AppNotRegisteredException;
import com.adyen.library.exceptions.DeviceAlreadyAddedException;
import com.adyen.library.exceptions.InvalidRequestException;
import com.adyen.library.exceptions.InvalidTransactionRequestException;
import com.adyen.library.exceptions.NoDefaultDeviceException;
import com.adyen.library.exceptions.NotAddingDeviceException;
import com.adyen.library.exceptions.NotProcessingTransactionException;
import com.adyen.library.exceptions.UnknownDeviceIdException;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.terminal.BluetoothDeviceBounder;
import de.raltenia.payment.ui.payment.TerminalType;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class AdyenTerminalLibrary {

    private static final String LOG_TAG = AdyenTerminalLibrary.class.getSimpleName();

    /**
     * Receives one named event per tracked SDK call, with a string map built by buildTrackingData
     * or, for registration, built by hand.
     */
    private final EventTracker mEventTracker;
    /**
     * SDK facade that every terminal, registration and transaction operation is delegated to; its
     * device list is the only source used when resolving an AdyenTerminalId.
     */
    private final AdyenLibraryInterface mAdyenLibrary;
    /**
     * Used only by removeTerminal, to drop the Bluetooth bond after the SDK has removed the
     * device.
     */
    private final BluetoothDeviceBounder mBluetoothDeviceBounder;

    public AdyenTerminalLibrary(
            EventTracker eventTracker,
            AdyenLibraryInterface adyenLibrary,
            BluetoothDeviceBounder deviceBounder) {
        this.mEventTracker = eventTracker;
        this.mAdyenLibrary = adyenLibrary;
        this.mBluetoothDeviceBounder = deviceBounder;
    }


    /**
     * The name check runs when this method is called, not on subscribe, so a device whose name is
     * null or lacks the expected prefix throws IllegalArgumentException before any Observable
     * exists. The Observable is cold: each subscription starts a fresh addDevice. On success it
     * emits exactly one AdyenTerminalData and completes; on failure it errors.
     */
    public Observable<AdyenTerminalData> boardTerminal(final AdyenBluetoothDevice bluetoothDevice) {
        Preconditions.checkArgument(isAdyenTerminalName(bluetoothDevice.getName()), "Trying to board not an Adyen terminal");

        return Observable.create(new Observable.OnSubscribe<AdyenTerminalData>() {
            @Override
            public void call(final Subscriber<? super AdyenTerminalData> subscriber) {
                DeviceInfo adyenDeviceInfo = new DeviceInfo();
                // The Bluetooth address becomes the SDK device id and the Bluetooth name becomes
                // the friendly name, so the SDK stores this device under that id.
                adyenDeviceInfo.setDeviceId(bluetoothDevice.getAddress());
                adyenDeviceInfo.setFriendlyName(bluetoothDevice.getName());
                adyenDeviceInfo.setConnectionType((short) 2);

                // The add flow starts before the unsubscribe hook is attached; a synchronous SDK
                // exception is therefore already delivered as onError by the time the hook is
                // added.
                registerDeviceWithAdyen(adyenDeviceInfo, subscriber);

                // Unsubscribing calls cancelAddDevice. RxJava's SafeSubscriber also unsubscribes
                // after onCompleted or onError, so this also runs after a finished add. The
                // NotAddingDeviceException the SDK throws from cancelAddDevice is only logged and
                // never reaches the subscriber.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        try {
                            mAdyenLibrary.cancelAddDevice();
                        } catch (NotAddingDeviceException ignore) {
                            Log.e(LOG_TAG, "Exception while unsubscribing", ignore);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Boarding takes two steps. addDevice must report OK before getTerminalIdentity is even
     * started, and only the second step's DeviceData is used to build the emitted terminal. Each
     * step is timed and tracked on its own: AdyenBoardDevice or AdyenBoardDeviceFailed, then
     * AdyenDeviceAdded or AdyenDeviceAddedFailed. A non-OK status becomes an
     * AdyenTerminalCommunicationException mapped through getErrorForCompletedStatus.
     */
    private void registerDeviceWithAdyen(final DeviceInfo deviceInfo, final Subscriber<? super AdyenTerminalData> subscriber) {
        try {
            // Captured before the request so the callback closure can compute the round-trip time
            // when the SDK answers.
            final Long timeBeforeAddDeviceRequest = System.currentTimeMillis();

            mAdyenLibrary.addDevice(new AddDeviceListener() {
                @Override
                public void onAddDeviceComplete(CompletedStatus status, String message, DeviceData device) {
                    Log.d(LOG_TAG, "addDevice status " + status + " message " + message);
                    // Add Device Complete
                    Long timeElapsedForAddDevice = System.currentTimeMillis() - timeBeforeAddDeviceRequest;
                    // Milliseconds become seconds with five decimals and locale grouping: 1234 ms
                    // gives "1.23400", and 1234567 ms gives "1,234.56700" in an English locale.
                    String timeAddDevice = String.format("%1$,.5f", timeElapsedForAddDevice / 1000.0);
                    // device may be null here; buildDeviceDataTrackingData then leaves the
                    // terminal keys out and still records status, message, method and timing.
                    Map<String, String> deviceTrackingData = buildDeviceDataTrackingData(device, status.name(), message, "lib.addDevice", timeAddDevice);

                    if (CompletedStatus.OK == status) {
                        mEventTracker.trackEvent("AdyenBoardDevice", deviceTrackingData);

                        //here we need to request terminal info from library since it is not passed here
                        Long timeBeforeGetTerminalIdentity = System.currentTimeMillis();

                        // Nested inside the first callback, so it only runs after a successful add
                        // and reuses the same DeviceInfo. The two false flags fill the same
                        // positions where setDefaultTerminal passes withSynchronization.
                        mAdyenLibrary.getTerminalIdentity(new AddDeviceListener() {
                            @Override
                            public void onAddDeviceComplete(CompletedStatus status, String message, DeviceData device) {
                                Log.d(LOG_TAG, "getTerminalIdentity status " + status + " message " + message);
                                // Add Device Complete
                                Long timeElapsedForGetTerminalIdentity = System.currentTimeMillis() - timeBeforeGetTerminalIdentity;
                                String timeGetTerminalIdentity = String.format("%1$,.5f", timeElapsedForGetTerminalIdentity / 1000.0);
                                Map<String, String> deviceAddCompleteTrackingData =
                                        buildDeviceDataTrackingData(device, status.name(), message, "lib.getTerminalIdentity", timeGetTerminalIdentity);

                                if (CompletedStatus.OK == status) {
                                    mEventTracker.trackEvent("AdyenDeviceAdded", deviceAddCompleteTrackingData);

                                    // Id, name, model, API version and OS version come from the
                                    // DeviceData this call returned, not from the DeviceInfo built
                                    // from the Bluetooth device.
                                    AdyenTerminalData adyenTerminalData = AdyenTerminalData.create(
                                            AdyenTerminalId.create(device.getTerminalId()),
                                            device.getTerminalConfiguredName(),
                                            device.getTerminalBrandModel(),
                                            device.getTerminalApiVersion(),
                                            device.getTerminalOsVersion());

                                    // Exactly one item, then completion, which in turn triggers
                                    // the cancelAddDevice hook set up in boardTerminal.
                                    subscriber.onNext(adyenTerminalData);
                                    subscriber.onCompleted();
                                } else {
                                    mEventTracker.trackEvent("AdyenDeviceAddedFailed", deviceAddCompleteTrackingData);
                                    // getErrorForCompletedStatus is safe to call only here in the
                                    // else branch, because it throws for OK.
                                    AdyenTerminalCommunicationException exception =
                                            new AdyenTerminalCommunicationException(getErrorForCompletedStatus(status), message);
                                    subscriber.onError(exception);
                                }
                            }

                            // Progress reports are ignored; only onAddDeviceComplete moves the
                            // stream forward.
                            @Override
                            public void onProgress(final ProcessStatus status, String message) {
                                //do nothing
                            }
                        }, deviceInfo, false, false);
                    } else {
                        mEventTracker.trackEvent("AdyenBoardDeviceFailed", deviceTrackingData);
                        AdyenTerminalCommunicationException exception =
                                new AdyenTerminalCommunicationException(getErrorForCompletedStatus(status), message);
                        subscriber.onError(exception);
                    }
                }

                @Override
                public void onProgress(final ProcessStatus status, String message) {
                }
            }, deviceInfo);

        } catch (DeviceAlreadyAddedException e) {
            // Synchronous refusals from addDevice reach the subscriber as the original SDK
            // exception, unwrapped. This is unlike a non-OK callback status, which arrives
            // wrapped.
            subscriber.onError(e);
        } catch (AlreadyAddingDeviceException e) {
            subscriber.onError(e);
        } catch (AppNotRegisteredException e) {
            subscriber.onError(e);
        }
    }

    /**
     * Returns absent both when the SDK gives no DeviceInfo and when it throws
     * NoDefaultDeviceException, so callers only check isPresent. A stored default without an id or
     * name still makes toAdyenTerminal throw NullPointerException, which is not caught here.
     */
    public Optional<AdyenTerminalData> getDefaultTerminal() {
        try {
            Optional<AdyenTerminalData> adyenTerminalData;

            DeviceInfo deviceInfo = mAdyenLibrary.getDefaultDeviceInfo();
            if (deviceInfo != null) {
                adyenTerminalData = Optional.fromNullable(toAdyenTerminal(deviceInfo));
            } else {
                adyenTerminalData = Optional.absent();
            }

            return adyenTerminalData;
        } catch (NoDefaultDeviceException e) {
            return Optional.absent();
        }
    }

    /**
     * Returns null, not an Optional, when no default terminal exists. Otherwise it returns
     * MIURA_M010 when isM010Terminal is true and MIURA_M006 for every other terminal.
     */
    public TerminalType getDefaultTerminalType() {
        Optional<AdyenTerminalData> defaultTerminal = getDefaultTerminal();
        return defaultTerminal.isPresent() ?
                defaultTerminal.get().isM010Terminal() ?
                        TerminalType.MIURA_M010 :
                        TerminalType.MIURA_M006 :
                null;
    }

    /**
     * Keeps the SDK's order and duplicates, but skips null entries. The list itself is iterated
     * without a null check, so the SDK must return a non-null list here. Entries are built
     * directly, not through toAdyenTerminal, so its id and name checks do not apply.
     */
    public ImmutableList<AdyenTerminalData> getTerminalDataList() {
        List<DeviceInfo> deviceList = mAdyenLibrary.getDeviceList();
        List<AdyenTerminalData> terminals = Lists.newArrayList();

        for (DeviceInfo deviceInfo : deviceList) {
            if (deviceInfo != null) {
                terminals.add(AdyenTerminalData.create(
                        AdyenTerminalId.create(deviceInfo.getDeviceId()),
                        deviceInfo.getFriendlyName(),
                        deviceInfo.getType(),
                        deviceInfo.getApiVersion(),
                        deviceInfo.getOsVersion()));
            }
        }
        // Null DeviceInfo entries are already filtered out above; ImmutableList.copyOf rejects
        // null elements.
        return ImmutableList.copyOf(terminals);
    }

    /**
     * Does nothing when the id is not in the SDK list. The SDK removal runs first; if it throws
     * UnknownDeviceIdException, unboundDevice is skipped and the error is only logged.
     */
    public void removeTerminal(AdyenTerminalId terminalId) {
        Optional<DeviceInfo> deviceToRemove = getDeviceInfoForId(terminalId);
        if (deviceToRemove.isPresent()) {
            try {
                mAdyenLibrary.removeDevice(deviceToRemove.get());
                mBluetoothDeviceBounder.unboundDevice(deviceToRemove.get().getDeviceId());
            } catch (UnknownDeviceIdException ignore) {
                Log.e(LOG_TAG, "Unknown device id " + terminalId.id(), ignore);
            }
        }
    }

    /**
     * Public entry point that never turns on eager Bluetooth connection; the private overload does
     * the lookup and the identity request.
     */
    public Observable<AdyenTerminalData> setDefaultTerminal(AdyenTerminalId terminalId, boolean withSynchronization) {
        return setDefaultTerminal(terminalId, false, withSynchronization);
    }

    //here we wrap Adyens library terminal data into an object we own
    private AdyenTerminalData toAdyenTerminal(DeviceInfo deviceInfo) {
        if (deviceInfo.getDeviceId() == null) {
            throw new NullPointerException("Device id can not be null");
        }
        if (deviceInfo.getFriendlyName() == null) {
            throw new NullPointerException("Name can not be null");
        }

        return AdyenTerminalData.create(
                AdyenTerminalId.create(deviceInfo.getDeviceId()),
                deviceInfo.getFriendlyName(),
                deviceInfo.getType(),
                deviceInfo.getApiVersion(),
                deviceInfo.getOsVersion());
    }

    /**
     * Null-tolerant listing: a null list yields an empty set and null entries are skipped.
     * Duplicates collapse according to AdyenTerminalData's equals, no order is kept, and callers
     * get a read-only view of a fresh HashSet.
     */
    public Set<AdyenTerminalData> getBoardedTerminals() {
        List<DeviceInfo> deviceList = mAdyenLibrary.getDeviceList();
        Set<AdyenTerminalData> terminals = new HashSet<>();

        if (deviceList != null) {
            for (DeviceInfo deviceInfo : deviceList) {
                if (deviceInfo != null) {
                    terminals.add(toAdyenTerminal(deviceInfo));
                }
            }
        }

        return Collections.unmodifiableSet(terminals);
    }

    /**
     * Linear scan by exact device id, returning null when the SDK list is null or nothing matches;
     * setDefaultTerminal uses it to re-read the device after the SDK call.
     */
    private DeviceInfo getDeviceInfoFromStorage(String deviceId) {
        List<DeviceInfo> adyenDevices = mAdyenLibrary.getDeviceList();
        if (adyenDevices != null) {
            for (DeviceInfo deviceInfo : adyenDevices) {
                if (deviceInfo.getDeviceId().equals(deviceId)) {
                    return deviceInfo;
                }
            }
        }
        return null;
    }

    /**
     * Searches the boarded set rather than the raw SDK list, so it inherits getBoardedTerminals'
     * null handling and toAdyenTerminal's exceptions. It returns null when no terminal's id equals
     * deviceId, and with HashSet ordering the match picked among equal ids is not fixed.
     */
    public AdyenTerminalData getRegisteredAdyenDevice(String deviceId) {
        Set<AdyenTerminalData> terminals = getBoardedTerminals();
        AdyenTerminalData result = null;

        for (AdyenTerminalData data : terminals) {
            if (data.terminalId().id().equals(deviceId)) {
                result = data;
                break;
            }
        }

        return result;
    }

    /**
     * The id lookup runs when this method is called, not on subscribe. An unknown id gives an
     * Observable that fails with AdyenTerminalCommunicationException(ERROR) on subscribe. When the
     * id is found, each subscription connects on the subscribing thread, makes the device the SDK
     * default, tracks ConnectingToBluetoothDevice and emits the DeviceInfo.
     */
    public Observable<DeviceInfo> connectDevice(final AdyenTerminalId terminalId) {
        final Optional<DeviceInfo> deviceToAdd = getDeviceInfoForId(terminalId);
        if (deviceToAdd.isPresent()) {
            return Observable.create(new Observable.OnSubscribe<DeviceInfo>() {
                @Override
                public void call(Subscriber<? super DeviceInfo> observer) {
                    final Long timeBeforeConnectDevice = System.currentTimeMillis();

                    try {
                        // setDefaultDeviceInfo runs only after connectDevice returns normally. An
                        // IOException skips it, sends onError and returns, so no tracking event
                        // and no item follow.
                        mAdyenLibrary.connectDevice(deviceToAdd.get(), true, false);
                        mAdyenLibrary.setDefaultDeviceInfo(deviceToAdd.get());
                    } catch (UnknownDeviceIdException ignore) {
                    } catch (IOException exception) {
                        observer.onError(exception);
                        return;
                    }

                    // Elapsed time covers both connectDevice and setDefaultDeviceInfo.
                    Long timeElapsed = System.currentTimeMillis() - timeBeforeConnectDevice;
                    String timeElapsedString = String.format("%1$,.5f", timeElapsed / 1000.0);
                    Map<String, String> deviceTrackingData = buildDeviceInfoTrackingData(
                            deviceToAdd.get(), "lib.connectDevice", timeElapsedString);
                    mEventTracker.trackEvent("ConnectingToBluetoothDevice", deviceTrackingData);

                    observer.onNext(deviceToAdd.get());
                    observer.onCompleted();
                }
            });
        } else {
            // Observable.error defers the failure to subscription, so callers handle an unknown id
            // on the same error path as a failed connect.
            return Observable.error(new AdyenTerminalCommunicationException(AdyenBoardingError.ERROR, "Can not find" + terminalId.id() + " in the list of adyen devices"));

        }
    }

    /**
     * Asks getTerminalIdentity about the looked-up DeviceInfo, passing withSynchronization in both
     * flag positions. On OK it re-reads the device from the SDK list and emits it; on any other
     * status it fails with the mapped AdyenBoardingError. One SetDefaultDevice event is tracked
     * for both outcomes, and the status key tells them apart.
     */
    private Observable<AdyenTerminalData> setDefaultTerminal(final AdyenTerminalId terminalId, final boolean withEagerConnection, final boolean withSynchronization) {
        final Optional<DeviceInfo> deviceToAdd = getDeviceInfoForId(terminalId);
        if (deviceToAdd.isPresent()) {
            return Observable.create(new Observable.OnSubscribe<AdyenTerminalData>() {
                @Override
                public void call(final Subscriber<? super AdyenTerminalData> observer) {

                    final Long timeBeforeSettingDefault = System.currentTimeMillis();

                    // The only caller in this class passes false, so in this class eager
                    // connection is never turned on here.
                    if (withEagerConnection) {
                        enableBtEagerConnection();
                    }

                    mAdyenLibrary.getTerminalIdentity(new AddDeviceListener() {
                        @Override
                        public void onAddDeviceComplete(CompletedStatus status, String message, DeviceData deviceData) {
                            Long timeElapsedSettingDefaultTerminal = System.currentTimeMillis() - timeBeforeSettingDefault;
                            // Disabled on every completion, even if this call never enabled it.
                            // disableBtEagerConnection checks the SDK state first, so when the
                            // setting is already off this only posts a no-op.
                            disableBtEagerConnection();

                            String timeRegisterApp = String.format("%1$,.5f", timeElapsedSettingDefaultTerminal / 1000.0);
                            Map<String, String> deviceTrackingData = buildDeviceDataTrackingData(deviceData, status.name(), message, "lib.getTerminalIdentity", timeRegisterApp);
                            mEventTracker.trackEvent("SetDefaultDevice", deviceTrackingData);

                            if (status == CompletedStatus.OK) {
                                // Re-read after the SDK call so the emitted data reflects what the
                                // SDK now stores. If the device is no longer in the list, the
                                // Observable completes without emitting anything.
                                DeviceInfo storedDevice = getDeviceInfoFromStorage(terminalId.id());
                                if (storedDevice != null) {
                                    AdyenTerminalData adyenTerminalData = toAdyenTerminal(storedDevice);
                                    observer.onNext(adyenTerminalData);
                                }
                                observer.onCompleted();
                            } else {
                                AdyenBoardingError boardingError = getErrorForCompletedStatus(status);
                                observer.onError(new AdyenTerminalCommunicationException(boardingError, message));
                            }
                        }

                        @Override
                        public void onProgress(ProcessStatus status, String message) {
                            // do nothing here
                        }
                    }, deviceToAdd.get(), withSynchronization, withSynchronization);
                    // Attached after the request starts, so unsubscribing early also turns eager
                    // connection off. Together with the disable in the callback it may run twice;
                    // the second run finds the setting off and does nothing.
                    if (withEagerConnection) {
                        observer.add(Subscriptions.create(new Action0() {
                            @Override
                            public void call() {
                                disableBtEagerConnection();
                            }
                        }));
                    }
                }
            });
        } else {
            return Observable.error(new AdyenTerminalCommunicationException(AdyenBoardingError.ERROR, "Can not find" + terminalId.id() + " in the list of adyen devices"));
        }
    }

    /**
     * Returns the first match in SDK list order, or absent. The list and each entry's id are
     * dereferenced without null checks, so both must be non-null here.
     */
    private Optional<DeviceInfo> getDeviceInfoForId(AdyenTerminalId terminalId) {
        List<DeviceInfo> adyenDevices = mAdyenLibrary.getDeviceList();
        for (DeviceInfo adyenDevice : adyenDevices) {
            if (adyenDevice.getDeviceId().equals(terminalId.id())) {
                return Optional.fromNullable(adyenDevice);
            }
        }
        return Optional.absent();
    }

    /**
     * Cold Observable: each subscription calls registerApp with the given merchant code and
     * credentials. The callback tracks RegisterAppWithAdyenLib with method, elapsed time and
     * status. OK becomes one null item plus completion. ERROR, ERROR_BADCREDENTIALS, ERROR_NOROUTE
     * and ERROR_NONETWORK each become an AdyenAppRegistrationException carrying the
     * AdyenRegistrationError of the same name.
     */
    public Observable<Void> registerApplication(final String merchantCode, final String username, final String password) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                try {
                    final Long timeBeforeGetRegister = System.currentTimeMillis();
                    mAdyenLibrary.registerApp(merchantCode, username, password, new RegistrationCompleteListener() {
                        @Override
                        public void onRegistrationComplete(CompletedStatus status, AppInfo appInfo, String message) {
                            Long timeElapsedForRegisterApp = System.currentTimeMillis() - timeBeforeGetRegister;
                            String timeRegisterApp = String.format("%1$,.5f", timeElapsedForRegisterApp / 1000.0);

                            // Built by hand rather than through buildTrackingData, so it holds no
                            // library version and no message.
                            Map<String, String> data = new HashMap<>();
                            data.put("adyenMethod", "lib.registerApp");
                            data.put("adyenResponseTime", timeRegisterApp);
                            data.put("status", status.name());
                            mEventTracker.trackEvent("RegisterAppWithAdyenLib", data);

                            switch (status) {
                                case ERROR:
                                    subscriber.onError(new AdyenAppRegistrationException(AdyenRegistrationError.ERROR, message));
                                    break;
                                case ERROR_BADCREDENTIALS:
                                    subscriber.onError(new AdyenAppRegistrationException(AdyenRegistrationError.ERROR_BADCREDENTIALS, message));
                                    break;
                                case ERROR_NOROUTE:
                                    subscriber.onError(new AdyenAppRegistrationException(AdyenRegistrationError.ERROR_NOROUTE, message));
                                    break;
                                case ERROR_NONETWORK:
                                    subscriber.onError(new AdyenAppRegistrationException(AdyenRegistrationError.ERROR_NONETWORK, message));
                                    break;
                                case OK:
                                    // Observable<Void> can only carry null; this item just marks
                                    // success before completion.
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                    break;
                            }
                        }
                    });
                } catch (AppAlreadyRegisteredException ex) {
                    // The three synchronous refusals from registerApp (already registered,
                    // registration already running, invalid request) all become
                    // AdyenRegistrationError.ERROR with the exception's message. Callers therefore
                    // cannot tell them apart by error code.
                    subscriber.onError(new AdyenAppRegistrationException(AdyenRegistrationError.ERROR, ex.getMessage()));
                } catch (AlreadyRegisteringAppException ex) {
                    subscriber.onError(new AdyenAppRegistrationException(AdyenRegistrationError.ERROR, ex.getMessage()));
                } catch (InvalidRequestException ex) {
                    subscriber.onError(new AdyenAppRegistrationException(AdyenRegistrationError.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * An AppNotRegisteredException is logged, not thrown, so calling this while unregistered
     * changes nothing apart from the log entry.
     */
    public void unregisterApp() {
        try {
            mAdyenLibrary.unRegisterApp();
        } catch (AppNotRegisteredException ex) {
            Log.e(LOG_TAG, "Failed to unregister application", ex);
        }
    }

    public boolean isAppRegistered() {
        return mAdyenLibrary.isAppRegistered();
    }

    public void setSignatureListener(SignatureListener listener) {
        mAdyenLibrary.setSignatureListener(listener);
    }

    public void setPrintReceiptListener(PrintReceiptListener listener) {
        mAdyenLibrary.setPrintReceiptListener(listener);
    }

    public void setGratuityListener(GratuityListener listener) {
        mAdyenLibrary.setGratuityListener(listener);
    }

    /**
     * A NotProcessingTransactionException is logged rather than thrown, so callers need no try
     * block.
     */
    public void cancelCurrentTransaction() {
        try {
            mAdyenLibrary.cancelTransaction();
        } catch (NotProcessingTransactionException ex) {
            Log.e(LOG_TAG, "Failed to cancel transaction", ex);
        }
    }

    /**
     * Falls back to an empty, immutable list when the SDK throws AppNotRegisteredException;
     * otherwise it returns the SDK's list as is.
     */
    public List<String> getSupportedCurrencies() {
        List<String> currencies;

        try {
            currencies = mAdyenLibrary.getCurrencies();
        } catch (AppNotRegisteredException ex) {
            Log.e(LOG_TAG, "Failed to retrieve currency list", ex);
            currencies = Collections.emptyList();
        }

        return currencies;
    }

    public boolean isDefaultTerminalConnected() {
        return mAdyenLibrary.isConnected();
    }

    /**
     * Pass-through: the four checked exceptions reach the caller unchanged, and the outcome
     * arrives on the given TransactionListener rather than as a return value.
     */
    public void initiateTransaction(TransactionRequest request, TransactionListener listener) throws NoDefaultDeviceException, IOException, InvalidTransactionRequestException, AlreadyProcessingTransactionException {
        mAdyenLibrary.initiateTransaction(request, listener);
    }

    /**
     * Posts to the main looper, so the SDK call happens after this method returns and runs on the
     * main thread. It is skipped when the SDK already reports eager connection as enabled.
     */
    public void enableBtEagerConnection() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                boolean isEagerConnectionEnabled = mAdyenLibrary.isEagerConnectionEnabled();
                if (!isEagerConnectionEnabled) {
                    mAdyenLibrary.enableEagerConnection();
                }
            }
        });
    }

    /**
     * Mirror of enableBtEagerConnection. Both post to the same main-thread queue, so an enable and
     * a disable posted in that order also run in that order.
     */
    public void disableBtEagerConnection() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                boolean isEagerConnectionEnabled = mAdyenLibrary.isEagerConnectionEnabled();
                if (isEagerConnectionEnabled) {
                    mAdyenLibrary.disableEagerConnection();
                }
            }
        });
    }

    public void startLingerTimeout() {
        // 5 * 60 * 1000L is 300000 ms, five minutes; the L suffix makes the multiplication a long.
        mAdyenLibrary.startLingerTimeout(5 * 60 * 1000L);
    }

    public void cancelLingerTimeout() {
        mAdyenLibrary.cancelLingerTimeout();
    }

    /**
     * Meant for failure statuses only: OK throws IllegalStateException, which is why every caller
     * checks for OK first. Most listed statuses map to the AdyenBoardingError of the same name,
     * and any status not listed falls back to ERROR.
     */
    private AdyenBoardingError getErrorForCompletedStatus(AddDeviceListener.CompletedStatus status) {
        AdyenBoardingError e;
        switch (status) {
            case OK:
                throw new IllegalStateException("Can not get error when CompletedStatus is " + status);
            case TIMEOUT:
                e = AdyenBoardingError.TIMEOUT;
                break;
            case ERROR_IDENTIFY:
                e = AdyenBoardingError.ERROR_IDENTIFY;
                break;
            case ERROR_REGISTER:
                e = AdyenBoardingError.ERROR_REGISTER;
                break;
            case ERROR_SYNCACTION:
                e = AdyenBoardingError.ERROR_SYNCACTION;
                break;
            case ERROR_SYNCDEVICE:
                e = AdyenBoardingError.ERROR_SYNCDEVICE;
                break;
            case ERROR_VERIFY:
                e = AdyenBoardingError.ERROR_NONETWORK;
                break;
            case ERROR_NONETWORK:
                e = AdyenBoardingError.ERROR_NONETWORK;
                break;
            case ERROR_NOROUTE:
                e = AdyenBoardingError.ERROR_NOROUTE;
                break;
            default:
                e = AdyenBoardingError.ERROR;
                break;
        }
        return e;
    }

    /**
     * Null-safe, case-sensitive prefix test: a null name returns false instead of throwing, which
     * keeps boardTerminal's precondition from failing with NullPointerException.
     */
    public boolean isAdyenTerminalName(String deviceName) {
        return deviceName != null && deviceName.startsWith("talnetec");
    }

    /**
     * Fixed string that buildTrackingData writes into every tracking map under adyen_lib_version.
     */
    public final String getLibraryVersion() {
        return "v1.11p24";
    }


    // methods to get data for tracking ////////////////////////////////////////////////////////////
    private ImmutableMap<String, String> buildDeviceInfoTrackingData(DeviceInfo deviceInfo, String adyenMethod, String requestTime) {
        // DeviceInfo carries no status, message or upgrade version, so those arguments are null
        // and their keys are left out of the map; the device type is not tracked.
        return buildTrackingData(null,
                null,
                deviceInfo.getDeviceId(),
                deviceInfo.getFriendlyName(),
                deviceInfo.getApiVersion(),
                deviceInfo.getOsVersion(),
                null,
                adyenMethod,
                requestTime);
    }

    /**
     * Takes a null DeviceData: every terminal field then becomes null and is dropped, leaving
     * status, message, method and response time.
     */
    private ImmutableMap<String, String> buildDeviceDataTrackingData(DeviceData deviceData, String status, String message, String adyenMethod, String requestTime) {
        return buildTrackingData(status,
                message,
                deviceData != null ? deviceData.getTerminalId() : null,
                deviceData != null ? deviceData.getTerminalConfiguredName() : null,
                deviceData != null ? deviceData.getTerminalApiVersion() : null,
                deviceData != null ? deviceData.getTerminalOsVersion() : null,
                deviceData != null ? deviceData.getTerminalApiVersionUpgrade() : null,
                adyenMethod,
                requestTime);
    }

    /**
     * Produces one flat map for EventTracker. adyen_lib_version is always present, and every other
     * key appears only when its value is non-null. The shuttleId, shuttleName and shuttleVersion
     * keys carry the terminal id, name and API version.
     */
    private ImmutableMap<String, String> buildTrackingData(String status,
                                                           String message,
                                                           String shuttleId,
                                                           String shuttleName,
                                                           String apiVersion,
                                                           String osVersion,
                                                           String upgradeVersion,
                                                           String adyenMethod,
                                                           String requestTime) {
        Map<String, String> dataMap = Maps.newHashMap();
        dataMap.put("adyen_lib_version", getLibraryVersion());
        putIfNotNull(dataMap, "status", status);
        putIfNotNull(dataMap, "message", message);
        putIfNotNull(dataMap, "shuttleId", shuttleId);
        putIfNotNull(dataMap, "shuttleName", shuttleName);
        putIfNotNull(dataMap, "shuttleVersion", apiVersion);
        putIfNotNull(dataMap, "adyenTerminalOSVer", osVersion);
        putIfNotNull(dataMap, "shuttle_version_upgrade", upgradeVersion);
        putIfNotNull(dataMap, "adyenMethod", adyenMethod);
        putIfNotNull(dataMap, "adyenResponseTime", requestTime);

        // ImmutableMap.copyOf rejects null values, which putIfNotNull keeps out of dataMap.
        return ImmutableMap.copyOf(dataMap);
    }

    private void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }


    /**
     * Emits each entered digit as an Integer and never completes on its own. share() makes all
     * subscribers use one SDK listener. The first subscription installs it, and the last
     * unsubscription clears it to null. A later subscription installs a new listener.
     */
    public Observable<Integer> listenToPinEntry() {
        return
                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(final Subscriber<? super Integer> subscriber) {
                        mAdyenLibrary.setPinDigitEnteredListener(new PinDigitEnteredListener() {
                            @Override
                            public void onPinDigitEntered(int pinDigit) {
                                subscriber.onNext(pinDigit);
                            }
                        });

                        subscriber.add(Subscriptions.create(new Action0() {
                            @Override
                            public void call() {
                                // Clearing the listener stops the SDK from delivering digits to a
                                // subscriber that has gone away.
                                mAdyenLibrary.setPinDigitEnteredListener(null);
                            }
                        }));
                    }
                }).share();
    }

    /**
     * Returns false when there is no default terminal, so callers never see null here, unlike
     * getDefaultTerminalType.
     */
    public boolean isDefaultTerminalM010Terminal() {
        Optional<AdyenTerminalData> terminalData = getDefaultTerminal();
        return terminalData.isPresent() ? terminalData.get().isM010Terminal() : false;
    }
}
