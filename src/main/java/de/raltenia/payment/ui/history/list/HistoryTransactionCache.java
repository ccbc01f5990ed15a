/*
 * Keeps per-month transaction summaries in memory and turns each load of a month into a Void
 * observable whose emissions tell callers that the cache was refreshed. Every load goes through
 * cacheMonthSummary, which takes the interactor's last list, builds a MonthSummary into mCache and
 * publishes the month as a Notification on mTrigger. Failures are published as error notifications
 * tagged with their month. Observers from observeTransactionChanges, and from the pending branch
 * of triggerUpdate, filter mTrigger by month and read the summary back from mCache. A month counts
 * as pending from subscription until its result or unsubscription, so a second triggerUpdate waits
 * for the running load instead of starting another.
 */
package de.raltenia.payment.ui.history.list;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.raltenia.payment.domain.transaction.TransactionError;
import de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor;
import de.raltenia.payment.logic.data.TransactionData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.Notification;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

class HistoryTransactionCache {

    private final Map<HistoryMonth, MonthSummary> mCache = Maps.newHashMap();
    /**
     * Results travel as Notification values inside onNext, so a failed month never terminates the
     * subject and later loads can still be published; subscribers see only notifications sent
     * after they subscribe.
     */
    private final PublishSubject<Notification<HistoryMonth>> mTrigger = PublishSubject.create();
    /**
     * This is a list, not a set: each subscription to cacheMonthSummary adds one entry and each
     * removal takes out one occurrence, so the same month may appear more than once.
     */
    private final List<HistoryMonth> mPendingRequests = Lists.newArrayList();
    /**
     * Guards mPendingRequests and the publishing on mTrigger, so removal from pending and the
     * notification happen as one step; mCache is not guarded by it.
     */
    private final Object mLock = new Object();
    private final TransactionHistoryInteractor mInteractor;

    public HistoryTransactionCache(TransactionHistoryInteractor interactor) {
        mInteractor = interactor;
    }

    /**
     * Trigger transaction update and notify the return observable when transactions have been updated.
     *
     * @param month the date of requested month
     */
    public Observable<Void> triggerUpdateIfNeeded(HistoryMonth month) {
        // Only the presence of a summary decides; a cached month is never reloaded here, and the
        // empty observable completes at once without a value.
        if (mCache.containsKey(month)) {
            return Observable.empty();
        } else {
            return triggerUpdate(month);
        }
    }

    /**
     * Trigger transaction update and notify the return observable when transactions have been updated.
     *
     * @param month the date of requested month
     */
    public Observable<Void> triggerUpdate(final HistoryMonth month) {
        final Func1<MonthSummary, Void> voidMapper = new Func1<MonthSummary, Void>() {
            @Override
            public Void call(MonthSummary monthSummary) {
                return null;
            }
        };

        // While a load of this month runs, this waits for the first notification for it rather
        // than starting another; first() completes after one summary, and an error notification
        // for this month arrives as onError through HistoryMonthFilter.
        return isPending(month)
                ? observePendingTransactions(month).first().map(voidMapper)
                : cacheMonthSummary(month).map(new Func1<List<TransactionData>, Void>() {
                    @Override
                    public Void call(List<TransactionData> transactions) {
                        return null;
                    }
                });

    }

    /**
     * Trigger transaction force update and notify the return observable when transactions have been updated.
     *
     * @param month the date of requested month
     */
    public Observable<Void> triggerForceUpdate(final HistoryMonth month) {
        // startWith with an observable concatenates, so the server refresh runs first, and only
        // after it completes is the local store read and cached; each emission of either maps to
        // one null.
        return cacheMonthSummary(month)
                .startWith(mInteractor.fetchUpdatedTransactions(month.month(), month.year()))
                .map(new Func1<List<TransactionData>, Void>() {
                    @Override
                    public Void call(List<TransactionData> transactions) {
                        return null;
                    }
                });
    }

    /**
     * Trigger transaction initial update,
     * at first cached month summary will be shown,
     * at second updated summary from server.
     *
     * @param month the date of requested month
     */
    public Observable<Void> triggerInitialUpdate(final HistoryMonth month) {
        // Each startWith prepends, so the order is: read and cache the local store, fetch from the
        // server, then read and cache again. The caller gets a first summary quickly and a second
        // one after the refresh.
        Observable<List<TransactionData>> refreshObservable =
                mInteractor.fetchUpdatedTransactions(month.month(), month.year());
        return cacheMonthSummary(month)
                .startWith(refreshObservable)
                .startWith(cacheMonthSummary(month))
                .map(new Func1<List<TransactionData>, Void>() {
                    @Override
                    public Void call(List<TransactionData> transactions) {
                        return null;
                    }
                });
    }

    /**
     * Checks whether merchant had first transaction in the specified month.
     *
     * @param month the date of requested month
     * @return True if first transaction is in this month. If no transactions received, returns false.
     */
    public boolean hasMerchantFirstTransaction(HistoryMonth month) {
        Optional<Date> firstTransactionDate = mInteractor.getFirstTransactionDate();
        boolean hasFirstTransactionInMonth = false;

        if (firstTransactionDate.isPresent()) {
            // Calendar.getInstance uses the default time zone, so a date near midnight at a month
            // boundary is judged in local time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(firstTransactionDate.get());

            // Calendar.MONTH is zero-based, so a first transaction in March gives 2, plus 1 is 3,
            // matching a HistoryMonth whose month() is 3.
            hasFirstTransactionInMonth = month.month() == calendar.get(Calendar.MONTH) + 1
                    && month.year() == calendar.get(Calendar.YEAR);
        }

        return hasFirstTransactionInMonth;
    }

    /**
     * Return transaction observable to receive cache changes
     *
     * @param month the date of interested month
     * @return MonthSummary observable
     */
    public Observable<MonthSummary> observeTransactionChanges(HistoryMonth month) {
        // A cached month replays its current summary first, then every later summary for that
        // month; an uncached month emits only once a load finishes. A load failure for this month
        // ends the stream with onError.
        return mCache.containsKey(month)
                ? observePendingTransactions(month).startWith(mCache.get(month))
                : observePendingTransactions(month);

    }

    /// Private

    private Observable<MonthSummary> observePendingTransactions(HistoryMonth month) {
        // HistoryMonthFilter passes only success notifications for this month, so getValue is
        // non-null in the map and the lookup finds the summary that doOnNext has just stored.
        return mTrigger
                .filter(new HistoryMonthFilter(month))
                .map(new Func1<Notification<HistoryMonth>, MonthSummary>() {
                    @Override
                    public MonthSummary call(Notification<HistoryMonth> historyMonth) {
                        return mCache.get(historyMonth.getValue());
                    }
                });
    }

    /**
     * last() reduces the interactor's emissions to the final list, so earlier lists never reach
     * the cache; an empty source makes last() fail, and that failure goes through doOnError like
     * any other.
     */
    private Observable<List<TransactionData>> cacheMonthSummary(final HistoryMonth month) {
        return mInteractor
                .getTransactionsForMonth(month.month(), month.year())
                .last()
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // The month is marked pending on subscription, so isPending in
                            // triggerUpdate sees the load before any value arrives.
                            addToPending(month);
                        }
                    })
                    .doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            // This covers unsubscription before a result, so a cancelled load does
                            // not leave the month pending.
                            removeFromPending(month);
                        }
                    })
                    .doOnNext(new Action1<List<TransactionData>>() {
                        @Override
                        public void call(List<TransactionData> transactions) {
                            // The cache has to be written before the notification goes out,
                            // because observers read the summary from mCache when they receive it.
                            calculateTotalsAndAddToCache(transactions, month);
                            final Notification<HistoryMonth> notification = Notification.createOnNext(month);
                            notifyAndRemoveFromPending(notification, month);
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Observers get a TransactionError wrapped in a TriggerError so
                            // HistoryMonthFilter can tell which month failed; doOnError does not
                            // swallow the error, so the caller's observable fails too.
                            RuntimeException error = parseTransactionError(throwable);

                            final TriggerError triggerError = new TriggerError(error, month);
                            final Notification<HistoryMonth> notification = Notification.createOnError(triggerError);
                            notifyAndRemoveFromPending(notification, month);
                        }
                    });
    }

    private void calculateTotalsAndAddToCache(List<TransactionData> transactions, HistoryMonth month) {
        final MonthSummary.Builder builder = new MonthSummary.Builder();
        builder.addAll(transactions);
        mCache.put(month, builder.build());
    }

    private void notifyAndRemoveFromPending(Notification<HistoryMonth> notification, HistoryMonth month) {
        synchronized (mLock) {
            // Removing before publishing means an observer reacting to the notification already
            // sees the month as not pending.
            mPendingRequests.remove(month);
            mTrigger.onNext(notification);
        }
    }

    private boolean isPending(HistoryMonth month) {
        synchronized (mLock) {
            return mPendingRequests.contains(month);
        }
    }

    private void addToPending(HistoryMonth month) {
        synchronized (mLock) {
            mPendingRequests.add(month);
        }
    }

    private void removeFromPending(HistoryMonth month) {
        synchronized (mLock) {
            mPendingRequests.remove(month);
        }
    }

    private RuntimeException parseTransactionError(Throwable throwable) {
        RuntimeException error;
        // A TransactionError passes through unchanged; any other throwable becomes a
        // TransactionError that keeps its message and has the original as cause.
        if (throwable instanceof TransactionError) {
            error = (TransactionError) throwable;
        } else {
            error = new TransactionError(throwable.getMessage(), throwable );
        }
        return error;
    }

    /** Helpers */

    private static class TriggerError extends Throwable {

        /**
         * The month whose load failed; HistoryMonthFilter reads it directly to route the error
         * only to observers of that month.
         */
        private final HistoryMonth mMonth;

        public TriggerError(RuntimeException error, HistoryMonth month) {
            super(error);

            mMonth = month;
        }

        public RuntimeException getRuntimeError() {
            // The cast holds because the only constructor takes a RuntimeException as the cause.
            return (RuntimeException) getCause();
        }
    }

    /**
     * Serves as the mTrigger filter for one month: success notifications pass when their month
     * equals originalMonth, while error notifications either end the stream or are dropped.
     */
    private static class HistoryMonthFilter implements Func1<Notification<HistoryMonth>, Boolean> {
        private final HistoryMonth originalMonth;

        public HistoryMonthFilter(HistoryMonth month) {
            originalMonth = month;
        }

        @Override
        public Boolean call(Notification<HistoryMonth> notification) {
            return notification.isOnError()
                    ? handleError(notification.getThrowable())
                    : originalMonth.equals(notification.getValue());
        }

        private Boolean handleError(Throwable throwable) {
            if (throwable instanceof TriggerError) {
                final TriggerError triggerError = (TriggerError) throwable;
                return handleTriggerError(triggerError);
            } else {
                // An error notification that is not a TriggerError is rethrown wrapped, and RxJava
                // turns the throw into onError for the observer.
                throw new RuntimeException(throwable);
            }

        }

        private Boolean handleTriggerError(TriggerError triggerError) {
            HistoryMonth month = triggerError.mMonth;
            if (originalMonth.equals(month)) {
                // Throwing inside a filter function makes RxJava deliver the error to this
                // subscriber, so a failure for its own month ends its stream; errors for other
                // months return false and are ignored.
                throw triggerError.getRuntimeError();
            }
            return false;
        }
    }
}
