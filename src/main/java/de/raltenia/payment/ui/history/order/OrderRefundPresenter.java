/*
 * Loads the current user, then the transaction, and feeds both to an OrderRefundView. The user
 * lookup and the transaction lookup run on the io scheduler and deliver results on the Android
 * main thread. The transaction request is only made after user info arrives, carrying the
 * merchant's partial-refund flag and the VAT data along. Failures become error strings for the
 * view, and stop ends both subscriptions and detaches the view.
 */
package de.raltenia.payment.ui.history.order;

import android.content.res.Resources;

import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.domain.user.UserError;
import de.raltenia.payment.domain.user.interactor.UserInfo;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.history.TransactionDataHolder;
import de.talnetec.androidphone.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderRefundPresenter {

    private final TransactionDataHolder mDataHolder;
    private final UserInfoInteractor mUserInfoInteractor;
    private final Resources mResources;
    /**
     * Holds the view passed to start and is replaced by OrderRefundView.NONE in stop.
     */
    private OrderRefundView mBasketView;
    private Subscription mTransactionDataSubscription;
    private Subscription mUserInfoSubscription;

    public OrderRefundPresenter(final TransactionDataHolder dataHolder,
            final UserInfoInteractor userInfoInteractor, final Resources resources) {
        mDataHolder = dataHolder;
        mUserInfoInteractor = userInfoInteractor;
        mResources = resources;
    }

    /**
     * Must be paired with stop; the view stays referenced until then.
     */
    public void start(final OrderRefundView basketView) {
        mBasketView = basketView;
        mUserInfoSubscription = mUserInfoInteractor.getCurrentUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserInfo>() {
                    @Override
                    public void onError(final Throwable e) {
                        // A logged-out user gets the session-timeout message; every other error
                        // gets the generic one.
                        if (e instanceof UserError.NotLoggedIn) {
                            mBasketView.showError(mResources.getString(R.string.toast_session_timeout));
                        } else {
                            mBasketView.showError(mResources.getString(R.string.default_unexpected_error_message));
                        }
                    }

                    @Override
                    public void onNext(final UserInfo userInfo) {
                        final MerchantData merchantData = userInfo.merchantData();
                        final boolean partialRefundsEnabled = merchantData.isPartialRefundsEnabled();
                        final SessionData.SessionVatData vatData = userInfo.vatData();
                        // Starts the second request from inside the first callback, so it runs on
                        // the main thread.
                        getTransactionData(partialRefundsEnabled, vatData);
                    }
                });
    }

    public void stop() {
        // Either subscription may be null: start may not have run, or user info may not have
        // arrived yet.
        if (mUserInfoSubscription != null) {
            mUserInfoSubscription.unsubscribe();
        }
        if (mTransactionDataSubscription != null) {
            mTransactionDataSubscription.unsubscribe();
        }
        // Uses the no-op view instead of null, so a callback still arriving afterwards does
        // nothing instead of throwing.
        mBasketView = OrderRefundView.NONE;
    }

    private void getTransactionData(final boolean isPartiallyRefundable, final SessionData.SessionVatData vatData) {
        mTransactionDataSubscription = mDataHolder.get()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TransactionDataSubscriber(isPartiallyRefundable, vatData));
    }


    /**
     * Captures the flag and VAT data at subscription time so each transaction result is shown with
     * the matching user settings.
     */
    private class TransactionDataSubscriber extends NextObserver<TransactionData> {
        protected final boolean mPartialRefundsEnabled;
        protected final SessionData.SessionVatData mVatData;

        public TransactionDataSubscriber(final boolean partialRefundsEnabled,
                final SessionData.SessionVatData vatData) {
            mPartialRefundsEnabled = partialRefundsEnabled;
            mVatData = vatData;
        }

        @Override
        public void onError(final Throwable e) {
            mBasketView.showError(mResources.getString(R.string.default_unexpected_error_message));
        }

        @Override
        public void onNext(final TransactionData transactionData) {
            mBasketView.updateBasket(transactionData, mVatData, mPartialRefundsEnabled);
        }
    }
}
