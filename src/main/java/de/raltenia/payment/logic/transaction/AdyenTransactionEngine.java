/*
 * Runs card payments through the Adyen terminal library. The constructor reuses or renews the
 * app's registration with the library, comparing a stored SHA-1 of the credentials. Each public
 * startTransaction call checks the currency and makes sure the paired terminal is connected and
 * set as default. It then creates the payment on the backend through register-confirm, saves a
 * pre-order first when one is given, and hands a TransactionRequest to the library. The library
 * reports back through the inner listener and through this class's gratuity, receipt and signature
 * callbacks, and all of them read and fill the shared mPurchase.
 */
package de.raltenia.payment.logic.transaction;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.adyen.library.DeviceInfo;
import com.adyen.library.TransactionListener;
import com.adyen.library.TransactionRequest;
import com.adyen.library.callbacks.GratuityListener;
import com.adyen.library.callbacks.PrintReceiptListener;
import com.adyen.library.callbacks.PrintReceiptRequest;
import com.adyen.library.callbacks.PrintReceiptResponse;
import com.adyen.library.callbacks.SignatureListener;
import com.adyen.library.callbacks.SignatureRequest;
import com.adyen.library.callbacks.SignatureResponse;
import com.adyen.library.exceptions.AlreadyProcessingTransactionException;
import com.adyen.library.exceptions.InvalidTransactionRequestException;
import com.adyen.library.exceptions.NoDefaultDeviceException;
import com.adyen.library.util.TenderOptions;
import com.adyen.services.common.Amount;
import com.adyen.services.posregister.TenderStates;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.commons.log.CrashlyticsExceptionLogger;
import de.raltenia.payment.communication.api.DefaultRegisterConfirmErrorHandler;
import de.raltenia.payment.communication.api.DefaultRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.GenericRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.api.PhpResponseStatusEntity;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.beconnector.command.payment.PhpRegisterConfirmType;
import de.raltenia.payment.communication.beconnector.entity.OrderSaveRequestEntity;
import de.raltenia.payment.communication.beconnector.entity.PhpRegisterConfirmResponseEntity;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.PaymentController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.controller.TerminalDataController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.Customer;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionConfiguration;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.merchant.MerchantTerminalFeature;
import de.raltenia.payment.logic.data.merchant.MerchantTerminalWithId;
import de.raltenia.payment.logic.data.payment.AdyenPspConfigurationData;
import de.raltenia.payment.logic.data.payment.OldPsp;
import de.raltenia.payment.logic.data.payment.PspType;
import de.raltenia.payment.logic.shelf.extended.PreOrder;
import de.raltenia.payment.logic.shelf.extended.data.ProductVat;
import de.raltenia.payment.logic.terminal.adyen.AdyenAppRegistrationException;
import de.raltenia.payment.logic.terminal.adyen.AdyenRegistrationError;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.data.SignatureScreenInfo;
import de.raltenia.payment.ui.payment.TerminalType;
import de.raltenia.payment.ui.requests.CardRequest;
import de.raltenia.payment.ui.requests.ContactSupportRequest;
import de.raltenia.payment.ui.requests.ErrorRequest;
import de.raltenia.payment.ui.requests.GratuityEnteredRequest;
import de.raltenia.payment.ui.requests.ProgressRequest;
import de.raltenia.payment.ui.requests.RetryCancelListener;
import de.raltenia.payment.ui.requests.SearchTerminalProgressRequest;
import de.raltenia.payment.ui.requests.TerminalNotFoundRequest;
import de.raltenia.payment.util.HashUtil;
import de.talnetec.androidphone.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * One instance serves transaction after transaction. Per-transaction flags are reset in the public
 * startTransaction, mPurchase and mTipAmount in doRegisterConfirm, and the UI state in a fresh
 * AdyenTransactionListener for each library transaction. init hooks this object into the library
 * as signature, receipt and gratuity listener, and saveOrder passes it to the order-save
 * subscriber as its listener.
 */
public class AdyenTransactionEngine extends ChipTransactionEngine implements GratuityListener, PrintReceiptListener,
        SignatureListener, SaveOrderSubscriber.SaveOrderListener {

    /**
     * Tag used for debug logging and also returned by the anonymous error handlers' getLogTag.
     */
    private static final String LOG_TAG = AdyenTransactionEngine.class.getSimpleName();

    private final Resources mResources;
    private final EventTracker mEventTracker;
    private final LogoutController mLogoutController;
    private final AdyenTerminalLibrary mAdyenTerminalLibrary;
    private final PhpTalnetecBackendApiFacade mPhpTalnetecBackendApiFacade;
    private final JavaTalnetecBackendApi mJavaTalnetecBackendApi;
    private final TerminalDataController mTerminalDataController;
    private final SessionDataController mSessionDataController;

    /**
     * Set by each public startTransaction call. The signature, gratuity and tracking methods read
     * it, not the merchant carried by the listener.
     */
    private MerchantData merchant;
    private AccountData account;

    /** Lock object that is controlled by the onSignatureRequested method */
    private CountDownLatch mSignatureSemaphore;

    /**
     * Shared handler for the "processing" and "cancelling" dialogs opened by the inner listener.
     * The listener stops it before it reuses it, and it is also stopped when a signature is
     * requested and when the transaction completes.
     */
    private final ProgressRequest.ProgressEventHandler adyenProgressHandler
            = new ProgressRequest.ProgressEventHandler();
    /** true if the current transaction with the adyen library was completed */
    protected boolean adyenTransactionCompleted = false;
    /** true if the current transaction with the adyen library was started */
    private boolean adyenTransactionStarted = false;
    /**
     * Stops the "authorising"/"cancelling" progress shown after a signature answer. That dialog
     * stays open until onTransactionComplete stops it.
     */
    private final ProgressRequest.ProgressEventHandler mAfterSignatureProgressHandler =
            new ProgressRequest.ProgressEventHandler();
    /**
     * Stops the progress opened by cancelPayment, either when a cancelled transaction ends before
     * reaching the library or when the library reports completion.
     */
    private final ProgressRequest.ProgressEventHandler mCancelTransactionProgressHandler =
            new ProgressRequest.ProgressEventHandler();
    /**
     * Stops the terminal-search progress opened on CONNECTING once card input, a signature request
     * or completion takes over.
     */
    private final SearchTerminalProgressRequest.SearchTerminalProgressEventHandler terminalSearchProgressHandler =
            new SearchTerminalProgressRequest.SearchTerminalProgressEventHandler();

    /** true while a signature request is being handled */
    private boolean signatureRequestActive;
    /**
     * Set when the library asks for a signature and cleared at every public startTransaction.
     * Together with signatureRequestActive it yields isSignatureRequestComplete.
     */
    private boolean signatureWasRequested;
    /** the current purchase */
    private Purchase mPurchase;
    /** The merchant id received from adyen */
    private String merchantIdFromAdyen;
    /** Amount of tip */
    private Long mTipAmount;

    /**
     * True from a failed terminal lookup or connection until the next private startTransaction.
     * While set, cancelPayment ends the payment locally instead of asking the library to cancel.
     */
    private boolean mTerminalNotFound = false;

    /**
     * Holds the subscription returned by saveOrder for the current payment.
     */
    private Subscription mOrderSaveSubscription;

    /**
     * Last screen the transaction listener asked the UI for. It lets repeated callbacks with the
     * same state skip issuing the same request again.
     */
    private static enum UiState {
        INITIAL, SHOWING_ASK_GRATUITY, SHOWING_TERMINAL_SEARCH, SHOWING_CARD_INPUT, SHOWING_PRESENT_CARD, SHOWING_PIN_CODE, SHOWING_TAP_AGAIN, SHOWING_CARD_UNSUPPORTED, SHOWING_SWIPE_CARD, SHOWING_PROCESSING_PROGRESS, SHOWING_CANCELLING
    }


    /**
     * Null-checks most collaborators, then decides on registration. If the app is registered but
     * the stored credential hash differs, it unregisters first, so the later isAppRegistered check
     * sees false and a fresh registration runs. Otherwise init runs at once. Either way the engine
     * reports itself through completionListener rather than being usable right after construction.
     */
    public AdyenTransactionEngine(Context context, Resources resources, TelephonyManager telephonyManager,
                                  EventTracker eventTracker, LogoutController logoutController, AdyenPspConfigurationData configData, CommandExecutor commandExecutor,
                                  AdyenTerminalLibrary library, PhpTalnetecBackendApiFacade phpTalnetecBackendApiFacade,
                                  TerminalDataController terminalDataController, TransactionEngineFactory.OnTransactionEngineCreatedListener completionListener,
                                  JavaTalnetecBackendApi javaTalnetecBackendApi, SessionDataController sessionDataController) {

        super(commandExecutor);
        Preconditions.checkNotNull(resources);
        Preconditions.checkNotNull(eventTracker);
        Preconditions.checkNotNull(logoutController);
        Preconditions.checkNotNull(library);
        Preconditions.checkNotNull(phpTalnetecBackendApiFacade);
        Preconditions.checkNotNull(telephonyManager);
        Preconditions.checkNotNull(javaTalnetecBackendApi);
        Preconditions.checkNotNull(sessionDataController);

        mResources = resources;
        mEventTracker = eventTracker;
        mLogoutController = logoutController;
        mAdyenTerminalLibrary = library;
        mPhpTalnetecBackendApiFacade = phpTalnetecBackendApiFacade;
        mJavaTalnetecBackendApi = javaTalnetecBackendApi;
        mTerminalDataController = terminalDataController;
        mSessionDataController = sessionDataController;

        final String adyenAccount = configData.getMerchantCode();
        final String adyenUser = configData.getUsername();
        final String adyenPassword = configData.getPassword();
        // The device id is mixed into the hash, so the same credentials hash differently on
        // another device.
        final String deviceSalt = telephonyManager.getDeviceId();

        // Plain concatenation with no separators. For example merchant code "M", user "u",
        // password "p" and device id "42" give the input "Mup42", which is then hashed.
        String adyenCredentials = adyenAccount + adyenUser + adyenPassword + deviceSalt;
        String adyenBackendHash = "";
        // A hashing failure is only printed and the constructor continues with the initial value.
        try {
            adyenBackendHash = HashUtil.createSHA1(adyenCredentials);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String adyenLocalHash = PreferencesHelper.getAdyenHash(context);
        // Unregisters only when a local hash exists and differs. If no hash was ever stored, an
        // existing registration is kept as it is.
        if(mAdyenTerminalLibrary.isAppRegistered() && (adyenLocalHash != null)
                // the hashes are compared case-insensitively
                && !adyenLocalHash.equalsIgnoreCase(adyenBackendHash)) {
            mAdyenTerminalLibrary.unregisterApp();
        }

        // Register the application only if not registered before or the credentials changed.
        if (!mAdyenTerminalLibrary.isAppRegistered()) {
            registerAppWithAdyen(context, library, configData, adyenBackendHash, completionListener);
        } else {
            init(library, completionListener);
        }
    }

    /**
     * Shows a progress message through the creation listener, then subscribes to the library's
     * registration. Success tracks the event, stores the hash that the constructor compares next
     * time, and calls init. Failure maps the library error to an ErrorKind for the creation
     * listener and tracks the failure with the message and status.
     */
    private void registerAppWithAdyen(final Context context, final AdyenTerminalLibrary lib,
            AdyenPspConfigurationData configData, final String adyenBackendHash, final TransactionEngineFactory.OnTransactionEngineCreatedListener completionListener) {

        final String adyenVersion = mAdyenTerminalLibrary.getLibraryVersion();
        // One map shared by both callbacks. The failure path adds "message" and, for library
        // registration errors, "status" before tracking.
        final Map<String, String> trackingData = Maps.newHashMap();
        trackingData.put("adyen_lib_version", adyenVersion);
        trackingData.put("account", configData.getMerchantCode());
        trackingData.put("userName", configData.getUsername());

        String title = context.getString(R.string.adyen_app_registration);
        String message = context.getString(R.string.terminal_alert_please_wait);
        completionListener.onProgress(title, message);

        Observable<Void> registerObservable = lib
                .registerApplication(configData.getMerchantCode(), configData.getUsername(),
                        configData.getPassword());

        // Both subscribe and observe use the trampoline scheduler, so registration and its
        // callbacks run on the calling thread, here the constructor's, rather than on a background
        // thread.
        registerObservable.subscribeOn(Schedulers.trampoline()).observeOn(Schedulers.trampoline()).subscribe(new Observer<Void>() {

            @Override
            public void onError(Throwable exception) {
                String errorMessage = exception.getMessage();
                trackingData.put("message", errorMessage);

                // Only AdyenAppRegistrationException carries a library error code. Any other
                // throwable is reported as a generic registration error.
                if (exception instanceof AdyenAppRegistrationException) {
                    AdyenRegistrationError error = ((AdyenAppRegistrationException) exception).getAdyenError();
                    trackingData.put("status", error.name());
                    switch (error) {
                        case ERROR:
                            completionListener.onError(ErrorKind.AppRegistrationError);
                            break;
                        case ERROR_BADCREDENTIALS:
                            completionListener.onError(ErrorKind.AppRegistrationBadCredentials);
                            break;
                        // No route and no network are both shown to the user as the same network
                        // problem.
                        case ERROR_NOROUTE:
                            completionListener.onError(ErrorKind.AppRegistrationNetworkProblem);
                            break;
                        case ERROR_NONETWORK:
                            completionListener.onError(ErrorKind.AppRegistrationNetworkProblem);
                            break;
                    }
                } else {
                    completionListener.onError(ErrorKind.AppRegistrationError);
                }

                mEventTracker.trackEvent("AdyenRegisterAppFailed", trackingData);
            }

            // Success is handled entirely in onNext, so completing without emitting a value
            // neither stores the hash nor calls init.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(Void aVoid) {
                mEventTracker.trackEvent("AdyenRegisterApp", trackingData);
                // The hash is written only after a successful registration. A failed attempt
                // leaves the old value, and the next construction runs the same checks again.
                PreferencesHelper.writeAdyenHash(context, adyenBackendHash);
                init(lib, completionListener);
            }
        });
    }

    /**
     * Tipping needs all four conditions: not a manual key entry, the terminal has the TIP feature,
     * the merchant has a transaction configuration, and that configuration enables tipping. For
     * example an MKE payment never asks for a gratuity, whatever the configuration says.
     */
    private boolean enableTip(MerchantData merchant, AdyenTerminalData terminal, boolean isMke) {
        Optional<TransactionConfiguration> tcOptional = merchant.getTransactionConfiguration();
        return !isMke && hasTerminalFeature(terminal, MerchantTerminalFeature.TIP) && tcOptional.isPresent()
                && tcOptional.get().isTippingEnabled();
    }

    /**
     * Starts the transaction with the adyen library.
     * @param merchant The current merchant data
     * @param terminal The current terminal
     * @param isMke true for a manual key entry transaction
     * @param purchase The current purchase
     * @param data The payment input data
     */
    protected void startTransactionWithAdyen(final MerchantData merchant, AdyenTerminalData terminal, boolean isMke, Purchase purchase,
                                             PaymentInputData data) {
        // The user may cancel while register-confirm or order save is still running. In that case
        // the payment ends here without contacting the library.
        if(mTransactionStatus == TransactionStatus.CANCELLED){
            purchase.getFirstPayment().setCompletedStatus(PaymentResult.CANCELLED);
            String message = getContext().getString(R.string.payment_alert_cancelled);
            mCancelTransactionProgressHandler.stopProgress();
            doTransactionCancel(merchant, purchase, isMke, message, true);
        } else {
            // The amount comes from the input data and the vendor description is the payment stub
            // that fillPurchaseDataAndStartTransaction copied from the backend response. The
            // currency is the merchant's, which startTransaction already checked against the
            // library's list.
            TransactionRequest tr = new TransactionRequest();
            tr.setValue(data.getAmount());
            final String paymentStub = purchase.getFirstPayment().getPaymentStub();
            tr.setVendorDescription(paymentStub);

            if (data.getProduct().isPresent()) {
                tr.setBuyerDescription(data.getProduct().get().getDescription());
            }

            tr.setCurrencyCode(merchant.currency().getCurrencyCode());

            // Gratuity is requested first when enableTip allows it. Additional data and the
            // receipt handler are always added, and keyed entry only for MKE.
            List<TenderOptions> options = new ArrayList<TenderOptions>();
            if (enableTip(merchant, terminal, isMke)) {
                options.add(TenderOptions.AskGratuity);
            }
            options.add(TenderOptions.GetAdditionalData);
            options.add(TenderOptions.ReceiptHandler);
            if (isMke) {
                options.add(TenderOptions.KeyedEntry);
            }
            tr.setTenderOptions(options);

            try {
                // The flag and the terminal are set before the library call, so they are already
                // in place if the library reports back synchronously.
                adyenTransactionStarted = true;
                purchase.setTerminal(terminal);
                trackAdyenTransactionStarted(merchant, purchase);
                // Each library transaction gets its own listener that carries this payment's
                // purchase, merchant, terminal and MKE flag, and a fresh UI state.
                mAdyenTerminalLibrary.initiateTransaction(tr, new AdyenTransactionListener(purchase, merchant, terminal, isMke));
            } catch (AlreadyProcessingTransactionException e) {
                handleExceptionDuringTransaction(merchant, terminal, purchase, isMke, e.getMessage());
            } catch (NoDefaultDeviceException e) {
                handleExceptionDuringTransaction(merchant, terminal, purchase, isMke, e.getMessage());
            } catch (IOException e) {
                String errorString = getContext().getString(R.string.payment_alert_no_device);
                handleExceptionDuringTransaction(merchant, terminal, purchase, isMke, errorString);
            } catch (InvalidTransactionRequestException e) {
                handleExceptionDuringTransaction(merchant, terminal, purchase, isMke, e.getMessage());
            }
        }

    }

    /**
     * Sends the failure with the merchant stored by startTransaction. The method is protected so
     * that subclasses can change tracking.
     */
    protected void trackAdyenTransactionFailed(Purchase purchase, AdyenTerminalData terminalData, TransactionListener.CompletedStatus status, String adyenMessage, Integer code, Map<String, String> data) {
        Tracker.trackAdyenTransactionFailed(merchant, getContext(), purchase, status, adyenMessage, code, data, terminalData);
    }

    protected void trackAdyenTransactionApproved(Purchase purchase, AdyenTerminalData terminalData, TransactionListener.CompletedStatus status, String adyenMessage, Integer code, Map<String, String> data) {
        Tracker.trackAdyenTransactionApproved(merchant, getContext(), purchase, status, adyenMessage, code, data, terminalData);
    }

    protected void trackAdyenTransactionStarted(MerchantData merchant, Purchase purchase) {
        Tracker.trackAdyenTransactionStarted(merchant, getContext(), purchase);
    }

    /**
     * Acts only while the parent reports RUNNING. Setting CANCELLED makes doRegisterConfirm,
     * startTransactionWithAdyen and the card-input screens stop at their next check. If the
     * terminal was never found, the payment ends at once with an empty ABORTED purchase. Otherwise
     * the library is asked to cancel and the progress waits for its callbacks.
     */
    @Override
    public void cancelPayment() {
        finishCardInput();
        if (mTransactionStatus == TransactionStatus.RUNNING) {
            mTransactionStatus = TransactionStatus.CANCELLED;
            String title = getContext().getString(R.string.payment_alert_cancelled);
            String message = getContext().getString(R.string.payment_alert_please_wait);
            issueUiRequest(new ProgressRequest(title, message, mCancelTransactionProgressHandler));
            // if the terminal is connected, cancel through the Adyen lib, else cancel immediately
            if (mTerminalNotFound) {
                cancelWithoutMessage(Purchase.generateEmptyPurchaseWithStatus(PaymentResult.ABORTED));
            } else {
                mAdyenTerminalLibrary.cancelCurrentTransaction();
            }
        }
    }

    /**
     * Linear, case-sensitive search of the library's currency codes. For example with the list
     * ["EUR", "GBP"], the currency EUR matches and USD does not. An empty list supports nothing.
     */
    private boolean isCurrencySupported(Currency currency) {
        boolean isSupported;
        // check if the currency is supported
        List<String> supportedCurrencies = mAdyenTerminalLibrary.getSupportedCurrencies();
        isSupported = false;
        for (String supported : supportedCurrencies) {
            String currencyCode = currency.getCurrencyCode();
            if (supported.equals(currencyCode)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    /**
     * Builds the local purchase, then asks the backend to register the payment. The backend
     * response supplies stubs, ids and dates, which are copied in before the library transaction
     * starts, either directly or after the pre-order has been saved. A cancellation that arrived
     * earlier ends the payment here with CANCELLED_BY_USER.
     */
    private void doRegisterConfirm(final MerchantData merchant, final boolean isMke, final AdyenTerminalData terminalData,
                                   final PaymentInputData inputData) {
        final OldPsp psp = OldPsp.Adyen;
        final PreOrder preOrder = inputData.getPreOrder().orNull();
        // Replaces the purchase of any earlier transaction. From here on it is the object returned
        // by getRunningTransaction and filled by all library callbacks.
        mPurchase = new Purchase(merchant, inputData, null);

        mPurchase.getFirstPayment().setOldPsp(psp);
        mPurchase.setCustomer(new Customer());
        mPurchase.setTerminal(terminalData);

        // Cleared here so a gratuity from the previous payment cannot appear on this payment's
        // signature screen.
        mTipAmount = null;
        if(mTransactionStatus == TransactionStatus.CANCELLED){
            final PaymentResult status = PaymentResult
                    .generateAbortedStatus(PaymentResult.Detail.CANCELLED_BY_USER);
            mPurchase.getFirstPayment().setCompletedStatus(status);
            cancelWithMessage(mPurchase);
        } else {
            String title = mResources.getString(R.string.new_payment_creating);
            String message = mResources.getString(R.string.payment_alert_please_wait);
            final ProgressRequest.ProgressEventHandler registerProgressHandler = new ProgressRequest.ProgressEventHandler();
            issueUiRequest(new ProgressRequest(title, message, registerProgressHandler));
            // The terminal id sent to the backend is derived from the friendly name, the same way
            // hasTerminalFeature derives its lookup key.
            final String formattedTerminalId = AdyenUtils.getDeviceIdFromName(terminalData.friendlyName());
            // The form is MOTO only for manual key entry, otherwise null. Absent optional inputs
            // are passed as null.
            Observable<PhpRegisterConfirmResponseEntity> registerConfirmObservable =
                    mPhpTalnetecBackendApiFacade.registerConfirm(inputData.getAmount(), inputData.getCurrency(),
                            PhpRegisterConfirmType.UN, PspType.ADYEN, new PhpTalnetecBackendApiFacade
                            .RegisterConfirmRequestOptionalParameters.Builder()
                            .form(isMke ? PhpTalnetecBackendApiFacade.Form.MOTO : null)
                            .product(inputData.getProduct().orNull())
                            .surchargeAmount(inputData.getAmountSurcharge().orNull())
                            .externalId(inputData.getOrderId().orNull())
                            .terminalId(formattedTerminalId)
                            .terminalVersion(terminalData.terminalVersion().orNull())
                            .terminalVendor("MIURA")
                            .terminalModel(terminalData.getTerminalType().getAsString())
                            .create());

            // The request runs on the IO scheduler. Because the observer uses the trampoline, the
            // callbacks run on that same IO thread and not on the main thread.
            registerConfirmObservable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(new Observer<PhpRegisterConfirmResponseEntity>() {
                        @Override
                        public void onCompleted() {
                            // Stops the creation progress once the stream ends. The save-order
                            // path also hands the same handler to SaveOrderSubscriber.
                            registerProgressHandler.stopProgress();
                        }

                        @Override
                        public void onError(Throwable error) {
                            registerProgressHandler.stopProgress();
                            // The error handler sets the payment's completed status and cancels
                            // the payment with a message.
                            handleErrorAndCancelPayment(error);
                        }

                        @Override
                        public void onNext(PhpRegisterConfirmResponseEntity phpRegisterConfirmResponseEntity) {
                            final Purchase responsePurchase = phpRegisterConfirmResponseEntity.toPurchase();
                            setPurchaseImage(responsePurchase, inputData);

                            // The order is saved only when a pre-order exists and session data is
                            // available, because the VAT set comes from the session. A pre-order
                            // without session data skips saving and starts the transaction
                            // directly.
                            if (preOrder != null && mSessionDataController.getCurrentSessionData().isPresent()) {
                                ImmutableSet<ProductVat> vats = mSessionDataController.getCurrentSessionData().get().vatData().vats();
                                mOrderSaveSubscription = saveOrder(responsePurchase, preOrder, terminalData, merchant, vats,
                                        inputData, isMke, registerProgressHandler);
                            } else {
                                fillPurchaseDataAndStartTransaction(responsePurchase, terminalData, isMke, inputData);
                            }

                            // Tracked after the next step has already been started, using the stub
                            // from the backend response.
                            trackRegisterConfirmRequest(responsePurchase, inputData);
                        }
                    });
        }
    }

    /**
     * Copies the product picture from the input onto the response's item. Nothing happens when
     * there is no product, no picture or no item.
     */
    private void setPurchaseImage(Purchase responsePurchase, PaymentInputData payment) {
        if (payment.getProduct().isPresent()) {
            byte[] image = payment.getProduct().get().getDescriptionPicture();
            if (image != null && responsePurchase.getItem().isPresent()) {
                responsePurchase.getItem().get().setDescriptionPicture(image);
            }
        }
    }

    /**
     * Records the request inputs under the new transaction stub. For example an amount of 1000
     * with no surcharge and no pre-order gives base_amount "1000", surcharge "0" and is_register
     * "false".
     */
    private void trackRegisterConfirmRequest(Purchase responsePurchase, PaymentInputData input) {
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("base_amount", String.valueOf(input.getAmount()));
        requestData.put("currency", String.valueOf(input.getCurrency()));
        requestData.put("surcharge", String.valueOf(input.getAmountSurcharge().or(0L)));
        requestData.put("is_register", input.getPreOrder().isPresent() ? "true" : "false");

        mEventTracker.trackTransactionEvent("RegisterConfirmRequest", responsePurchase.getTransactionStub(), requestData);
    }

    /**
     * Returns the purchase built by the latest doRegisterConfirm. It is absent until the first
     * such call.
     */
    @Override
    public synchronized Optional<Purchase> getRunningTransaction() {
        return Optional.fromNullable(mPurchase);
    }

    /**
     * Used when the library refuses to start a transaction. It tracks a failure without status or
     * code, marks the payment ERROR, shows the message and cancels with it.
     */
    private void handleExceptionDuringTransaction(MerchantData merchant, AdyenTerminalData terminalData, Purchase purchase, boolean isMke, String message) {
        Tracker.trackAdyenTransactionFailed(merchant, getContext(), purchase,
                null, message, null, null, terminalData);

        mPurchase.getFirstPayment().setCompletedStatus(PaymentResult.ERROR);
        issueUiRequest(new ErrorRequest(null, message));
        doTransactionCancel(merchant, purchase, isMke, message, true);
    }

    /**
     * Must run before any transaction so that the library's signature, receipt and gratuity
     * callbacks reach this engine. Only then is the engine handed to the creation listener.
     */
    protected void init(AdyenTerminalLibrary lib, TransactionEngineFactory.OnTransactionEngineCreatedListener completionListener) {
        lib.setSignatureListener(this);
        lib.setPrintReceiptListener(this);
        lib.setGratuityListener(this);
        completionListener.onCreated(this);
    }

    @Override
    protected boolean isSignatureRequestActive() {
        return signatureRequestActive;
    }

    /**
     * False both before any signature request in this transaction and while one is still being
     * answered.
     */
    @Override
    protected boolean isSignatureRequestComplete() {
        return signatureWasRequested && !signatureRequestActive;
    }

    /**
     * Fills the current payment from the receipt data, using the parser that matches the default
     * terminal model. It always reports the receipt as printed back to the library.
     */
    @Override
    public PrintReceiptResponse onPrintReceiptRequested(PrintReceiptRequest request) {
        if (mAdyenTerminalLibrary.isDefaultTerminalM010Terminal()) {
            AdyenUtils.fillPaymentWithDataFromAdyenM010(mPurchase.getFirstPayment(), request);
        } else {
            AdyenUtils.fillPaymentWithDataFromAdyenM006(mPurchase.getFirstPayment(), request);
        }

        PrintReceiptResponse printReceiptResponse = new PrintReceiptResponse();
        printReceiptResponse.setStatus(com.adyen.services.posregister.PrintReceiptResponse.Status.Printed);
        return printReceiptResponse;
    }

    /**
     * Runs on the library's callback thread and blocks it until the UI answers or
     * onSignatureTimedOut fires. It closes the card-input and progress screens, builds the
     * signature screen data, asks the UI for a signature and waits on a latch. It then accepts or
     * rejects depending on whether a signature was stored on the customer, and shows a progress
     * that stays open until completion.
     */
    @Override
    public SignatureResponse onSignatureRequested(SignatureRequest request) {
        signatureWasRequested = true;
        setSignatureRequestActive(true);
        terminalSearchProgressHandler.stopProgress();
        mEventTracker.trackTransactionEvent("AdyenSignatureRequested", mPurchase.getTransactionStub());

        finishCardInput();
        adyenProgressHandler.stopProgress();

        // Create the signature data
        final String paymentCountry = merchant.paymentCountry();
        final String cardNumber = mPurchase.getFirstPayment().getCardData().getVisibleCardNumber();
        long amount = mPurchase.getFirstPayment().getBaseAmount();
        final TerminalType terminalType = mAdyenTerminalLibrary.getDefaultTerminalType();

        // For example, a base amount of 1000 with an updated amount of "1200" (after a tip, say)
        // shows 1000 as the base and 1200 as the total.
        long totalAmount = amount;
        try {
            totalAmount = Integer.parseInt(request.getUpdatedAmount());
        } catch (NumberFormatException ignore) {
            // in the case we cannot get a sensible update amount we try to display the base amount
        }

        Long surchargeAmount = mPurchase.getFirstPayment().getAmountSurcharge().orNull();
        // Card details in the signature request are merged into the payment's card data before
        // they are shown.
        CardData cardData = AdyenUtils.updateCardDataWithSignatureRequest(request, mPurchase.getFirstPayment().getCardData());

        final SignatureScreenInfo sigData = SignatureScreenInfo.create(amount, totalAmount, mTipAmount, surchargeAmount, merchant.surchargeRate(), paymentCountry, cardData,
                mPurchase.getItem().orNull(), terminalType);

        // Both outcomes release the waiting thread. Only success stores a signature, so an abort
        // leads to a rejected response.
        final de.raltenia.payment.ui.requests.SignatureRequest.SignatureListener sigListener = new de.raltenia.payment.ui.requests.SignatureRequest.SignatureListener() {

            @Override
            public void onSignatureAborted() {
                abortSignatureWait();
                Tracker.trackSigningViewCancel(merchant, mPurchase, getContext());
            }

            @Override
            public void onSignatureSuccess(byte[] signature) {
                mPurchase.getCustomer().setSignature(signature);
                abortSignatureWait();
                Tracker.trackSigningViewContinue(merchant, mPurchase, getContext());
            }
        };

        // issue the signature UI request from a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Started on another thread so the calling thread can go on to create the latch
                // and wait on it.
                issueUiRequest(new de.raltenia.payment.ui.requests.SignatureRequest(sigData, sigListener));
            }
        }).start();

        // wait for the semaphore to open up again
        mSignatureSemaphore = new CountDownLatch(1);
        // Waits until abortSignatureWait counts down, triggered by the UI listener or by
        // onSignatureTimedOut. An interrupt also ends the wait and the response is built from
        // whatever signature is stored.
        try {
            mSignatureSemaphore.await();
        } catch (InterruptedException e) {
        }

        SignatureResponse response = new SignatureResponse();
        String signatureProcessingTitle;
        Customer customer = mPurchase.getCustomer();
        byte[] signature = customer != null ? customer.getSignature() : null;
        // Accepted only with a non-empty signature on the customer. In that case the image is
        // compressed before it goes back to the library. A missing customer, a null signature or
        // an empty array all reject it.
        if (customer == null || signature == null || signature.length <= 0) {
            response.setAccepted(false);
            signatureProcessingTitle = getContext().getString(R.string.payment_alert_cancelling);
        } else {
            response.setAccepted(true);
            response.setImageData(AdyenUtils.compressSignature(signature));
            signatureProcessingTitle = getContext().getString(R.string.payment_alert_authorising);
        }

        String message = getContext().getString(R.string.payment_alert_please_wait);
        // This progress stays open until onTransactionComplete stops
        // mAfterSignatureProgressHandler.
        issueUiRequest(new ProgressRequest(signatureProcessingTitle, message, mAfterSignatureProgressHandler));

        return response;
    }

    /**
     * A timeout releases the wait like an abort. The response is then rejected unless the UI had
     * already stored a signature.
     */
    @Override
    public void onSignatureTimedOut() {
        abortSignatureWait();
        Tracker.trackSigningViewTimeout(merchant, mPurchase, getContext());
    }

    /**
     * Stops the waiting of the signature view
     */
    private void abortSignatureWait() {
        // Marked inactive before the countdown, so isSignatureRequestComplete is already true when
        // the waiting thread resumes.
        setSignatureRequestActive(false);
        mSignatureSemaphore.countDown();
    }

    private void setSignatureRequestActive(boolean b) {
        signatureRequestActive = b;
    }

    /**
     * Calls the parent first, then needs a default terminal and throws IllegalArgumentException
     * without one. It resets the per-transaction flags and stores account and merchant. Reader
     * types other than ADYEN and ADYEN_MKE throw IllegalStateException. An unsupported currency
     * removes the terminal, asks the user to contact support and completes at once with an empty
     * purchase aborted for ERROR_INVALID_CURRENCY.
     */
    @Override
    public synchronized void startTransaction(AccountData account, MerchantData merchant, CardReaderType readerType, Context context, PaymentInputData paymentInputData,
                                              PaymentController.PaymentStatusListener listener) {

        super.startTransaction(account, merchant, readerType, context, paymentInputData, listener);
        Optional<AdyenTerminalData> terminalDataOptional = mAdyenTerminalLibrary.getDefaultTerminal();
        Preconditions.checkArgument(terminalDataOptional.isPresent(), "Cannot start transaction without the default terminal");
        final AdyenTerminalData terminalData = terminalDataOptional.get();
        final boolean isMke = readerType == CardReaderType.ADYEN_MKE;
        signatureWasRequested = false;
        adyenTransactionCompleted = false;
        this.account = account;
        this.merchant = merchant;

        if (readerType != CardReaderType.ADYEN && readerType != CardReaderType.ADYEN_MKE) {
            throw new IllegalStateException("AdyenTransactionEngine cannot use " + readerType.name());
        }

        if (!isCurrencySupported(merchant.currency())) {
            mAdyenTerminalLibrary.removeTerminal(terminalData.terminalId());
            listener.onUiRequest(new ContactSupportRequest(ErrorKind.InvalidCurrency, merchant.paymentCountry(),
                    merchant.masterAccountData().id()));
            final PaymentResult status = PaymentResult.generateAbortedStatus(PaymentResult.Detail.ERROR_INVALID_CURRENCY);
            final Purchase purchase = Purchase.generateEmptyPurchaseWithStatus(status);
            listener.onCompleted(purchase);
        } else {
            prepareTerminalAndStartTransaction(terminalData, isMke, paymentInputData, merchant, listener);
        }
    }

    /**
     * Reached once the terminal is connected and default. It clears the not-found flag so
     * cancelPayment goes through the library again. MKE payments must first pass the MOTO feature
     * check, while card-present payments go straight to register-confirm.
     */
    private void startTransaction(AdyenTerminalData terminalData, boolean isMke, PaymentInputData paymentInputData, MerchantData merchant,
                                  PaymentController.PaymentStatusListener paymentListener) {
        mAdyenTerminalLibrary.enableBtEagerConnection();
        mTerminalNotFound = false;
        if (isMke) {
            startMkeTransaction(paymentInputData, terminalData, merchant, paymentListener);
        } else {
            doRegisterConfirm(merchant, false, terminalData, paymentInputData);
        }
    }

    /**
     * Shows a retry/cancel dialog. Retry restarts the whole preparation, lookup and connection
     * included, with the same inputs. Cancel aborts the session.
     */
    private void handleTerminalNotFound(final AdyenTerminalData terminalData, final boolean isMke, final PaymentInputData paymentInputData,
                                        final MerchantData merchant, final PaymentController.PaymentStatusListener paymentListener) {
        mTerminalNotFound = true;
        notifyTerminalNotFoundError(terminalData.friendlyName(), terminalData.getTerminalType(), new Action0() {
            @Override
            public void call() {
                prepareTerminalAndStartTransaction(terminalData, isMke, paymentInputData, merchant, paymentListener);
            }
        });
    }

    /**
     * Connects on the IO scheduler with a 20 s timeout and delivers the callbacks on the main
     * thread. A device info moves on to making the terminal the default. An error or the timeout
     * is treated as terminal not found.
     */
    private void connectToDeviceSetAsDefaultStartTransaction(final AdyenTerminalData terminalData, final boolean isMke,
                                                             final PaymentInputData paymentInputData, final MerchantData merchant,
                                                             final PaymentController.PaymentStatusListener paymentListener, final ProgressRequest.ProgressEventHandler progressEventHandler) {

        mAdyenTerminalLibrary.connectDevice(terminalData.terminalId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .timeout(20000, TimeUnit.MILLISECONDS).subscribe(new Observer<DeviceInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progressEventHandler.stopProgress();
                handleTerminalNotFound(terminalData, isMke, paymentInputData, merchant, paymentListener);
            }

            @Override
            public void onNext(DeviceInfo deviceInfo) {
                setDeviceAsDefaultAndStartTransaction(terminalData, isMke, paymentInputData, merchant, paymentListener, progressEventHandler);
            }
        });
    }

    /**
     * Same scheduling and 20 s timeout as the connect step. onNext starts the transaction with the
     * terminal data the library returns, which shadows the parameter. The connecting progress is
     * stopped only afterwards, in onCompleted or onError.
     */
    private void setDeviceAsDefaultAndStartTransaction(final AdyenTerminalData terminalData, final boolean isMke,
                                                       final PaymentInputData paymentInputData, final MerchantData merchant,
                                                       final PaymentController.PaymentStatusListener paymentListener, final ProgressRequest.ProgressEventHandler progressEventHandler) {

        mAdyenTerminalLibrary.setDefaultTerminal(terminalData.terminalId(), false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .timeout(20000, TimeUnit.MILLISECONDS).subscribe(new Observer<AdyenTerminalData>() {
            @Override
            public void onCompleted() {
                progressEventHandler.stopProgress();
            }

            @Override
            public void onError(Throwable e) {
                progressEventHandler.stopProgress();
                handleTerminalNotFound(terminalData, isMke, paymentInputData, merchant, paymentListener);
            }

            @Override
            public void onNext(AdyenTerminalData terminalData) {
                startTransaction(terminalData, isMke, paymentInputData, merchant, paymentListener);
            }
        });
    }

    /**
     * Opens a progress screen, then looks up the registered device for the paired terminal id. If
     * that device is already the default and is connected, the transaction starts at once. If it
     * is registered but not default or not connected, it is connected and made default first. If
     * it is not registered at all, the not-found dialog appears.
     */
    public void prepareTerminalAndStartTransaction(AdyenTerminalData terminalData, boolean isMke,
                                                   final PaymentInputData paymentInputData, final MerchantData merchant,
                                                   final PaymentController.PaymentStatusListener paymentListener) {

        final String pairedDeviceId = terminalData.terminalId().id();
        String title = mResources.getString(R.string.new_payment_creating);
        String message = mResources.getString(R.string.payment_alert_please_wait);
        final ProgressRequest.ProgressEventHandler progressEventHandler = new ProgressRequest.ProgressEventHandler();
        issueUiRequest(new ProgressRequest(title, message, progressEventHandler));

        AdyenTerminalData candidatePaymentDevice = mAdyenTerminalLibrary.getRegisteredAdyenDevice(pairedDeviceId);
        if (candidatePaymentDevice != null) {
            Optional<AdyenTerminalData> currentDefaultDevice = mAdyenTerminalLibrary.getDefaultTerminal();
            // if the default device is set and related to the paired device and
            // it is already connected
            if (currentDefaultDevice.isPresent() && candidatePaymentDevice.equals(currentDefaultDevice.get())
                    && mAdyenTerminalLibrary.isDefaultTerminalConnected()) {
                AdyenTerminalData connectedDevice = currentDefaultDevice.get();
                // The transaction is started before this progress is stopped. The first screens of
                // register-confirm are therefore requested while this dialog is still open.
                startTransaction(connectedDevice, isMke, paymentInputData, merchant, paymentListener);
                progressEventHandler.stopProgress();
            } else {
                // the device is either not the default device or not connected
                connectToDeviceSetAsDefaultStartTransaction(terminalData, isMke, paymentInputData, merchant, paymentListener, progressEventHandler);
            }
        } else {
            progressEventHandler.stopProgress();
            handleTerminalNotFound(terminalData, isMke, paymentInputData, merchant, paymentListener);
        }
    }

    /**
     * Manual key entry needs the terminal's MOTO feature. Without it the user is asked to contact
     * support and the payment ends as ABORTED without a backend call.
     */
    private void startMkeTransaction(PaymentInputData data, AdyenTerminalData terminalData, MerchantData merchant,
                                     PaymentController.PaymentStatusListener listener) {

        boolean terminalSupportsMke = hasTerminalFeature(terminalData, MerchantTerminalFeature.MOTO);
        if (terminalSupportsMke) {
            doRegisterConfirm(merchant, true, terminalData, data);
        } else {
            listener.onContactSupportError(ErrorKind.NoTerminalSupportForMke);
            cancelWithoutMessage(Purchase.generateEmptyPurchaseWithStatus(PaymentResult.ABORTED));
        }
    }

    /**
     * Features are looked up by the id derived from the terminal's friendly name, not by the
     * library's terminal id.
     */
    private boolean hasTerminalFeature(AdyenTerminalData terminalData, MerchantTerminalFeature feature) {
        String formattedTerminalId = AdyenUtils.getDeviceIdFromName(terminalData.friendlyName());
        return mTerminalDataController.terminalHasFeature(formattedTerminalId, feature);
    }

    /**
     * Retry runs the given action. Cancel ends the payment with an empty ABORTED purchase.
     */
    private void notifyTerminalNotFoundError(String terminalName, TerminalType terminalType, final Action0 retryAction) {
        RetryCancelListener listener = new RetryCancelListener() {
            @Override
            public void onRetry() {
                retryAction.call();
            }

            @Override
            public void onCancel() {
                // abort the whole session
                cancelWithoutMessage(Purchase.generateEmptyPurchaseWithStatus(PaymentResult.ABORTED));
            }
        };

        issueUiRequest(new TerminalNotFoundRequest(terminalName, terminalType, listener));
    }

    /**
     * Null or zero tips are ignored, so mTipAmount stays as doRegisterConfirm reset it. For
     * example a tip of 200 is stored and shown, formatted for the merchant's payment country.
     */
    @Override
    public void onGratuityEntered(Amount amount) {
        Log.d(LOG_TAG, "gratuity entered " + amount);
        if (amount != null && amount.getValue() != 0) {
            mTipAmount = amount.getValue();
            issueUiRequest(new GratuityEnteredRequest(mTipAmount, merchant.paymentCountry()));
        }
    }

    /**
     * Reached after a successful pre-order save. From here the flow continues exactly as when no
     * order had to be saved.
     */
    @Override
    public void onSaveOrderCompleted(Purchase initialPurchase, Purchase responsePurchase, MerchantData merchant, AdyenTerminalData terminalData, boolean isMke,
                                     PaymentInputData inputData) {
        mEventTracker.trackTransactionEvent("OrderSaveSuccess", mPurchase.getTransactionStub());
        fillPurchaseDataAndStartTransaction(responsePurchase, terminalData, isMke, inputData);
    }

    /**
     * Only the trackError hook is overridden. Whatever reaches it marks the payment ABORTED and
     * cancels with the generic unexpected-error text.
     */
    @Override
    public void onSaveOrderError(Purchase initialPurchase, Throwable error) {
        new RetrofitErrorDispatcher().dispatchRetrofitError(error, new GenericRetrofitCommunicationErrorHandler() {
            @Override
            protected void trackError(RetrofitError error) {
                mEventTracker.trackTransactionEvent("OrderSaveError", mPurchase.getTransactionStub());
                mPurchase.getFirstPayment().setCompletedStatus(PaymentResult.ABORTED);

                String errorTitle = mResources.getString(R.string.payment_alert_declined);
                String errorMessage = mResources.getString(R.string.default_unexpected_error_message);

                cancelWithMessage(errorTitle, errorMessage, mPurchase);
            }

            @Override
            protected String getLogTag() {
                return AdyenTransactionEngine.LOG_TAG;
            }
        });
    }

    /**
     * Copies the backend-assigned fields (stubs, ids, dates, country, loyalty flag, receipt id and
     * order data) into mPurchase. The parts built locally, such as customer, PSP and terminal, are
     * kept. The updated date is set to the creation date. A returned terminal record is also
     * stored in the terminal controller under its PSP serial number, and then the library
     * transaction starts.
     */
    private void fillPurchaseDataAndStartTransaction(Purchase responsePurchase, AdyenTerminalData terminalData, boolean isMke,
                                                     PaymentInputData inputData) {
        mPurchase.setTransactionStub(responsePurchase.getTransactionStub());
        mPurchase.getFirstPayment().setCreationDate(responsePurchase.getFirstPayment().getCreationDate());
        mPurchase.getFirstPayment().setPaymentStub(responsePurchase.getFirstPayment().getPaymentStub());
        mPurchase.getFirstPayment().setCountry(responsePurchase.getFirstPayment().getCountry());
        mPurchase.setIntpayId(responsePurchase.getIntpayId());
        mPurchase.setCreationDate(responsePurchase.getCreationDate());
        mPurchase.setUpdatedDate(responsePurchase.getCreationDate());
        mPurchase.getFirstPayment().setLoyaltyActivated(responsePurchase.getFirstPayment().isLoyaltyActivated());
        mPurchase.setReceiptId(responsePurchase.getReceiptId());
        mPurchase.setPurchaseOrderData(responsePurchase.getPurchaseOrderData().orNull());
        Optional<MerchantTerminalWithId> terminal = responsePurchase.getMerchantTerminalWithId();
        if (terminal.isPresent()) {
            mPurchase.setMerchantTerminalWithId(terminal.get());
            mTerminalDataController.updateTerminalData(terminal.get().getPspSerialNumber(), terminal.get());
        }

        startTransactionWithAdyen(merchant, terminalData, isMke, mPurchase, inputData);
    }

    /**
     * Builds the save request from the response purchase, pre-order, VAT set and currency. It
     * calls the backend on the IO scheduler with results on the main thread. The subscriber calls
     * back onSaveOrderCompleted or onSaveOrderError on this engine.
     */
    private Subscription saveOrder(Purchase responsePurchase, PreOrder preOrder, AdyenTerminalData terminalData,
                                   MerchantData merchant, ImmutableSet<ProductVat> vats, PaymentInputData inputData, boolean isMke,
                                   final ProgressRequest.ProgressEventHandler registerProgressHandler) {

        OrderSaveRequestEntity sendRequest = OrderSaveRequestEntity.createOrderSaveRequestEntity(responsePurchase, preOrder, vats,
                inputData.getCurrency());
        mEventTracker.trackTransactionEvent("OrderSaveRequested", mPurchase.getTransactionStub());
        return mJavaTalnetecBackendApi.saveOrder(sendRequest).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new SaveOrderSubscriber(responsePurchase, null, merchant, preOrder,
                        registerProgressHandler, this, terminalData, isMke, inputData));
    }

    /**
     * Dispatches register-confirm failures to a handler with two overrides. A duplicate
     * transaction id aborts with ERROR_ALREADY_EXISTS and shows the server's message or the
     * default one. Every error routed to the default path aborts with the handler's explanation.
     */
    private void handleErrorAndCancelPayment(Throwable error) {
        RetrofitErrorDispatcher retrofitErrorDispatcher = new RetrofitErrorDispatcher();
        retrofitErrorDispatcher.dispatchRetrofitError(
                error,
                new DefaultRegisterConfirmErrorHandler(mResources, mLogoutController, mEventTracker) {
                    @Override
                    public void handleTransactionDuplicateId(RetrofitError retrofitError, PhpResponseStatusEntity responseStatus) {
                        String errorTitle = mResources.getString(R.string.payment_alert_declined);
                        String errorMessage = responseStatus.getMessage()
                                .or(mResources.getString(R.string.default_unexpected_error_message));
                        final PaymentResult status = PaymentResult
                                .generateAbortedStatus(PaymentResult.Detail.ERROR_ALREADY_EXISTS);
                        mPurchase.getFirstPayment().setCompletedStatus(status);
                        cancelWithMessage(errorTitle, errorMessage, mPurchase);
                    }

                    @Override
                    protected void handleErrorDefault(DefaultRetrofitCommunicationErrorHandler.UiErrorData uiErrorData, Throwable error) {
                        String errorTitle = mResources.getString(R.string.payment_alert_declined);
                        String errorMessage = uiErrorData.explanation;
                        mPurchase.getFirstPayment().setCompletedStatus(PaymentResult.ABORTED);
                        cancelWithMessage(errorTitle, errorMessage, mPurchase);
                    }

                    @Override
                    protected String getLogTag() {
                        return AdyenTransactionEngine.LOG_TAG;
                    }
                });
    }

    /**
     * Receives the library's progress, state and completion callbacks for one transaction. It
     * turns them into UI requests and final status updates on the purchase it was created with.
     */
    private class AdyenTransactionListener implements TransactionListener {
        private final Purchase purchase;
        private final MerchantData merchant;
        private final AdyenTerminalData terminalData;
        private final boolean isMke;
        /**
         * Starts as INITIAL for every new library transaction, so the first request for each
         * screen is always issued.
         */
        private UiState mUiState = UiState.INITIAL;

        public AdyenTransactionListener(Purchase purchase, MerchantData merchant, AdyenTerminalData terminalData, boolean isMke) {
            this.purchase = purchase;
            this.merchant = merchant;
            this.terminalData = terminalData;
            this.isMke = isMke;
        }

        /**
         * Only CONNECTING is acted on here. It opens the terminal-search progress once, after
         * closing any card-input screen.
         */
        @Override
        public void onProgress(ProcessStatus status, String message) {
            Log.d(LOG_TAG, "Processing c&p transaction: Status = " + status + " | " + "Message = " + message);
            switch (status) {
                case CONNECTING:
                    if (mUiState != UiState.SHOWING_TERMINAL_SEARCH) {
                        finishCardInput();
                        TerminalType terminalType = mAdyenTerminalLibrary.getDefaultTerminalType();
                        issueUiRequest(new SearchTerminalProgressRequest(terminalSearchProgressHandler, terminalType));
                        mUiState = UiState.SHOWING_TERMINAL_SEARCH;
                    }
                    break;
                default:
                    //we handle the remaining states inside #onStateChanged
                    break;
            }
        }

        /**
         * Closes all four progress dialogs and stops eager Bluetooth connection. It fills the
         * payment from the result data, with a separate parser for MKE. The final status decides
         * the next step: APPROVED, DECLINED and ERROR go to doTransactionUpdate, and CANCELLED
         * goes to doTransactionCancel.
         */
        @Override
        public void onTransactionComplete(TransactionListener.CompletedStatus status, String adyenMessage, Integer code, Map<String, String> data) {
            Log.d(LOG_TAG, "onTransactionComplete " + status.name() + " message " + adyenMessage + " code " + code + " param " + data);
            adyenTransactionCompleted = true;
            adyenTransactionStarted = false;
            mCancelTransactionProgressHandler.stopProgress();
            mAfterSignatureProgressHandler.stopProgress();
            terminalSearchProgressHandler.stopProgress();
            adyenProgressHandler.stopProgress();

            mAdyenTerminalLibrary.disableBtEagerConnection();

            if (isMke) {
                AdyenUtils.fillPaymentForMke(purchase.getFirstPayment(), data);
            } else {
                AdyenUtils.fillPayment(purchase.getFirstPayment(), data, new CrashlyticsExceptionLogger());
            }
            merchantIdFromAdyen = AdyenUtils.getMerchantIdFromAdyen(data);

            // a DECLINED status with code 31002 is treated as a cancellation
            if (status == TransactionListener.CompletedStatus.DECLINED && code == 31002) {
                status = TransactionListener.CompletedStatus.CANCELLED;
            }

            OldPayment payment = purchase.getFirstPayment();
            assert payment != null;
            CardData cardData = payment.getCardData();
            assert cardData != null;
            // For example a swiped card whose verification method was never set is recorded as
            // signature-verified.
            if (cardData.getPosEntryMode() == CardData.PosEntryMode.MAGNETIC_READER
                    && payment.getCardHolderVerificationMethod() == OldPayment.CardHolderVerificationMethod.UNINITIALIZED) {
                payment.setCardHolderVerificationMethod(OldPayment.CardHolderVerificationMethod.SIGNATURE);
            }
            purchase.setTerminal(terminalData);

            // The card token is read from the "alias" entry of the result data and is null when
            // that key is missing.
            final String cardToken = data.get("alias");
            purchase.setCardToken(cardToken);
            String message;
            switch (status) {
                case APPROVED:
                    purchase.getFirstPayment().setCompletedStatus(PaymentResult.APPROVED);
                    message = mResources.getString(R.string.payment_alert_authorising);
                    trackAdyenTransactionApproved(purchase, terminalData, status, adyenMessage, code, data);
                    doTransactionUpdate(purchase, isMke, message, merchant);
                    break;
                case CANCELLED:
                    purchase.getFirstPayment().setCompletedStatus(PaymentResult.CANCELLED);
                    message = mResources.getString(R.string.payment_alert_cancelled);
                    trackAdyenTransactionFailed(purchase, terminalData, status, adyenMessage, code, data);
                    doTransactionCancel(merchant, purchase, isMke, message, true);
                    break;
                case DECLINED:
                    purchase.getFirstPayment().setCompletedStatus(PaymentResult.DECLINED);
                    message = mResources.getString(R.string.payment_alert_declined);
                    trackAdyenTransactionFailed(purchase, terminalData, status, adyenMessage, code, data);
                    doTransactionUpdate(purchase, isMke, message, merchant);
                    break;
                case ERROR:
                    purchase.getFirstPayment().setCompletedStatus(PaymentResult.ERROR);
                    message = mResources.getString(R.string.payment_alert_error);
                    trackAdyenTransactionFailed(purchase, terminalData, status, adyenMessage, code, data);
                    doTransactionUpdate(purchase, isMke, message, merchant);
                    break;
            }
        }

        /**
         * Not redrawn while the present-card or tap-again screen is showing. After a user cancel
         * the screen itself is suppressed, but the state is still recorded, so later present-card
         * events stay ignored.
         */
        private void showPresentCard(TerminalType terminalType) {
            if (mUiState != UiState.SHOWING_PRESENT_CARD && mUiState != UiState.SHOWING_TAP_AGAIN) {
                // some ui states (i.e. SHOWING_PIN_CODE) may be overridden erroneously by redrawing card input and are thus disabled
                terminalSearchProgressHandler.stopProgress();

                if(mTransactionStatus != TransactionStatus.CANCELLED) {
                    showCardInput(CardRequest.CardAction.PRESENT_CARD, terminalType);
                }

                mUiState = UiState.SHOWING_PRESENT_CARD;
            }
        }

        /**
         * MKE shows the manual card-data form instead of the insert-card prompt. As with
         * present-card, a cancel suppresses the screen but still records the state.
         */
        private void showInsertCard(TerminalType terminalType) {
            if (mUiState != UiState.SHOWING_CARD_INPUT) {
                // some ui states (i.e. SHOWING_PIN_CODE) may be overridden erroneously by redrawing card input and are thus disabled
                terminalSearchProgressHandler.stopProgress();

                if (mTransactionStatus != TransactionStatus.CANCELLED) {
                    showCardInput(isMke ? CardRequest.CardAction.INPUT_CARD_DATA : CardRequest.CardAction.INSERT_TERMINAL, terminalType);
                }

                mUiState = UiState.SHOWING_CARD_INPUT;
            }
        }

        /**
         * Stops any dialog still bound to adyenProgressHandler and closes card input before
         * opening the processing dialog with that same handler.
         */
        private void showProcessing() {
            if (mUiState != UiState.SHOWING_PROCESSING_PROGRESS) {
                String title = mResources.getString(R.string.payment_alert_please_wait);
                String msg = mResources.getString(R.string.alert_text_processing);
                adyenProgressHandler.stopProgress();
                finishCardInput();
                issueUiRequest(new ProgressRequest(title, msg, adyenProgressHandler));
                mUiState = UiState.SHOWING_PROCESSING_PROGRESS;
            }
        }

        /**
         * Maps library tender states to UI screens. Each branch checks mUiState first, so a
         * repeated state does not re-issue its request. States not listed leave the screen
         * unchanged.
         */
        @Override
        public void onStateChanged(final TenderStates tenderStates, String parameter, Map<String, String> parameters) {
            Log.d(LOG_TAG, "onStateChanged " + tenderStates.name() + " param " + parameter + " map " + parameters);

            final TerminalType terminalType = mAdyenTerminalLibrary.getDefaultTerminalType();

            switch (tenderStates) {
                case ASK_GRATUITY:
                    if (mUiState != UiState.SHOWING_ASK_GRATUITY) {
                        showCardInput(CardRequest.CardAction.ASK_GRATUITY, terminalType);
                        mUiState = UiState.SHOWING_ASK_GRATUITY;
                    }
                    break;
                case PROCESSING_TENDER:
                    // Parameter texts are matched exactly. A processing-tender event with any
                    // other parameter changes nothing.
                    if ("present.card".equals(parameter)) {
                        showPresentCard(terminalType);
                    } else if ("insert.card".equals(parameter)) {
                        showInsertCard(terminalType);
                    } else if ("onlineAuthorizationStarted".equals(parameter)) {
                        showProcessing();
                    }
                    break;
                case TENDER_CREATED:
                    // A created tender shows the insert-card screen only for the terminal type
                    // tested here or for MKE. Other terminals wait for the present.card or
                    // insert.card parameter.
                    if (terminalType == TerminalType.MIURA_M006 || isMke) {
                        showInsertCard(terminalType);
                    }
                    break;
                // All four states mean the card is being processed and share the processing
                // screen.
                case CARD_INSERTED:
                case ADDITIONAL_DATA_AVAILABLE:
                case PIN_ENTERED:
                case BEEP_OK:
                    showProcessing();
                    break;
                case WAIT_FOR_PIN:
                    if (mUiState != UiState.SHOWING_PIN_CODE) {
                        showCardInput(CardRequest.CardAction.INSERT_PIN, terminalType);
                        mUiState = UiState.SHOWING_PIN_CODE;
                    }
                    break;
                // Replaces whatever is showing with a "cancelling" progress bound to
                // adyenProgressHandler, which onTransactionComplete later stops.
                case CANCELLED:
                    if (mUiState != UiState.SHOWING_CANCELLING) {
                        String title = mResources.getString(R.string.payment_alert_please_wait);
                        String msg = mResources.getString(R.string.payment_alert_cancelling);
                        adyenProgressHandler.stopProgress();
                        finishCardInput();
                        issueUiRequest(new ProgressRequest(title, msg, adyenProgressHandler));
                        mUiState = UiState.SHOWING_CANCELLING;
                    }
                    break;
                case BEEP_ALERT:
                    if (mUiState != UiState.SHOWING_TAP_AGAIN) {
                        showCardInput(CardRequest.CardAction.TAP_AGAIN, terminalType);
                        mUiState = UiState.SHOWING_TAP_AGAIN;
                    }
                    break;
                // As with the other card prompts, the swipe screen is not drawn after a user
                // cancel, but the state is still recorded.
                case SWIPE_CARD:
                    if (mUiState != UiState.SHOWING_SWIPE_CARD) {
                        terminalSearchProgressHandler.stopProgress();

                        if(mTransactionStatus != TransactionStatus.CANCELLED) {
                            showCardInput(CardRequest.CardAction.SWIPE_TERMINAL, terminalType);
                        }

                        mUiState = UiState.SHOWING_SWIPE_CARD;
                    }
                    break;
            }
            Log.d(LOG_TAG, "onStateChanged ui state " + mUiState);
        }
    }
}
