/*
 * Bundles a month's transactions with totals derived from them. The Builder appends lists and, for
 * each transaction, updates month amount totals, month tip totals and per-day totals according to
 * its state; build then freezes them into a MonthSummary. Only DONE and REFUNDED transactions
 * affect any total, while transactions in other states stay in the list and count only in size().
 */
package de.raltenia.payment.ui.history.list;

import com.google.common.collect.ImmutableList;

import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.ui.util.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MonthSummary {

    private final List<TransactionData> mTransactions;
    private final MonthDailyTotals mMonthDailyTotals;
    private final MonthTotals mMonthTotals;
    private final MonthTotals mMonthTipTotals;

    MonthSummary(List<TransactionData> transactions,
                 MonthDailyTotals monthDailyTotals,
                 MonthTotals monthTotals,
                 MonthTotals monthTipTotals) {
        mTransactions = transactions;
        mMonthDailyTotals = monthDailyTotals;
        mMonthTotals = monthTotals;
        mMonthTipTotals = monthTipTotals;
    }

    public List<TransactionData> transactions() { return mTransactions; }
    public MonthDailyTotals monthDailyTotals() { return mMonthDailyTotals; }
    /**
     * Only DONE transactions go into the amount totals, so this counts DONE transactions, not all
     * of them.
     */
    public int successfulTransactionsNumber() { return mMonthTotals.totalNumber(); }
    /**
     * This adds the tips of both DONE and REFUNDED transactions to the refundable amounts of DONE
     * ones; a DONE of 1000 with tip 100 plus a REFUNDED with tip 50 gives 1000 + 150 = 1150.
     */
    public long totalAmount() { return mMonthTotals.totalAmount() + mMonthTipTotals.totalAmount(); }
    public long totalTipAmount() { return mMonthTipTotals.totalAmount(); }
    public int size() { return mTransactions.size(); }

    public static class Builder {

        private MonthTotals.Builder monthTotals = MonthTotals.builder();
        private MonthTotals.Builder monthTipTotals = MonthTotals.builder();
        private MonthDailyTotals.Builder dayTotals = MonthDailyTotals.builder();
        private List<TransactionData> transactions = Collections.emptyList();
        /**
         * One mutable calendar is reused for every transaction's day lookup in this builder
         * instead of creating one per transaction.
         */
        private Calendar mCalendarForOptimisation = Calendar.getInstance();

        public Builder addAll(List<TransactionData> transactions) {

            // A new immutable list of the earlier and the new transactions is built, so repeated
            // addAll calls accumulate; a null element makes the build throw. The totals are
            // updated only with the newly added list.
            this.transactions = ImmutableList.<TransactionData>builder()
                    .addAll(this.transactions).addAll(transactions).build();
            addTotals(monthTotals, monthTipTotals, dayTotals, transactions);

            return this;
        }

        private void addTotals(MonthTotals.Builder monthTotals,
                               MonthTotals.Builder monthTipTotals,
                               MonthDailyTotals.Builder dailyTotals,
                               List<TransactionData> transactions) {
            for (final TransactionData transaction : transactions) {
                addToMonthlyTotals(monthTotals, monthTipTotals, transaction);
                addToDailyTotals(dailyTotals, transaction);
            }
        }

        private void addToMonthlyTotals(MonthTotals.Builder amountBuilder,
                                        MonthTotals.Builder tipBuilder,
                                        TransactionData transaction) {
            // A refunded transaction keeps its tip in the totals, but its amount is left out.
            if (transaction.state() == TransactionState.DONE) {
                amountBuilder.add(transaction.refundableAmountInteger());
                tipBuilder.add(transaction.tipAmountInteger());
            } else if (transaction.state() == TransactionState.REFUNDED) {
                tipBuilder.add(transaction.tipAmountInteger());
            }
        }

        private long totalAmount(TransactionData transaction) {
            return transaction.refundableAmountInteger() + transaction.tipAmountInteger();
        }

        private void addToDailyTotals(MonthDailyTotals.Builder builder,
                                      TransactionData transaction) {
            final int day = DateUtils.getDayOfMonth(transaction.createdDate(),
                    mCalendarForOptimisation);
            // Daily amounts include tips, unlike the month amount totals; in the example at
            // totalAmount, when both transactions fall on one day, that day shows 1100 + 50 =
            // 1150, the same as the month's totalAmount.
            if (transaction.state() == TransactionState.DONE) {
                builder.addAmountToDay(day, totalAmount(transaction));
                builder.addTipToDay(day, transaction.tipAmountInteger());
            } else if (transaction.state() == TransactionState.REFUNDED) {
                builder.addAmountToDay(day, transaction.tipAmountInteger());
                builder.addTipToDay(day, transaction.tipAmountInteger());
            }
        }


        public MonthSummary build() {
            return new MonthSummary(transactions, dayTotals.build(), monthTotals.build(), monthTipTotals.build());
        }
    }
}
