/*
 * Routes a failure to exactly one RetrofitCommunicationErrorHandler method. The order of the
 * checks decides the category: a conversion cause first, then network kind by cause type, then
 * HTTP status, and finally a general fallback. Failures thrown by PhpResponseConverter arrive here
 * with the JSON status already standing in as the HTTP status.
 */
package de.raltenia.payment.communication.api;

import com.google.common.base.Preconditions;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

/**
 * Class for forwarding a thrown {@link retrofit.RetrofitError} or {@link Throwable} to the proper
 * method of {@link RetrofitCommunicationErrorHandler}
 */
public class RetrofitErrorDispatcher {

    @Inject
    public RetrofitErrorDispatcher() {
    }

    /**
     *
     * @param exception the problem
     * @param communicationErrorHandler the error handler to be called when on certain problems
     */

    public void dispatchRetrofitError(Throwable exception, RetrofitCommunicationErrorHandler communicationErrorHandler) {
        // A null handler throws NullPointerException before any routing takes place.
        Preconditions.checkNotNull(communicationErrorHandler);
        if (exception instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) exception;
            Throwable retrofitCause = retrofitError.getCause();
            Response httpResponse = retrofitError.getResponse();
            // retrofit data conversion / parsing problem
            if (retrofitCause instanceof ConversionException) {
                communicationErrorHandler.handleResponseParseError(retrofitError, (ConversionException) retrofitCause);
            } else if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                    // Known cause types each get their own handler; any other network cause goes
                    // to handleGeneralNetworkError.
                    if (retrofitCause instanceof SocketTimeoutException) {
                        communicationErrorHandler.handleSocketTimeout(retrofitError, (SocketTimeoutException) retrofitCause);
                    } else if (retrofitCause instanceof SocketException) {
                        communicationErrorHandler.handleSocketError(retrofitError, (SocketException) retrofitCause);
                    } else if (retrofitCause instanceof UnknownHostException) {
                        communicationErrorHandler.handleUnknownHostError(retrofitError, (UnknownHostException) retrofitCause);
                    } else if (retrofitCause instanceof SSLException) {
                        communicationErrorHandler.handleSslError(retrofitError, (SSLException) retrofitCause);
                    } else {
                        communicationErrorHandler.handleGeneralNetworkError(retrofitError, retrofitCause);
                    }
            }
            else if (httpResponse != null) {
                int statusCode = httpResponse.getStatus();
                // An error built by PhpResponseConverter from a JSON status code of 401 lands here
                // too.
                if (statusCode == 401) {
                    communicationErrorHandler.handleSessionTimeout(retrofitError);
                }
                else if (statusCode == 500) {
                    communicationErrorHandler.handleServerInternalError(retrofitError);
                }
                else {
                    communicationErrorHandler.handleGeneralHttpError(retrofitError, statusCode, httpResponse);
                }
            }
            else { // retrofit general errors
                // This covers errors without a response, such as PhpResponseConverter's
                // missing-body error.
                communicationErrorHandler.handleGeneralRetrofitError(retrofitError);
            }
        }
        else {
            // Exceptions other than RetrofitError, such as the IllegalArgumentException thrown by
            // PhpResponseConverter for a status-less envelope, end up here.
            communicationErrorHandler.handleGeneralError(exception);
        }
    }

}
