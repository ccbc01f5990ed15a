/*
 * Coordinates the payment app's workflows. As an ApplicationEventHandler it answers UI and
 * lifecycle events, reads the logged-in session from SessionDataController, drives card readers
 * and the transaction engine through TransactionEngineController, and sends every screen change as
 * a Request to the RequestHandler. A payment starts with a PaymentRequest from requestPaymentInput
 * or startApiPayment; that request's listener calls startPayment, which hands the engine to the
 * PaymentController singleton, and the completion callback records the outcome and then either
 * shows a result, returns to payment input or logs out. Calls from other apps enter through
 * makeApiRequest, which first creates the engine when none exists. The inner ShelfUpdater
 * refreshes the product shelf in the background and broadcasts it.
 */
package de.raltenia.payment.logic.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import dagger.Lazy;

import de.raltenia.payment.ApplicationEventHandler;
import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.RequestHandler;
import de.raltenia.payment.commons.ImageHelper;
import de.raltenia.payment.commons.PreferencesHelper;
import de.raltenia.payment.communication.beconnector.command.GetShelfContentCommand;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.controller.PaymentInputListener;
import de.raltenia.payment.domain.rating.interactor.RatingDataInteractor;
import de.raltenia.payment.logic.cardreader.CardReaderFactory;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cardreader.CardReaderUtils;
import de.raltenia.payment.logic.controller.location.BasicLocationMethod;
import de.raltenia.payment.logic.controller.location.DefaultLocationProvider;
import de.raltenia.payment.logic.controller.location.LocationMethod;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.Shelf;
import de.raltenia.payment.logic.data.ShelfItem;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.logic.data.merchant.MerchantProduct;
import de.raltenia.payment.logic.data.payment.PaymentOptionsProvider;
import de.raltenia.payment.logic.shelf.MerchantDataSource;
import de.raltenia.payment.logic.shelf.ShelfDataSource;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfController;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfDecision;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.logic.transaction.TransactionEngine;
import de.raltenia.payment.logic.transaction.TransactionEngineFactory;
import de.raltenia.payment.ui.controller.LocalUiControllerFactory;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.requests.ApiSalesHistoryDetailRequest;
import de.raltenia.payment.ui.requests.ApiSalesHistoryRequest;
import de.raltenia.payment.ui.requests.ContactSupportRequest;
import de.raltenia.payment.ui.requests.PaymentCompleteRequest;
import de.raltenia.payment.ui.requests.PaymentRequest;
import de.raltenia.payment.ui.requests.ProgressRequest;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.util.GeneralUtilities;
import de.raltenia.payment.util.WorkflowWorkarounds;
import de.greenrobot.event.EventBus;
import de.talnetec.androidphone.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

public class ApplicationController
        implements ApplicationEventHandler {

    private static final String LOG_TAG = ApplicationController.class.getSimpleName();
    private final RequestHandler mHandler;
    private final Context mContext;
    /**
     * A private bus owned by this controller rather than the library default. getLoyaltyController
     * hands this same instance to every LoyaltyController it creates.
     */
    private final EventBus eventBus;
    private final DefaultLocationProvider mLocationProvider;
    /**
     * These fields are set by a members injector only after the constructor returns, so methods
     * that use them must not run before injection.
     */
    @Inject
    CommandExecutor commandExecutor;
    @Inject
    LogoutController mLogoutController;
    @Inject
    TransactionEngineController mTransactionEngineController;
    @Inject
    Lazy<ExtendedShelfController> mExtendedShelfController;
    @Inject
    ApiController mApiController;
    @Inject
    AdyenTerminalLibrary mAdyenTerminalLibrary;
    @Inject
    SessionDataController mSessionDataController;
    @Inject
    RatingDataInteractor mRatingDataInteractor;

    /**
     * Uses only its arguments and objects it creates itself, because the injected fields are still
     * null here. The handler must already accept requests, since a ProgressRequest for the
     * geocoding message is issued before the constructor returns.
     */
    public ApplicationController(RequestHandler handler, Context context) {
        mHandler = handler;
        mContext = context;
        eventBus = new EventBus();

        LocationMethod locationMethod = new BasicLocationMethod(mContext);
        mLocationProvider = new DefaultLocationProvider(locationMethod);

        // inform user that we initializing location to geocode country
        String title = context.getString(R.string.signup_geocoding_message);
        ProgressRequest.ProgressEventHandler geoProgressHandler = new ProgressRequest.ProgressEventHandler();
        handleProgress(title,null, geoProgressHandler);
    }

    // @formatter:off
    void createTransactionEngine(
            final MerchantData merchantData,
            final PaymentOptionsProvider paymentOptionsProvider,
            final TransactionEngineFactory.OnTransactionEngineCreatedListener onTransactionEngineCreatedListener) {
        // @formatter:on

        mTransactionEngineController.init(mContext, paymentOptionsProvider, merchantData, onTransactionEngineCreatedListener);
    }

    /**
     * Builds a ContactSupportRequest from the session's payment country and master account id.
     * Engine creation, card reader change and payment error callbacks all route their errors
     * through here.
     */
    void requestContactSupport(ErrorKind errorKind) {
        Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
        if (sessionDataOptional.isPresent()) {
            MerchantData merchant = sessionDataOptional.get().merchantData();
            String country = merchant.paymentCountry();
            String merchantId = merchant.masterAccountData().id();
            mHandler.handleRequest(new ContactSupportRequest(errorKind, country, merchantId));
        } else {
            // no user -> default to UK
            mHandler.handleRequest(new ContactSupportRequest(errorKind, "UK", null));
        }
    }

    /**
     * Uses the PaymentRequest constructor that carries a currency, for payments entered in the
     * app. startApiPayment uses a different constructor that carries the API request instead of a
     * currency.
     */
    private PaymentRequest generatePaymentRequest(
            String paymentCountry,
            Currency currency,
            CardReaderType cardReaderType,
            MerchantProduct merchantProduct,
            PaymentInputListener paymentInputListener) {
        return new PaymentRequest(paymentCountry, currency, cardReaderType, merchantProduct, paymentInputListener);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public DefaultLocationProvider getLocationProvider() {
        return mLocationProvider;
    }

    public LoyaltyController getLoyaltyController() {
        // A new LoyaltyController is built on every call, but all of them share this controller's
        // event bus and command executor.
        return new LoyaltyController(mContext, eventBus, commandExecutor);
    }

    /**
     * The country comes from the session's merchant. With no session, the controller is given an
     * empty string as its country.
     */
    public PaymentMethodController getPaymentMethodController() {
        Optional<SessionData> sessionData = mSessionDataController.getCurrentSessionData();
        PaymentMethodController controller;
        if(sessionData.isPresent()) {
            String country = sessionData.get().merchantData().paymentCountry();
            controller = new PaymentMethodController(mContext, mTransactionEngineController, this, country);
        } else {
            // fallback when no user is logged in
            controller = new PaymentMethodController(mContext, mTransactionEngineController, this, "");
        }
        return controller;
    }

    public SubAccountController getKeyAccountController() {
        // A new SubAccountController is returned on every call, sharing the injected command
        // executor.
        return new SubAccountController(commandExecutor);
    }

    public LocalUiControllerFactory getLocalUicontrollerFactory() {
        return new LocalUiControllerFactory(mApiController);
    }

    /**
     * Readers come from the session's payment options through CardReaderFactory. With no session
     * the result is an immutable empty list.
     */
    @Override
    public Collection<CardReaderType> getCurrentlySupportedReaderTypes() {
        final Collection<CardReaderType> availableReaders;

        final Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
        if (sessionDataOptional.isPresent()) {
            PaymentOptionsProvider provider =  sessionDataOptional.get().paymentOptionsProvider();
            availableReaders = CardReaderFactory.getAvailableReaders(provider);
        } else {
            availableReaders = Collections.emptyList();
        }
        return availableReaders;
    }

    private void handleProgress(String title, String message, ProgressRequest.ProgressEventHandler progressHandler) {
        mHandler.handleRequest(new ProgressRequest(title, message, progressHandler));
    }

    @Override
    public boolean isCurrentReaderConnected() {
        return mTransactionEngineController.isCurrentReaderConnected();
    }

    /**
     * Delivers the item's image to the listener in one of four ways: decode stored bytes; report
     * null for an item already flagged as having no image; flag and persist "no image" when the
     * URL is null or empty; or download the URL and store the result. Only the download path may
     * call the listener back later; the other paths call it before returning.
     */
    @Override
    public void loadImage(final ShelfItem item, final ImageHelper.ProgressListener progressListener) {
        final byte[] image = item.getImage();
        if (image == null) {
            if (item.hasNoImage()) {
                progressListener.onImageLoaded(null);
            } else if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
                item.setNoImage(true);
                // persist state
                ShelfDataSource shelfDs = new ShelfDataSource(mContext);
                shelfDs.openWriteable();
                shelfDs.markWithoutImage(item);
                shelfDs.close();
                progressListener.onImageLoaded(null);
            } else {
                String shelfImageUrl = item.getImageUrl();
                // The prefix test also accepts https URLs. Anything else, such as "/img/a.png",
                // becomes the configured base URL followed by "/img/a.png".
                if (!shelfImageUrl.startsWith("http")) {
                    // relative path, prepend the base url
                    String baseUrl = mContext.getString(R.string.connyBaseUrl);
                    shelfImageUrl = baseUrl + shelfImageUrl;
                }
                ImageHelper.loadBitmap(mContext, shelfImageUrl, 100, 100, new ImageHelper.ProgressListener() {
                    @Override
                    public void onImageLoaded(Bitmap loadedBitmap) {
                        // A new data source is opened for each callback and closed before the
                        // listener is called, so the database write is finished by the time the
                        // caller hears back.
                        ShelfDataSource shelfDs = new ShelfDataSource(mContext);
                        shelfDs.openWriteable();
                        if (loadedBitmap != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // bytes.
                            loadedBitmap.compress(Bitmap.CompressFormat.PNG, 100 , stream);
                            byte[] byteArray = stream.toByteArray();

                            // Caching the bytes both on the item and in the database makes the
                            // next call take the decode branch without downloading again.
                            item.setImage(byteArray);
                            shelfDs.updateImageForShelfItem(item, byteArray);
                        } else {
                            // A failed download is recorded as "no image" both in memory and in
                            // storage, so later calls return null at once instead of retrying.
                            item.setNoImage(true);
                            shelfDs.markWithoutImage(item);
                        }
                        shelfDs.close();
                        progressListener.onImageLoaded(loadedBitmap);
                    }
                });
            }
        } else {
            // decodeByteArray returns null for bytes it cannot decode, so the listener may receive
            // null here as well.
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            progressListener.onImageLoaded(bitmap);
        }
    }

    @Override
    public boolean onGoBack() {
        // Back navigation is decided entirely by the PaymentController singleton.
        return PaymentController.getInstance().onGoBack();
    }

    @Override
    public void onPause() {
        // Pausing maps to the engine controller's onStop, and resuming maps to its onResume.
        mTransactionEngineController.onStop();
    }

    @Override
    public void onResume() {
        mTransactionEngineController.onResume();
    }

    /**
     * Switches the card reader unless it is already the current one; in that case nothing happens
     * and the listener is not called. A chip reader needs Bluetooth support. Otherwise the engine
     * is recreated for the new reader. On success the choice is saved per merchant, and if a
     * transaction was running and the reader counts as connected, the payment restarts with the
     * last entered input.
     */
    @Override
    public void onUserChangedCardReader(final CardReaderType reader, final CardReaderChangeCompletionListener listener) {
        // The merchant product is derived from the requested reader before the change, so that it
        // can be passed to listener.onSuccess.
        final MerchantProduct merchantProduct = WorkflowWorkarounds.getMerchantProduct(reader);
        final CardReaderType currentReader = mTransactionEngineController.getCurrentReaderType();
        if (reader.equals(currentReader)) {
            // do nothing
        } else {
            if (CardReaderUtils.isChipReader(reader) && !GeneralUtilities.isBluetoothSupported()) {
                listener.onBluetoothUnavailableError();
            } else {
                final ProgressRequest.ProgressEventHandler createEngineProgressHandler =
                        new ProgressRequest.ProgressEventHandler();
                /*
                 * Remember a running transaction so it can be restarted on the
                 * re-created engine
                 */
                TransactionEngine currentTransactionEngine = mTransactionEngineController.getCurrentTransactionEngine();
                // Captured before changeCardReader runs, so the callback knows whether a
                // transaction was started on the engine that existed before the switch.
                final boolean transactionRunning;
                if (currentTransactionEngine != null && currentTransactionEngine.isTransactionStarted()) {
                    transactionRunning = true;
                } else {
                    transactionRunning = false;
                }

                Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
                // A missing session throws IllegalArgumentException here, before any engine change
                // starts.
                Preconditions.checkArgument(sessionDataOptional.isPresent());
                final SessionData sessionData = sessionDataOptional.get();

                mTransactionEngineController.changeCardReader(
                        mContext,
                        sessionData.paymentOptionsProvider(),
                        reader,
                        new TransactionEngineFactory.OnTransactionEngineCreatedListener() {
                            @Override
                            public void onCreated(TransactionEngine engine) {
                                final AccountData accountData = sessionData.accountData();
                                final MerchantData merchantData = sessionData.merchantData();
                                // Write to preferences
                                String merchantId = merchantData.masterAccountData().id();
                                // The reader choice is stored under the master account id rather
                                // than the current account id.
                                PreferencesHelper.saveReaderType(reader, merchantId, mContext);

                                // Progress is stopped before the listener runs and before any
                                // payment restart.
                                createEngineProgressHandler.stopProgressImmediately();
                                if (listener != null) {
                                    listener.onSuccess(merchantProduct);
                                }

                                CardReaderType readerType = mTransactionEngineController.getCurrentReaderType();
                                boolean readerConnected;
                                // A chip reader counts as connected only when the Adyen library
                                // has a default terminal; every other reader type counts as
                                // connected. For example, switching to a chip reader with no
                                // default terminal returns early, so a running payment is not
                                // restarted.
                                if (CardReaderUtils.isChipReader(readerType)) {
                                    Optional<AdyenTerminalData> adyenTerminalOptional =
                                            mAdyenTerminalLibrary.getDefaultTerminal();
                                    readerConnected = adyenTerminalOptional.isPresent();
                                } else {
                                    readerConnected = true;
                                }

                                if (!readerConnected) {
                                    // no default terminal, don't restart the payment
                                    return;
                                }

                                if (transactionRunning) {
                                    // The restart reuses the input last given to
                                    // PaymentController, so the user is not asked for that input
                                    // again.
                                    PaymentInputData lastPaymentInputData =
                                            PaymentController.getInstance()
                                                            .getLastPaymentInputData();
                                    startPayment(accountData, merchantData, lastPaymentInputData);
                                }
                            }

                            @Override
                            public void onError(ErrorKind errorKind) {
                                // On failure, progress stops, the listener receives onError with
                                // two nulls, and the error is routed to contact support.
                                createEngineProgressHandler.stopProgressImmediately();
                                if (listener != null) {
                                    listener.onError(null, null);
                                }
                                requestContactSupport(errorKind);
                            }

                            @Override
                            public void onProgress(String title, String message) {
                                // Every progress update during re-creation is sent with the same
                                // handler, which lets onCreated and onError stop it.
                                handleProgress(title, message, createEngineProgressHandler);
                            }
                        });
            }

        }
    }

    void openSalesHistory() {
        mHandler.handleRequest(new ApiSalesHistoryRequest());
    }

    void openSalesHistoryDetail(ApiController.ApiDetailsRequest apiDetailsRequest) {
        mHandler.handleRequest(
                new ApiSalesHistoryDetailRequest(
                        apiDetailsRequest.getOrderId(),
                        apiDetailsRequest.getUserEmail(),
                        apiDetailsRequest.isRefundOnly()
                )
        );
    }

    public void makeApiRequest(ApplicationInfo applicationInfo, Intent intent,
            String callingPackage, boolean resetRequired) {
        // handleCall is the negation of onApiRequest's result. A true result from ApiController
        // ends the call here, and only false continues into engine setup.
        boolean handleCall = !mApiController.onApiRequest(applicationInfo, intent,
                                                          callingPackage, resetRequired);
        if (!handleCall) {
            // we can break here, ApiController will take care about it.
            return;
        }

        Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
        // API transactions require a logged-in session; without one this throws
        // IllegalArgumentException with the given message.
        Preconditions.checkArgument(sessionDataOptional.isPresent(),
                                    "Cannot start API transaction if user is not logged in");
        final SessionData sessionData = sessionDataOptional.get();

        // This reader type is fixed at request time and passed to handleApiRequest.
        // onPaymentRequest below reads the current reader again when the payment actually starts.
        final CardReaderType cardReaderType = mTransactionEngineController.getCurrentReaderType();
        final AccountData accountData = sessionData.accountData();
        final MerchantData merchantData = sessionData.merchantData();

        final ApiController.ApiRequestHandler apiRequestHandler = new ApiController.ApiRequestHandler() {
            @Override
            public void onPaymentRequest(final ApiController.ApiPaymentRequest apiPaymentRequest) {
                CardReaderType cardReaderType =
                        mTransactionEngineController.getCurrentReaderType();
                startApiPayment(accountData, merchantData, cardReaderType, apiPaymentRequest);
            }

            @Override
            public void onDetailsRequest(
                    final ApiController.ApiDetailsRequest apiDetailsRequest) {
                openSalesHistoryDetail(apiDetailsRequest);
            }

            @Override
            public void onSalesHistoryRequest(final ApiController.ApiSalesHistoryRequest apiSalesHistoryRequest) {
                openSalesHistory();
            }
        };

        // With no engine yet, the engine is created first and the request is forwarded only from
        // onCreated. An engine error goes to contact support and the request is dropped, and
        // creation progress is ignored. With an engine already created, the request is forwarded
        // at once. A state not listed in the switch forwards nothing.
        TransactionEngineController.CreationState state = mTransactionEngineController.getState();
        switch (state) {
            case UNINITIALIZED:
                createTransactionEngine(sessionData.merchantData(), sessionData.paymentOptionsProvider(), new TransactionEngineFactory.OnTransactionEngineCreatedListener() {
                    @Override
                    public void onCreated(TransactionEngine engine) {
                        mApiController.handleApiRequest(mContext, merchantData.masterAccountData().id(), cardReaderType, apiRequestHandler);
                    }

                    @Override
                    public void onProgress(String title, String message) {
                    }

                    @Override
                    public void onError(ErrorKind errorKind) {
                        requestContactSupport(errorKind);
                    }
                });
                break;
            case CREATED:
                mApiController.handleApiRequest(mContext, merchantData.masterAccountData().id(), cardReaderType, apiRequestHandler);
                break;
        }
    }

    /**
     * Shows the payment input screen for the session's merchant. The card reader listener is
     * unregistered first. The request carries the merchant's country and currency, plus a listener
     * that starts the payment once input is complete.
     */
    void requestPaymentInput(AccountData accountData, MerchantData merchantData, CardReaderType cardReadyType) {
        mTransactionEngineController.unregisterCardReaderListener();

        PaymentInputListener paymentInputListener = new PaymentInputListener() {
            @Override
            public void onPaymentInputComplete(PaymentInputData paymentInputData) {
                // The anonymous listener uses the method parameters directly, so it captures the
                // effectively final values from this call.
                startPayment(accountData, merchantData, paymentInputData);

            }

            @Override
            public void onPaymentForceCancelled() {
                TransactionEngine transactionEngine = mTransactionEngineController.getCurrentTransactionEngine();
                // may be null if no engine has been created yet
                if (transactionEngine != null) {
                    transactionEngine.cancelPayment();
                }
            }

            @Override
            public void registerCardReaderEventListener(PaymentRequest.CardReaderEventListener cardReaderEventListener) {
                // The input screen registers and removes its card reader event listener through
                // these callbacks instead of holding the engine controller.
                mTransactionEngineController.setCardReaderEventListener(cardReaderEventListener);
            }

            @Override
            public void unregisterCardReaderEventListener() {
                mTransactionEngineController.unregisterCardReaderEventListener();
            }
        };
        // The extended shelf decision combines the merchant's register flag with the
        // force_portrait resource. Only when the extended shelf is declined is the shelf refreshed
        // in the background by ShelfUpdater.
        final boolean isForcePortraitMode = mContext.getResources().getBoolean(R.bool.force_portrait);
        ExtendedShelfDecision decision = new ExtendedShelfDecision(merchantData.isRegisterEnabled(), isForcePortraitMode);
        if (!decision.startExtendedShelf()) {
            // load the shelf in the background
            new ShelfUpdater(commandExecutor).execute();
        }

        MerchantProduct merchantProduct = WorkflowWorkarounds.getMerchantProduct(cardReadyType);
        PaymentRequest request = generatePaymentRequest(merchantData.paymentCountry(), merchantData.currency(), cardReadyType, merchantProduct, paymentInputListener);
        mHandler.handleRequest(request);
    }

    /**
     * Starts an API-initiated payment. The listener behaves as in requestPaymentInput, but no card
     * reader listener is unregistered first and no shelf refresh runs. The PaymentRequest carries
     * the API request instead of a currency.
     */
    void startApiPayment(AccountData accountData, MerchantData merchantData, CardReaderType cardReadyType, ApiController.ApiPaymentRequest apiPaymentRequest) {
        PaymentInputListener paymentInputListener = new PaymentInputListener() {
            @Override
            public void onPaymentInputComplete(PaymentInputData paymentInputData) {
                startPayment(accountData, merchantData, paymentInputData);

            }

            @Override
            public void onPaymentForceCancelled() {
                TransactionEngine transactionEngine = mTransactionEngineController.getCurrentTransactionEngine();
                // may be null if no engine has been created yet
                if (transactionEngine != null) {
                    transactionEngine.cancelPayment();
                }
            }

            @Override
            public void registerCardReaderEventListener(PaymentRequest.CardReaderEventListener cardReaderEventListener) {
                mTransactionEngineController.setCardReaderEventListener(cardReaderEventListener);
            }

            @Override
            public void unregisterCardReaderEventListener() {
                mTransactionEngineController.unregisterCardReaderEventListener();
            }
        };

        MerchantProduct merchantProduct = WorkflowWorkarounds.getMerchantProduct(cardReadyType);
        PaymentRequest paymentRequest = new PaymentRequest(merchantData.paymentCountry(), cardReadyType, merchantProduct, paymentInputListener, apiPaymentRequest);

        mHandler.handleRequest(paymentRequest);
    }

    /**
     * Reads the current engine and reader at call time and hands them, with the input, to
     * PaymentController. On completion it tells ApiController, counts the transaction state with
     * RatingDataInteractor, and then routes the result.
     */
    private void startPayment(AccountData accountData, MerchantData merchantData, PaymentInputData paymentInputData) {
        PaymentController paymentController = PaymentController.getInstance();
        TransactionEngine transactionEngine = mTransactionEngineController.getCurrentTransactionEngine();
        CardReaderType cardReaderType = mTransactionEngineController.getCurrentReaderType();
        paymentController.initiatePayment(accountData, merchantData, cardReaderType, mContext, paymentInputData, transactionEngine, new PaymentController.PaymentStatusListener() {
            @Override
            public void onCompleted(Purchase purchase) {
                mApiController.onPaymentCompleted();

                PaymentResult result = purchase.getFirstPayment().getCompletedStatus();

                // For example, ABORTED gives null transaction data and state FAILED. CANCELLED or
                // any other result converts the purchase and uses the purchase's own state.
                final TransactionData transactionData = result == PaymentResult.ABORTED
                        ? null
                        : purchase.toTransactionData();
                final TransactionState transactionState = transactionData != null
                        ? transactionData.state()
                        : TransactionState.FAILED;

                mRatingDataInteractor.updateTransactionCounter(transactionState);

                // Only a cancel or abort whose detail is CANCELLED_BY_USER sends the result back
                // to ApiController. If that call returns false, the flow goes back to payment
                // input, or logs out when no session remains. Every other cancel, abort or result
                // shows a PaymentCompleteRequest.
                switch (result) {
                    case CANCELLED:
                    case ABORTED:
                        Optional<PaymentResult.Detail> resultDetail = result.getDetail();
                        if (resultDetail.isPresent() && resultDetail.get() == PaymentResult.Detail.CANCELLED_BY_USER) {
                            // For ABORTED, transactionData is null at this point.
                            boolean successApiCall =
                                    mApiController.sendPaymentResult(mContext, transactionData, result);
                            if (successApiCall) {
                                // Nothing to do, workflow finished successfully
                            } else {
                                // go back to payment input
                                Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
                                if (sessionDataOptional.isPresent()) {
                                    requestPaymentInput(sessionDataOptional.get().accountData(), sessionDataOptional.get().merchantData(), mTransactionEngineController.getCurrentReaderType());
                                } else {
                                    mLogoutController.logoutWithAlert(R.string.account_service_login);
                                }
                            }
                        } else {
                            mHandler.handleRequest(PaymentCompleteRequest.create(transactionData, result));
                        }
                        break;
                    default:
                        mHandler.handleRequest(PaymentCompleteRequest.create(transactionData, result));

                }
            }

            @Override
            public void onUiRequest(Request request) {
                // UI requests raised during the payment go straight to the request handler.
                mHandler.handleRequest(request);
            }

            @Override
            public void onContactSupportError(ErrorKind errorKind) {
                requestContactSupport(errorKind);
            }
        });
    }

    /**
     * True while no transaction engine exists.
     */
    public boolean isTransactionEngineInitialisationRequired() {
        return mTransactionEngineController.getCurrentTransactionEngine() == null;
    }

    /**
     * A new listener is returned on each call, and it only forwards the finishing request to the
     * request handler.
     */
    public ApiController.FinishApiRequestListener getFinishApiRequestListener() {
        return new ApiController.FinishApiRequestListener() {
            @Override
            public void onFinishApiRequest(Request request) {
                mHandler.handleRequest(request);
            }
        };
    }

    /**
     * Reports the result to ApiController. When that returns false, the user goes back to payment
     * input with the current reader, or is logged out with an alert if the session is gone. This
     * matches the user-cancel branch in startPayment.
     */
    void onPaymentCompleted(TransactionData transactionData, PaymentResult paymentResult) {
        boolean successApiCall = mApiController.sendPaymentResult(mContext, transactionData, paymentResult);
        if (successApiCall) {
            // Nothing to do, workflow finished successfully
        } else {
            // try to go back to payment input
            Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
            if (sessionDataOptional.isPresent()) {
                requestPaymentInput(sessionDataOptional.get().accountData(), sessionDataOptional.get().merchantData(), mTransactionEngineController.getCurrentReaderType());
            } else {
                mLogoutController.logoutWithAlert(R.string.account_service_login);
            }
        }
    }

    /**
     * Refreshes the stored shelf for the current account. doInBackground only starts an
     * asynchronous backend command. On success, a non-empty shelf is saved along with its update
     * time, then the shelf is reloaded from storage off the main thread and broadcast. On failure,
     * the locally stored copy is broadcast if one exists. As an inner class it uses the outer
     * controller's context and session controller.
     */
    private final class ShelfUpdater extends AsyncTask<Void, Void, Void> {
        private CommandExecutor mCommandExecutor;

        private ShelfUpdater(CommandExecutor commandExecutor) {
            mCommandExecutor = commandExecutor;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Fetch the shelf from the backend, fall back to the local copy on failure
            final Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
            if (sessionDataOptional.isPresent()) {
                final Command<Shelf> command =
                        new GetShelfContentCommand(
                                sessionDataOptional.get().accountData(),
                                sessionDataOptional.get().merchantData()
                        );
                mCommandExecutor.executeAsync(command, new CommandResultListener<Shelf>() {
                    @Override
                    public void onCommandFail(Result<Shelf> result,
                            Command<?> command) {
                        Shelf shelf = loadShelf();
                        if (shelf != null) {
                            fireShelfLoadedIntent(shelf);
                        }
                    }

                    @Override
                    public void onCommandSuccess(
                            Result<Shelf> result, Command<?> command) {
                        if (sessionDataOptional.isPresent()) {
                            // The shelf counts as modified when the result holds at least one
                            // entry. An empty result leaves the stored shelf and last-update time
                            // untouched but still reloads and broadcasts the stored copy.
                            boolean modified =
                                    (result.getData().get().size() > 0);
                            if (modified) {
                                Date now = new Date();
                                saveShelf(result);
                                saveLastUpdateNow(now);
                            }

                            // The reload runs on a separate background task and checks the session
                            // again, so a logout in between yields null and no broadcast.
                            // onPostExecute sends the broadcast on the main thread.
                            new AsyncTask<Void, Void, Shelf>() {

                                @Override
                                protected Shelf doInBackground(Void... params) {
                                    final Optional<SessionData> currentSessionDataOptional =
                                            mSessionDataController.getCurrentSessionData();
                                    return currentSessionDataOptional.isPresent() ? loadShelf() : null;
                                }

                                @Override
                                protected void onPostExecute(final Shelf shelf) {
                                    if (shelf != null) {
                                        fireShelfLoadedIntent(shelf);
                                    }
                                }
                            }.execute();
                        }
                    }
                });
            }
            return null;
        }

        private void fireShelfLoadedIntent(final Shelf shelf) {
            // A sticky broadcast stays available, so a receiver registered later still receives
            // the last shelf sent.
            Intent intent = new Intent("de.talnetec.ShelfLoaded");
            intent.putExtra("shelf", shelf);
            mContext.sendStickyBroadcast(intent);
        }

        /**
         * A master account uses its own id. A sub account uses the master id, an underscore and
         * its own id, so master "M1" with sub "S7" gives "M1_S7". saveShelf and loadShelf both key
         * storage by this value.
         */
        public String generateUniqueAccountId(MerchantData merchantData, AccountData currentAccountData) {
            return currentAccountData.isMasterAccount() ? currentAccountData.id() : merchantData.masterAccountData().id() + "_" + currentAccountData.id();
        }

        /**
         * Returns null when no session exists; otherwise reads the shelf stored under the
         * composite account id.
         */
        private Shelf loadShelf() {
            Shelf shelf = null;
            Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
            if (sessionDataOptional.isPresent()) {
                SessionData sessionData = sessionDataOptional.get();
                ShelfDataSource shelfDs = new ShelfDataSource(mContext);
                shelfDs.openReadable();
                String accountId = generateUniqueAccountId(sessionData.merchantData(), sessionData.accountData());
                shelf = shelfDs.getShelfForMerchant(accountId, 20);
                shelfDs.close();
            }
            return shelf;
        }

        /**
         * Writes the current time as a UTC timestamp: yyyy-MM-dd, a literal T, then HH:mm:ss, with
         * no zone suffix. It is stored under the master merchant id. The finally block closes the
         * data source even when opening or writing throws.
         */
        private void saveLastUpdateNow(final Date now) {
            Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
            if (sessionDataOptional.isPresent()) {
                String merchantId = sessionDataOptional.get().merchantData().masterAccountData().id();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = dateFormat.format(now);
                SimpleDateFormat isoFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String isoDate = isoFormat.format(now);
                String lastUpdate = date + "T" + isoDate;
                MerchantDataSource merchantDS = new MerchantDataSource(mContext);
                try {
                    merchantDS.openWriteable();
                    merchantDS.putLastShelfUpdate(merchantId, lastUpdate);
                } finally {
                    merchantDS.close();
                }
            } else {
                Log.e(LOG_TAG, "Trying to write last updated date while the user is logged out");
            }
        }

        /**
         * Stores the shelf from a successful result under the same composite id that loadShelf
         * reads. Without a session nothing is written.
         */
        private void saveShelf(Result<Shelf> result) {
            Optional<SessionData> sessionDataOptional = mSessionDataController.getCurrentSessionData();
            if (sessionDataOptional.isPresent()) {
                SessionData sessionData = sessionDataOptional.get();
                String accountId = generateUniqueAccountId(sessionData.merchantData(), sessionData.accountData());
                ShelfDataSource shelfDs = new ShelfDataSource(mContext);
                shelfDs.openWriteable();
                shelfDs.saveShelf(accountId, result.getData().get());
                shelfDs.close();
            }
        }
    }
}
