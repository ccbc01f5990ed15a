/*
 * Controls the sales history screen. It covers a fixed, oldest-first list of months ending at a
 * given month (by default the current one), the selected index, the next and previous arrows, the
 * month label and the totals row. start loads the current user to get the payment country that
 * totals formatting needs, then publishes the month list and runs the cache's initial update for
 * the selected month. Navigation and refreshes rebuild the view state for the selected index and
 * ask the cache to update. Asynchronous results are checked against the month still selected, so
 * answers for a month the user has left are dropped.
 */
package de.raltenia.payment.ui.history.list;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.commons.rx.CompletedObserver;
import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.domain.user.interactor.UserInfo;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.ui.history.SalesHistoryErrorHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SalesHistoryPresenter {

    /**
     * Full month name followed by the year, in the default locale as it was when the class loaded.
     */
    private static final SimpleDateFormat MONTH_LABEL_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * Immutable and ordered oldest first; the last entry is lastMonth.
     */
    private final List<HistoryMonth> mMonths;

    private final HistoryTransactionCache mHistoryTransactionCache;

    private final UserInfoInteractor mUserInfoInteractor;
    private final SalesHistoryErrorHandler mErrorHandler;

    /**
     * Index of the selected month in mMonths. Callers must keep it within 0 to size - 1, or
     * mMonths.get throws IndexOutOfBoundsException.
     */
    private int mCurrentMonthIndex;

    /**
     * Starts as the no-op NONE view and returns to it on stop, so callbacks that arrive without a
     * screen never hit null.
     */
    private SalesHistoryView mView = SalesHistoryView.NONE;

    /**
     * Null until the user lookup succeeds; updateTotalsView fails its precondition before then.
     */
    private String mPaymentCountry;

    SalesHistoryPresenter(int monthCount, HistoryMonth lastMonth,
                          HistoryTransactionCache historyTransactionCache,
                          UserInfoInteractor userInfoInteractor,
                          SalesHistoryErrorHandler errorHandler) {
        Calendar currentMonth = Calendar.getInstance();
        // Calendar months are zero-based while HistoryMonth.month() is used 1-based here, hence
        // the -1. Fixing the day at 1 keeps later month arithmetic from rolling over short months.
        currentMonth.set(lastMonth.year(), lastMonth.month() - 1, 1);

        mMonths = buildMonthList(monthCount, currentMonth);
        // Selects the newest month; for example, monthCount 12 selects index 11.
        mCurrentMonthIndex = monthCount - 1;

        mHistoryTransactionCache = historyTransactionCache;
        mUserInfoInteractor = userInfoInteractor;
        mErrorHandler = errorHandler;
    }

    public SalesHistoryPresenter(int monthCount, HistoryTransactionCache historyTransactionCache,
                                 UserInfoInteractor userInfoInteractor, SalesHistoryErrorHandler errorHandler) {
        // Ends the month list at the device clock's month at construction time.
        this(monthCount, getCurrentMonth(), historyTransactionCache, userInfoInteractor, errorHandler);
    }

    public void start(SalesHistoryView view) {
        mView = view;

        // The month list and the initial load happen only after the user arrives, inside this
        // lookup's onNext.
        requestUserInfoAndStart();
    }

    public void stop() {
        mView = SalesHistoryView.NONE;
    }

    public void requestPrevious() {
        // Pre-decrement moves the index first, so the view update uses the new month; there is no
        // lower-bound check here.
        updateViewsForMonthIndex(--mCurrentMonthIndex);
    }

    public void requestNext() {
        updateViewsForMonthIndex(++mCurrentMonthIndex);
    }

    public void requestForIndex(int monthIndex) {
        mCurrentMonthIndex = monthIndex;

        updateViewsForMonthIndex(mCurrentMonthIndex);
    }

    /**
     * Forced reload of the selected month with visible progress. Success hides progress and the
     * error, then rebuilds the month view. Failure shows the handler's message and hides progress.
     */
    public void refresh() {
        final HistoryMonth currentMonth = mMonths.get(mCurrentMonthIndex);

        mView.showRefreshProgress();

        mHistoryTransactionCache.triggerForceUpdate(currentMonth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletedObserver<Void>() {
                    @Override
                    public void onCompleted() {
                        mView.hideRefreshProgress();
                        mView.hideRefreshError();
                        updateViewsForMonthIndex(mCurrentMonthIndex);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mErrorHandler.handle(e, new SalesHistoryErrorHandler.Callback() {
                            @Override
                            public void onError(String errorMessage) {
                                mView.showRefreshError(errorMessage);
                                mView.hideRefreshProgress();
                            }
                        });
                    }
                });
    }

    /**
     * Like refresh but calls triggerUpdate and shows no progress at the start; the error path
     * matches refresh.
     */
    public void softRefresh() {
        final HistoryMonth currentMonth = mMonths.get(mCurrentMonthIndex);

        mHistoryTransactionCache.triggerUpdate(currentMonth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletedObserver<Void>() {
                    @Override
                    public void onCompleted() {
                        updateViewsForMonthIndex(mCurrentMonthIndex);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mErrorHandler.handle(e, new SalesHistoryErrorHandler.Callback() {
                            @Override
                            public void onError(String errorMessage) {
                                mView.showRefreshError(errorMessage);
                                mView.hideRefreshProgress();
                            }
                        });
                    }
                });
    }

    private void requestUserInfoAndStart() {
        // No schedulers are applied to this lookup, so its callbacks run on whichever thread
        // getCurrentUser emits on.
        mUserInfoInteractor.getCurrentUser().subscribe(new NextObserver<UserInfo>() {
            @Override
            public void onError(Throwable e) {
                mErrorHandler.handleSessionExpiration();
            }

            @Override
            public void onNext(UserInfo userInfo) {
                // Stored before any view update, because setHistoryViewToInitialState formats zero
                // totals, and that needs the country.
                mPaymentCountry = userInfo.merchantData().paymentCountry();
                mView.updateAvailableMonths(mMonths);

                final HistoryMonth currentMonth = mMonths.get(mCurrentMonthIndex);

                triggerInitialUpdate(currentMonth);
            }
        });
    }

    /**
     * Shows the selected month with both arrows disabled and the totals zeroed and disabled while
     * the first load runs.
     */
    private void setHistoryViewToInitialState() {
        final HistoryMonth currentMonth = mMonths.get(mCurrentMonthIndex);
        updateMonthLabel(currentMonth);
        updateMonthPage(mCurrentMonthIndex);
        mView.setNextEnabled(false);
        mView.setPreviousEnabled(false);

        updateTotalsView(0, 0, 0);
        mView.setTotalsEnabled(false);
    }

    private void triggerInitialUpdate(final HistoryMonth currentMonth) {
        setHistoryViewToInitialState();

        mView.showRefreshProgress();

        mHistoryTransactionCache.triggerInitialUpdate(currentMonth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletedObserver<Void>() {
                    @Override
                    public void onCompleted() {
                        refreshViewStateAfterInitialUpdate(currentMonth);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the progress is hidden; the arrows and totals stay
                        // disabled from the initial state.
                        mView.hideRefreshProgress();
                    }
                });
    }

    private void refreshViewStateAfterInitialUpdate(HistoryMonth month) {
        final HistoryMonth currentMonth = mMonths.get(mCurrentMonthIndex);
        // Applies the loaded state only if the user is still on the month that was loaded; either
        // way progress is hidden.
        if (currentMonth.equals(month)) {
            updateTotalsViewForMonth(month);
            updateNextViewState(month);
            updatePreviousViewState(month);

            mView.hideRefreshProgress();
        } else {
            mView.hideRefreshProgress();
        }
    }

    /**
     * The label, next arrow and page are set at once. The previous arrow waits for the cache
     * update, and the totals wait for the cache's summary.
     */
    private void updateViewsForMonthIndex(int monthIndex) {
        final HistoryMonth currentMonth = mMonths.get(monthIndex);

        updateMonthLabel(currentMonth);
        updateNextViewState(currentMonth);
        updateMonthPage(monthIndex);

        requestMonthUpdate(currentMonth);
        updateTotalsViewForMonth(currentMonth);
    }

    private void requestMonthUpdate(final HistoryMonth month) {
        // Kept disabled until the update completes, since whether an earlier month is reachable
        // depends on the cache knowing the merchant's first transaction.
        mView.setPreviousEnabled(false);
        mHistoryTransactionCache.triggerUpdateIfNeeded(month)
                .filter(new CurrentMonthFilter<Void>(month))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MonthUpdateSubscriber() {
                    @Override
                    public void onCompleted() {
                        // The filter drops only emitted items, not completion, so the selected
                        // month is checked again here before enabling previous.
                        if (mMonths.get(mCurrentMonthIndex).equals(month)) {
                            updatePreviousViewState(month);
                        }
                    }
                });
    }

    private void updateMonthLabel(HistoryMonth month) {
        String monthLabel = getMonthLabel(month);
        mView.updateMonthLabel(monthLabel);
    }

    private void updateMonthPage(int monthIndex) {
        mView.setCurrentPage(monthIndex);
    }

    private void updateNextViewState(HistoryMonth currentMonth) {
        // Next is enabled unless the month is the last in the list; with 12 months, index 11
        // disables it.
        boolean hasNextMonth = mMonths.lastIndexOf(currentMonth) != mMonths.size() - 1;
        mView.setNextEnabled(hasNextMonth);
    }

    private void updatePreviousViewState(HistoryMonth currentMonth) {
        boolean monthHasFirstTransaction = mHistoryTransactionCache.hasMerchantFirstTransaction(currentMonth);
        enablePreviousIfNeeded(currentMonth, monthHasFirstTransaction);
    }

    private void enablePreviousIfNeeded(HistoryMonth month, boolean monthHasFirstTransaction) {
        boolean isMonthNotFirst = !mMonths.get(0).equals(month);
        // Previous is enabled only when the month is not the oldest in the list and the cache says
        // the merchant's first transaction is not in it.
        boolean previousEnabled = isMonthNotFirst && !monthHasFirstTransaction;

        mView.setPreviousEnabled(previousEnabled);
    }

    private void updateTotalsViewForMonth(final HistoryMonth month) {
        // The totals show zeros and stay disabled until this month's summary arrives, because the
        // call below overrides the enable done by updateTotalsView.
        updateTotalsView(0, 0, 0);
        mView.setTotalsEnabled(false);

        mHistoryTransactionCache.observeTransactionChanges(month)
                .filter(new CurrentMonthFilter<MonthSummary>(month))
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MonthTotalsSubscriber());
    }

    private void updateTotalsView(int totalNumber, long totalAmount, long totalTipAmount) {
        // Throws NullPointerException with this message if the user lookup has not yet stored the
        // country.
        Preconditions.checkNotNull(mPaymentCountry, "Ooops something went wrong. Payment country is null.");
        final AmountFormatter amountFormatter = AmountFormatter.newInstance(mPaymentCountry);

        String amount = amountFormatter.withCurrencySymbol(totalAmount);
        String transactionNumber = String.valueOf(totalNumber);

        // A tip total of exactly 0 is passed as null, while any other value is formatted with the
        // currency symbol.
        String tipAmount = null;
        if (totalTipAmount != 0) {
            tipAmount = amountFormatter.withCurrencySymbol(totalTipAmount);
        }
        mView.updateTotals(transactionNumber, amount, tipAmount);
        mView.setTotalsEnabled(true);
    }

    private static HistoryMonth getCurrentMonth() {
        Calendar current = Calendar.getInstance();

        // Calendar.MONTH is zero-based; adding 1 gives the 1-based month, so January's 0 becomes
        // 1.
        int month = current.get(Calendar.MONTH) + 1;
        int year = current.get(Calendar.YEAR);

        return HistoryMonth.create(month, year);
    }

    private String getMonthLabel(HistoryMonth currentMonth) {
        Calendar month = Calendar.getInstance();
        month.set(currentMonth.year(), currentMonth.month() - 1, 1);

        return MONTH_LABEL_FORMAT.format(month.getTime());
    }

    /**
     * Each entry is lastMonth shifted by i - (count - 1) months. With count 3 the offsets are -2,
     * -1 and 0, so the list runs oldest to newest, and Calendar handles the year rollover. A count
     * of 0 yields an empty list.
     */
    private static List<HistoryMonth> buildMonthList(int count, Calendar lastMonth) {
        final ImmutableList.Builder<HistoryMonth> monthBuilder = ImmutableList.builder();

        for (int i = 0; i < count; i++) {
            // Cloned so each shift starts from lastMonth and the argument stays unchanged.
            Calendar currentMonth = (Calendar) lastMonth.clone();
            currentMonth.add(Calendar.MONTH, i - (count - 1));

            int month = currentMonth.get(Calendar.MONTH) + 1;
            int year = currentMonth.get(Calendar.YEAR);

            monthBuilder.add(HistoryMonth.create(month, year));
        }

        return monthBuilder.build();
    }

    /**
     * Lets items through only while the month it was created for is still selected, reading the
     * index when each item is emitted.
     */
    private class CurrentMonthFilter<T> implements Func1<T, Boolean> {

        private final HistoryMonth mRequestedMonth;

        public CurrentMonthFilter(HistoryMonth requestedMonth) {
            mRequestedMonth = requestedMonth;
        }

        @Override
        public Boolean call(T object) {
            final HistoryMonth currentMonth = mMonths.get(mCurrentMonthIndex);
            return mRequestedMonth.equals(currentMonth);
        }
    }

    /**
     * Completion-only subscriber that ignores errors; subclasses supply onCompleted.
     */
    private static abstract class MonthUpdateSubscriber extends CompletedObserver<Void> {

        @Override
        public void onError(Throwable e) {
        }

    }

    /**
     * Turns the month's summary into formatted totals. Errors are ignored, which leaves the totals
     * zeroed and disabled.
     */
    private class MonthTotalsSubscriber extends NextObserver<MonthSummary> {

        @Override
        public void onNext(MonthSummary summary) {
            updateTotalsView(summary.successfulTransactionsNumber(), summary.totalAmount(),
                    summary.totalTipAmount());
        }

        @Override
        public void onError(Throwable e) {

        }
    }

}
