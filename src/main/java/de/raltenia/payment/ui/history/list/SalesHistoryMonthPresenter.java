/*
 * Drives one month's transaction list. subscribeToChanges first fetches the current user to build
 * an AmountFormatter for the merchant's payment country. It then subscribes to that month's
 * summaries from the cache and forwards each one to the attached view, either as an empty state or
 * as a list update. Both subscriptions subscribe on the pair's first scheduler and deliver on its
 * second. start must attach a view before results arrive, and stop cancels the stored subscription
 * and detaches the view.
 */
package de.raltenia.payment.ui.history.list;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.commons.rx.SchedulerPair;
import de.raltenia.payment.commons.rx.SchedulerPairs;
import de.raltenia.payment.domain.user.interactor.UserInfo;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.ui.history.SalesHistoryErrorHandler;

import rx.Subscription;

public class SalesHistoryMonthPresenter {

    private final UserInfoInteractor mUserInfoInteractor;
    private final HistoryTransactionCache mListHolder;
    private final SalesHistoryErrorHandler mErrorHandler;
    private final SchedulerPair mSchedulerPair;

    /**
     * Holds the latest subscription assigned. subscribeToChanges and subscribeToMonthlyChanges
     * each overwrite it, and stop unsubscribes only what it holds at that moment.
     */
    private Subscription mSubscription;
    /**
     * Set by start and set to null by stop; both subscribers call into it directly.
     */
    private SalesHistoryMonthView mView;

    public SalesHistoryMonthPresenter(UserInfoInteractor userInfoInteractor,
                                      HistoryTransactionCache listHolder,
                                      SalesHistoryErrorHandler errorHandler
    ) {
        // Supplies SchedulerPairs.ioAndMain() as the pair; the package-private constructor lets
        // another pair be passed in.
        this(userInfoInteractor, listHolder, errorHandler, SchedulerPairs.ioAndMain());
    }

    SalesHistoryMonthPresenter(UserInfoInteractor userInfoInteractor,
                               HistoryTransactionCache historyTransactionUiCache,
                               SalesHistoryErrorHandler errorHandler,
                               SchedulerPair schedulerPair
    ) {
        mUserInfoInteractor = userInfoInteractor;
        mListHolder = historyTransactionUiCache;
        mErrorHandler = errorHandler;
        mSchedulerPair = schedulerPair;
    }

    public void start(SalesHistoryMonthView view) {
        mView = view;
    }

    public void stop() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mView = null;
    }

    /**
     * First stage of the chain: UserInfoSubscriber takes the user result and continues with the
     * month stream. Each call overwrites mSubscription.
     */
    public void subscribeToChanges(HistoryMonth month) {
        mSubscription = mUserInfoInteractor.getCurrentUser()
                .subscribeOn(mSchedulerPair.toSubscribe())
                .observeOn(mSchedulerPair.toObserve())
                .subscribe(new UserInfoSubscriber(month));
    }

    private void subscribeToMonthlyChanges(HistoryMonth month, AmountFormatter amountFormatter) {
        mSubscription = mListHolder.observeTransactionChanges(month)
                .subscribeOn(mSchedulerPair.toSubscribe())
                .observeOn(mSchedulerPair.toObserve())
                .subscribe(new TransactionListSubscriber(month, amountFormatter));
    }

    /**
     * Receives summaries for one month and keeps the formatter built from the user's payment
     * country, so every update uses the same formatting.
     */
    private class TransactionListSubscriber extends NextObserver<MonthSummary> {

        private final HistoryMonth mMonth;

        private final AmountFormatter mAmountFormatter;

        public TransactionListSubscriber(HistoryMonth month, AmountFormatter amountFormatter) {
            mMonth = month;
            mAmountFormatter = amountFormatter;
        }

        @Override
        public void onError(Throwable e) {
            mErrorHandler.handle(e, new SalesHistoryErrorHandler.Callback() {
                @Override
                public void onError(String errorMessage) {
                    mView.showError(errorMessage);
                }
            });
            // After reporting the error, reruns the whole chain from the user lookup for the same
            // month. The list keeps listening after a stream failure, and the formatter is
            // rebuilt.
            subscribeToChanges(mMonth);
        }

        @Override
        public void onNext(MonthSummary summary) {
            // A summary of size zero shows the empty state rather than an empty list.
            if (summary.size() == 0) {
                mView.showListIsEmpty();
            } else {
                mView.updateList(summary, mAmountFormatter);
            }
        }
    }

    /**
     * First stage: turns the current user into an AmountFormatter and hands the month over to the
     * summary stream.
     */
    private class UserInfoSubscriber extends NextObserver<UserInfo> {

        private final HistoryMonth mMonth;

        public UserInfoSubscriber(HistoryMonth month) {
            mMonth = month;
        }

        @Override
        public void onError(Throwable e) {
            // Any failure loading the user is handled as an expired session, and the month stream
            // is not started.
            mErrorHandler.handleSessionExpiration();
        }

        @Override
        public void onNext(UserInfo userInfo) {
            final String paymentCountry = userInfo.merchantData().paymentCountry();
            final AmountFormatter amountFormatter = AmountFormatter.newInstance(paymentCountry);

            subscribeToMonthlyChanges(mMonth, amountFormatter);
        }

    }

}
