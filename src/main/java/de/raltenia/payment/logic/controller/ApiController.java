package de.raltenia.payment.logic.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.talnetec.payment.api.ApiPaymentCompletedStatus;
import com.talnetec.payment.api.ApiSalesHistoryCompletedStatus;
import com.talnetec.payment.api.ApiTransactionDetailsCompletedStatus;

import de.raltenia.payment.communication.api.ApiKey;
import de.raltenia.payment.communication.api.GetApiKeyCommand;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.api.ApiCaller;
import de.raltenia.payment.logic.controller.api.AppApiCaller;
import de.raltenia.payment.logic.controller.api.WebApiCaller;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.util.WorkflowWorkarounds;

import java.io.ByteArrayOutputStream;
import java.util.Currency;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class responsible for getting all API requests, checking the given API credentials and calling ApiCaller.
 * When results are given by ApiCaller they are passed on to the FinishApiRequestListener.
 */
@Singleton
public class ApiController {

    // Receives the request that finishes an API call
    public interface FinishApiRequestListener {
        void onFinishApiRequest(Request request);
    }

    // Handles API requests whose credentials were verified
    interface ApiRequestHandler {

        /**
         * Intent contained a request for Payment
         *
         * @param apiPaymentRequest contains data from intent
         */
        void onPaymentRequest(ApiPaymentRequest apiPaymentRequest);

        /**
         * Intent contained a request for Refund or transaction details
         *
         * @param apiDetailsRequest contains data from intent
         */
        void onDetailsRequest(ApiDetailsRequest apiDetailsRequest);

        /**
         * Intent contained a request for Sales History (we do not have any parameters for that calls)
         *
         * @param apiRequestHistory empty request
         */
        void onSalesHistoryRequest(ApiSalesHistoryRequest apiRequestHistory);
    }

    /**
     * Sales history request, it carries no parameters
     */
    public static class ApiSalesHistoryRequest {
    }

    /**
     * Payment request class, it contains all data send by API caller and that are important
     */
    public static class ApiPaymentRequest {
        private int amount;
        private Currency currency;
        private byte[] image;
        private String description;
        private String orderId;

        /**
         * Missing keys are not rejected here. A missing amount reads as 0, and a missing currency,
         * description or orderId stays null.
         */
        public static ApiPaymentRequest createFromBundle(Bundle bundle) {
            ApiPaymentRequest result = new ApiPaymentRequest();
            // Bundle.getInt returns 0 for a missing "amount", and 0 then has to pass the
            // minimum-amount check in checkPaymentParameters.
            result.amount = bundle.getInt("amount");
            result.currency = (Currency) bundle.getSerializable("currency");

            Bitmap bitmap = bundle.getParcelable("image");
            if (bitmap != null) {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                // The image is kept as JPEG bytes at quality 100, so each parse of the same extras
                // compresses the bitmap again. getImage() is null when no bitmap was sent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bout);
                result.image = bout.toByteArray();
            }

            result.description = bundle.getString("description");
            result.orderId = bundle.getString("orderId");

            return result;
        }

        public int getAmount() {
            return amount;
        }

        public Currency getCurrency() {
            return currency;
        }

        public String getDescription() {
            return description;
        }

        public byte[] getImage() {
            return image;
        }

        public String getOrderId() {
            return orderId;
        }
    }

    /**
     * Refund request class, it contains all data send by API caller and that are important
     * for ApiControllers needs
     */
    public static class ApiDetailsRequest {
        private String mOrderId;
        private String mUserEmail;
        private boolean mRefundOnly;

        private ApiDetailsRequest() {
        }

        /**
         * Missing keys give a null order id, a null e-mail and refundOnly false.
         */
        public static ApiDetailsRequest createFromBundle(Bundle bundle) {
            ApiDetailsRequest result = new ApiDetailsRequest();
            result.mOrderId = bundle.getString("orderId");
            result.mUserEmail = bundle.getString("user_email");
            result.mRefundOnly = bundle.getBoolean("refund_only");
            return result;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public String getUserEmail() {
            return mUserEmail;
        }

        public boolean isRefundOnly() {
            return mRefundOnly;
        }
    }

    /**
     * Flow: onApiRequest sets a *_REQUESTED state, handleApiRequest moves it to *_IN_PROGRESS, and
     * onPaymentCompleted sets PAYMENT_COMPLETED. Every broadcast and resetState return to NONE.
     */
    private enum ApiCallState {
        NONE, PAYMENT_REQUESTED, PAYMENT_IN_PROGRESS, PAYMENT_COMPLETED, REFUND_IN_PROGRESS, REFUND_REQUESTED, DETAILS_REQUESTED,
        DETAILS_IN_PROGRESS, SALES_HISTORY_REQUESTED, SALES_HISTORY_IN_PROGRESS
    }

    private final static String LOG_TAG = ApiController.class.getSimpleName();
    private final CommandExecutor mCommandExecutor;

    private String mCallingPackage;
    private Intent mApiData;
    private ApiCaller mApiCaller;
    /**
     * Holds the value from the last request accepted by onApiRequest. A request rejected as
     * parallel leaves it unchanged.
     */
    private boolean mIsWebApiRequest;

    private ApiCallState mApiCallState = ApiCallState.NONE;

    private FinishApiRequestListener mListener;

    private final SessionDataController mSessionDataController;

    private String mMerchantId;
    private CardReaderType mCardReaderType;

    /**
     * To mask Merchant id in statuses when returning API response we keep its last 4 characters and pad
     * the value to 9 characters with '*'.
     *
     * @param originalMerchantId merchant id to mask, may be null
     * @return merchant id masked for showing in API status responses
     */
    public static String generateMaskedMerchantId(String originalMerchantId) {
        // A null id is masked as nine '*' characters.
        if (originalMerchantId == null) {
            originalMerchantId = "";
        } else if (originalMerchantId.length() > 4) {
            // Only the last 4 characters survive: "123456789" becomes "6789" and is formatted as
            // "*****6789".
            originalMerchantId = originalMerchantId.substring(originalMerchantId.length() - 4, originalMerchantId.length());
        }

        // Pads on the left to at least 9 characters. Ids of 4 characters or fewer keep all of
        // them, e.g. "ab" becomes "*******ab". Spaces inside the id also turn into '*'.
        return String.format("%9s", originalMerchantId).replace(' ', '*');
    }

    @Inject
    public ApiController(CommandExecutor commandExecutor, FinishApiRequestListener listener, SessionDataController sessionDataController) {
        mCommandExecutor = commandExecutor;
        mListener = listener;
        mSessionDataController = sessionDataController;
    }

    /**
     * Check if any API call is currently in progress
     * <p/>
     * Payment related actions are handles. Other (eg. show receipt) is not.
     *
     * @return true any API call is currently in progress
     */
    public boolean apiCallInProgress() {
        // PAYMENT_COMPLETED counts as in progress so that mApiData survives until
        // sendPaymentResult reports it. *_REQUESTED states and SALES_HISTORY_IN_PROGRESS do not
        // count, so a new onApiRequest replaces such a pending call.
        return mApiCallState == ApiCallState.PAYMENT_IN_PROGRESS || mApiCallState == ApiCallState.REFUND_IN_PROGRESS
                || mApiCallState == ApiCallState.PAYMENT_COMPLETED || mApiCallState == ApiCallState.DETAILS_IN_PROGRESS;
    }

    private void broadcastApiCallInProgressError() {
        if (mListener != null) {
            // Uses mApiData and mApiCaller of the call already running, not of the new intent. For
            // DETAILS_IN_PROGRESS and PAYMENT_COMPLETED nothing is sent.
            switch (mApiCallState) {
                case REFUND_IN_PROGRESS:
                case REFUND_REQUESTED:
                    // set ANOTHER_API_CALL_IN_PROGRESS error status
                    Request refundRequest = mApiCaller.buildFinishCallRequest(mApiData, null, ApiTransactionDetailsCompletedStatus.ANOTHER_API_CALL_IN_PROGRESS);
                    mListener.onFinishApiRequest(refundRequest);

                    break;
                case PAYMENT_IN_PROGRESS:
                case PAYMENT_REQUESTED:
                    // set ANOTHER_API_CALL_IN_PROGRESS error status
                    Request paymentRequest = mApiCaller.buildFinishCallRequest(mApiData, null, ApiPaymentCompletedStatus.ANOTHER_API_CALL_IN_PROGRESS);
                    mListener.onFinishApiRequest(paymentRequest);

                    break;
            }
        }
        // The running call keeps its state, so its own result still reaches its caller.
    }

    /**
     * Build the finish request and pass it to FinishApiRequestListener
     *
     * @param context current context
     * @param status  completed status
     */
    private void broadcastApiResult(Context context, ApiSalesHistoryCompletedStatus status) {
        // State is cleared before the listener check, so the call ends even when no result can be
        // sent.
        mApiCallState = ApiCallState.NONE;

        if (mListener != null && mApiCaller != null) {
            //send event that history was shown
            Tracker.trackApiSalesHistoryFinished(context, mApiCaller.getApiKey(), status, mApiData, mMerchantId);

            Request request = mApiCaller.buildFinishCallRequest(mApiData, status);
            mListener.onFinishApiRequest(request);
        }
    }

    /**
     * Build the finish request and pass it to FinishApiRequestListener
     *
     * @param context         current context
     * @param transactionData transaction to report, may be null
     * @param status          completed status
     */
    private synchronized void broadcastApiResult(Context context, TransactionData transactionData, ApiPaymentCompletedStatus status) {
        // Resetting to NONE first also makes any later checkApiSecret callback for this call a
        // no-op.
        mApiCallState = ApiCallState.NONE;

        if (mListener != null && mApiCaller != null) {
            String apiKey = mApiCaller.getApiKey();
            Tracker.trackApiPaymentFinished(context, transactionData, apiKey, status, mApiData, mMerchantId);

            Optional<SessionData> sessionOptional = mSessionDataController.getCurrentSessionData();
            // Without a session there is no merchant data, so the result carries an empty map
            // instead of transaction fields.
            Map<String, String> purchaseMap = sessionOptional.isPresent() ? mApiCaller.buildMapFromTransactionData(transactionData, sessionOptional.get().merchantData()) : Maps.<String, String>newHashMap();
            Request request = mApiCaller.buildFinishCallRequest(mApiData, purchaseMap, status);

            mListener.onFinishApiRequest(request);
        }
    }

    /**
     * Useful for broadcasting refund status of a transaction (others eg. security error)
     *
     * @param transactionData transaction to report, may be null
     * @param status          completed status
     */
    private void broadcastRefundApiResult(TransactionData transactionData, ApiTransactionDetailsCompletedStatus status) {
        mApiCallState = ApiCallState.NONE;

        if (mListener != null && mApiCaller != null) {
            Optional<SessionData> sessionOptional = mSessionDataController.getCurrentSessionData();
            Map<String, String> purchaseMap = sessionOptional.isPresent() ? mApiCaller.buildMapFromTransactionData(transactionData, sessionOptional.get().merchantData()) : Maps.<String, String>newHashMap();
            Request request = mApiCaller.buildFinishCallRequest(mApiData, purchaseMap, status);

            mListener.onFinishApiRequest(request);
        }
    }

    /**
     * Create appropriate Intent to return to API caller
     *
     * @return appropriate Intent depending on original user request
     */
    public Intent buildHistoryFinishIntent() {
        String action = mApiData.getAction();

        Intent resultIntent;
        // A refund request closed from the history screen reports CANCELLED. Every other action
        // reports HISTORY_CLOSED.
        if ("payment.ACTION_REFUND".equals(action)) {
            resultIntent = mApiCaller.buildResultIntent(mApiData, ApiTransactionDetailsCompletedStatus.CANCELLED);
        } else {
            resultIntent = mApiCaller.buildResultIntent(mApiData, ApiSalesHistoryCompletedStatus.HISTORY_CLOSED);
        }

        return resultIntent;
    }

    public Intent buildResultIntent(TransactionData transaction, Enum status) {
        Intent resultIntent = null;

        Optional<SessionData> sessionOptional = mSessionDataController.getCurrentSessionData();

        // Transaction and merchant data go into the result only while a session exists. Otherwise
        // only the status is returned.
        if (sessionOptional.isPresent()) {
            MerchantData merchant = sessionOptional.get().merchantData();
            resultIntent = mApiCaller.buildResultIntent(mApiData, transaction, merchant, status);
        } else {
            resultIntent = mApiCaller.buildResultIntent(mApiData, status);
        }

        return resultIntent;
    }

    public Intent buildResultIntent(Enum status) {
        return mApiCaller.buildResultIntent(mApiData, status);
    }

    /**
     * After performing asynchronous request synchronize intents that are in progress and can be broadcasted
     *
     * @param apiData  intent to compare with already processed
     * @param listener listener with appropriate status
     */
    private synchronized void checkApiSecret(final Intent apiData, final OnApiSecretCheckedListener listener) {
        // For web requests mCallingPackage is the web caller's domain; for app requests it is the
        // calling package name.
        Command<ApiKey> command = new GetApiKeyCommand(mCallingPackage);
        mCommandExecutor.executeAsync(command, new CommandResultListener<ApiKey>() {
            @Override
            public void onCommandFail(Result<ApiKey> result, Command<?> command) {
                synchronized (ApiController.this) {
                    // The callbacks lock the same monitor as the synchronized methods. A call
                    // reset to NONE while the key lookup ran gets no listener callback at all.
                    if (mApiCallState != ApiCallState.NONE) {
                        // A failure without a result or status is reported as a verification error
                        // rather than dropped.
                        if (result != null && result.status != null) {
                            switch (result.status) {
                                case ApiKeyDisabled:
                                    listener.onApiKeyDisabled();
                                    break;
                                case ApiKeyNotFound:
                                    listener.onApiKeyNotFound();
                                    break;
                                default:
                                    listener.onApiKeyVerificationError();
                                    break;
                            }
                        } else {
                            listener.onApiKeyVerificationError();
                        }
                    }
                }
            }

            @Override
            public void onCommandSuccess(Result<ApiKey> result, Command<?> command) {
                synchronized (ApiController.this) {
                    if (mApiCallState != ApiCallState.NONE) {
                        String verification = apiData.getStringExtra("verification");

                        // The fetched key is handed to the caller before checkSecret is asked. The
                        // "verification" extra may be absent and is passed on as null.
                        mApiCaller.updateApiData(result.getData().get());
                        boolean secretOk = mApiCaller.checkSecret(apiData, verification);

                        if (secretOk) {
                            listener.onSecretOk();
                        } else {
                            listener.onApiKeyVerificationError();
                        }
                    }
                }
            }
        });
    }

    /**
     * Check if payment parameters are okay
     *
     * @return true if the amount reaches the minimum payment amount of the merchant product
     */
    private boolean checkPaymentParameters(ApiPaymentRequest paymentRequest) {
        // Needs mCardReaderType set by handleApiRequest. The int amount is compared against a long
        // minimum, in the same minor unit as the merchant product's minimum.
        long minAmount = WorkflowWorkarounds.getMerchantProduct(mCardReaderType).getMinPaymentAmount();

        return paymentRequest.getAmount() >= minAmount;
    }

    /**
     * Handle API signature check
     *
     */
    public void handleApiRequest(final Context context, String merchantId, CardReaderType cardReaderType, final ApiRequestHandler handler) {
        mCardReaderType = cardReaderType;
        mMerchantId = merchantId;

        // Only a *_REQUESTED state starts work. Any other state, including NONE, makes this a
        // no-op. Moving to *_IN_PROGRESS before the async check makes apiCallInProgress() reject
        // parallel payment and detail requests while the check runs.
        switch (mApiCallState) {
            case REFUND_REQUESTED:
                mApiCallState = ApiCallState.REFUND_IN_PROGRESS;
                handleDetailsRequest(context, handler);
                break;
            case DETAILS_REQUESTED:
                mApiCallState = ApiCallState.DETAILS_IN_PROGRESS;
                handleDetailsRequest(context, handler);
                break;
            case PAYMENT_REQUESTED:
                mApiCallState = ApiCallState.PAYMENT_IN_PROGRESS;
                handlePaymentRequest(context, handler);
                break;
            case SALES_HISTORY_REQUESTED:
                mApiCallState = ApiCallState.SALES_HISTORY_IN_PROGRESS;
                handleSalesHistoryRequest(context, handler);
                break;
        }
    }

    private void handleDetailsRequest(final Context context, final ApiRequestHandler handler) {
        final ApiDetailsRequest apiDetailsRequest = ApiDetailsRequest.createFromBundle(mApiData.getExtras());

        // Tracking happens before the key check, so requests that later fail verification are
        // tracked too.
        Tracker.trackApiDetailsRequest(context, apiDetailsRequest, mCallingPackage, mMerchantId);

        checkApiSecret(mApiData, new OnApiSecretCheckedListener() {
            @Override
            public void onSecretOk() {
                // An empty or missing order id ends the call with NOT_FOUND, and the handler is
                // never called.
                if (apiDetailsRequest.getOrderId() == null || "".equals(apiDetailsRequest.getOrderId())) {
                    broadcastRefundApiResult(null, ApiTransactionDetailsCompletedStatus.NOT_FOUND);
                } else {
                    handler.onDetailsRequest(apiDetailsRequest);
                }
            }

            @Override
            public void onApiKeyVerificationError() {
                broadcastRefundApiResult(null, ApiTransactionDetailsCompletedStatus.API_KEY_VERIFICATION_ERROR);
            }

            @Override
            public void onApiKeyNotFound() {
                broadcastRefundApiResult(null, ApiTransactionDetailsCompletedStatus.API_KEY_NOT_FOUND);
            }

            @Override
            public void onApiKeyDisabled() {
                broadcastRefundApiResult(null, ApiTransactionDetailsCompletedStatus.API_KEY_DISABLED);
            }
        });
    }

    private void handlePaymentRequest(final Context context, final ApiRequestHandler handler) {
        final ApiPaymentRequest paymentRequest = ApiPaymentRequest.createFromBundle(mApiData.getExtras());

        // cardReaderType must be non-null for payment requests because of toString().
        Tracker.trackApiPaymentRequest(context, paymentRequest, mCallingPackage, mMerchantId, mCardReaderType.toString());

        checkApiSecret(mApiData, new OnApiSecretCheckedListener() {
            @Override
            public void onSecretOk() {
                if (checkPaymentParameters(paymentRequest)) {
                    // The handler receives a second parse of the same extras, not the instance
                    // that passed the amount check.
                    handler.onPaymentRequest(ApiPaymentRequest.createFromBundle(mApiData.getExtras()));
                } else {
                    broadcastApiResult(context, null, ApiPaymentCompletedStatus.AMOUNT_TOO_LOW);
                }
            }

            @Override
            public void onApiKeyVerificationError() {
                broadcastApiResult(context, null, ApiPaymentCompletedStatus.API_KEY_VERIFICATION_ERROR);
            }

            @Override
            public void onApiKeyNotFound() {
                broadcastApiResult(context, null, ApiPaymentCompletedStatus.API_KEY_NOT_FOUND);
            }

            @Override
            public void onApiKeyDisabled() {
                broadcastApiResult(context, null, ApiPaymentCompletedStatus.API_KEY_DISABLED);
            }
        });
    }

    private void handleSalesHistoryRequest(final Context context, final ApiRequestHandler handler) {
        //send event that history was requested
        Tracker.trackApiSalesHistoryRequest(context, mMerchantId, mCallingPackage);

        // Sales history carries no parameters, so once the secret is verified there is nothing
        // left to validate.
        checkApiSecret(mApiData, new OnApiSecretCheckedListener() {
            @Override
            public void onSecretOk() {
                handler.onSalesHistoryRequest(new ApiSalesHistoryRequest());
            }

            @Override
            public void onApiKeyVerificationError() {
                broadcastApiResult(context, ApiSalesHistoryCompletedStatus.API_KEY_VERIFICATION_ERROR);
            }

            @Override
            public void onApiKeyNotFound() {
                broadcastApiResult(context, ApiSalesHistoryCompletedStatus.API_KEY_NOT_FOUND);
            }

            @Override
            public void onApiKeyDisabled() {
                broadcastApiResult(context, ApiSalesHistoryCompletedStatus.API_KEY_DISABLED);
            }
        });
    }

    /**
     * Check if any api request is coming
     *
     * @return true if any request came to this app
     */
    public boolean isApiRequestStarted() {
        return mApiCallState != ApiCallState.NONE;
    }

    /**
     * @return true if last API request was Web API request
     */
    public boolean isWebApiRequest() {
        return mIsWebApiRequest;
    }

    /**
     * @param applicationInfo of calling package
     * @param intent          incoming API intent, must not be null
     * @param callingPackage  package of the calling app
     * @param resetRequired   set if request was requested from LOGIN or AVAILABLE_PRODUCTS
     * @return true if another API call was already in progress
     */
    public boolean onApiRequest(ApplicationInfo applicationInfo, Intent intent, String callingPackage, boolean resetRequired) {
        boolean parallelCallRequestInProgress = false;
        Log.i(LOG_TAG, "onApiRequest with package = " + callingPackage);

        // The reset runs before the in-progress check, so a call left in progress cannot block a
        // request that needs a reset.
        Preconditions.checkNotNull(intent, "Can not handle null intents");
        if (resetRequired) {
            resetState();
        }

        if (!apiCallInProgress()) {
            // ACTION_VIEW marks a web request, which is handled by WebApiCaller and identified by
            // its domain. Any other action is treated as an app request.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                mIsWebApiRequest = true;
                WebApiCaller webApiCaller = new WebApiCaller(intent);
                mCallingPackage = webApiCaller.getDomain();

                // set appropriate api caller
                mApiCaller = webApiCaller;
            } else {
                mIsWebApiRequest = false;
                mApiCaller = new AppApiCaller();
                mCallingPackage = callingPackage;
            }

            // build API data from the incoming intent
            mApiData = mApiCaller.buildIntent(applicationInfo, intent);

            // The action is read from the rebuilt intent, not the raw one. It must be non-null, or
            // equals() throws. An unknown action leaves mApiCallState unchanged.
            String action = mApiData.getAction();
            if (action.equals("payment.ACTION_PAYMENT_REQUEST")) {
                mApiCallState = ApiCallState.PAYMENT_REQUESTED;
            } else if (action.equals("payment.ACTION_REFUND")) {
                // Without "refund_only" the refund action becomes a details request.
                boolean refundOnly = mApiData.getBooleanExtra("refund_only", false);

                if (refundOnly) {
                    mApiCallState = ApiCallState.REFUND_REQUESTED;
                } else {
                    mApiCallState = ApiCallState.DETAILS_REQUESTED;
                }
            } else if (action.equals("payment.ACTION_SALES_HISTORY")) {
                mApiCallState = ApiCallState.SALES_HISTORY_REQUESTED;
            }
        } else {
            // set ANOTHER_API_CALL_IN_PROGRESS error status
            broadcastApiCallInProgressError();
            parallelCallRequestInProgress = true;
        }

        return parallelCallRequestInProgress;
    }

    /**
     * Processed like onGoBack, but reports CANCELLED_BY_FORCE_UPDATE statuses for requested calls.
     *
     * @param context current context
     */
    public void onForceUpdate(Context context) {
        // Terminate current state as if current processes are cancelled
        switch (mApiCallState) {
            // Only calls still waiting in a *_REQUESTED state get CANCELLED_BY_FORCE_UPDATE.
            case REFUND_REQUESTED:
            case DETAILS_REQUESTED:
                // set CANCELLED_BY_FORCE_UPDATE error status
                broadcastRefundApiResult(null, ApiTransactionDetailsCompletedStatus.CANCELLED_BY_FORCE_UPDATE);
                break;
            case SALES_HISTORY_REQUESTED:
                // set CANCELLED_BY_FORCE_UPDATE error status
                broadcastApiResult(context, ApiSalesHistoryCompletedStatus.CANCELLED_BY_FORCE_UPDATE);
                break;
            case PAYMENT_REQUESTED:
                // set CANCELLED_BY_FORCE_UPDATE error status
                broadcastApiResult(context, null, ApiPaymentCompletedStatus.CANCELLED_BY_FORCE_UPDATE);
                break;
            // Any other state, including NONE and calls in progress, is reported as a payment
            // ERROR when a caller exists.
            default:
                broadcastApiResult(context, null, ApiPaymentCompletedStatus.ERROR);
                break;
        }
    }

    public void onGoBack(Context context) {
        // Requested calls report LOGIN_CANCELLED, because back during login ends the request
        // before it starts.
        switch (mApiCallState) {
            // login is cancelled, API request is invalidated
            case SALES_HISTORY_REQUESTED:
                // set LOGIN_CANCELLED error status
                broadcastApiResult(context, ApiSalesHistoryCompletedStatus.LOGIN_CANCELLED);
                break;
            case REFUND_REQUESTED:
            case DETAILS_REQUESTED:
                // set LOGIN_CANCELLED error status
                broadcastRefundApiResult(null, ApiTransactionDetailsCompletedStatus.LOGIN_CANCELLED);
                break;
            case PAYMENT_REQUESTED:
                // set LOGIN_CANCELLED error status
                broadcastApiResult(context, null, ApiPaymentCompletedStatus.LOGIN_CANCELLED);
                break;
            // payment is in progress, report CANCELLED error status
            case PAYMENT_IN_PROGRESS:
                // set CANCELLED error status
                broadcastApiResult(context, null, ApiPaymentCompletedStatus.CANCELLED);
                break;
            // Every remaining state, including detail and history calls in progress, is reported
            // with the payment CANCELLED status.
            default:
                broadcastApiResult(context, null, ApiPaymentCompletedStatus.CANCELLED);
        }
    }

    /**
     * Refund and detail calls in progress are also moved to PAYMENT_COMPLETED, since
     * apiCallInProgress() includes them.
     */
    public void onPaymentCompleted() {
        if (apiCallInProgress()) {
            mApiCallState = ApiCallState.PAYMENT_COMPLETED;
        }
    }

    public void resetState() {
        mApiCallState = ApiCallState.NONE;
    }

    public boolean sendPaymentResult(Context context, TransactionData transactionData, PaymentResult paymentResult) {
        // Returns false when the payment was not started by an API call, so the caller must handle
        // the result itself.
        boolean wasIntendedFromApi = mApiCallState == ApiCallState.PAYMENT_COMPLETED;

        if (wasIntendedFromApi) {
            mApiCallState = ApiCallState.NONE;

            Optional<PaymentResult.Detail> detail = paymentResult.getDetail();

            // map payment result to API result
            ApiPaymentCompletedStatus status;
            switch (paymentResult) {
                case APPROVED:
                    status = ApiPaymentCompletedStatus.SUCCESS;
                    break;
                case CANCELLED:
                    status = ApiPaymentCompletedStatus.CANCELLED;
                    break;
                // An abort without detail counts as a plain cancel, and an error without detail as
                // a plain error.
                case ABORTED:
                    if(detail.isPresent()) {
                        status = paymentErrorDetailToApiStatus(detail.get());
                    } else {
                        status = ApiPaymentCompletedStatus.CANCELLED;
                    }
                    break;
                case ERROR:
                    if (detail.isPresent()) {
                        status = paymentErrorDetailToApiStatus(detail.get());
                    } else {
                        status = ApiPaymentCompletedStatus.ERROR;
                    }
                    break;
                default:
                    status = ApiPaymentCompletedStatus.ERROR;
            }
            broadcastApiResult(context, transactionData, status);
        }

        return wasIntendedFromApi;
    }

    /**
     * Maps each known failure detail to its API status. Any detail not listed becomes ERROR.
     */
    private ApiPaymentCompletedStatus paymentErrorDetailToApiStatus(PaymentResult.Detail detail) {
        ApiPaymentCompletedStatus status;

        switch (detail) {
            case ERROR_CARD_AUTHORIZATION:
                status = ApiPaymentCompletedStatus.CARD_AUTHORIZATION_ERROR;
                break;
            case ERROR_ALREADY_EXISTS:
                status = ApiPaymentCompletedStatus.PAYMENT_ALREADY_EXISTS;
                break;
            case ERROR_LOW_AMOUNT:
                status = ApiPaymentCompletedStatus.AMOUNT_TOO_LOW;
                break;
            // UNKNOWN_ERROR maps to API_SERVICE_FAILED, not to ERROR.
            case UNKNOWN_ERROR:
                status = ApiPaymentCompletedStatus.API_SERVICE_FAILED;
                break;
            case ERROR_INVALID_CURRENCY:
                status = ApiPaymentCompletedStatus.INVALID_CURRENCY;
                break;
            default:
                status = ApiPaymentCompletedStatus.ERROR;
        }

        return status;
    }
}
