/*
 * Turns register-confirm errors reported by the backend into user-facing messages. In the
 * duplicate transaction case the server's own message is shown when it sent one. The five order
 * and catalog failures all share one catalog verification text. Each case builds a UiErrorData
 * with an empty description and passes it to handleErrorDefault together with the original
 * Retrofit error.
 */
package de.raltenia.payment.communication.api;

import android.content.res.Resources;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.talnetec.androidphone.R;

import retrofit.RetrofitError;

public abstract class DefaultRegisterConfirmErrorHandler extends PhpRetrofitCommunicationErrorHandler {

    private final Resources mResources;

    public DefaultRegisterConfirmErrorHandler(Resources resources,
                                              LogoutController logoutController,
                                              EventTracker eventTracker) {
        super(resources, logoutController, eventTracker);
        mResources = resources;
    }

    @Override
    public void handleTransactionDuplicateId(RetrofitError originalError, PhpResponseStatusEntity responseStatusEntity) {
        // Optional.or falls back to the generic unexpected-error text when the response carries no
        // message.
        String message = responseStatusEntity.getMessage()
                .or(mResources.getString(R.string.default_unexpected_error_message));
        DefaultRetrofitCommunicationErrorHandler.UiErrorData errorData = new DefaultRetrofitCommunicationErrorHandler.UiErrorData("", message);
        handleErrorDefault(errorData, originalError);
    }

    @Override
    public void handleOrderValidationError(RetrofitError originalError, PhpResponseStatusEntity responseStatusEntity) {
        // Like the four handlers below, this ignores the response status entity and does not call
        // super.
        handleErrorDefaultWithResource(R.string.catalog_verification_error, originalError);
    }

    @Override
    public void handleOrderInvalidVatRate(RetrofitError originalError, PhpResponseStatusEntity responseStatusEntity) {
        handleErrorDefaultWithResource(R.string.catalog_verification_error, originalError);
    }

    @Override
    public void handleOrderInvalidGrossPrice(RetrofitError originalError, PhpResponseStatusEntity responseStatusEntity) {
        handleErrorDefaultWithResource(R.string.catalog_verification_error, originalError);
    }

    @Override
    public void handleOrderUnknownVariant(RetrofitError originalError, PhpResponseStatusEntity responseStatusEntity) {
        handleErrorDefaultWithResource(R.string.catalog_verification_error, originalError);
    }

    @Override
    public void handleOrderVariantMismatchError(RetrofitError originalError, PhpResponseStatusEntity responseStatusEntity) {
        handleErrorDefaultWithResource(R.string.catalog_verification_error, originalError);
    }

    /**
     * Shared helper: resolves the string resource and passes it on with an empty description.
     */
    private void handleErrorDefaultWithResource(int messageId, RetrofitError error) {
        DefaultRetrofitCommunicationErrorHandler.UiErrorData errorData = new DefaultRetrofitCommunicationErrorHandler.UiErrorData("", mResources.getString(messageId));
        handleErrorDefault(errorData, error);
    }
}
