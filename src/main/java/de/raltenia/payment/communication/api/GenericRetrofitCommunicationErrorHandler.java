/*
 * Provides the shared logging and tracking step for every Retrofit error category. Each Retrofit
 * handler logs the error at info level under getLogTag() and then calls the abstract trackError,
 * so subclasses that call super get both steps. SSL failures are also reported to Crashlytics. A
 * non-Retrofit throwable is only logged, at error level, because trackError accepts only a
 * RetrofitError.
 */
package de.raltenia.payment.communication.api;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

public abstract class GenericRetrofitCommunicationErrorHandler implements RetrofitCommunicationErrorHandler {
    /**
     * Computed from this class, so subclasses log under this same tag unless they override
     * getLogTag.
     */
    private static final String DEFAULT_LOG_TAG = GenericRetrofitCommunicationErrorHandler.class.getSimpleName();

    protected String getLogTag() {
        return DEFAULT_LOG_TAG;
    }

    @Override
    public void handleSocketTimeout(RetrofitError originalError, SocketTimeoutException socketTimeoutError) {
        logError(getLogTag(), originalError);
        trackError(originalError);
    }

    @Override
    public void handleSocketError(RetrofitError originalError, SocketException socketException) {
        logError(getLogTag(), originalError);
        trackError(originalError);
    }

    @Override
    public void handleSessionTimeout(RetrofitError originalError) {
        logError(getLogTag(), originalError);
        trackError(originalError);
    }

    @Override
    public void handleServerInternalError(RetrofitError originalError) {
        logError(getLogTag(), originalError);
        trackError(originalError);
    }

    @Override
    public void handleGeneralNetworkError(RetrofitError originalError, Throwable originalException) {
        logError(getLogTag(), originalError);
        trackError(originalError);
    }

    @Override
    public void handleUnknownHostError(RetrofitError originalError, UnknownHostException unknownHostException) {
        logError(getLogTag(), originalError);
        trackError(originalError);
    }

    @Override
    public void handleSslError(RetrofitError originalError, SSLException exception) {
        logError(getLogTag(), originalError);
        trackError(originalError);
        // Sends the SSL exception itself, not the wrapping RetrofitError, as a Crashlytics report.
        Crashlytics.logException(exception);
    }

    @Override
    public void handleResponseParseError(RetrofitError originalError, ConversionException conversionException) {
        logError(getLogTag(), originalError);
        trackError(originalError);
    }

    @Override
    public void handleGeneralHttpError(RetrofitError originalError, int httpStatusCode, Response httpResponse) {
        logError(getLogTag(), originalError);
        trackError(originalError);
    }

    @Override
    public void handleGeneralRetrofitError(RetrofitError originalError) {
        logError(getLogTag(), originalError);
        trackError(originalError);
    }

    @Override
    public void handleGeneralError(Throwable originalException) {
        Log.e(getLogTag(), "Received a non-retrofit error - this is unexpected", originalException);
    }

    /**
     * Overridable; the default logs at info level with the full stack trace.
     */
    protected void logError(String tag, RetrofitError error) {
        Log.i(tag, "Error executing command", error);
    }

    /**
     * Called by each Retrofit handler right after logging; implementations receive the raw
     * RetrofitError.
     */
    protected abstract void trackError(RetrofitError retrofitError);
}
