/*
 * Decides which refund controls a transaction's detail view shows. start fetches the current user
 * on an io thread and observes it on the main thread. The user's register flag and the merchant's
 * partial-refund flag are then carried into a subscription to the held transaction, and each
 * emitted transaction puts the view into one of its four states. Any failure along the way only
 * logs and hides the refund details. stop cancels both subscriptions and swaps in
 * RefundControlView.NONE, so view calls made afterwards do nothing.
 */
package de.raltenia.payment.ui.history.refund;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.domain.user.interactor.UserInfo;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.history.TransactionDataHolder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RefundControlPresenter
{
    private static final String LOG_TAG = RefundControlPresenter.class.getSimpleName();

    private final TransactionDataHolder mDataHolder;
    private final UserInfoInteractor    mUserInfoInteractor;

    /**
     * Null until start runs. processError and both update methods call it directly, so they need
     * start to have run first.
     */
    private RefundControlView mView;
    private Subscription mTransactionDataSubscription;
    private Subscription mUserInfoSubscription;

    public RefundControlPresenter(UserInfoInteractor interactor, TransactionDataHolder dataHolder)
    {
        mUserInfoInteractor = interactor;
        mDataHolder = dataHolder;
    }

    public void start(RefundControlView view)
    {
        mView = view;
        // Kept in a field so stop can cancel the lookup if it is still running.
        mUserInfoSubscription = mUserInfoInteractor.getCurrentUser()
                           .subscribeOn(Schedulers.io())
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribe(new NextObserver<UserInfo>()
                           {
                               @Override
                               public void onError(Throwable e)
                               {
                                   processError(e,
                                                "Failed to get user info but we ignore it since not " +
                                                "that important for refund presenter.");
                               }

                               @Override
                               public void onNext(UserInfo userInfo)
                               {
                                   boolean isRegisterEnabled = userInfo.isRegisterEnabled();

                                   MerchantData merchantData = userInfo.merchantData();
                                   boolean isPartialRefundEnabled = merchantData.isPartialRefundsEnabled();

                                   // The transaction is only read after user info arrives, so a
                                   // failed user lookup means the view never leaves the hidden
                                   // state.
                                   getTransactionData(isRegisterEnabled, isPartialRefundEnabled);
                               }
                           });
    }

    public void stop()
    {
        // Either subscription may not exist, for example when stop runs before start or when the
        // data holder was empty, hence the null checks.
        if (mUserInfoSubscription != null)
        {
            mUserInfoSubscription.unsubscribe();
        }

        if (mTransactionDataSubscription != null)
        {
            mTransactionDataSubscription.unsubscribe();
        }

        mView = RefundControlView.NONE;
    }

    private void getTransactionData(boolean isRegisterEnabled, boolean isPartialRefundEnabled)
    {
        // With no held transaction there is nothing to subscribe to, so the presenter logs at info
        // level and hides the details.
        if (mDataHolder.isEmpty())
        {
            processError("Failed to get transaction. We ignore it since not critical.");
        }
        else
        {
            // Both flags are captured in the subscriber, so every later transaction emission is
            // judged against the same user settings.
            mTransactionDataSubscription = mDataHolder.get()
                                                      .subscribeOn(Schedulers.io())
                                                      .observeOn(AndroidSchedulers.mainThread())
                                                      .subscribe(new TransactionDataSubscriber(isRegisterEnabled, isPartialRefundEnabled));
        }
    }

    private void updateViewsForRegisterTransaction(boolean isRefundable, boolean isRegisterEnabledUser, boolean isPartialRefundEnabled)
    {
        // For register transactions, partial refunds are never offered. If the merchant allows
        // partial refunds and the user is register-enabled, the details are hidden. Otherwise the
        // refundable flag picks full refund or disabled. Example: partial true, register user
        // false, refundable true gives setupFullRefundView.
        if (isPartialRefundEnabled && isRegisterEnabledUser)
        {
            mView.hideRefundDetailViews();
        }
        else if (isRefundable)
        {
            mView.setupFullRefundView();
        }
        else
        {
            mView.disableRefundViews();
        }
    }

    private void updateViewsForNonRegisterTransaction(boolean isRefundable, boolean isPartialRefundEnabled)
    {
        // For other transactions, refundable plus partial-enabled gives the partial view,
        // refundable alone gives the full view, and non-refundable disables the controls.
        if (isRefundable)
        {
            if (isPartialRefundEnabled)
            {
                mView.setupPartialRefundView();
            }
            else
            {
                mView.setupFullRefundView();
            }
        }
        else
        {
            mView.disableRefundViews();
        }
    }

    /**
     * The flag order here is partial first and then register user, which is the reverse of the
     * subscriber's constructor. Keep call sites aligned when changing either.
     */
    private void processTransactionUpdate(TransactionData transactionData, boolean isPartialRefundEnabled, boolean isRegisterEnabledUser)
    {
        boolean isRegisterTransaction = transactionData.isRegisterTransaction();
        boolean isRefundable = transactionData.isRefundable();

        if (isRegisterTransaction)
        {
            updateViewsForRegisterTransaction(isRefundable, isRegisterEnabledUser, isPartialRefundEnabled);
        }
        else
        {
            updateViewsForNonRegisterTransaction(isRefundable, isPartialRefundEnabled);
        }
    }

    /**
     * Expected gaps, such as no held transaction, are logged at info level. The Throwable overload
     * below logs at error level with the cause.
     */
    private void processError(String message)
    {
        Log.i(LOG_TAG, message);
        mView.hideRefundDetailViews();
    }

    private void processError(Throwable error, String message)
    {
        Log.e(LOG_TAG, message, error);
        mView.hideRefundDetailViews();
    }

    /**
     * Holds the user flags for one transaction subscription, so each emission is routed through
     * processTransactionUpdate with them.
     */
    private class TransactionDataSubscriber extends NextObserver<TransactionData>
    {
        private final boolean mIsPartialRefundEnabled;
        private final boolean mIsRegisterEnabledUser;

        public TransactionDataSubscriber(boolean isRegisterEnabledUser, boolean isPartialRefundEnabled)
        {
            mIsRegisterEnabledUser = isRegisterEnabledUser;
            mIsPartialRefundEnabled = isPartialRefundEnabled;
        }

        @Override
        public void onError(Throwable e)
        {
            processError(e, "Unexpected error when getting the transaction.");
        }

        @Override
        public void onNext(TransactionData transactionData)
        {
            processTransactionUpdate(transactionData, mIsPartialRefundEnabled, mIsRegisterEnabledUser);
        }
    }
}
