package de.raltenia.payment.communication.api;

import android.content.res.Resources;

import com.google.common.base.Preconditions;

import de.raltenia.payment.communication.beconnector.domain.Error;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * General class to be used in PhpBackend firing a request using Retrofit.
 * It provides us a suited access of the entity defined in the JSON response object.
 * Backend-specific error handler can derive from us to charge it with further knowledge.
 */
public abstract class PhpRetrofitCommunicationErrorHandler extends DefaultRetrofitCommunicationErrorHandler {

    protected PhpRetrofitCommunicationErrorHandler(Resources resources,
                                                   LogoutController logoutController,
                                                   EventTracker eventTracker) {
        super(resources, logoutController, eventTracker);
    }

    /**
     * Final so subclasses customise only the specific PHP handlers. The HTTP body must parse as a
     * PhpBackendResponseEntity carrying a status; a missing status throws NullPointerException.
     */
    @Override
    public final void handleGeneralHttpError(RetrofitError retrofitError, int httpStatusCode, Response httpResponse) {
        // Logging and tracking run before parsing the body, so they happen even if parsing fails.
        logError(getLogTag(), retrofitError);
        trackError(retrofitError);

        PhpBackendResponseEntity<?> phpErrorResponse = (PhpBackendResponseEntity<?>) retrofitError.getBodyAs(PhpBackendResponseEntity.class);
        PhpResponseStatusEntity phpHttpStatus = phpErrorResponse.getStatus().orNull();
        Preconditions.checkNotNull(phpHttpStatus, "We have http body without a status something went wrong");
        handlePhpHttpError(retrofitError, phpHttpStatus, httpResponse);
    }

    /**
     * Handle PHP backend-specific HTTP error status entity
     * @param retrofitError error context
     * @param phpHttpStatus php error context
     * @param originalResponse HTTP response to parse the response body from (original from da server)
     */
    protected final void handlePhpHttpError(RetrofitError retrofitError,
                                            PhpResponseStatusEntity phpHttpStatus,
                                            Response originalResponse) {

        int phpErrorCode = phpHttpStatus.getServerErrorCode();
        // The known backend error codes each go to their own abstract handler; every other code
        // falls through to the checks below.
        switch (phpErrorCode) {
            case 1001: handleOrderValidationError(retrofitError, phpHttpStatus); break;
            case 1804: handleOrderInvalidVatRate(retrofitError, phpHttpStatus); break;
            case 1805: handleOrderInvalidGrossPrice(retrofitError, phpHttpStatus); break;
            case 1806: handleOrderUnknownVariant(retrofitError, phpHttpStatus); break;
            case 1807: handleOrderVariantMismatchError(retrofitError, phpHttpStatus); break;
            default:
                // look for special error causes: 1.very specific cases 2.defaultCase
                List<Error> backendErrorList = phpHttpStatus.getErrors();
                // The first error whose aux is "duplicated_external_id" decides the handling and
                // ends the method; later errors are not looked at.
                for (Error error : backendErrorList) {
                    String aux = error.getAux();
                    if ("duplicated_external_id".equals(aux)) {
                        handleTransactionDuplicateId(retrofitError, phpHttpStatus);
                        return;
                    }
                }
                // default handler case
                String cause = "";
                // With no "errors" entry matching, the backend message goes to the default
                // handler.
                String msg = phpHttpStatus.getMessage().or("<no error message>"); // other specific cases occurred
                UiErrorData uiErrorData = new UiErrorData(cause, msg);
                handleErrorDefault(uiErrorData, retrofitError);
                break;
        }
    }

    protected abstract void handleTransactionDuplicateId(RetrofitError error, PhpResponseStatusEntity phpHttpStatus);

    protected abstract void handleOrderInvalidGrossPrice(RetrofitError error, PhpResponseStatusEntity phpHttpStatus);

    protected abstract void handleOrderInvalidVatRate(RetrofitError error, PhpResponseStatusEntity phpHttpStatus);

    protected abstract void handleOrderValidationError(RetrofitError error, PhpResponseStatusEntity phpHttpStatus);

    protected abstract void handleOrderVariantMismatchError(RetrofitError error, PhpResponseStatusEntity phpHttpStatus);

    protected abstract void handleOrderUnknownVariant(RetrofitError error, PhpResponseStatusEntity phpHttpStatus);
}
