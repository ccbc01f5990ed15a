/*
 * Serves a user's transactions month by month from a local TransactionRepository and uses a
 * TransactionSynchronizer to pull in data. fetchUpdatedTransactions first syncs the newest
 * transactions and then runs getTransactionsForMonth. That method emits the stored month, syncs
 * the month when it lies before the oldest synced date, and emits it again. Work runs on
 * subscription, and failures during it reach subscribers as a TransactionError. A null user id
 * turns both month queries into an immediate not-logged-in error, and clear wipes both the stored
 * transactions and the synchronizer's metadata.
 */
package de.raltenia.payment.domain.transaction.interactor;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.data.transaction.repository.TransactionSynchronizer;
import de.raltenia.payment.domain.transaction.TransactionError;
import de.raltenia.payment.domain.transaction.repository.TransactionRepository;
import de.raltenia.payment.domain.user.UserError;
import de.raltenia.payment.logic.data.TransactionData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class TransactionHistoryInteractor {

    private final String mUserId;
    private final TransactionRepository mRepo;
    private final TransactionSynchronizer mSynchronizer;
    /**
     * Batch size handed to every syncHead and syncForDateAndWait call made here.
     */
    private final int mTransactionsPerSync;

    public TransactionHistoryInteractor(String userId, TransactionRepository repo,
        TransactionSynchronizer synchronizer, int perSyncCount) {
        mUserId = userId;
        mRepo = repo;
        mSynchronizer = synchronizer;
        mTransactionsPerSync = perSyncCount;
    }

    /**
     * Fetches updated transactions for the month and year.
     *
     * @param month Month [1,12] for which to fetch the transactions
     * @param year Full year for which to fetch the transactions
     * @return Returns an observable that first syncs the latest transactions and then provides
     * the transactions of the month.
     */
    public Observable<List<TransactionData>> fetchUpdatedTransactions(int month, int year) {
        // Argument errors throw IllegalArgumentException at call time, not through the Observable.
        // A bad month is only caught when getTransactionsForMonth is built below, so with no user
        // the not-logged-in error wins.
        Preconditions.checkArgument(year >= 0, "Year can not be negative but was " + year);

        final String userId = mUserId;
        if (userId == null) {
            return generateNotLoggedInError();
        }

        // Emits no items and only completes after syncHead, so its sole effect on the combined
        // stream is to hold back the month lists until the head sync is done.
        Observable<List<TransactionData>> updateObservable = Observable.create(
            new Observable.OnSubscribe<List<TransactionData>>() {
                @Override
                public void call(Subscriber<? super List<TransactionData>> subscriber) {
                    try {
                        mSynchronizer.syncHead(userId, mTransactionsPerSync);
                        subscriber.onCompleted();

                    } catch (Throwable ex) {
                        TransactionError error = wrapTransactionErrorIfNeeded(ex);
                        subscriber.onError(error);
                    }
                }
            });

        // startWith subscribes to the sync first; if the sync errors, the month query is never
        // subscribed and subscribers see only the error.
        return getTransactionsForMonth(month, year).startWith(updateObservable);
    }

    /**
     * Provides desired transactions from persistent repository.
     *
     * @param month Month [1,12] for which to fetch the transactions
     * @param year Full year for which to fetch the transactions
     *
     * @return Returns an observable that provides the stored transactions of the month and, if
     * the month is not synced yet, the transactions again after syncing it.
     */
    public Observable<List<TransactionData>> getTransactionsForMonth(int month, int year) {
        Preconditions.checkArgument(year >= 0, "Year can not be negative but was " + year);

        // Both bounds are computed once here, so every subscription queries the same month, and an
        // out-of-range month throws before the user check below. For month 12, fromDate is
        // midnight on the first of Calendar month index 11, and toDate is one month later, in
        // January of year + 1.
        final Calendar fromDate = convertMonthToCalendar(month, year);
        final Calendar toDate = getNextMonth(fromDate);
        final String userId = mUserId;
        if (userId == null) {
            return generateNotLoggedInError();
        }

        return Observable.create(new Observable.OnSubscribe<List<TransactionData>>() {
            @Override
            public void call(Subscriber<? super List<TransactionData>> subscriber) {
                try {
                    // An absent oldest synced date means nothing has been synced yet; it is mapped
                    // to null, which forces the sync below.
                    Optional<Date> oldestSyncedDateOptional = mSynchronizer.getOldestSyncedDate();
                    Calendar oldestSyncedCalendar;
                    if (oldestSyncedDateOptional.isPresent()) {
                        oldestSyncedCalendar = Calendar.getInstance();
                        oldestSyncedCalendar.setTime(oldestSyncedDateOptional.get());

                    } else {
                        oldestSyncedCalendar = null;
                    }

                    List<TransactionData> initialResults = mRepo.getTransactions(userId,
                        fromDate.getTime(), toDate.getTime());
                    // Stored data goes out first so subscribers can show it while any sync runs.
                    subscriber.onNext(initialResults);

                    // Sync is needed when nothing was synced or the month starts before the oldest
                    // synced point; a month starting at or after that point gets only the one
                    // emission.
                    if (oldestSyncedCalendar == null
                        || fromDate.before(oldestSyncedCalendar)) {
                        // Waits for the sync for fromDate to finish before re-reading the same
                        // range, so the second list reflects it.
                        mSynchronizer.syncForDateAndWait(mUserId, fromDate.getTime(),
                            mTransactionsPerSync);

                        List<TransactionData> updatedResult = mRepo.getTransactions(userId,
                            fromDate.getTime(), toDate.getTime());
                        subscriber.onNext(updatedResult);
                    }
                    subscriber.onCompleted();

                } catch (Throwable throwable) {
                    // A failure after the first onNext still ends in onError, so subscribers may
                    // get the stored list and then an error.
                    TransactionError error = wrapTransactionErrorIfNeeded(throwable);
                    subscriber.onError(error);
                }
            }
        });
    }

    /**
     * @return Returns date of first available transaction ever, or absent when none was present.
     */
    public Optional<Date> getFirstTransactionDate() {
        // Synchronous, unlike the other methods, and makes no user check.
        return mSynchronizer.getFirstTransactionDate();
    }

    /**
     * Clear all previously loaded data. Includes all transactions and metadata.
     *
     * @return Observable that finishes with no result on success
     */
    public Observable<Void> clear() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    // The repository is cleared before the metadata reset; if clear throws,
                    // resetMetaData is never called and the wrapped error is delivered.
                    mRepo.clear();
                    mSynchronizer.resetMetaData();

                    // A single null item signals success before completion.
                    subscriber.onNext(null);
                    subscriber.onCompleted();

                } catch (Throwable throwable) {
                    TransactionError error = wrapTransactionErrorIfNeeded(throwable);
                    subscriber.onError(error);
                }
            }
        });
    }

    /**
     * TransactionError and its subclasses, such as NotFound, pass through unchanged so subscribers
     * can still tell them apart. Anything else becomes a plain TransactionError with the same
     * message and the original as its cause.
     */
    private TransactionError wrapTransactionErrorIfNeeded(Throwable throwable) {
        if (throwable instanceof TransactionError) {
            return (TransactionError) throwable;
        }

        TransactionError error = new TransactionError(throwable.getMessage(), throwable);
        return error;
    }

    /**
     * Generic so it fits any Observable type. The NotLoggedIn error is kept as the cause of the
     * TransactionError, which subscribers receive at once without any work being done.
     */
    private <T> Observable<T> generateNotLoggedInError() {
        UserError.NotLoggedIn userError = new UserError.NotLoggedIn("User can not be null");
        TransactionError transactionError = new TransactionError(userError.getMessage(), userError);
        return Observable.error(transactionError);
    }

    private Calendar convertMonthToCalendar(int month, int year) {
        Preconditions.checkArgument(month >= 1 && month <= 12,
            "Month value should be [1,12] but was " + month);

        Calendar targetDate = Calendar.getInstance();
        // set(year, month, day, hour, minute, second) leaves milliseconds alone, so they are
        // zeroed here to make the start exact. Calendar months are zero-based, hence month - 1,
        // and the default time zone applies.
        targetDate.set(Calendar.MILLISECOND, 0);
        targetDate.set(year, month - 1, 1, 0, 0, 0);
        return targetDate;
    }

    private Calendar getNextMonth(Calendar calendar) {
        Calendar targetDate = Calendar.getInstance();
        targetDate.set(Calendar.MILLISECOND, 0);
        // Copies the instant so the caller's calendar is not changed by the add below.
        targetDate.setTime(calendar.getTime());
        // add rolls the year over, so December moves to January of the next year.
        targetDate.add(Calendar.MONTH, 1);
        return targetDate;
    }
}
