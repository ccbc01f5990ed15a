/*
 * Drives the receipt dialog: it shows the default address, validates typed addresses, sends the
 * receipt through the interactor and reports progress, success or failure to whatever view is
 * attached. start attaches a view and stop replaces it with the no-op NONE view, so results
 * arriving while no view is attached are dropped. The send runs on the io scheduler, and its
 * result goes on the main thread to SendReceiptSubscriber, which also records a tracking event
 * tagged with the transaction id.
 */
package de.raltenia.payment.ui.webreceipt;

import android.content.res.Resources;

import com.google.common.collect.Maps;

import de.raltenia.payment.commons.rx.CompletedObserver;
import de.raltenia.payment.communication.api.DefaultRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.validation.string.EmailStringValidator;

import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SendWebReceiptPresenter {

    private final String mTransactionId;
    private final Resources mResources;
    private final SendWebReceiptInteractor mSendWebReceiptInteractor;
    private final LogoutController mLogoutController;
    private final EventTracker mEventTracker;
    private String mDefaultEmail;
    /**
     * Starts as NONE rather than null, so calls before start or after stop need no null checks.
     */
    private SendWebReceiptView mView = SendWebReceiptView.NONE;
    private Subscription mSendReceiptSubscription;

    public SendWebReceiptPresenter(String transactionId,
                                   String defaultEmail,
                                   EventTracker eventTracker,
                                   LogoutController logoutController,
                                   SendWebReceiptInteractor sendWebReceiptInteractor,
                                   Resources resources) {
        mTransactionId = transactionId;
        mDefaultEmail = defaultEmail;
        mEventTracker = eventTracker;
        mLogoutController = logoutController;
        mSendWebReceiptInteractor = sendWebReceiptInteractor;
        mResources = resources;
    }

    public void start(SendWebReceiptView view) {
        mView = view;
        mView.showEmail(mDefaultEmail);
    }

    public void stop() {
        mView = SendWebReceiptView.NONE;
    }

    /**
     * Besides validating, this stores the address as mDefaultEmail, so the next start shows the
     * last checked text; a null argument from the dialog is stored too.
     */
    public boolean isEmailValid(String emailAddress) {
        mDefaultEmail = emailAddress;
        EmailStringValidator emailStringValidator = new EmailStringValidator(mResources, emailAddress);
        return emailStringValidator.isValid();
    }

    public void sendReceipt(final String emailAddress) {
        // Kept so cancel can unsubscribe; a second send replaces the stored subscription with the
        // new one.
        mSendReceiptSubscription = sendReceiptRequest(emailAddress);
        mView.showProgress();
    }

    private Subscription sendReceiptRequest(final String emailAddress) {
        Observable<Void> observable = mSendWebReceiptInteractor.send(emailAddress);

        // The request runs on the io scheduler, and the completion and error callbacks run on the
        // Android main thread, where view updates are allowed.
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SendReceiptSubscriber(emailAddress));
    }

    /**
     * Unsubscribing stops delivery to SendReceiptSubscriber, so no success or error page follows.
     * This does nothing if no send was started.
     */
    public void cancel() {
        if (mSendReceiptSubscription != null) {
            mSendReceiptSubscription.unsubscribe();
        }
    }

    /**
     * Keeps the address of its own request, so the error page and the tracking report the address
     * actually sent even if the field changes meanwhile.
     */
    private class SendReceiptSubscriber extends CompletedObserver<Void> {

        private final String mEmailAddress;

        private SendReceiptSubscriber(String emailAddress) {
            mEmailAddress = emailAddress;
        }

        @Override
        public void onError(Throwable error) {
            RetrofitErrorDispatcher retrofitErrorDispatcher = new RetrofitErrorDispatcher();
            // Only the default case is overridden here; any other error handling is left to
            // DefaultRetrofitCommunicationErrorHandler.
            retrofitErrorDispatcher.dispatchRetrofitError(error,
                    new DefaultRetrofitCommunicationErrorHandler(mResources, mLogoutController, mEventTracker) {

                        @Override
                        protected void handleErrorDefault(UiErrorData uiErrorData, Throwable throwable) {
                            trackReceiptFailed(uiErrorData.explanation);
                            // Passes the address back so the failure page's field is prefilled for
                            // a retry.
                            mView.showError(uiErrorData.explanation, mEmailAddress);
                        }
                    });
        }

        @Override
        public void onCompleted() {
            trackReceiptSent();

            mView.showSuccess();
        }

        private void trackReceiptFailed(String errorMessage) {
            Map<String, String> params = Maps.newHashMap();
            // The tracking params carry the address and the UI error explanation under fixed keys.
            params.put("email", mEmailAddress);
            params.put("errorMsg", errorMessage);
            trackReceiptEvent("ReceiptError", params);
        }

        private void trackReceiptSent() {
            Map<String, String> params = Maps.newHashMap();
            params.put("email", mEmailAddress);
            trackReceiptEvent("ReceiptSent", params);
        }

        private void trackReceiptEvent(String eventName, Map<String, String> params) {
            // Each event is tagged with the presenter's transaction id.
            mEventTracker.trackTransactionEvent(eventName, mTransactionId, params);
        }
    }

}
