/*
 * Walks the user through adding a Bluetooth payment terminal: it makes sure Bluetooth is on, then
 * shows either a scan screen or an overview of stored terminals. When a scanned device's name
 * passes the terminal library's name check, it pairs the device through a pairing receiver, asks
 * the backend whether the terminal belongs to the merchant, and then boards it with the terminal
 * library, swapping a fragment into one frame for each stage. Every fragment change goes through a
 * UiActionBuffer, so changes issued while paused are queued and replayed once fragments resume.
 * Failures open an error-with-contact screen carrying merchant data, and all background callbacks
 * reach the activity only through weak references.
 */
package de.raltenia.payment.ui.terminal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import dagger.ObjectGraph;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.communication.api.DefaultRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.injection.TerminalActivityModule;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.terminal.BluetoothDeviceBounder;
import de.raltenia.payment.logic.terminal.adyen.AdyenBluetoothDevice;
import de.raltenia.payment.logic.terminal.adyen.AdyenBoardingError;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalCommunicationException;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.error.ErrorWithContact;
import de.raltenia.payment.ui.general.action.UiAction;
import de.raltenia.payment.ui.general.action.UiActionBuffer;
import de.raltenia.payment.ui.requests.Request;
import de.talnetec.androidphone.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TerminalManagementActivity extends ToplevelActivity {

    private static final String LOG_TAG = TerminalManagementActivity.class.getSimpleName();

    /**
     * The generated inject adapter assigns these package-visible fields directly, from the graph
     * built in buildGraphAndInjectSelf. They must stay non-private for that to compile, and they
     * are null until injection has run.
     */
    @Inject AdyenTerminalLibrary mAdyenTerminalLibrary;
    @Inject EventTracker mEventTracker;
    @Inject Resources mResources;
    @Inject LogoutController mLogoutController;
    @Inject BluetoothDeviceBounder mBluetoothDeviceBounder;
    @Inject PhpTalnetecBackendApiFacade mBackendApiFacade;

    /**
     * Open from onPause until onResumeFragments. While it is open, handleUiAction queues fragment
     * transactions instead of running them. Replaying them on resume avoids committing
     * transactions while the activity is not in the foreground.
     */
    private UiActionBuffer<TerminalManagementActivity> mUiActionBuffer =
            UiActionBuffer.newActivityBuffer();

    /**
     * Child graph of the application graph extended with TerminalActivityModule. Both this
     * activity's own injection and inject(Object) use it.
     */
    private ObjectGraph mObjectGraph;

    /**
     * At most one pairing receiver exists at a time; registerBluetoothPairingReceiver drops the
     * old one before it creates a new one.
     */
    private BluetoothPairingReceiver mBluetoothPairingReceiver;
    /**
     * Non-null only while waiting for the adapter to report STATE_ON after enable() was called in
     * onCreate.
     */
    private BroadcastReceiver mBluetoothBroadcastReceiver;
    /**
     * Shared by the backend validation chain and the Adyen boarding chain. Each assignment
     * replaces the previous one, so it holds whichever step is current.
     */
    private Subscription mBoardingSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_management);
        overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // check if bluetooth is enabled
        if (!bluetoothAdapter.isEnabled()) {
            // enable() only starts turning the adapter on, so the terminal check is deferred to
            // the state-change receiver rather than run here.
            bluetoothAdapter.enable();
            registerBluetoothConnectivityReceiver();
        } else {
            // check if app has terminals registered
            checkConnectedTerminals();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Closing first makes the replayed actions, and any action they trigger, run immediately
        // instead of being pushed back into the buffer.
        mUiActionBuffer.close();
        mUiActionBuffer.popAll(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, fragment changes triggered by Bluetooth or network callbacks are queued
        // until onResumeFragments.
        mUiActionBuffer.open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending validation or boarding, so its subscriber does not open screens for
        // a destroyed activity.
        if (mBoardingSubscription != null) {
            mBoardingSubscription.unsubscribe();
        }
        // Both unregister helpers are no-ops when nothing is registered, so calling them
        // unconditionally here is fine.
        unregisterBluetoothConnectivityReceiver();
        unregisterBluetoothPairingReceiver();
        // Drops queued fragment actions that would otherwise never be replayed.
        mUiActionBuffer.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar's up button behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected void buildGraphAndInjectSelf() {
        // plus() builds a child graph that can see the application bindings and adds those of
        // TerminalActivityModule.
        mObjectGraph = getApplicationGraph().plus(new TerminalActivityModule());
        mObjectGraph.inject(this);
    }

    @Override
    public void inject(Object instance) {
        // Lets other objects be injected from this activity's graph; this only works after
        // buildGraphAndInjectSelf has set mObjectGraph.
        mObjectGraph.inject(instance);
    }


    // ###########################################
    // region - utils
    // ###########################################

    /**
     * checks if there are already terminals connected to the device.
     */
    private void checkConnectedTerminals() {
        // With no terminal data stored, the scan screen opens without animation; with at least one
        // entry, the overview slides in from the right.
        List<AdyenTerminalData> terminals = mAdyenTerminalLibrary.getTerminalDataList();

        if (terminals.isEmpty()) {
            startScanTerminalsFragment(AnimationType.None);
        } else {
            startTerminalOverviewFragment();
        }
    }

    private void handleUiAction(UiAction<TerminalManagementActivity> uiAction) {
        // Open buffer (paused): queue the action for the next onResumeFragments. Closed buffer:
        // apply it to this activity now.
        if (mUiActionBuffer.isOpen()) {
            mUiActionBuffer.push(uiAction);
        } else {
            uiAction.call(this);
        }
    }

    // ###########################################
    // endregion - utils
    // ###########################################



    // ###########################################
    // region - scanning for terminals
    // ###########################################

    void onTerminalFound(BluetoothDevice bluetoothDevice) {
        // Devices that fail the name check end the activity. For a matching device, the pairing
        // receiver is registered before any bonding starts, so bond-state broadcasts are not
        // missed. Already bonded: boarding starts at once. Not bonded and boundDevice returns
        // true: boarding waits for TerminalPairingListener.onPairingAccepted. Not bonded and
        // boundDevice returns false: boarding starts at once anyway.
        if (mAdyenTerminalLibrary.isAdyenTerminalName(bluetoothDevice.getName())) {
            startFoundTerminalFragment();
            final AdyenBluetoothDevice adyenTerminal = AdyenBluetoothDevice.from(bluetoothDevice);
            registerBluetoothPairingReceiver(adyenTerminal);
            // if device is paired, board it right away
            boolean needToCallAddTerminal;
            if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                final boolean boundingStarted = mBluetoothDeviceBounder.boundDevice(bluetoothDevice);
                if (!boundingStarted) {
                    needToCallAddTerminal = true;
                } else {
                    needToCallAddTerminal = false;
                }

            } else {
                needToCallAddTerminal = true;
            }

            if (needToCallAddTerminal) {
                startTerminalBoarding(adyenTerminal);
            }

        } else {
            // A device that does not pass the terminal name check closes the whole activity.
            finish();
        }
    }

    // ###########################################
    // endregion - scanning for terminals
    // ###########################################



    // ###########################################
    // region - receiver registration
    // ###########################################

    @Override
    @Deprecated
    public boolean handleRequest(Request request) {
        // Requests are not handled here; returning false always leaves them to the caller.
        return false;
    }

    /**
     * Country and master account id come from the current session when one exists; without a
     * session both extras are sent as null. This activity finishes after starting the error
     * screen, so back does not return to it.
     */
    private void showCustomerSupportScreen(ErrorKind errorKind) {

        final Intent errorIntent = new Intent(this, ErrorWithContact.class);
        final Optional<SessionData> optionalSessionData = getCurrentSessionData();

        String paymentCountry = null;
        if (optionalSessionData.isPresent()) {
            paymentCountry = optionalSessionData.get().merchantData().paymentCountry();
        }

        String masterAccountId = null;
        if (optionalSessionData.isPresent()) {
            masterAccountId = optionalSessionData.get().merchantData().masterAccountData().id();
        }

        errorIntent.putExtra("merchant_country", paymentCountry);
        errorIntent.putExtra("merchant_id", masterAccountId);
        errorIntent.putExtra("errorExtra", errorKind);
        startActivity(errorIntent);
        finish();
    }

    /**
     * this is for receiving the actions of a bluetooth adapter being enabled.
     */
    private void registerBluetoothConnectivityReceiver() {
        // Registered only when onCreate had to turn the adapter on.
        mBluetoothBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters once the adapter reports it is on, so the terminal check runs
                // once.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) != BluetoothAdapter.STATE_ON) {
                    // Every other state, including STATE_TURNING_ON and a missing extra (defaulted
                    // to ERROR), is ignored and the receiver stays registered.
                    return;
                }
                unregisterBluetoothConnectivityReceiver();
                checkConnectedTerminals();
            }
        };

        final IntentFilter filter = new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothBroadcastReceiver, filter);
    }

    private void unregisterBluetoothConnectivityReceiver() {
        // The null check and the reset make this helper idempotent. That matters because it is
        // called from the receiver itself, from pairing registration and from onDestroy.
        if (mBluetoothBroadcastReceiver != null) {
            unregisterReceiver(mBluetoothBroadcastReceiver);
            mBluetoothBroadcastReceiver = null;
        }
    }

    /**
     * this is for monitoring changes to the state of the bluetooth pairing of the terminal.
     * @param adyenBluetoothDevice terminal to monitor
     */
    private void registerBluetoothPairingReceiver(AdyenBluetoothDevice adyenBluetoothDevice) {
        // we may have registered the bluetooth connectivity receiver, remove it if it exists
        unregisterBluetoothConnectivityReceiver();

        // The listener keeps the activity only weakly, so a late pairing broadcast cannot keep a
        // finished activity alive.
        final BluetoothPairingReceiver.PairingListener pairingListener = new TerminalPairingListener(this, adyenBluetoothDevice);

        // The receiver is tied to this device's address. Only one pairing receiver is kept, so the
        // old one is unregistered before a new one replaces it.
        unregisterBluetoothPairingReceiver();
        mBluetoothPairingReceiver = new BluetoothPairingReceiver(adyenBluetoothDevice.getAddress(), pairingListener);
        mBluetoothPairingReceiver.register(this);
    }


    private void unregisterBluetoothPairingReceiver() {
        // Idempotent for the same reason as the connectivity variant: onDestroy and each new
        // registration both call it.
        if (mBluetoothPairingReceiver != null) {
            mBluetoothPairingReceiver.unregister(this);
            mBluetoothPairingReceiver = null;
        }
    }

    // ###########################################
    // endregion - receiver registration
    // ###########################################



    // ###########################################
    // region - fragment handling
    // ###########################################


    private void startFragmentSafe(final Fragment fragment, final AnimationType animationType){

        // The transaction is wrapped in a UiAction, so it may run later when the buffer replays
        // it. The fragment instance and animation are captured now. The action uses its activity
        // parameter, and the replace swaps out whatever the frame holds without recording a
        // back-stack entry.
        handleUiAction(new UiAction<TerminalManagementActivity>() {
            @Override
            public void call(TerminalManagementActivity activity) {
                final FragmentTransaction transaction = activity.getTransactionWithAnimation(animationType);
                transaction.replace(R.id.terminal_frame, fragment);
                transaction.disallowAddToBackStack();
                transaction.commit();

            }
        });

    }

    /**
     * starts the fragment that shows that a new terminal has been found.
     */
    private void startFoundTerminalFragment() {
        TerminalFoundFragment fragment = new TerminalFoundFragment();
        startFragmentSafe(fragment, AnimationType.None);
    }

    void startScanTerminalsFragment(AnimationType animationType) {
        final TerminalScanFragment terminalScanFragment = new TerminalScanFragment();
        startFragmentSafe(terminalScanFragment, animationType);
    }

    private void startTerminalOverviewFragment() {
        final TerminalOverviewFragment fragment = new TerminalOverviewFragment();
        startFragmentSafe(fragment, AnimationType.SlideRightToLeft);
    }

    private void showPairingFragment() {
        TerminalPairFragment fragment = new TerminalPairFragment();
        startFragmentSafe(fragment, AnimationType.None);
    }

    // ###########################################
    // endregion - fragment handling
    // ###########################################

    // ###########################################
    // region - terminal boarding
    // ###########################################

    private void cancelPairing(AdyenBluetoothDevice adyenBluetoothDevice) {
        // The terminal's Bluetooth name is reported under the key "shuttleId" before the activity
        // finishes.
        Map<String, String> trackingData = Maps.newHashMap();
        trackingData.put("shuttleId", adyenBluetoothDevice.getName());
        mEventTracker.trackEvent("TerminalPairingCanceled", trackingData);
        finish();
    }


    /**
     * Maps a boarding failure to the error screen's kind. TIMEOUT, ERROR_NOROUTE and
     * ERROR_NONETWORK all become NetworkError. Only the generic ERROR code looks at the message,
     * using exact and case-sensitive matches: "Invalid merchantAccount" becomes InvalidMerchant,
     * while any other text or a null message falls to GenericUnknownError. Codes not listed also
     * become GenericUnknownError.
     */
    private ErrorKind toUiError(final AdyenTerminalCommunicationException exception) {

        final AdyenBoardingError error = exception.error();
        final String errorMessage = exception.message();
        ErrorKind uiError;
        switch (error) {
            case ERROR_REGISTER:
                uiError = ErrorKind.AppRegistrationError;
                break;

            case ERROR_SYNCACTION:
                uiError = ErrorKind.LoadConfigFailed;
                break;

            case ERROR_SYNCDEVICE:
                uiError = ErrorKind.StoreConfigFailed;
                break;

            case ERROR_VERIFY:
                uiError = ErrorKind.VerifyConfigFailed;
                break;

            case ERROR_IDENTIFY:
                uiError = ErrorKind.TerminalIdentifyError;
                break;

            case TIMEOUT:
            case ERROR_NOROUTE:
            case ERROR_NONETWORK:
                uiError = ErrorKind.NetworkError;
                break;

            case ERROR:
                if ("Invalid merchantAccount".equals(errorMessage)) {
                    uiError = ErrorKind.InvalidMerchant;
                } else if ("Error communicating with the Bluetooth device".equals(errorMessage)) {
                    uiError = ErrorKind.BluetoothConnectionError;
                } else {
                    uiError = ErrorKind.GenericUnknownError;
                }

                break;

            default:
                uiError = ErrorKind.GenericUnknownError;
                break;
        }

        return uiError;
    }

    private void startTerminalBoarding(final AdyenBluetoothDevice adyenBluetoothDevice) {
        // Looks at the fragment currently committed in the terminal frame to decide how to switch
        // to the boarding progress screen.
        final Fragment topLevelFragment = getSupportFragmentManager().findFragmentById(R.id.terminal_frame);

        // if the top level fragment is the TerminalPairFragment, call
        // moveFingerAway() to move it out of the way. Otherwise, we can
        // simply display the board progress screen.
        if (topLevelFragment instanceof TerminalPairFragment) {
            final TerminalPairFragment pairFragment = (TerminalPairFragment) topLevelFragment;
            // The progress screen is only queued once the pair fragment reports that its finger
            // animation has finished.
            pairFragment.moveFingerAway(new TerminalPairFragment.FingerMovedAwayListener() {
                @Override
                public void onFingerMovedAway() {
                    startFragmentSafe(TerminalBoardFragment.newInstance(), AnimationType.None);
                }
            });
        } else {
            startFragmentSafe(TerminalBoardFragment.newInstance(), AnimationType.None);
        }

        // Boarding can be started again, for example by another pairing acceptance. Dropping the
        // older chain keeps its late result from starting a second boarding or showing an error.
        if (mBoardingSubscription != null) {
            // kill pending trial, if any
            mBoardingSubscription.unsubscribe();
        }

        // The backend check always runs first. Adyen boarding starts only from
        // TerminalValidityCheckSubscriber.onNext.
        verifyTerminalRegisteredForMerchant(adyenBluetoothDevice);
    }

    /**
     * Asks the backend, on the io scheduler and by the terminal's Bluetooth name, whether this
     * terminal may be used for the merchant. The result decides whether startBoardingWithAdyen
     * runs or an error screen opens.
     */
    private void verifyTerminalRegisteredForMerchant(AdyenBluetoothDevice bluetoothDevice) {
        // Results are delivered on the main thread, so the boarding chain started from onNext
        // is stored on the same thread that reads it in onDestroy.
        mBoardingSubscription = mBackendApiFacade.validateAdyenTerminalForMerchant(bluetoothDevice.getName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TerminalValidityCheckSubscriber(this, bluetoothDevice, mResources, mLogoutController, mEventTracker));
    }

    /**
     * Called from the validation subscriber's onNext. It overwrites mBoardingSubscription with the
     * boarding chain, so onDestroy and a later restart cancel this step instead of the finished
     * validation. Success shows TerminalBoardingSuccessFragment; failure goes to
     * AdyenTerminalBoardingSubscriber.onError.
     */
    private void startBoardingWithAdyen(AdyenBluetoothDevice adyenBluetoothDevice) {
        mBoardingSubscription = mAdyenTerminalLibrary.boardTerminal(adyenBluetoothDevice)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new AdyenTerminalBoardingSubscriber(this, adyenBluetoothDevice.getName(), mEventTracker));
    }

    // ###########################################
    // endregion - terminal boarding
    // ###########################################



    // ###########################################
    // region - inner classes
    // ###########################################

    /**
     * callback for a bluetooth pairing attempt emitted from a {@link BluetoothPairingReceiver}.
     */
    private static final class TerminalPairingListener implements BluetoothPairingReceiver.PairingListener {

        /**
         * Weak, so a pending pairing broadcast does not keep a destroyed activity alive. Each
         * callback does nothing once the activity has been collected.
         */
        private final WeakReference<TerminalManagementActivity> mActivityReference;
        private AdyenBluetoothDevice mBluetoothDevice;


        private TerminalPairingListener(TerminalManagementActivity activity, AdyenBluetoothDevice bluetoothDevice) {
            mActivityReference = new WeakReference<>(activity);
            mBluetoothDevice = bluetoothDevice;
        }

        /**
         * The user accepted pairing: continue with validation and boarding for the same device.
         */
        @Override
        public void onPairingAccepted() {
            final TerminalManagementActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.startTerminalBoarding(mBluetoothDevice);
            }
        }

        /**
         * Cancelling pairing tracks the cancellation and closes the activity.
         */
        @Override
        public void onPairingCancelled() {
            final TerminalManagementActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.cancelPairing(mBluetoothDevice);
            }
        }

        /**
         * Shows the screen that asks the user to confirm pairing on the terminal.
         */
        @Override
        public void onPairingRequested() {
            final TerminalManagementActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.showPairingFragment();
            }
        }
    }

    /**
     * Receives the result of the terminal library's boarding. Tracking still works when the
     * activity is gone, because the tracker is held strongly and only the activity is weak.
     */
    private static final class AdyenTerminalBoardingSubscriber implements Observer<AdyenTerminalData> {

        private final WeakReference<TerminalManagementActivity> mActivityReference;
        private final String mTerminalName;
        private final EventTracker mEventTracker;

        private AdyenTerminalBoardingSubscriber(TerminalManagementActivity activity, String terminalName, EventTracker eventTracker) {
            mActivityReference = new WeakReference<>(activity);
            mTerminalName = terminalName;
            mEventTracker = eventTracker;
        }


        @Override
        public void onCompleted() {
            // no-op
        }

        @Override
        public void onError(Throwable e) {
            // May be null. The error is then still tracked below, but no screen is shown.
            final TerminalManagementActivity activity = mActivityReference.get();
            final Map<String, String> errorDataMap = Maps.newHashMap();
            errorDataMap.put("shuttleId", mTerminalName);
            errorDataMap.put("message", e.getMessage());

            // Example: an AdyenTerminalCommunicationException with TIMEOUT opens the NetworkError
            // screen and adds status "TIMEOUT" to the event. Any other Throwable opens
            // GenericUnknownError and sends no status.
            if (e instanceof AdyenTerminalCommunicationException) {
                final AdyenTerminalCommunicationException adyenTerminalException = (AdyenTerminalCommunicationException) e;
                final AdyenBoardingError error = adyenTerminalException.error();

                if (activity != null) {
                    final ErrorKind uiErrorKind = activity.toUiError(adyenTerminalException);
                    activity.showCustomerSupportScreen(uiErrorKind);
                }

                errorDataMap.put("status", error.name());
            } else {
                if (activity != null) {
                    activity.showCustomerSupportScreen(ErrorKind.GenericUnknownError);
                }
            }

            // Sent in both branches, including when the activity is no longer available.
            mEventTracker.trackEvent("TerminalPairingError", errorDataMap);
        }

        @Override
        public void onNext(AdyenTerminalData adyenTerminalData) {
            final TerminalManagementActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.startFragmentSafe(new TerminalBoardingSuccessFragment(), AnimationType.None);
            }
        }

    }

    /**
     * Receives the backend's terminal validity check. Only onNext starts boarding; completing
     * without a value leaves the flow on the progress screen.
     */
    private static final class TerminalValidityCheckSubscriber implements Observer<Void> {

        private final WeakReference<TerminalManagementActivity> mActivityReference;
        private final AdyenBluetoothDevice mBluetoothDevice;
        private final Resources mResources;
        private final LogoutController mLogoutController;
        private final EventTracker mEventTracker;

        private TerminalValidityCheckSubscriber(TerminalManagementActivity activity, AdyenBluetoothDevice bluetoothDevice,
                Resources resources, LogoutController logoutController, EventTracker eventTracker) {
            mActivityReference = new WeakReference<>(activity);
            mBluetoothDevice = bluetoothDevice;
            mResources = resources;
            mLogoutController = logoutController;
            mEventTracker = eventTracker;
        }

        @Override
        public void onCompleted() {
            // no-op
        }

        @Override
        public void onError(Throwable e) {
            // Two handler methods are overridden. A general HTTP error is treated as a terminal
            // not added to the merchant's account and opens InvalideTerminal. The default path
            // opens NetworkError. All other handler methods keep the base handler's behaviour.
            final RetrofitErrorDispatcher errorDispatcher = new RetrofitErrorDispatcher();

            errorDispatcher.dispatchRetrofitError(e, new DefaultRetrofitCommunicationErrorHandler(mResources, mLogoutController, mEventTracker, null) {
                @Override
                public void handleGeneralHttpError(RetrofitError error, int httpStatusCode, Response httpResponse) {
                    // Keeps the base handler's tracking and logging, then adds a dedicated event
                    // with the terminal's name under "shuttleName" and its address under
                    // "shuttleId".
                    trackError(error);
                    logError(getLogTag(), error);
                    final Map<String, String> trackingData = Maps.newHashMap();
                    trackingData.put("shuttleName", TerminalValidityCheckSubscriber.this.mBluetoothDevice.getName());
                    trackingData.put("shuttleId", TerminalValidityCheckSubscriber.this.mBluetoothDevice.getAddress());
                    TerminalValidityCheckSubscriber.this.mEventTracker.trackEvent("TerminalNotAddedToAccount", trackingData);

                    final TerminalManagementActivity activity = TerminalValidityCheckSubscriber.this.mActivityReference.get();
                    if (activity != null) {
                        activity.showCustomerSupportScreen(ErrorKind.InvalideTerminal);
                    }
                }

                @Override
                protected void handleErrorDefault(UiErrorData data, Throwable throwable) {
                    // Reached for errors the dispatcher does not route to a more specific handler;
                    // they are shown to the user as a network problem.
                    final TerminalManagementActivity activity = TerminalValidityCheckSubscriber.this.mActivityReference.get();
                    if (activity != null) {
                        activity.showCustomerSupportScreen(ErrorKind.NetworkError);
                    }
                }
            });
        }

        @Override
        public void onNext(Void ignore) {
            // The backend accepted the terminal, so boarding with the terminal library begins,
            // provided the activity still exists.
            final TerminalManagementActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.startBoardingWithAdyen(mBluetoothDevice);
            }
        }

    }

    // ###########################################
    // endregion - inner classes
    // ###########################################

}
