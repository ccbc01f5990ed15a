/*
 * Callback contract filled by RetrofitErrorDispatcher, with one method per failure category.
 * Exactly one method is called for each dispatched throwable.
 */
package de.raltenia.payment.communication.api;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

public interface RetrofitCommunicationErrorHandler {
    /**
     * Receives throwables that are not RetrofitErrors.
     */
    void handleGeneralError(Throwable retrofitThrowable);

    /**
     * Called for HTTP statuses other than 401 and 500.
     */
    void handleGeneralHttpError(RetrofitError httpError, int httpStatus, Response httpResponse);

    void handleGeneralNetworkError(RetrofitError retrofitError, Throwable retrofitCause);

    void handleGeneralRetrofitError(RetrofitError retrofitError);

    void handleResponseParseError(RetrofitError retrofitError, ConversionException retrofitCause);

    void handleServerInternalError(RetrofitError httpError);

    /**
     * Called for status 401, including a 401 taken from a PHP JSON status.
     */
    void handleSessionTimeout(RetrofitError httpError);

    void handleSocketError(RetrofitError retrofitError, SocketException retrofitCause);

    void handleSocketTimeout(RetrofitError retrofitError, SocketTimeoutException retrofitCause);

    void handleSslError(RetrofitError retrofitError, SSLException retrofitCause);

    void handleUnknownHostError(RetrofitError retrofitError, UnknownHostException retrofitCause);
}
