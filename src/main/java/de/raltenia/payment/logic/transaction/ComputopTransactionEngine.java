/*
 * Drives one card payment from start to end on the main thread: startTransaction checks Bluetooth
 * and the default terminal, doRegisterConfirm registers the payment with the backend,
 * startReaderTransaction runs the library transaction, and the ReaderListener posts every library
 * callback to the main thread, where handleReaderResult routes the outcome to authorize, an update
 * or a cancel. The per-payment fields (mPurchase, mReaderListener, mReaderFinished, mRegistering,
 * mAuthorization, mUiState) are shared by these steps and reset at each new start. mReaderFinished
 * marks the point after which cancelPayment and the cancel paths no longer act.
 * onTransactionCompleted runs last and reverses a held authorisation whose payment did not end
 * APPROVED.
 */
package de.raltenia.payment.logic.transaction;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.api.DefaultRegisterConfirmErrorHandler;
import de.raltenia.payment.communication.api.DefaultRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.PhpResponseStatusEntity;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.beconnector.command.payment.PhpRegisterConfirmType;
import de.raltenia.payment.communication.beconnector.entity.PhpRegisterConfirmResponseEntity;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.psps.computop.ComputopPaygate;
import de.raltenia.payment.communication.psps.computop.ComputopResponseData;
import de.raltenia.payment.communication.psps.computop.Hex;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.PaymentController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.Customer;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.payment.ComputopPspConfigurationData;
import de.raltenia.payment.logic.data.payment.OldPsp;
import de.raltenia.payment.logic.data.payment.PspType;
import de.raltenia.payment.logic.terminal.BluetoothDeviceBounder;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.data.SignatureScreenInfo;
import de.raltenia.payment.ui.payment.TerminalType;
import de.raltenia.payment.ui.requests.CardRequest;
import de.raltenia.payment.ui.requests.ErrorRequest;
import de.raltenia.payment.ui.requests.PinEntryProgressRequest;
import de.raltenia.payment.ui.requests.ProgressRequest;
import de.raltenia.payment.ui.requests.RetryCancelListener;
import de.raltenia.payment.ui.requests.SearchTerminalProgressRequest;
import de.raltenia.payment.ui.requests.SignatureRequest;
import de.raltenia.payment.ui.requests.TerminalNotFoundRequest;
import de.talnetec.androidphone.R;
import de.talnetec.emv.PinEntryStatus;
import de.talnetec.emv.ReadyForNextTransactionHandler;
import de.talnetec.emv.StringProvider;
import de.talnetec.emv.TerminalTransactionData;
import de.talnetec.emv.library.ControlHandle;
import de.talnetec.emv.library.Terminal;
import de.talnetec.emv.library.TerminalLibraryInterface;
import de.talnetec.emv.library.exceptions.BluetoothDisabledException;
import de.talnetec.emv.library.exceptions.NoDefaultDeviceException;
import de.talnetec.emv.library.exceptions.TransactionInProgressException;
import de.talnetec.emv.library.listeners.TransactionListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.RetrofitError;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Card payment on a Miura reader, authorised with Computop.
 *
 * <p>Flow: register confirm with conny (psp Computop), then a transaction on the default Miura
 * terminal through the talnetec EMV library, which reads the card (insert or swipe, PIN on the
 * reader). The card data the reader hands back (EMV data or encrypted track data) is authorised
 * with the Computop Paygate ({@link ComputopPaygate}); a signature is asked for when the card's
 * verification method wants one. The payment then goes to conny's update (approved, declined,
 * error) or cancel (aborted on the reader or by the user), as in the other chip engines, and the
 * receipt follows. An authorisation that conny never learns of (signature refused, update failed
 * for good) is reversed with Computop.</p>
 *
 * <p>The library calls its listener on the thread that started the transaction (card and PIN
 * events) or on the reader's Bluetooth thread (completion); everything is handled on the main
 * thread here, in arrival order.</p>
 */
public class ComputopTransactionEngine extends ChipTransactionEngine {

    private static final String LOG_TAG = ComputopTransactionEngine.class.getSimpleName();

    /** Vendor and model sent with register confirm, as the Adyen engine does for its Miura. */
    private static final String TERMINAL_VENDOR = "MIURA";
    private static final String TERMINAL_MODEL = TerminalType.MIURA_M010.getAsString();
    /** The Computop stand-in's path below the conny host (R.string.connyBaseUrl). */
    private static final String COMPUTOP_PATH = "/computop/";

    private final Resources mResources;
    private final EventTracker mEventTracker;
    private final LogoutController mLogoutController;
    private final RetrofitErrorDispatcher mRetrofitErrorDispatcher;
    private final PhpTalnetecBackendApiFacade mPhpBackendApiFacade;
    private final BluetoothDeviceBounder mDeviceBounder;
    private final TerminalLibraryInterface mTerminalLibrary;
    private final ComputopPaygate mPaygate;
    /**
     * Bound to the main Looper, so runOnMainThread can move callbacks from the library's threads
     * onto the thread that owns all the state below; posts on one Handler run in the order they
     * were posted.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** The library reads no strings from it; it only has to exist. */
    private final StringProvider mStringProvider = new StringProvider() {
    };

    /**
     * Set by each startTransaction that is not a repeat start, and read by every later step of
     * that payment, including the deferred reversal.
     */
    private MerchantData mMerchant;
    private PaymentInputData mInputData;
    private Purchase mPurchase;

    /** Listener of the reader transaction that is running; null when none runs. */
    private ReaderListener mReaderListener;
    /**
     * Returned by the library's startTransaction; cancelPayment calls cancel() on it. It is
     * cleared together with mReaderListener when the reader transaction completes, and stays null
     * on a failed start.
     */
    private ControlHandle mReaderControlHandle;
    /** Set once the reader has finished: from then on the engine settles the payment alone. */
    private boolean mReaderFinished;
    /** True while register confirm is under way. */
    private boolean mRegistering;
    /** An approved Computop authorisation that conny has not accepted yet. */
    private ComputopResponseData mAuthorization;

    /**
     * True only while the signature screen is open; it is set in requestSignature and cleared by
     * both signature listener callbacks.
     */
    private boolean mSignatureRequestActive;
    /**
     * Stays true once a signature has been asked for, so isSignatureRequestComplete can tell
     * "never asked" from "asked and answered".
     */
    private boolean mSignatureWasRequested;

    /**
     * Each screen has its own progress handler, so stopping one (for example the search screen)
     * never closes another that is showing, such as the cancel progress.
     */
    private final SearchTerminalProgressRequest.SearchTerminalProgressEventHandler mSearchProgressHandler =
            new SearchTerminalProgressRequest.SearchTerminalProgressEventHandler();
    private final ProgressRequest.ProgressEventHandler mReaderProgressHandler =
            new ProgressRequest.ProgressEventHandler();
    private final ProgressRequest.ProgressEventHandler mAuthorizeProgressHandler =
            new ProgressRequest.ProgressEventHandler();
    /**
     * Shown by cancelPayment and stopped by whichever path ends the cancel: register error,
     * register response, a reader result or the direct cancel.
     */
    private final ProgressRequest.ProgressEventHandler mCancelProgressHandler =
            new ProgressRequest.ProgressEventHandler();
    /**
     * A new handler is made for each PIN screen; stopReaderScreens sets it to null so the next PIN
     * event opens a fresh screen.
     */
    private PinEntryProgressRequest.PinProgressEventHandler mPinProgressHandler;

    /**
     * Which reader screen is showing, so that repeated callbacks (several card-status or PIN
     * events) do not issue the same screen again.
     */
    private enum UiState {
        INITIAL, SEARCHING, CARD_INPUT, SWIPE_CARD, PROCESSING, PIN_ENTRY
    }

    private UiState mUiState = UiState.INITIAL;

    /**
     * deviceBounder is the only dependency not checked for null; when it is null, bondIfNeeded
     * skips bonding.
     */
    public ComputopTransactionEngine(Resources resources, EventTracker eventTracker,
                                     LogoutController logoutController,
                                     RetrofitErrorDispatcher retrofitErrorDispatcher,
                                     PhpTalnetecBackendApiFacade phpBackendApiFacade,
                                     BluetoothDeviceBounder deviceBounder,
                                     TerminalLibraryInterface terminalLibrary,
                                     CommandExecutor commandExecutor,
                                     ComputopPspConfigurationData configurationData) {
        super(commandExecutor);
        Preconditions.checkNotNull(resources);
        Preconditions.checkNotNull(eventTracker);
        Preconditions.checkNotNull(logoutController);
        Preconditions.checkNotNull(retrofitErrorDispatcher);
        Preconditions.checkNotNull(phpBackendApiFacade);
        Preconditions.checkNotNull(terminalLibrary);
        Preconditions.checkNotNull(configurationData);

        mResources = resources;
        mEventTracker = eventTracker;
        mLogoutController = logoutController;
        mRetrofitErrorDispatcher = retrofitErrorDispatcher;
        mPhpBackendApiFacade = phpBackendApiFacade;
        mDeviceBounder = deviceBounder;
        mTerminalLibrary = terminalLibrary;
        mPaygate = new ComputopPaygate(resources.getString(R.string.connyBaseUrl) + COMPUTOP_PATH,
                configurationData);
    }

    // ------------------------------------------------------------------ TransactionEngine

    @Override
    public synchronized void startTransaction(AccountData account, MerchantData merchant,
                                              CardReaderType readerType, Context context,
                                              PaymentInputData inputData,
                                              PaymentController.PaymentStatusListener listener) {
        // Only the chip reader type is accepted; any other type is a programming error and throws
        // before any state changes.
        if (readerType != CardReaderType.MIURA_CHIP) {
            throw new IllegalStateException("ComputopTransactionEngine cannot use " + readerType);
        }
        // Taken before the base call so that a start during a running payment returns without
        // resetting any field below; the payment already under way carries on.
        boolean alreadyRunning = isTransactionRunning();
        super.startTransaction(account, merchant, readerType, context, inputData, listener);
        if (alreadyRunning) {
            // tracked by the base class; the running payment goes on
            return;
        }

        // Every per-payment field goes back to its starting value, so nothing from the previous
        // payment (listener, authorisation, signature flags, screen state) affects this one.
        mMerchant = merchant;
        mInputData = inputData;
        mPurchase = null;
        mReaderListener = null;
        mReaderControlHandle = null;
        mReaderFinished = false;
        mRegistering = false;
        mAuthorization = null;
        mSignatureRequestActive = false;
        mSignatureWasRequested = false;
        mUiState = UiState.INITIAL;

        // The reader's own errors, checked before anything is registered with conny. The library
        // throws the same two from startTransaction, handled there too.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth; both cases end here before
        // any request is sent to the backend.
        if (adapter == null || !adapter.isEnabled()) {
            Tracker.trackComputopTransactionFailed(merchant, context, null, null, null, "bluetooth disabled");
            issueContactSupportErrorRequest(ErrorKind.BluetoothDisabled);
            // No payment exists on the backend yet, so an empty purchase with status ABORTED is
            // handed back without a message; the error screen above already told the user.
            cancelWithoutMessage(Purchase.generateEmptyPurchaseWithStatus(PaymentResult.ABORTED));
            return;
        }
        // Null means the library has no default reader; the same empty ABORTED purchase is
        // returned as in the Bluetooth case.
        Terminal terminal = mTerminalLibrary.getDefaultTerminal();
        if (terminal == null) {
            String message = mResources.getString(R.string.payment_alert_no_device);
            Tracker.trackComputopTransactionFailed(merchant, context, null, null, null, message);
            issueUiRequest(new ErrorRequest(null, message));
            cancelWithoutMessage(Purchase.generateEmptyPurchaseWithStatus(PaymentResult.ABORTED));
            return;
        }
        // Bonding is tried first and its failure is only logged, so register confirm always
        // follows once a terminal exists.
        bondIfNeeded(adapter, terminal);
        doRegisterConfirm(terminal);
    }

    /**
     * Finishes the card screen, then acts only while the payment is RUNNING and the reader has not
     * finished; setting CANCELLED first lets the register response and the reader result see the
     * cancel.
     */
    @Override
    public void cancelPayment() {
        // Runs unconditionally, so the card screen closes even when the payment can no longer be
        // cancelled.
        finishCardInput();
        if (mTransactionStatus == TransactionStatus.RUNNING && !mReaderFinished) {
            mTransactionStatus = TransactionStatus.CANCELLED;
            String title = mResources.getString(R.string.payment_alert_cancelled);
            String message = mResources.getString(R.string.payment_alert_please_wait);
            issueUiRequest(new ProgressRequest(title, message, mCancelProgressHandler));
            // With a reader transaction the library reports ABORTED through the listener.
            // During register confirm the response checks the status itself. Otherwise (the
            // terminal was not found) the registered payment is cancelled here.
            if (mReaderListener != null && mReaderControlHandle != null) {
                // The library then ends the transaction and reports ABORTED (or another status) to
                // the listener, which routes it to cancelAfterReader.
                mReaderControlHandle.cancel();
            } else if (!mRegistering && mPurchase != null) {
                mCancelProgressHandler.stopProgress();
                cancelAfterReader(TransactionListener.TransactionResultStatus.ABORTED);
            }
        }
    }

    /**
     * Once the reader has finished, authorisation or the update is under way and the payment can
     * no longer be cancelled from the outside.
     */
    @Override
    public synchronized boolean canCancel() {
        return super.canCancel() && !mReaderFinished;
    }

    /**
     * Absent until doRegisterConfirm creates the purchase, for example while Bluetooth and the
     * terminal are being checked.
     */
    @Override
    public synchronized Optional<Purchase> getRunningTransaction() {
        return Optional.fromNullable(mPurchase);
    }

    @Override
    protected boolean isSignatureRequestActive() {
        return mSignatureRequestActive;
    }

    /**
     * Example: a PIN payment never opens the screen, so this stays false; a signature payment
     * gives true only after success or abort.
     */
    @Override
    protected boolean isSignatureRequestComplete() {
        return mSignatureWasRequested && !mSignatureRequestActive;
    }

    /**
     * Runs as the payment ends, whichever way. An authorisation conny did not accept as approved
     * is reversed with Computop.
     */
    @Override
    protected void onTransactionCompleted() {
        // Read and cleared first, so a second call to this method finds nothing and cannot reverse
        // the same authorisation twice.
        ComputopResponseData authorization = mAuthorization;
        mAuthorization = null;
        Purchase purchase = mPurchase;
        // The authorisation is reversed when the payment ended in any status other than APPROVED,
        // e.g. CANCELLED after an aborted signature; an APPROVED payment keeps it.
        if (authorization != null && purchase != null && purchase.hasPayments()
                && purchase.getFirstPayment().getCompletedStatus() != PaymentResult.APPROVED) {
            reverse(authorization, purchase);
        }
    }

    // ------------------------------------------------------------------ register confirm

    private void bondIfNeeded(BluetoothAdapter adapter, Terminal terminal) {
        // No bounder, or an address that checkBluetoothAddress rejects, means no bonding attempt;
        // getRemoteDevice would throw on such an address.
        if (mDeviceBounder == null || !BluetoothAdapter.checkBluetoothAddress(terminal.getAddress())) {
            return;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(terminal.getAddress());
            // Only an unbonded device is bonded; a device already bonding or bonded is left as it
            // is.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                mDeviceBounder.boundDevice(device);
            }
        } catch (RuntimeException e) {
            // bonding is only a help for the connection; the library reports a failed connection
            Log.w(LOG_TAG, "Could not bond " + terminal.getAddress(), e);
        }
    }

    /**
     * The terminal id sent to the backend, falling back to the terminal name when the library
     * gives no id.
     */
    private static String terminalIdOf(Terminal terminal) {
        return terminal.getTerminalId() != null ? terminal.getTerminalId() : terminal.getName();
    }

    /**
     * Creates the local purchase from the input data, marks its payment for this PSP and sends
     * register confirm; the reader is only started from the response handler on the main thread.
     */
    private void doRegisterConfirm(Terminal terminal) {
        mPurchase = new Purchase(mMerchant, mInputData, null);
        mPurchase.getFirstPayment().setOldPsp(OldPsp.Computop);
        // An empty customer from the start gives the signature a place to go later.
        mPurchase.setCustomer(new Customer());

        String title = mResources.getString(R.string.new_payment_creating);
        String message = mResources.getString(R.string.payment_alert_please_wait);
        // A handler local to this request, so the register progress is stopped only by its own
        // Observer and not by other screens' stops.
        final ProgressRequest.ProgressEventHandler registerProgressHandler = new ProgressRequest.ProgressEventHandler();
        issueUiRequest(new ProgressRequest(title, message, registerProgressHandler));

        // Absent optional inputs become null through orNull; the terminal values come from the
        // default terminal found in startTransaction.
        PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters parameters =
                new PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters.Builder()
                        .product(mInputData.getProduct().orNull())
                        .surchargeAmount(mInputData.getAmountSurcharge().orNull())
                        .externalId(mInputData.getOrderId().orNull())
                        .terminalId(terminalIdOf(terminal))
                        .terminalVersion(terminal.getMpiVersion())
                        .terminalVendor(TERMINAL_VENDOR)
                        .terminalModel(TERMINAL_MODEL)
                        .create();

        // Observed on the main thread: the library binds its callbacks to the Looper of the
        // thread that starts the reader transaction.
        mRegistering = true;
        // The network call runs on an I/O thread; results arrive on the main thread, where
        // startReaderTransaction must run.
        mPhpBackendApiFacade.registerConfirm(mInputData.getAmount(), mInputData.getCurrency(),
                PhpRegisterConfirmType.UN, PspType.COMPUTOP, parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PhpRegisterConfirmResponseEntity>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, which has already issued the next screen or the
                        // cancel, so the register progress closes only afterwards.
                        registerProgressHandler.stopProgress();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // mRegistering is cleared first, and the cancel progress is stopped,
                        // because a cancel during registration showed it and nothing else would
                        // close it.
                        mRegistering = false;
                        registerProgressHandler.stopProgress();
                        mCancelProgressHandler.stopProgress();
                        handleRegisterConfirmError(error);
                    }

                    @Override
                    public void onNext(PhpRegisterConfirmResponseEntity entity) {
                        // Cleared before the status check, so a cancelPayment arriving after this
                        // point takes its other branches.
                        mRegistering = false;
                        Purchase responsePurchase = entity.toPurchase();
                        fillFromRegisterConfirm(responsePurchase);
                        trackRegisterConfirmRequest(responsePurchase);
                        // cancelPayment only showed progress while registering, since there was no
                        // listener yet; the payment just registered is closed here instead of
                        // starting the reader.
                        if (mTransactionStatus == TransactionStatus.CANCELLED) {
                            // cancelled while conny was asked: close the registered payment again
                            mCancelProgressHandler.stopProgress();
                            mPurchase.getFirstPayment().setCompletedStatus(PaymentResult.CANCELLED);
                            doTransactionCancel(mMerchant, mPurchase, false,
                                    mResources.getString(R.string.payment_alert_cancelled), true);
                        } else {
                            startReaderTransaction();
                        }
                    }
                });
    }

    /** Keeps the local purchase and takes the identifiers conny assigned, as the Adyen engine. */
    private void fillFromRegisterConfirm(Purchase responsePurchase) {
        // The local purchase keeps what the user entered; only the identifiers and dates the
        // backend assigned are copied over from the response.
        mPurchase.setTransactionStub(responsePurchase.getTransactionStub());
        mPurchase.setIntpayId(responsePurchase.getIntpayId());
        mPurchase.setCreationDate(responsePurchase.getCreationDate());
        // The updated date is deliberately the creation date of the response, as nothing has
        // changed since registration.
        mPurchase.setUpdatedDate(responsePurchase.getCreationDate());
        mPurchase.setReceiptId(responsePurchase.getReceiptId());
        mPurchase.setPurchaseOrderData(responsePurchase.getPurchaseOrderData().orNull());
        if (responsePurchase.getMerchantTerminalWithId().isPresent()) {
            mPurchase.setMerchantTerminalWithId(responsePurchase.getMerchantTerminalWithId().get());
        }
        // Payment identifiers are copied only when the response carries a payment; otherwise the
        // local payment keeps its stub empty and later code falls back to the transaction stub.
        if (responsePurchase.hasPayments()) {
            OldPayment payment = mPurchase.getFirstPayment();
            OldPayment registered = responsePurchase.getFirstPayment();
            payment.setPaymentStub(registered.getPaymentStub());
            payment.setCreationDate(registered.getCreationDate());
            payment.setUpdateDate(registered.getUpdateDate());
            payment.setCountry(registered.getCountry());
            payment.setLoyaltyActivated(registered.isLoyaltyActivated());
        }
        // The product photo is sent again with update and shown on the receipt.
        if (mInputData.getProduct().isPresent() && mPurchase.getItem().isPresent()) {
            byte[] image = mInputData.getProduct().get().getDescriptionPicture();
            if (image != null) {
                mPurchase.getItem().get().setDescriptionPicture(image);
            }
        }
    }

    /**
     * Records the request values under the transaction stub the backend assigned; the PSP name is
     * spelled "Computop" by capitalisedName.
     */
    private void trackRegisterConfirmRequest(Purchase responsePurchase) {
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("base_amount", String.valueOf(mInputData.getAmount()));
        requestData.put("currency", String.valueOf(mInputData.getCurrency()));
        // An absent surcharge is tracked as "0".
        requestData.put("surcharge", String.valueOf(mInputData.getAmountSurcharge().or(0L)));
        requestData.put("psp", PspType.COMPUTOP.capitalisedName());
        mEventTracker.trackTransactionEvent("RegisterConfirmRequest", responsePurchase.getTransactionStub(), requestData);
    }

    /**
     * Both overridden cases mark the payment aborted and cancel it with a message; every other
     * error kind is left to the default handler's own handling.
     */
    private void handleRegisterConfirmError(Throwable error) {
        mRetrofitErrorDispatcher.dispatchRetrofitError(error,
                new DefaultRegisterConfirmErrorHandler(mResources, mLogoutController, mEventTracker) {
                    @Override
                    public void handleTransactionDuplicateId(RetrofitError retrofitError, PhpResponseStatusEntity responseStatus) {
                        String errorTitle = mResources.getString(R.string.payment_alert_declined);
                        // The backend's own message is shown when present, otherwise the generic
                        // unexpected-error text.
                        String errorMessage = responseStatus.getMessage()
                                .or(mResources.getString(R.string.default_unexpected_error_message));
                        mPurchase.getFirstPayment().setCompletedStatus(
                                PaymentResult.generateAbortedStatus(PaymentResult.Detail.ERROR_ALREADY_EXISTS));
                        cancelWithMessage(errorTitle, errorMessage, mPurchase);
                    }

                    @Override
                    protected void handleErrorDefault(DefaultRetrofitCommunicationErrorHandler.UiErrorData uiErrorData, Throwable error) {
                        String errorTitle = mResources.getString(R.string.payment_alert_declined);
                        mPurchase.getFirstPayment().setCompletedStatus(PaymentResult.ABORTED);
                        cancelWithMessage(errorTitle, uiErrorData.explanation, mPurchase);
                    }

                    @Override
                    protected String getLogTag() {
                        return LOG_TAG;
                    }
                });
    }

    // ------------------------------------------------------------------ reader transaction

    /** Runs on the main thread. */
    private void startReaderTransaction() {
        // The search screen is shown before the library is called, so the user sees progress while
        // the reader connects.
        mUiState = UiState.SEARCHING;
        issueUiRequest(new SearchTerminalProgressRequest(mSearchProgressHandler, TerminalType.COMPUTOP));

        // A fresh listener for each attempt, including retries, so callbacks of an earlier attempt
        // fail isCurrent and are ignored.
        ReaderListener listener = new ReaderListener();
        mReaderListener = listener;
        String failure;
        try {
            // Called on the main thread, so the card and PIN callbacks bound to this thread's
            // Looper arrive on the main thread.
            mReaderControlHandle = mTerminalLibrary.startTransaction(mStringProvider, listener);
            mEventTracker.trackTransactionEvent("CTTransactionStarted", mPurchase.getTransactionStub());
            return;
        } catch (NoDefaultDeviceException e) {
            failure = mResources.getString(R.string.payment_alert_no_device);
        } catch (BluetoothDisabledException e) {
            // Bluetooth switched off after registration: the registered payment is cancelled as
            // ABORTED with a contact-support screen, unlike the other failures, which end in
            // ERROR.
            mReaderListener = null;
            mSearchProgressHandler.stopProgress();
            Tracker.trackComputopTransactionFailed(mMerchant, getContext(), null, mPurchase, null, "bluetooth disabled");
            issueContactSupportErrorRequest(ErrorKind.BluetoothDisabled);
            mPurchase.getFirstPayment().setCompletedStatus(PaymentResult.ABORTED);
            doTransactionCancel(mMerchant, mPurchase, false,
                    mResources.getString(R.string.payment_alert_cancelled), false);
            return;
        } catch (TransactionInProgressException e) {
            failure = mResources.getString(R.string.payment_alert_error);
        } catch (IllegalArgumentException e) {
            // a stored terminal whose address is not a Bluetooth address
            failure = mResources.getString(R.string.payment_alert_no_device);
        }
        // Shared failure path: the listener is dropped so no late callback acts, and the payment
        // is marked ERROR and cancelled with the failure text.
        mReaderListener = null;
        mSearchProgressHandler.stopProgress();
        Tracker.trackComputopTransactionFailed(mMerchant, getContext(), null, mPurchase, null, failure);
        mPurchase.getFirstPayment().setCompletedStatus(PaymentResult.ERROR);
        issueUiRequest(new ErrorRequest(null, failure));
        doTransactionCancel(mMerchant, mPurchase, false, failure, true);
    }

    /**
     * On the main thread the runnable runs at once; from any other thread it is posted, so
     * callbacks still run in arrival order.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Acts only on a change of state; while cancelled, the card screen is not shown, but the state
     * is still recorded so later events don't retry it.
     */
    private void showCardRequest(CardRequest.CardAction action, UiState state) {
        if (mUiState != state) {
            mSearchProgressHandler.stopProgress();
            mReaderProgressHandler.stopProgress();
            if (mTransactionStatus != TransactionStatus.CANCELLED) {
                showCardInput(action, TerminalType.COMPUTOP);
            }
            mUiState = state;
        }
    }

    /**
     * A card-status event during PIN entry does not replace the PIN screen; the processing screen
     * is shown once, on the first card seen.
     */
    private void showProcessing() {
        if (mUiState != UiState.PROCESSING && mUiState != UiState.PIN_ENTRY) {
            mSearchProgressHandler.stopProgress();
            finishCardInput();
            String title = mResources.getString(R.string.payment_alert_please_wait);
            String message = mResources.getString(R.string.alert_text_processing);
            issueUiRequest(new ProgressRequest(title, message, mReaderProgressHandler));
            mUiState = UiState.PROCESSING;
        }
    }

    /**
     * Reuses the open PIN screen and returns its handler so each status or digit event is
     * forwarded to the same screen.
     */
    private PinEntryProgressRequest.PinProgressEventHandler showPinEntry() {
        if (mUiState != UiState.PIN_ENTRY || mPinProgressHandler == null) {
            mSearchProgressHandler.stopProgress();
            mReaderProgressHandler.stopProgress();
            finishCardInput();
            mPinProgressHandler = new PinEntryProgressRequest.PinProgressEventHandler();
            issueUiRequest(new PinEntryProgressRequest(mPinProgressHandler));
            mUiState = UiState.PIN_ENTRY;
        }
        return mPinProgressHandler;
    }

    /**
     * Closes every reader-phase screen, including the cancel progress, as the reader transaction
     * has ended.
     */
    private void stopReaderScreens() {
        mSearchProgressHandler.stopProgress();
        mReaderProgressHandler.stopProgress();
        mCancelProgressHandler.stopProgress();
        if (mPinProgressHandler != null) {
            mPinProgressHandler.stopProgress();
            mPinProgressHandler = null;
        }
    }

    /**
     * Listener of one reader transaction. Callbacks of a listener that is no longer the current
     * one (an earlier, finished or abandoned transaction) are ignored.
     */
    private class ReaderListener implements TransactionListener {

        /**
         * Compares by identity with the field, which is cleared on completion and replaced on
         * retry.
         */
        private boolean isCurrent() {
            return mReaderListener == this;
        }

        @Override
        public void onTerminalConnected() {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Marks the search screen as found; the event is tracked only for the current
                    // listener.
                    if (isCurrent()) {
                        mSearchProgressHandler.setTerminalFound();
                        mEventTracker.trackTransactionEvent("CTTerminalConnected", mPurchase.getTransactionStub());
                    }
                }
            });
        }

        @Override
        public void onInsertCardRequested() {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent()) {
                        showCardRequest(CardRequest.CardAction.INSERT_TERMINAL, UiState.CARD_INPUT);
                    }
                }
            });
        }

        @Override
        public void onSwipeRequested() {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent()) {
                        showCardRequest(CardRequest.CardAction.SWIPE_TERMINAL, UiState.SWIPE_CARD);
                    }
                }
            });
        }

        @Override
        public void onCardStatus(final boolean isCardPresent, final boolean isCardInserted) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "card present " + isCardPresent + ", chip " + isCardInserted);
                    // A card taken out (present false) changes no screen.
                    if (isCurrent() && isCardPresent) {
                        showProcessing();
                    }
                }
            });
        }

        @Override
        public void onPINEntryStatus(final PinEntryStatus status) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent()) {
                        // The PIN status and the digit count use two overloads of the same handler
                        // method.
                        showPinEntry().notifyPinEntryStatusChanged(status);
                    }
                }
            });
        }

        @Override
        public void onPINEntryDigitCountChanged(final byte digit) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent()) {
                        showPinEntry().notifyPinEntryStatusChanged(digit);
                    }
                }
            });
        }

        @Override
        public void onTransactionComplete(final TerminalTransactionData data,
                                          final TransactionResultStatus status,
                                          final ReadyForNextTransactionHandler readyHandler) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "reader transaction complete: " + status);
                    // Only the current listener settles the payment; a late result of an abandoned
                    // attempt is only logged.
                    if (isCurrent()) {
                        // The card data has been taken: the reader and its connection are
                        // released at once, whatever comes next. (The library's handler closes
                        // its current connection, so a late result of an abandoned transaction
                        // must not call it.)
                        if (readyHandler != null) {
                            readyHandler.onReadyForNextTransaction();
                        }
                        // Cleared before the result is handled, so cancelPayment no longer calls
                        // the handle and any further callback from this listener is ignored.
                        mReaderListener = null;
                        mReaderControlHandle = null;
                        stopReaderScreens();
                        finishCardInput();
                        handleReaderResult(data, status);
                    }
                }
            });
        }
    }

    /**
     * Settles the payment from the reader's outcome: APPROVED goes on to online authorisation,
     * DECLINED to an update, ABORTED to a cancel, a connection error to a retry dialog and
     * anything else to an error cancel.
     */
    private void handleReaderResult(TerminalTransactionData data, TransactionListener.TransactionResultStatus status) {
        OldPayment payment = mPurchase.getFirstPayment();
        // Data can be null, for example on an aborted transaction; the payment then keeps whatever
        // card data it had.
        if (data != null) {
            fillPayment(payment, data);
        }
        // A user cancel that the reader did not turn into ABORTED is still honoured for APPROVED
        // and connection-error results.
        boolean cancelledByUser = mTransactionStatus == TransactionStatus.CANCELLED;

        switch (status) {
            case APPROVED:
                if (cancelledByUser) {
                    cancelAfterReader(status);
                } else {
                    // Set before authorising, so canCancel returns false and cancelPayment does
                    // nothing while the Paygate answers.
                    mReaderFinished = true;
                    authorize(data);
                }
                break;
            case DECLINED:
                mReaderFinished = true;
                payment.setCompletedStatus(PaymentResult.DECLINED);
                Tracker.trackComputopTransactionDeclined(mMerchant, getContext(), null, mPurchase, status);
                doTransactionUpdate(mPurchase, false, mResources.getString(R.string.payment_alert_declined), mMerchant);
                break;
            case ABORTED:
                cancelAfterReader(status);
                break;
            // mReaderFinished stays false here, so the dialog can still retry the reader or cancel
            // the payment.
            case TERMINAL_CONNECTION_ERROR:
                if (cancelledByUser) {
                    cancelAfterReader(status);
                } else {
                    Tracker.trackComputopTransactionFailed(mMerchant, getContext(), null, mPurchase, status,
                            "terminal connection error");
                    notifyTerminalNotFound();
                }
                break;
            case TERMINAL_NOT_INITIALIZED:
            // Every other status ends the payment as ERROR with a contact-support screen, and
            // mReaderFinished blocks any later cancel.
            default:
                mReaderFinished = true;
                Tracker.trackComputopTransactionFailed(mMerchant, getContext(), null, mPurchase, status,
                        "terminal not initialized");
                payment.setCompletedStatus(PaymentResult.ERROR);
                issueContactSupportErrorRequest(ErrorKind.ComputopRklError);
                doTransactionCancel(mMerchant, mPurchase, false, mResources.getString(R.string.payment_alert_error), true);
                break;
        }
    }

    /** The reader stopped without card data (or the user cancelled): cancel with conny. */
    private void cancelAfterReader(TransactionListener.TransactionResultStatus status) {
        // Guards against closing the payment twice, for example when a user cancel and the
        // reader's ABORTED result both reach this method.
        if (mReaderFinished) {
            return;
        }
        mReaderFinished = true;
        mPurchase.getFirstPayment().setCompletedStatus(PaymentResult.CANCELLED);
        Tracker.trackComputopTransactionAborted(mMerchant, getContext(), null, mPurchase, status);
        doTransactionCancel(mMerchant, mPurchase, false, mResources.getString(R.string.payment_alert_cancelled), true);
    }

    /**
     * The dialog names the default terminal if there is one; retry restarts the reader only while
     * the payment is still RUNNING, otherwise it cancels.
     */
    private void notifyTerminalNotFound() {
        Terminal terminal = mTerminalLibrary.getDefaultTerminal();
        String name = terminal != null ? terminal.getName() : null;
        issueUiRequest(new TerminalNotFoundRequest(name, TerminalType.COMPUTOP, new RetryCancelListener() {
            @Override
            public void onRetry() {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTransactionStatus == TransactionStatus.RUNNING) {
                            startReaderTransaction();
                        } else {
                            cancelAfterReader(TransactionListener.TransactionResultStatus.ABORTED);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips when the payment was already settled, e.g. by a cancel that
                        // arrived first.
                        if (mReaderFinished) {
                            return;
                        }
                        mReaderFinished = true;
                        // Unlike cancelAfterReader, this marks the payment aborted as cancelled by
                        // the user and passes false as the last cancel argument.
                        mPurchase.getFirstPayment().setCompletedStatus(
                                PaymentResult.generateAbortedStatus(PaymentResult.Detail.CANCELLED_BY_USER));
                        doTransactionCancel(mMerchant, mPurchase, false,
                                mResources.getString(R.string.payment_alert_cancelled), false);
                    }
                });
            }
        }));
    }

    /** Copies what the reader read into the payment. */
    static void fillPayment(OldPayment payment, TerminalTransactionData data) {
        // Existing card data is updated rather than replaced, so values set earlier survive when
        // the reader leaves a field out.
        CardData cardData = payment.getCardData() != null ? payment.getCardData() : new CardData();

        // Chip wins when there is any EMV data; swipe only when there is none but encrypted track
        // data exists; with neither, the entry mode is UNKNOWN.
        boolean chip = data.getEmvData() != null && data.getEmvData().length > 0;
        boolean swipe = !chip && data.getEncryptedTrackData() != null;
        cardData.setPosEntryMode(chip ? CardData.PosEntryMode.CHIP_READER
                : swipe ? CardData.PosEntryMode.MAGNETIC_READER : CardData.PosEntryMode.UNKNOWN);
        cardData.setAid(data.getAid());
        cardData.setApplicationLabel(data.getApplicationLabel());
        cardData.setApplicationPreferredName(data.getApplicationName());
        cardData.setPanSeq(data.getSequenceNumber());
        cardData.setIssuerIdentificationNumber(data.getIssuerIdentificationNumber());

        String maskedPan = data.getMaskedPan();
        // Example: "412345******6789" gives id "412345******6789", visible number "6789" and, when
        // the reader gave no issuer number, issuer "412345"; a PAN shorter than 4 is ignored.
        if (maskedPan != null && maskedPan.length() >= 4) {
            cardData.setId(maskedPan);
            cardData.setVisibleAccountNumber(maskedPan.substring(maskedPan.length() - 4));
            if (cardData.getIsserIdentificationNumber() == null && maskedPan.length() >= 6
                    && maskedPan.substring(0, 6).matches("\\d{6}")) {
                cardData.setIssuerIdentificationNumber(maskedPan.substring(0, 6));
            }
        }

        // EMV dates are YYMMDD (tags 5F24, 5F25); YYMM is read as well.
        String expiry = data.getExpiryDate();
        // Example: "271231" gives year 2027 and month 12; the year is always taken as 2000 plus
        // the two digits.
        if (expiry != null && expiry.length() >= 4 && expiry.substring(0, 4).matches("\\d{4}")) {
            cardData.setExpireYear(2000 + Integer.parseInt(expiry.substring(0, 2)));
            cardData.setExpireMonth(Integer.parseInt(expiry.substring(2, 4)));
        }
        String effective = data.getEffectiveDate();
        if (effective != null && effective.length() >= 4 && effective.substring(0, 4).matches("\\d{4}")) {
            // Only the first four digits (YYMM) are handed to the shared parser.
            CardData.parseTalnetecEffectiveDate(cardData, effective.substring(0, 4));
        }
        payment.setCardData(cardData);

        // Maps by enum name; an unknown name, or a null CVM (its name() throws), is caught and
        // leaves UNINITIALIZED.
        OldPayment.CardHolderVerificationMethod cvm = OldPayment.CardHolderVerificationMethod.UNINITIALIZED;
        try {
            cvm = OldPayment.CardHolderVerificationMethod.valueOf(data.getCvm().name());
        } catch (RuntimeException e) {
            // an unknown CVM value from the reader stays uninitialised
        }
        // A swipe without a CVM from the reader is treated as SIGNATURE, so onAuthorizationAnswer
        // asks for a signature.
        if (swipe && cvm == OldPayment.CardHolderVerificationMethod.UNINITIALIZED) {
            cvm = OldPayment.CardHolderVerificationMethod.SIGNATURE;
        }
        payment.setCardHolderVerificationMethod(cvm);

        // The reader's values replace existing ones only when present.
        if (data.getAuthCode() != null) {
            payment.setAuthCode(data.getAuthCode());
        }
        if (data.getTerminalId() != null) {
            payment.setTerminalId(data.getTerminalId());
        }
    }

    // ------------------------------------------------------------------ Computop

    private Map<String, String> buildAuthorizationFields(TerminalTransactionData data) {
        // A LinkedHashMap keeps the fields in insertion order. Amount and currency are also
        // written into the reader data, so the caller's data object changes as a side effect.
        OldPayment payment = mPurchase.getFirstPayment();
        long amount = mInputData.getAmount();
        String currency = mMerchant.currency().getCurrencyCode();
        data.setAmountInCents(amount);
        data.setCurrency(currency);

        Map<String, String> fields = new LinkedHashMap<String, String>();
        String paymentStub = payment.getPaymentStub();
        // The payment stub from register confirm is preferred; the transaction stub is used when
        // there is no payment stub.
        fields.put("TransID", paymentStub != null ? paymentStub : mPurchase.getTransactionStub());
        fields.put("RefNr", mPurchase.getTransactionStub());
        fields.put("Amount", String.valueOf(amount));
        fields.put("Currency", currency);
        fields.put("Capture", "AUTO");
        String description = mInputData.getProduct().isPresent()
                ? mInputData.getProduct().get().getDescription() : null;
        // An absent or empty product description falls back to the transaction stub.
        fields.put("OrderDesc", description != null && !description.isEmpty()
                ? description : mPurchase.getTransactionStub());
        // Values are put as the reader gives them, null included, e.g. TrackData on a chip card.
        fields.put("TerminalID", data.getTerminalId());
        fields.put("POSEntryMode", payment.getCardData().getPosEntryMode().getAsString());
        // The online EMV data is preferred; bytes become upper-case hex, e.g. {0x9F, 0x02} gives
        // "9F02".
        byte[] emv = data.getEmvDataOnline() != null ? data.getEmvDataOnline() : data.getEmvData();
        if (emv != null && emv.length > 0) {
            fields.put("EMVData", new String(Hex.encodeHex(emv)).toUpperCase());
        }
        fields.put("TrackData", data.getEncryptedTrackData());
        fields.put("KSN", data.getKeySerial());
        fields.put("PANSeq", data.getSequenceNumber());
        fields.put("CVM", payment.getCardHolderVerificationMethod().name());
        return fields;
    }

    /**
     * Shows the authorising progress, then asks the Paygate off the main thread; missing card data
     * ends as an authorisation error without a network call.
     */
    private void authorize(TerminalTransactionData data) {
        String title = mResources.getString(R.string.payment_alert_authorising);
        String message = mResources.getString(R.string.payment_alert_please_wait);
        issueUiRequest(new ProgressRequest(title, message, mAuthorizeProgressHandler));

        if (data == null) {
            onAuthorizationFailed(new IOException("the reader returned no card data"));
            return;
        }
        final Map<String, String> fields = buildAuthorizationFields(data);
        mEventTracker.trackTransactionEvent("CTAuthorizationRequested", mPurchase.getTransactionStub());

        // The blocking Paygate call runs on an I/O thread; the observer runs on the main thread.
        paygateCall(new PaygateCall() {
            @Override
            public ComputopResponseData call() throws IOException {
                return mPaygate.authorize(fields);
            }
        }).subscribe(new Observer<ComputopResponseData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        onAuthorizationFailed(e);
                    }

                    @Override
                    public void onNext(ComputopResponseData response) {
                        onAuthorizationAnswer(response);
                    }
                });
    }

    /**
     * Records the PSP's payment id, EMV data and auth code on the payment whatever the answer,
     * then settles: approved goes to signature or update, otherwise DECLINED and an update.
     */
    private void onAuthorizationAnswer(ComputopResponseData response) {
        mAuthorizeProgressHandler.stopProgress();
        OldPayment payment = mPurchase.getFirstPayment();
        payment.setPspPaymentId(response.getPayId());
        payment.setPspData(response.getEmvData());
        if (response.getAuthCode() != null) {
            payment.setAuthCode(response.getAuthCode());
        }

        Map<String, String> trackingData = new HashMap<String, String>();
        trackingData.put("computopStatusCode", String.valueOf(response.getResponseCode()));
        trackingData.put("computopPayId", String.valueOf(response.getPayId()));

        if (response.isApproved()) {
            // Held only for an approval, so onTransactionCompleted can reverse it if the payment
            // does not end APPROVED.
            mAuthorization = response;
            payment.setCompletedStatus(PaymentResult.APPROVED);
            mEventTracker.trackTransactionEvent("CTTransactionApproved", mPurchase.getTransactionStub(), trackingData);
            // With a signature CVM the update waits for the signature screen's answer; otherwise
            // it is sent at once.
            if (needsSignature(payment.getCardHolderVerificationMethod())) {
                requestSignature();
            } else {
                doTransactionUpdate(mPurchase, false, mResources.getString(R.string.payment_alert_authorising), mMerchant);
            }
        } else {
            // The reader status passed to the tracker is APPROVED, as the reader had accepted the
            // card before the PSP declined.
            payment.setCompletedStatus(PaymentResult.DECLINED);
            Tracker.trackComputopTransactionDeclined(mMerchant, getContext(), response, mPurchase,
                    TransactionListener.TransactionResultStatus.APPROVED);
            doTransactionUpdate(mPurchase, false, mResources.getString(R.string.payment_alert_declined), mMerchant);
        }
    }

    /**
     * A network or I/O failure marks the payment as an authorisation error and still sends an
     * update; mAuthorization stays null, so there is nothing to reverse.
     */
    private void onAuthorizationFailed(Throwable error) {
        Log.e(LOG_TAG, "Computop authorisation failed", error);
        mAuthorizeProgressHandler.stopProgress();
        mPurchase.getFirstPayment().setCompletedStatus(
                PaymentResult.generateErrorStatus(PaymentResult.Detail.ERROR_CARD_AUTHORIZATION));
        Tracker.trackComputopTransactionFailed(mMerchant, getContext(), null, mPurchase,
                TransactionListener.TransactionResultStatus.APPROVED, error.getMessage());
        doTransactionUpdate(mPurchase, false, mResources.getString(R.string.payment_alert_error), mMerchant);
    }

    /**
     * Only these three CVMs, all of which involve a signature, open the signature screen.
     */
    private static boolean needsSignature(OldPayment.CardHolderVerificationMethod cvm) {
        switch (cvm) {
            case SIGNATURE:
            case PIN_OFFLINE_PLAINTEXT_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED_SIGNATURE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets both flags before the screen is issued; the screen's total falls back to the base
     * amount when the payment has no total.
     */
    private void requestSignature() {
        mSignatureWasRequested = true;
        mSignatureRequestActive = true;
        final OldPayment payment = mPurchase.getFirstPayment();
        SignatureScreenInfo info = SignatureScreenInfo.create(
                payment.getBaseAmount(),
                payment.getTotalAmount().or(payment.getBaseAmount()),
                payment.getAmountTip().orNull(),
                payment.getAmountSurcharge().orNull(),
                mMerchant.surchargeRate(),
                mMerchant.paymentCountry(),
                payment.getCardData(),
                mPurchase.getItem().orNull(),
                TerminalType.COMPUTOP);

        issueUiRequest(new SignatureRequest(info, new SignatureRequest.SignatureListener() {
            @Override
            public void onSignatureAborted() {
                // Cleared before cancelling, so isSignatureRequestComplete is true by the time the
                // cancel runs.
                mSignatureRequestActive = false;
                Tracker.trackSigningViewCancel(mMerchant, mPurchase, getContext());
                // conny cancels the payment; onTransactionCompleted reverses the authorisation
                payment.setCompletedStatus(PaymentResult.CANCELLED);
                doTransactionCancel(mMerchant, mPurchase, false,
                        mResources.getString(R.string.payment_alert_cancelling), true);
            }

            @Override
            public void onSignatureSuccess(byte[] signature) {
                mSignatureRequestActive = false;
                // The customer created in doRegisterConfirm normally exists; a new one is made if
                // it has been replaced by null.
                if (mPurchase.getCustomer() == null) {
                    mPurchase.setCustomer(new Customer());
                }
                mPurchase.getCustomer().setSignature(signature);
                Tracker.trackSigningViewContinue(mMerchant, mPurchase, getContext());
                doTransactionUpdate(mPurchase, false, mResources.getString(R.string.payment_alert_authorising), mMerchant);
            }
        }));
    }

    /**
     * Merchant, context, amount and currency are captured now, because a following
     * startTransaction can replace the fields before the Paygate answers.
     */
    private void reverse(final ComputopResponseData authorization, final Purchase purchase) {
        final MerchantData merchant = mMerchant;
        final Context context = getContext();
        final long amount = mInputData.getAmount();
        final String currency = merchant.currency().getCurrencyCode();

        paygateCall(new PaygateCall() {
            @Override
            public ComputopResponseData call() throws IOException {
                // Reverses by the PSP's payment id and transaction id for the full input amount.
                return mPaygate.reverse(authorization.getPayId(), authorization.getTransId(), amount, currency);
            }
        }).subscribe(new Observer<ComputopResponseData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(LOG_TAG, "Computop reversal failed", e);
                        Tracker.trackComputopTransactionReversalFailed(merchant, context, null, purchase);
                    }

                    @Override
                    public void onNext(ComputopResponseData response) {
                        // Only the success code counts as reversed; any other code is tracked as a
                        // failed reversal, together with the response.
                        if (ComputopResponseData.CODE_SUCCESS.equals(response.getResponseCode())) {
                            Tracker.trackComputopTransactionReversed(merchant, context, purchase);
                        } else {
                            Tracker.trackComputopTransactionReversalFailed(merchant, context, response, purchase);
                        }
                    }
                });
    }

    /** A blocking exchange with the Computop Paygate. */
    private interface PaygateCall {
        /**
         * Runs on an I/O thread; IOException is the failure it reports.
         */
        ComputopResponseData call() throws IOException;
    }

    /** Runs a Paygate exchange on an I/O thread and answers on the main thread. */
    private static Observable<ComputopResponseData> paygateCall(final PaygateCall paygateCall) {
        // Cold: nothing runs until subscribe, and each subscription makes its own Paygate call.
        return Observable.create(new Observable.OnSubscribe<ComputopResponseData>() {
            @Override
            public void call(Subscriber<? super ComputopResponseData> subscriber) {
                try {
                    // One value followed by completion; an IOException is passed to onError
                    // instead.
                    subscriber.onNext(paygateCall.call());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
