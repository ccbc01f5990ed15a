/*
 * Drives merchant login from the request to the screen that follows it. doLogin (after clearing
 * the transaction store), doLoginWithToken and doAutoLogin reach sendLoginRequest, which loads
 * external resources, runs the login command asynchronously and keeps its request id. A successful
 * response is checked for the registering, provider and password-activation cases and then stored
 * as session data. An update-warning prompt runs next, followed by card reader or engine setup and
 * catalog retrieval together. Most outcomes are posted as sticky EventBus events, which this
 * object receives on the main thread, hands to the single registered LoginStatusListener and then
 * removes.
 */
package de.raltenia.payment.logic.controller;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.talnetec.payment.api.TalnetecApi;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.commons.XMLReader;
import de.raltenia.payment.commons.rx.CompletedObserver;
import de.raltenia.payment.communication.api.GenericRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.beconnector.command.MerchantCommand;
import de.raltenia.payment.communication.beconnector.command.MerchantLoginCommand;
import de.raltenia.payment.communication.beconnector.credentials.CredentialsProvider;
import de.raltenia.payment.communication.beconnector.credentials.MerchantLoginCredentials;
import de.raltenia.payment.communication.beconnector.credentials.MerchantTokenCredentials;
import de.raltenia.payment.communication.beconnector.domain.Warning;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionPreSyncInteractor;
import de.raltenia.payment.event.EventCaughtListener;
import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.event.notification.ConfirmationEvent;
import de.raltenia.payment.event.notification.MerchantMigrationEvent;
import de.raltenia.payment.logic.cardreader.CardReaderFactory;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.Vat;
import de.raltenia.payment.logic.data.merchant.MerchantLoginCommandResponse;
import de.raltenia.payment.logic.data.merchant.MerchantTerminalCollection;
import de.raltenia.payment.logic.data.payment.PaymentOptionsProvider;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfController;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfDecision;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider;
import de.raltenia.payment.logic.shelf.extended.data.ProductDataSource;
import de.raltenia.payment.logic.shelf.extended.data.ProductVat;
import de.raltenia.payment.logic.transaction.TransactionEngine;
import de.raltenia.payment.logic.transaction.TransactionEngineFactory;
import de.raltenia.payment.resources.ExternalResourceCache;
import de.raltenia.payment.resources.Resource;
import de.raltenia.payment.resources.ResourceException;
import de.greenrobot.event.EventBus;
import de.talnetec.androidphone.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sticky events posted before registerLoginStatusListener stay on the bus and are delivered on
 * registration. The catalog error alerts and prompts, by contrast, reach the listener only if one
 * is registered at that moment.
 */
public class LoginController {

    private static final String LOG_TAG = LoginController.class.getSimpleName();

    private Context mApplicationContext;
    private final Resources mApplicationResources;
    private EventBus mEventBus;
    private final EventTracker mEventTracker;
    private final TokenBox mTokenBox;
    private CommandExecutor mCommandExecutor;

    /**
     * Receiver of forwarded events; it is null between unregisterLoginStatusListener and the next
     * registration, so the handlers null-check it before calling it.
     */
    private LoginStatusListener mLoginStatusListener;

    private ExtendedShelfController mExtendedShelfController;
    /**
     * Subscription of the most recent catalog retrieval, replaced on every requestExtendedShelf
     * call including retries; cancelExtendedShelfRequest acts only on this latest one.
     */
    private Subscription mCurrentCatalogRetrieval;
    private ApplicationController mApplicationController;
    private TransactionEngineController mTransactionEngineController;
    private ApiController mApiController;
    private final ExtendedShelfProvider mExtendedShelfProvider;
    private final TerminalDataController mTerminalDataController;
    /**
     * Id returned by executeAsync for the current login command, written on the resource-loading
     * thread (and by onRestoreInstanceState) and read by cancelLoginRequest and
     * isLoginRequestInProgress, hence volatile. Until the command is dispatched it still holds the
     * previous id, or 0 for a fresh instance not restored from a Bundle.
     */
    private volatile int mLoginRequestId;
    private SessionDataController mSessionDataController;
    private final ExternalResourceCache mExternalResourceCache;
    private final TransactionPreSyncInteractor mPreSyncInteractor;
    private final TransactionHistoryInteractor mTransactionInteractor;

    @Inject
    public LoginController(
            Context context,
            Resources resources,
            EventBus eventBus,
            EventTracker eventTracker,
            CommandExecutor commandExecutor,
            ExtendedShelfController extendedShelfController,
            TransactionEngineController transactionEngineController,
            ApplicationController applicationController,
            ApiController apiController,
            ExtendedShelfProvider extendedShelfProvider,
            SessionDataController sessionDataController,
            ExternalResourceCache externalResourceCache,
            TerminalDataController terminalDataController,
            TokenBox tokenBox,
            TransactionHistoryInteractor transactionHistoryInteractor,
            TransactionPreSyncInteractor transactionPreSyncInteractor) {
        this.mApplicationContext = context;
        this.mApplicationResources = resources;
        this.mEventBus = eventBus;
        this.mEventTracker = eventTracker;
        this.mCommandExecutor = commandExecutor;
        this.mExtendedShelfController = extendedShelfController;
        this.mApplicationController = applicationController;
        this.mTransactionEngineController = transactionEngineController;
        this.mApiController = apiController;
        this.mExtendedShelfProvider = extendedShelfProvider;
        this.mSessionDataController = sessionDataController;
        this.mExternalResourceCache = externalResourceCache;
        this.mTerminalDataController = terminalDataController;
        this.mTokenBox = tokenBox;
        this.mTransactionInteractor = transactionHistoryInteractor;
        this.mPreSyncInteractor = transactionPreSyncInteractor;

        // If the transaction engine controller already holds an engine with a running transaction,
        // constructing this controller cancels that payment.
        if (mTransactionEngineController.getCurrentTransactionEngine() != null && mTransactionEngineController.getCurrentTransactionEngine().isTransactionRunning()) {
            mTransactionEngineController.getCurrentTransactionEngine().cancelPayment();
        }
    }

    /**
     * Persists only the request id, so after recreation cancelLoginRequest and
     * isLoginRequestInProgress still refer to the command started earlier. The listener and the
     * catalog subscription are not saved.
     */
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("login_request_id", this.mLoginRequestId);
    }

    /**
     * getInt returns 0 when the key is missing, so a Bundle that never went through
     * onSaveInstanceState resets the id to 0.
     */
    public void onRestoreInstanceState(Bundle bundle) {
        this.mLoginRequestId = bundle.getInt("login_request_id");
    }

    /**
     * Copies the field to a local so the checks and the unsubscribe act on one subscription even
     * if a retry replaces the field meanwhile. Unsubscribing stops delivery to the catalog
     * observer, so the outer catalog procedure then neither completes nor fails.
     */
    public void cancelExtendedShelfRequest() {
        Subscription currentRequest = mCurrentCatalogRetrieval;
        if ((currentRequest != null) && (!currentRequest.isUnsubscribed())) {
            currentRequest.unsubscribe();

        }
    }

    /**
     * Cancels through the executor by the stored id; see mLoginRequestId for its value before the
     * command has been dispatched.
     */
    public void cancelLoginRequest() {
        mCommandExecutor.cancelRequest(mLoginRequestId);
    }

    /**
     * Chooses one outcome for a login response, in this order: an account still registering, no
     * valid payment provider, a setPassword warning that requires account activation, otherwise
     * normal success. Only the last path stores session data; the first two clear it and post an
     * alert. isFromApi is passed through to decide what opens after login.
     */
    private void handleLoginCommandResponse(CredentialsProvider credentialsProvider, Result<MerchantLoginCommandResponse> commandResult, final boolean isFromApi) {
        Optional<MerchantLoginCommandResponse> commandResultData = commandResult.getData();
        if (commandResultData.isPresent()) {
            final MerchantLoginCommandResponse loginCommandResponse = commandResultData.get();
            final MerchantData merchantData = loginCommandResponse.merchantData();
            PaymentOptionsProvider paymentOptionsProvider = new PaymentOptionsProvider(merchantData.paymentOptions());
            final ImmutableList<Warning> warnings = ImmutableList.copyOf(commandResult.getWarnings());

            // If the merchant is still registering or has no valid provider, stop further processing and notify the user
            if(merchantData.masterAccountData().registeringState() == AccountData.RegisteringState.REGISTERING) {
                handleFailedLoginBecauseUserRegistering();
            } else if (!paymentOptionsProvider.hasValidProvider()) {
                handleFailedLoginBecauseNoValidProvider();
            } else if (hasSetPasswordWarning(warnings))
            {
                // Activation needs the plain password, which only entity credentials (a
                // username/password map) carry. Basic-auth and token credentials throw
                // IllegalStateException from inside getCredentials, so a setPassword warning on a
                // token login ends in that exception.
                credentialsProvider.getCredentials(new CredentialsProvider.CredentialsListener() {
                    @Override
                    public void onBasicAuthCredentials(String url, String username, String pw) {
                        throw new IllegalStateException("Can not activate user while usin" +
                                                                "BasicAuthentication instead of user login/password");
                    }

                    @Override
                    public void onEntityCredentials(Map<String, String> credentialsEntity) {
                        // If the map has no "password" entry, the activation event carries null.
                        String userPassword = credentialsEntity.get("password");
                        handleLoginAccountActivationRequired(loginCommandResponse.token(), userPassword, loginCommandResponse.accountData());
                    }

                    @Override
                    public void onTokenCredentials(String sessionToken) {
                        throw new IllegalStateException("Can not activate user while using" +
                                                                "token instead of user login/password");
                    }
                });
            } else {
                // The terminal collection may be absent from the response; orNull turns that into
                // null, which updateSessionData treats as no terminals to initialize.
                handleLoginCommandSuccess(loginCommandResponse.token(), loginCommandResponse.accountData(), merchantData, paymentOptionsProvider, loginCommandResponse.merchantTerminalCollection().orNull(), isFromApi, warnings, credentialsProvider);
            }
        } else {
            // Reached when the result has no data; the session data is cleared and a login-failed
            // alert is posted.
            handleLoginProcedureFailed(true, R.string.toast_login_failed);
        }
    }

    private void handleFailedLoginBecauseUserRegistering() {
        handleLoginProcedureFailed(true, R.string.login_registering_state_error);
    }

    private void handleFailedLoginBecauseNoValidProvider() {
        handleLoginProcedureFailed(true, R.string.toast_login_account_no_provider);
    }

    /**
     * Overload taking a string resource id, where a null id yields a null message. Callers write
     * (Integer) null because a bare null would be ambiguous between this overload and the String
     * one.
     */
    private void handleLoginProcedureFailed(boolean notifyUser, Integer userNotificationMessageId) {
        String contactSupportMessage = userNotificationMessageId != null ? mApplicationResources.getString(userNotificationMessageId) : null;
        handleLoginProcedureFailed(notifyUser, contactSupportMessage);
    }

    /**
     * Clears the current session data whether or not the user is told. The alert title is
     * toast_login_failed and the message may be null.
     */
    private void handleLoginProcedureFailed(boolean notifyUser, String userNotificationMessage) {
        mSessionDataController.clearCurrentSessionData();
        if (notifyUser) {
            notifyListenerAboutError(mApplicationResources.getString(R.string.toast_login_failed), userNotificationMessage);
        }
    }

    /**
     * Final step of a successful login. Tracks the login, tags crash reports with the master
     * account id, and then either hands an API request to ApiController or opens payment input. In
     * both cases completion reaches the listener through a sticky LoginFinishEvent.
     */
    private void handleLoginProcedureSuccess(final AccountData loggedInAccountData, final MerchantData loggedInMerchantData, boolean isApiLogin) {
        mEventTracker.trackLoginEvent("Login", loggedInMerchantData);
        String merchantId = loggedInMerchantData.masterAccountData().id();
        Crashlytics.setUserIdentifier(merchantId);

        // Read once, so the API handlers and requestPaymentInput all use the reader type that was
        // current when login completed.
        final CardReaderType currentCardReaderType = mTransactionEngineController.getCurrentReaderType();
        if (isApiLogin) {
            // Whichever request type ApiController reports, the listener is told that login
            // finished before the matching screen opens.
            mApiController.handleApiRequest(mApplicationContext,
                                            loggedInMerchantData.masterAccountData().id(),
                                            currentCardReaderType, new ApiController.ApiRequestHandler() {
                        @Override
                        public void onDetailsRequest(ApiController.ApiDetailsRequest apiDetailsRequest) {
                            notifyLoginProcedureCompletionToExternalListener(mLoginStatusListener);
                            mApplicationController.openSalesHistoryDetail(apiDetailsRequest);
                        }

                        @Override
                        public void onPaymentRequest(ApiController.ApiPaymentRequest apiPaymentRequest) {
                            notifyLoginProcedureCompletionToExternalListener(mLoginStatusListener);
                            mApplicationController.startApiPayment(loggedInAccountData, loggedInMerchantData, currentCardReaderType, apiPaymentRequest);
                        }

                        @Override
                        public void onSalesHistoryRequest(ApiController.ApiSalesHistoryRequest apiSalesHistoryRequest) {
                            notifyLoginProcedureCompletionToExternalListener(mLoginStatusListener);
                            mApplicationController.openSalesHistory();
                        }
                    });
        } else {
            // For a non-API login, payment input opens before completion is reported, and then a
            // pre-sync for the account id starts on the io scheduler.
            mApplicationController.requestPaymentInput(loggedInAccountData, loggedInMerchantData, currentCardReaderType);
            notifyLoginProcedureCompletionToExternalListener(mLoginStatusListener);

            // start presync, errors are ignored
            mPreSyncInteractor.sync(loggedInAccountData.id())
                              .onErrorResumeNext(Observable.empty())
                              .subscribeOn(Schedulers.io())
                              .subscribe();
        }
    }

    /**
     * Stores the session first, so the procedures below and the listener see the new token and
     * merchant data. It then builds three Void observables, which emit no items and signal only
     * completion or failure, and at the end subscribes loginProcedureObserver to their
     * combination.
     */
    private void handleLoginCommandSuccess(String sessionToken,
                                           final AccountData accountData,
                                           final MerchantData merchantData,
                                           final PaymentOptionsProvider paymentOptionsProvider,
                                           final MerchantTerminalCollection merchantTerminalCollection,
                                           final boolean isFromApi,
                                           final ImmutableList<Warning> warnings,
                                           final CredentialsProvider credentialsProvider) {

        /*
        Store session data
         */

        updateSessionData(sessionToken, merchantData, accountData, paymentOptionsProvider, merchantTerminalCollection, credentialsProvider);

        /*
        Procedure to be run after login and warning processing
         */

        Observer<Void> loginProcedureObserver = new CompletedObserver() {
            @Override
            public void onCompleted() {
                // Runs only after all three procedures have completed.
                handleLoginProcedureSuccess(accountData, merchantData, isFromApi);
            }

            @Override
            public void onError(Throwable e) {

                // Three cases: a null Throwable, an ExceptionWithErrorKind, and anything else.
                // Example: a catalog with no VAT fails with ErrorLoadingExtendedShelf, which gives
                // an alert with the basket_no_vat message. Any other kind gives an alert with no
                // message, and an unrecognized throwable clears the session without an alert.
                if (e == null) {
                    // The error was already handled
                    handleLoginProcedureFailed(false, (Integer) null);
                } else if (e instanceof ExceptionWithErrorKind) {
                    ErrorKind errorKind = ((ExceptionWithErrorKind) e).getErrorKind();
                    switch (errorKind) {
                        case ErrorLoadingExtendedShelf:
                            handleLoginProcedureFailed(true, R.string.basket_no_vat);
                            break;

                        default:
                            handleLoginProcedureFailed(true, (Integer) null);
                            break;
                    }
                } else {
                    handleLoginProcedureFailed(false, (Integer) null);
                }

            }
        };

        /*
        Procedure used to retrieve the Product Catalog
         */

        Observable<Void> requestCatalogProcedure = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {

                // The decision combines the merchant's register-enabled flag with the
                // force_portrait boolean resource. When it says not to start the extended shelf,
                // the procedure completes at once without any request.
                ExtendedShelfDecision decision = new ExtendedShelfDecision(merchantData.isRegisterEnabled(), mApplicationResources.getBoolean(R.bool.force_portrait));
                if (decision.startExtendedShelf()) {
                    final Observer<ProductDataSource> extendedShelfRetrievalObserver = new Observer<ProductDataSource>() {
                        // Inside the error handler's nested listener `this` refers to a different
                        // object, so this field keeps a reference the retry can pass back to
                        // requestExtendedShelf.
                        final Observer<ProductDataSource> thisObserver = this;

                        // Completion of the outer procedure is signalled from onNext, after the
                        // catalog has been applied, not from here.
                        @Override
                        public void onCompleted() {
                            // NO-OP
                        }

                        @Override
                        public void onError(final Throwable error) {
                            // The dispatcher routes the error to the handler method for its kind;
                            // each override below calls super first and then adds its own user
                            // notice.
                            RetrofitErrorDispatcher retrofitErrorDispatcher = new RetrofitErrorDispatcher();
                            retrofitErrorDispatcher.dispatchRetrofitError(error, new GenericRetrofitCommunicationErrorHandler() {
                                @Override
                                protected String getLogTag() {
                                    return LOG_TAG;
                                }

                                @Override
                                protected void trackError(RetrofitError error) {
                                    mEventTracker.trackLoginEvent("ExtendedShelfRetrievalError", merchantData);
                                }

                                @Override
                                public void handleSocketTimeout(RetrofitError retrofitError, SocketTimeoutException e) {
                                    super.handleSocketTimeout(retrofitError, e);

                                    // Copied to a local so that an unregister cannot null the
                                    // field between the check and the call; with no listener
                                    // registered, the retry prompt is not shown.
                                    LoginStatusListener loginStatusListener = mLoginStatusListener;
                                    if (loginStatusListener != null) {
                                        ConfirmationEvent confirmationEvent = new ConfirmationEvent(mApplicationContext, mApplicationContext.getString(R.string.signup_error_network), mApplicationContext.getString(R.string.basket_network_error), R.string.retry_button, R.string.alert_set_reader_negative, new ConfirmationEvent.ConfirmationListener() {
                                            @Override
                                            public void onNegativeAction() {
                                                // NO-OP
                                            }

                                            @Override
                                            public void onPositiveAction() {
                                                // Retry fetches again with the same observer, which
                                                // also posts a new CatalogRequestEvent; by then the
                                                // outer procedure has already been failed with null
                                                // further down.
                                                requestExtendedShelf(thisObserver);
                                            }
                                        });
                                        loginStatusListener.onConfirmationEvent(confirmationEvent);
                                    }
                                }

                                @Override
                                public void handleSessionTimeout(RetrofitError retrofitError) {
                                    // Unlike the other cases, the session-timeout alert goes
                                    // through the bus as a sticky event, so it reaches the
                                    // listener through onEventMainThread even if none is
                                    // registered at this moment.
                                    super.handleSessionTimeout(retrofitError);

                                    String title = mApplicationContext.getString(R.string.toast_login_failed);
                                    String message = mApplicationContext.getString(R.string.toast_session_timeout);
                                    AlertEvent alertEvent = new AlertEvent(title, message);
                                    mEventBus.postSticky(alertEvent);
                                }

                                @Override
                                public void handleServerInternalError(RetrofitError retrofitError) {
                                    super.handleServerInternalError(retrofitError);

                                    // A server internal error asks the listener to offer support
                                    // contact for this merchant instead of showing an alert.
                                    LoginStatusListener loginStatusListener = mLoginStatusListener;
                                    if (loginStatusListener != null) {
                                        loginStatusListener.onContactSupportRequested(merchantData);
                                    }
                                }

                                @Override
                                public void handleGeneralNetworkError(RetrofitError error, Throwable throwable) {
                                    super.handleGeneralNetworkError(error, throwable);
                                    notifyAlert(R.string.default_unexpected_error_message);
                                }

                                @Override
                                public void handleUnknownHostError(RetrofitError retrofitError, UnknownHostException e) {
                                    super.handleUnknownHostError(retrofitError, e);
                                    notifyAlert(R.string.toast_network_unavailable);
                                }

                                @Override
                                public void handleSslError(RetrofitError retrofitError, SSLException e) {
                                    super.handleSslError(retrofitError, e);
                                    notifyAlert(R.string.ssl_exception);
                                }

                                @Override
                                public void handleResponseParseError(RetrofitError retrofitError, ConversionException e) {
                                    super.handleResponseParseError(retrofitError, e);
                                    notifyAlert(R.string.talnetec_server_problem);
                                }

                                @Override
                                public void handleGeneralRetrofitError(RetrofitError retrofitError) {
                                    super.handleGeneralRetrofitError(retrofitError);
                                    notifyAlert(R.string.default_unexpected_error_message);
                                }

                                // Shared by the remaining cases: alerts under the basket_error
                                // title with the given message, but only if a listener is
                                // registered at that moment; nothing is queued otherwise.
                                private void notifyAlert(int messageResourceId) {
                                    LoginStatusListener loginStatusListener = mLoginStatusListener;
                                    if (loginStatusListener != null) {
                                        loginStatusListener.onAlertEvent(new AlertEvent(mApplicationContext.getString(R.string.basket_error),
                                                                                        mApplicationContext.getString(messageResourceId)));
                                    }
                                }
                            });

                            // The handler above has already informed the user, so the outer
                            // procedure fails with null. loginProcedureObserver treats that as
                            // handled and clears the session without a second alert.
                            if (!subscriber.isUnsubscribed()) {
                                // Notify the operation failed procedure is complete
                                subscriber.onError(null);
                            }
                        }

                        @Override
                        public void onNext(ProductDataSource productDataSource) {
                            // An empty VAT list fails with ErrorLoadingExtendedShelf, which
                            // loginProcedureObserver turns into the basket_no_vat alert.
                            if (productDataSource.getVats().isEmpty()) {
                                // A catalog with no VAT is not allowed
                                mEventTracker.trackLoginEvent("ExtendedShelfRetrievedWithoutVAT", merchantData);
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onError(new ExceptionWithErrorKind(ErrorKind.ErrorLoadingExtendedShelf));
                                }
                            } else {
                                // Update data in SessionData
                                SessionData.SessionVatData sessionDataVat = getSessionVatData(productDataSource.getVats());
                                // Only the VAT part of the session is replaced here; the session
                                // itself was set by updateSessionData before this procedure ran.
                                mSessionDataController.updateCurrentSessionData(
                                        null,  // current session data unchanged
                                        null,  // current session data unchanged
                                        sessionDataVat,
                                        null); // current session data unchanged

                                // Update products in ProductsShelf
                                mExtendedShelfProvider.update(productDataSource);
                                mEventTracker.trackLoginEvent("ExtendedShelfRetrieved", merchantData);

                                // Notify the operation is complete
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onCompleted();
                                }
                            }
                        }
                    };
                    // End of observer definition

                    // Request Extended Shelf Data
                    requestExtendedShelf(extendedShelfRetrievalObserver);
                    // Tracked right after the subscription is made, before any result arrives.
                    mEventTracker.trackLoginEvent("ExtendedShelfRequested", merchantData);

                } else {
                    // Notify the Operation is complete
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }
            }
        });

        /*
        Procedure used to initialize the CardReader and TransactionEngine
         */

        Observable<Void> readerAndEngineInitializationProcedure = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // get available readers
                Collection<CardReaderType> cardReaderTypes = CardReaderFactory.getAvailableReaders(paymentOptionsProvider);

                // If we have only one option, we save it automatically.
                if (cardReaderTypes.size() == 1) {
                    // With exactly one usable reader, it is saved as the preference keyed by the
                    // master account id; with none or several, nothing is saved here.
                    String cardReaderGeneratorStringPref = merchantData.masterAccountData().id();
                    PreferencesHelper.saveReaderType(Iterables.get(cardReaderTypes, 0), cardReaderGeneratorStringPref, mApplicationContext);
                }

                // Provide the TransactionEngine if this is an API login
                if (isFromApi) {
                    // The observer definition needs the 'subscriber' reference
                    TransactionEngineFactory.OnTransactionEngineCreatedListener onTransactionEngineCreatedListener = new TransactionEngineFactory.OnTransactionEngineCreatedListener() {
                        // For API logins the procedure waits for the engine and completes only
                        // here.
                        @Override
                        public void onCreated(TransactionEngine transactionEngine) {
                            // Notify the operation is complete
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onCompleted();
                            }
                        }

                        // Support is requested before the procedure fails with null, so
                        // loginProcedureObserver clears the session without posting its own alert.
                        @Override
                        public void onError(ErrorKind errorKind) {
                            // In case of API login, the TransactionEngine *must* be provided
                            mApplicationController.requestContactSupport(errorKind);

                            // Notify the operation failed procedure is complete
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(null);
                            }
                        }

                        @Override
                        public void onProgress(String s, String s1) {
                            // NO-OP
                        }
                    };
                    // Observer defined

                    mApplicationController.createTransactionEngine(merchantData, paymentOptionsProvider, onTransactionEngineCreatedListener);
                } else {
                    // Notify the Operation is complete
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }
            }
        });

        /*
        Procedure used to process the warnings
         */

        Observable<Void> updateWarningProcedure = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {

                // Only the first update warning counts; without one the procedure completes
                // immediately, and the other two procedures can start.
                Warning updateWarning = getUpdateWarning(warnings);
                if (updateWarning != null) {
                    // Both dialog answers complete the procedure, so login continues whether the
                    // user updates or proceeds. The reader and catalog procedures do not start
                    // until the dialog is answered.
                    ConfirmationEvent.ConfirmationListener loginSuccessNotifier = new ConfirmationEvent.ConfirmationListener() {
                        @Override
                        public void onNegativeAction() {
                            // Notify the operation is complete
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onPositiveAction() {
                            // Notify the operation is complete
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onCompleted();
                            }
                        }
                    };

                    notifyAboutUpdateWarning(merchantData, updateWarning, loginSuccessNotifier);
                } else {
                    // Notify the Operation is complete
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }
            }
        });

        // startWith subscribes to the update-warning procedure first and moves on only when it
        // completes. merge then subscribes to the reader/engine procedure and then the catalog
        // procedure; it completes once both complete and fails on the first error from either.
        // Example: the user taps proceed, the engine is created and the catalog returns VAT rates,
        // so onCompleted runs handleLoginProcedureSuccess.
        Observable<Void> afterLoginCommandSuccessProcedure = Observable.merge(readerAndEngineInitializationProcedure, requestCatalogProcedure).startWith(updateWarningProcedure);
        // The returned subscription is not kept; cancelLoginRequest and cancelExtendedShelfRequest
        // act on the command and on the catalog retrieval, not on this chain.
        afterLoginCommandSuccessProcedure.subscribe(loginProcedureObserver);
    }

    /**
     * Builds session VAT data from the catalog's VAT list: the list itself plus a map from each
     * Vat (rate and label) to its label. Example: entries (rate 19, label A) and (rate 7, label B)
     * give {Vat(19,A)→A, Vat(7,B)→B}.
     */
    private SessionData.SessionVatData getSessionVatData(List<ProductVat> productVats) {

        // For session data
        ImmutableMap.Builder<Vat, String> vatSessionDataBuilder = ImmutableMap.builder();
        for (ProductVat productVat : productVats) {
            // A null label throws NullPointerException with this message, and it propagates out of
            // the catalog observer's onNext.
            Preconditions.checkNotNull(productVat.getLabel(), "Vat identifier can not be null");
            // ImmutableMap.Builder.build throws IllegalArgumentException if two entries produce
            // equal Vat keys.
            vatSessionDataBuilder.put(Vat.create(productVat.getRate(), productVat.getLabel()), productVat.getLabel());
        }

        return SessionData.SessionVatData.create(productVats, vatSessionDataBuilder.build());
    }

    /**
     * Logs in with the stored session token. Without a token it goes straight to the failure path,
     * which clears session data and posts a login-failed alert.
     */
    public void doAutoLogin(boolean isFromApi) {
        Optional<String> sessionToken = mTokenBox.getToken();
        if (sessionToken.isPresent()) {
            doLoginWithToken(isFromApi, sessionToken.get());
        } else {
            handleLoginProcedureFailed(true, R.string.toast_login_failed);
        }
    }

    /**
     * Token logins skip the database reset that doLogin performs and are marked as automatic in
     * analytics.
     */
    public void doLoginWithToken(boolean isFromApi, String merchantToken) {
        MerchantTokenCredentials loginParam = new MerchantTokenCredentials(merchantToken);

        // Token credentials are sent with MerchantCommand, a MerchantLoginCommand subtype;
        // credential logins use MerchantLoginCommand itself.
        MerchantLoginCommand loginCommand = new MerchantCommand(loginParam);

        sendLoginRequest(loginCommand, loginParam, isFromApi, true);
    }

    /**
     * Credential login. The username is written to preferences before anything is sent, and the
     * login command is built only after the transaction database has been cleared.
     */
    public void doLogin(final boolean isFromApi, String username, String password) {

        final MerchantLoginCredentials loginParam = new MerchantLoginCredentials(username, password);

        PreferencesHelper.writeUserLoginNameToPrefs(mApplicationContext, username);

        // Clearing runs on the io scheduler and its result is observed on the main thread, so the
        // command is created and handed to sendLoginRequest on the main thread.
        Observable<Void> dbResetObservable = buildDbResetObservable();
        dbResetObservable.subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(new CompletedObserver() {
                             @Override
                             public void onCompleted() {

                                 final MerchantLoginCommand loginCommand = new MerchantLoginCommand(loginParam);

                                 sendLoginRequest(loginCommand, loginParam, isFromApi, false);
                             }

                             @Override
                             public void onError(Throwable e) {
                                 // If clearing fails, no login request is sent, and the user gets
                                 // an alert that offers app settings.
                                 notifyAboutDbError();
                             }

                         });

    }

    /**
     * doLogin and doLoginWithToken send their command through here. The analytics LoginEvent is
     * built once and completed by whichever callback fires, and isAutoLogin affects only its
     * method value. The command runs only after the external resource cache and XML maps have been
     * initialized on a new thread.
     */
    private void sendLoginRequest(final Command<?> loginCommand, final CredentialsProvider loginParam, final boolean isFromApi, final boolean isAutoLogin) {
        final LoginEvent loginEvent = new LoginEvent()
                .putMethod(isAutoLogin ? "Auto" : "Explicit")
                .putCustomAttribute("isFromApi", isFromApi ? "true" : "false");

        CommandResultListener<MerchantLoginCommandResponse> loginRequestListener = new CommandResultListener<MerchantLoginCommandResponse>() {
            @Override
            public void onCommandSuccess(final Result<MerchantLoginCommandResponse> result, Command<?> command) {
                // Analytics counts any executor success as a successful login, even when the
                // result carries no data.
                Answers.getInstance().logLogin(loginEvent.putSuccess(true));
                Optional<MerchantLoginCommandResponse> merchantTokenOptional = result.getData();
                // A success without data is handled as a failure by onCommandFail below.
                if (merchantTokenOptional.isPresent()) {
                    handleLoginCommandResponse(loginParam, result, isFromApi);
                } else {
                    // There was an error although the network worked out.
                    onCommandFail(result, command);
                }
            }

            @Override
            public void onSessionTimeout(LogoutController logoutController, Command<?> command) {
                // Records error code Network in analytics and posts a login-failed alert; unlike
                // onCommandFail, it leaves the stored token in place.
                Answers.getInstance().logLogin(loginEvent.putSuccess(false).putCustomAttribute("errorCode", "Network"));
                String title = mApplicationContext.getString(R.string.toast_login_failed);
                String message = mApplicationContext.getString(R.string.toast_login_failed);
                notifyListenerAboutError(title, message);
            }

            @Override
            public void onCommandFail(final Result<MerchantLoginCommandResponse> result, Command<?> command) {
                // result.code becomes the analytics error code. The credentials are then read back
                // only to pass the tried username and password to handleLoginFailure.
                Answers.getInstance().logLogin(loginEvent.putSuccess(false).putCustomAttribute("errorCode", String.valueOf(result.code)));
                loginParam.getCredentials(new CredentialsProvider.CredentialsListener() {
                    @Override
                    public void onBasicAuthCredentials(String url, String username, String pw) {
                        handleLoginFailure(username, result, pw);
                    }

                    @Override
                    public void onEntityCredentials(Map<String, String> credentialsEntity) {
                        String username = credentialsEntity.get("username");
                        String password = credentialsEntity.get("password");
                        handleLoginFailure(username, result, password);
                    }

                    @Override
                    public void onTokenCredentials(String sessionToken) {
                        // Token logins pass a fixed username and a null password, so they never
                        // take the merchant-migrated branch in handleLoginFailure.
                        handleLoginFailure("auto login", result, null);
                    }
                });
            }
        };

        Observable<Map<Integer, Resource<?>>> storeExternalResourcesObservable = buildResourceStorageObservable();
        // There is no observeOn, so the observer's callbacks, including the executeAsync call, run
        // on the new thread.
        storeExternalResourcesObservable.subscribeOn(Schedulers.newThread())
                                        .subscribe(new ExternalResourceLoadObserver(loginCommand, loginRequestListener));
    }

    /**
     * The token goes to the TokenBox before the session is built. The terminal collection is
     * initialized only when the response had one.
     */
    private void updateSessionData(String sessionToken, MerchantData merchantData, AccountData accountData, PaymentOptionsProvider paymentOptionsProvider, MerchantTerminalCollection merchantTerminalCollection, CredentialsProvider credentialsProvider) {
        mTokenBox.setToken(sessionToken);
        SessionData sessionData = SessionData.create(null, merchantData, accountData, paymentOptionsProvider, credentialsProvider);
        mSessionDataController.setCurrentSessionData(sessionData);

        if (merchantTerminalCollection != null) {
            mTerminalDataController.initializeTerminalCollection(merchantTerminalCollection);
        }
    }

    /**
     * Returns the first warning flagged as an update warning, or null for a null list or one with
     * no such warning.
     */
    private Warning getUpdateWarning(List<Warning> warnings) {
        if (warnings != null) {
            for (Warning warning : warnings) {
                if (warning.isUpdateWarning()) {
                    return warning;
                }
            }
        }
        return null;
    }

    /**
     * Clears the stored token first, then chooses one notice. A forced update is shown if the
     * result is an update error; a merchant-migration notice if the server reports a migration and
     * both username and password are known; otherwise a generic alert with the server's message,
     * which may be null.
     */
    private void handleLoginFailure(String triedUserName, Result<MerchantLoginCommandResponse> result, String triedPassword) {
        String title = mApplicationContext.getString(R.string.log_in_failed);

        // The tried username is tracked as given, including the fixed text used for token logins.
        Tracker.trackLoginFailed(triedUserName, mApplicationContext, result);

        mTokenBox.clearSessionToken();
        if (result.isUpdateError()) {
            postUpdateError(result);
        } else if (result.isMerchantMigratedError() && triedUserName !=null && triedPassword !=null) {
            notifyListenerAboutMerchantMigrated(triedUserName, triedPassword);
        } else {
            notifyListenerAboutError(title, result.getErrorMessage().orNull());
        }
    }

    /**
     * True if any warning's aux value equals setPassword; a null list counts as having none.
     */
    private boolean hasSetPasswordWarning(List<Warning> warnings) {
        if (warnings != null) {
            for (Warning warning : warnings) {
                if (warning.isAuxEqual("setPassword")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only checks that a token is stored; whether it still works is decided by the server when
     * doAutoLogin runs.
     */
    public boolean isAutoLoginPossible() {
        return mTokenBox.getToken().isPresent();
    }

    /**
     * Asks the executor about the stored id, which after a restore is the id saved in the Bundle.
     */
    public boolean isLoginRequestInProgress() {
        return mCommandExecutor.isRequestRunning(this.mLoginRequestId);
    }

    /**
     * Completion is posted as a sticky event so that onLoginFinished runs on the main thread
     * through onEventMainThread. The listener registered when the event is delivered receives it.
     */
    private void notifyLoginProcedureCompletionToExternalListener(final LoginStatusListener listener) {
        LoginFinishEvent event = new LoginFinishEvent();
        event.setEventCaughtListener(new EventCaughtListener() {
            @Override
            public void onEventCaught() {
                LoginStatusListener currentListener = mLoginStatusListener;
                if (currentListener != null) {
                    currentListener.onLoginFinished();
                }
            }
        });

        mEventBus.postSticky(event);
    }

    private void handleLoginAccountActivationRequired(String token, String password, AccountData accountData) {
        // Posted sticky so that the activation details reach the listener on the main thread
        // through onEventMainThread, even if none is registered yet.
        AccountActivationEvent accountActivationEvent = new AccountActivationEvent(token, password, accountData);
        mEventBus.postSticky(accountActivationEvent);
    }

    /**
     * Alerts from this method go through the bus and reach the listener through
     * onEventMainThread(AlertEvent).
     */
    private void notifyListenerAboutError(String title, String message) {
        mEventBus.postSticky(new AlertEvent(title, message));
    }


    /**
     * Carries the tried username and password so that the listener can act on the migrated
     * account.
     */
    private void notifyListenerAboutMerchantMigrated(String username, String password) {
        mEventBus.postSticky(new MerchantMigrationEvent(username, password));
    }

    /**
     * This handler and those below, except the LoginFinishEvent one, forward to the listener if
     * one is registered and then remove the sticky event, so the next registerSticky does not
     * deliver it again. The onEventMainThread name makes EventBus call them on the main thread.
     */
    public void onEventMainThread(AccountActivationEvent event) {
        if (mLoginStatusListener != null) {
            mLoginStatusListener.onAccountActivation(event.token, event.password, event.accountData);
        }
        mEventBus.removeStickyEvent(event);
    }

    public void onEventMainThread(AlertEvent event) {
        if (mLoginStatusListener != null) {
            mLoginStatusListener.onAlertEvent(event);
        }
        mEventBus.removeStickyEvent(event);
    }

    public void onEventMainThread(AlertWithAppSettingsEvent event) {
        if (mLoginStatusListener != null) {
            mLoginStatusListener.onShowErrorWithSettings(event.title, event.message);
        }
        mEventBus.removeStickyEvent(event);
    }

    public void onEventMainThread(ConfirmationEvent event) {
        if (mLoginStatusListener != null) {
            mLoginStatusListener.onConfirmationEvent(event);
        }
        mEventBus.removeStickyEvent(event);
    }

    public void onEventMainThread(ForceUpdateEvent event) {
        if (mLoginStatusListener != null) {
            mLoginStatusListener.onForceUpdate(event);
        }
        mEventBus.removeStickyEvent(event);
    }

    /**
     * The sticky event is removed before its callback runs. The callback, set when the event was
     * posted, forwards to whichever listener is registered at this moment.
     */
    public void onEventMainThread(LoginFinishEvent event) {
        mEventBus.removeStickyEvent(event);
        EventCaughtListener eventCaughtListener = event.listener;
        eventCaughtListener.onEventCaught();
    }

    public void onEventMainThread(CatalogRequestEvent catalogRequestEvent) {
        if (mLoginStatusListener != null) {
            mLoginStatusListener.onCatalogRequest();
        }
        mEventBus.removeStickyEvent(catalogRequestEvent);
    }

    public void onEventMainThread(MerchantMigrationEvent migrationEvent) {
        if (mLoginStatusListener != null) {
            mLoginStatusListener.onMerchantIsMigrated(migrationEvent);
        }
        mEventBus.removeStickyEvent(migrationEvent);
    }

    /**
     * Builds a forced-update dialog with the login-failed title, the server message (possibly
     * null), update now as the positive label and close app as the negative label.
     */
    private void postUpdateError(final Result<MerchantLoginCommandResponse> result) {
        String loginFailed = mApplicationContext.getString(R.string.toast_login_failed);
        Optional<String> errorMessage = result.getErrorMessage();
        String updateNow = mApplicationContext.getString(R.string.update_now);
        String closeApp = mApplicationContext.getString(R.string.close_app);

        ForceUpdateEvent updateErrorEvent = new ForceUpdateEvent(loginFailed, errorMessage.orNull(), updateNow, closeApp,

                new ConfirmationEvent.ConfirmationListener() {
                    @Override
                    public void onNegativeAction() {
                        // Merchant data is tracked only when the failed result still carries data;
                        // otherwise null is tracked.
                        MerchantData merchantData = null;
                        if (result.getData().isPresent()) {
                            merchantData = result.getData().get().merchantData();
                        }
                        Tracker.trackUpdateErrorIgnored(merchantData, mApplicationContext);
                    }

                    @Override
                    public void onPositiveAction() {
                        // The positive answer calls the API's install prompt with the application
                        // context.
                        TalnetecApi.promptToInstallTalnetec(mApplicationContext);
                    }
                });
        mEventBus.postSticky(updateErrorEvent);
    }


    /**
     * Wraps the caller's listener: each answer first does its own work (tracking a Login event on
     * proceed, the install prompt on update) and then forwards to the caller's listener if it is
     * not null. The dialog text is the warning's own message.
     */
    private void notifyAboutUpdateWarning(final MerchantData merchantData, Warning updateWarning, final ConfirmationEvent.ConfirmationListener notificationConfirmationListener) {

        String title = mApplicationContext.getString(R.string.warning_title);
        String dialogMessage = updateWarning.getMessage();
        ConfirmationEvent updateWarningEvent = new ConfirmationEvent(mApplicationContext, title, dialogMessage, R.string.update_now, R.string.proceed, new ConfirmationEvent.ConfirmationListener() {
            @Override
            public void onNegativeAction() {
                mEventTracker.trackLoginEvent("Login", merchantData);

                if (notificationConfirmationListener != null) {
                    notificationConfirmationListener.onNegativeAction();
                }
            }

            @Override
            public void onPositiveAction() {

                TalnetecApi.promptToInstallTalnetec(mApplicationContext);

                if (notificationConfirmationListener != null) {
                    notificationConfirmationListener.onPositiveAction();
                }
            }
        });

        mEventBus.postSticky(updateWarningEvent);
    }

    /**
     * Used when clearing the transaction database fails; the listener receives it through
     * onShowErrorWithSettings.
     */
    private void notifyAboutDbError() {
        String errorTitle = mApplicationResources.getString(R.string.app_registration_error_title);
        String errorString = mApplicationResources.getString(R.string.error_transaction_db_create);
        mEventBus.postSticky(new AlertWithAppSettingsEvent(errorTitle, errorString));
    }

    /**
     * The listener is set before registerSticky, because registering delivers pending sticky
     * events at once and the handlers read mLoginStatusListener.
     */
    public void registerLoginStatusListener(LoginStatusListener loginStatusListener) {
        mLoginStatusListener = loginStatusListener;
        mEventBus.registerSticky(this);
    }

    /**
     * Unregistering first stops deliveries before the field is cleared; sticky events posted
     * afterwards stay on the bus until the next registration.
     */
    public void unregisterLoginStatusListener() {
        mEventBus.unregister(this);
        mLoginStatusListener = null;
    }

    /**
     * Posts a sticky CatalogRequestEvent, which reaches the listener's onCatalogRequest, and then
     * starts the retrieval with results observed on the main thread. A repeat call replaces the
     * stored subscription without unsubscribing the earlier one.
     */
    private void requestExtendedShelf(Observer<ProductDataSource> extendedShelfRetrievalObserver) {

        mEventBus.postSticky(new CatalogRequestEvent());

        Observable<ProductDataSource> extendedShelfRetrieval = mExtendedShelfController.retrieveExtendedShelf();
        mCurrentCatalogRetrieval = extendedShelfRetrieval.observeOn(AndroidSchedulers.mainThread())
                                                         .subscribe(extendedShelfRetrievalObserver);
    }


    /**
     * Links resource loading to the login command: the command is dispatched only once loading
     * completes, and its id is stored for the cancel and progress checks.
     */
    private class ExternalResourceLoadObserver implements Observer<Map<Integer, Resource<?>>> {

        private Command mCommand;
        private CommandResultListener mListener;

        private ExternalResourceLoadObserver(Command command, CommandResultListener listener) {
            mCommand = command;
            mListener = listener;
        }

        @Override
        public void onCompleted() {
            // Runs on the resource-loading thread; the id is written here, which is why
            // mLoginRequestId is volatile.
            mLoginRequestId = mCommandExecutor.executeAsync(mCommand, mListener);
        }

        @Override
        public void onError(Throwable throwable) {
            // external resources handling error
            String title = mApplicationContext.getString(R.string.fatal_error_title);
            // A loading failure stops the login before any command is sent; the exception message,
            // possibly null, becomes the alert text under the fatal error title.
            notifyListenerAboutError(title, throwable.getMessage());
        }

        /**
         * The loading observable never emits items; it only completes or fails.
         */
        @Override
        public void onNext(Map<Integer, Resource<?>> externalResourceMap) {
            // NO-OP
        }
    }

    /**
     * Receives the outcomes of the login flow. Its callbacks come from the main-thread event
     * handlers below or, for catalog errors, from the retrieval observer, which is also observed
     * on the main thread.
     */
    public interface LoginStatusListener {

        void onAccountActivation(String merchantToken, String merchantPassword, AccountData accountData);

        void onAlertEvent(AlertEvent event);

        void onShowErrorWithSettings(String title, String msg);

        void onConfirmationEvent(ConfirmationEvent event);

        /**
         * Receives the ForceUpdateEvent posted by postUpdateError, typed as its ConfirmationEvent
         * base.
         */
        void onForceUpdate(ConfirmationEvent event);

        void onLoginFinished();

        void onCatalogRequest();

        void onMerchantIsMigrated(MerchantMigrationEvent event);

        /**
         * In this class it is called when a server internal error occurs while the catalog loads.
         */
        void onContactSupportRequested(MerchantData merchantData);
    }

    /**
     * Sticky payload for the setPassword activation path; the outer class's handler reads its
     * fields directly.
     */
    private static class AccountActivationEvent {

        private final String token;
        private final String password;
        private final AccountData accountData;

        public AccountActivationEvent(String token, String password, AccountData accountData) {
            this.token = token;
            this.password = password;
            this.accountData = accountData;
        }
    }

    /**
     * Alert variant used for the transaction database error, routed to onShowErrorWithSettings
     * instead of onAlertEvent.
     */
    private static class AlertWithAppSettingsEvent {
        private final String title;
        private final String message;

        private AlertWithAppSettingsEvent(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    /**
     * A separate subclass so that onEventMainThread(ForceUpdateEvent) can route it to
     * onForceUpdate. Its constructor uses the ConfirmationEvent form that takes label strings
     * rather than a context and resource ids.
     */
    private static class ForceUpdateEvent extends ConfirmationEvent {

        ForceUpdateEvent(String title, String message, String positiveLabel, String negativeLabel, ConfirmationListener listener) {
            super(title, message, positiveLabel, negativeLabel, listener);
        }
    }

    /**
     * Holds the callback that onEventMainThread runs on delivery; it must be set before posting,
     * since that handler calls it without a null check.
     */
    private static class LoginFinishEvent {

        private EventCaughtListener listener;

        public void setEventCaughtListener(EventCaughtListener eventCaughtListener) {
            this.listener = eventCaughtListener;
        }
    }

    /**
     * Marker event with no data; its delivery tells the listener that a catalog request has
     * started.
     */
    private static class CatalogRequestEvent {
    }

    /**
     * Clearing the transaction history is what doLogin waits for before sending credentials.
     */
    private Observable<Void> buildDbResetObservable() {
        return mTransactionInteractor.clear();
    }

    /**
     * Initializes the external resource cache and then the XML maps from it, completing without
     * emitting any map. A ResourceException or IOException from either step becomes onError.
     */
    private Observable<Map<Integer, Resource<?>>> buildResourceStorageObservable() {
        return Observable.create(new Observable.OnSubscribe<Map<Integer, Resource<?>>>() {
            @Override
            public void call(Subscriber<? super Map<Integer, Resource<?>>> subscriber) {

                try {
                    mExternalResourceCache.init();
                    XMLReader.initMaps(mApplicationContext, mExternalResourceCache);
                    subscriber.onCompleted();
                } catch (ResourceException re) {
                    subscriber.onError(re);
                } catch (IOException re) {
                    subscriber.onError(re);
                }
            }
        });
    }

    /**
     * Checked exception used to carry an ErrorKind from the catalog procedure to
     * loginProcedureObserver, which switches on it.
     */
    private static class ExceptionWithErrorKind extends Exception {
        private final ErrorKind mErrorKind;

        public ExceptionWithErrorKind(ErrorKind errorKind) {
            super();
            this.mErrorKind = errorKind;
        }

        public ErrorKind getErrorKind() {
            return mErrorKind;
        }
    }
}
