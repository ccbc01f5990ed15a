/*
 * Maps each Retrofit failure category onto a pair of user-facing texts and hands it to a subclass
 * through handleErrorDefault. Every handle override first calls the superclass handler, which logs
 * and, for Retrofit errors, tracks. Only then does it build the UI data, so the record is kept
 * even if handleErrorDefault throws. Network, server and SSL problems get both a description and
 * an explanation from resources, while the general cases use an empty description. A session
 * timeout builds no UI data and logs the user out with an alert instead.
 */
package de.raltenia.payment.communication.api;

import android.content.res.Resources;

import com.google.common.base.Preconditions;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.talnetec.androidphone.R;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

public abstract class DefaultRetrofitCommunicationErrorHandler extends GenericRetrofitCommunicationErrorHandler {
    private final Resources mResources;
    private final LogoutController mLogoutController;
    private final EventTracker mEventTracker;
    /**
     * Null when the three-argument constructor is used; passed unchanged to the tracker with each
     * tracked error.
     */
    private String mTransactionId;

    /**
     * Protected shortcut for handlers that have no transaction id.
     */
    protected DefaultRetrofitCommunicationErrorHandler(Resources resources,
                                                       LogoutController logoutController,
                                                       EventTracker eventTracker) {
        this(resources, logoutController, eventTracker, null);
    }

    public DefaultRetrofitCommunicationErrorHandler(Resources resources,
                                                    LogoutController logoutController,
                                                    EventTracker eventTracker,
                                                    String transactionId) {
        mResources = resources;
        mLogoutController = logoutController;
        mEventTracker = eventTracker;
        mTransactionId = transactionId;
    }

    @Override
    public void handleSocketTimeout(RetrofitError originalError, SocketTimeoutException socketTimeoutError) {
        super.handleSocketTimeout(originalError, socketTimeoutError);
        // Timeouts, socket errors and unknown hosts all show the same network-unavailable
        // explanation.
        handleErrorDefault(createUiErrorData(R.string.network_error, R.string.toast_network_unavailable), originalError);
    }

    @Override
    public void handleSocketError(RetrofitError originalError, SocketException socketException) {
        super.handleSocketError(originalError, socketException);
        handleErrorDefault(createUiErrorData(R.string.network_error, R.string.toast_network_unavailable), originalError);
    }

    @Override
    public void handleSessionTimeout(RetrofitError originalError) {
        super.handleSessionTimeout(originalError);
        // No UI error data is built here; the logout controller takes over the user flow.
        mLogoutController.logoutWithAlert();
    }

    @Override
    public void handleServerInternalError(RetrofitError originalError) {
        super.handleServerInternalError(originalError);
        handleErrorDefault(createUiErrorData(R.string.network_error, R.string.talnetec_server_problem), originalError);
    }

    @Override
    public void handleUnknownHostError(RetrofitError originalError, UnknownHostException unknownHostException) {
        super.handleUnknownHostError(originalError, unknownHostException);
        handleErrorDefault(createUiErrorData(R.string.network_error, R.string.toast_network_unavailable), originalError);
    }

    @Override
    public void handleSslError(RetrofitError originalError, SSLException exception) {
        super.handleSslError(originalError, exception);
        handleErrorDefault(createUiErrorData(R.string.network_error, R.string.ssl_exception), originalError);
    }

    @Override
    public void handleGeneralNetworkError(RetrofitError originalError, Throwable originalException) {
        super.handleGeneralNetworkError(originalError, originalException);
        UiErrorData errorData = new UiErrorData("", mResources.getString(R.string.default_unexpected_error_message));
        handleErrorDefault(errorData, originalError);
    }

    @Override
    public void handleGeneralHttpError(RetrofitError originalError, int httpStatusCode, Response httpResponse) {
        super.handleGeneralHttpError(originalError, httpStatusCode, httpResponse);
        // Runs after super has already logged and tracked the error; a null response throws
        // NullPointerException with this message before any UI error is shown.
        Preconditions.checkNotNull(httpResponse, "Http error can not have null http response.");
        // The explanation is the HTTP reason phrase taken from the response, not a localized
        // resource.
        UiErrorData errorData = new UiErrorData("", httpResponse.getReason());
        handleErrorDefault(errorData, originalError);
    }

    @Override
    public void handleGeneralRetrofitError(RetrofitError originalError) {
        super.handleGeneralRetrofitError(originalError);
        UiErrorData errorData = new UiErrorData("", mResources.getString(R.string.default_unexpected_error_message));
        handleErrorDefault(errorData, originalError);
    }

    @Override
    public void handleGeneralError(Throwable originalException) {
        super.handleGeneralError(originalException);
        UiErrorData errorData = new UiErrorData("", mResources.getString(R.string.default_unexpected_error_message));
        // Passes the plain Throwable, since no RetrofitError exists on this path.
        handleErrorDefault(errorData, originalException);
    }

    @Override
    public void handleResponseParseError(RetrofitError originalError, ConversionException conversionException) {
        super.handleResponseParseError(originalError, conversionException);
        // A body that cannot be converted is reported as a server problem rather than a network
        // one.
        UiErrorData errorData = new UiErrorData("", mResources.getString(R.string.talnetec_server_problem));
        handleErrorDefault(errorData, originalError);
    }

    @Override
    protected void trackError(RetrofitError retrofitError) {
        // Tracking is skipped when no tracker was supplied.
        if(mEventTracker != null) {
            mEventTracker.trackApiRetrofitError(retrofitError, mTransactionId);
        }
    }

    /**
     * Subclasses decide how to present the error and also receive the original throwable.
     */
    protected abstract void handleErrorDefault(UiErrorData uiErrorData, Throwable originalError);

    /**
     * Both arguments are string resource ids, resolved with the stored Resources.
     */
    private UiErrorData createUiErrorData(int descriptionResId, int explanationResId) {
        return new UiErrorData(mResources.getString(descriptionResId), mResources.getString(explanationResId));
    }

    /**
     * Pair of texts handed to handleErrorDefault; description is left empty on the general and
     * order-error paths.
     */
    public static class UiErrorData {
        public final String description;
        public final String explanation;

        public UiErrorData(String description, String explanation) {
            this.description = description;
            this.explanation = explanation;
        }
    }
}
