/*
 * Holds per-day amount and tip sums for one month in two 31-slot arrays, which the Builder fills
 * and callers read by day of month.
 */
package de.raltenia.payment.ui.history.list;

import java.util.Arrays;

public class MonthDailyTotals {

    /**
     * The constructor replaces these initial arrays; slot i holds day i+1.
     */
    private long[] mAmountTotals = new long[31];
    private long[] mTipTotals = new long[31];

    private MonthDailyTotals(long[] totals, long[] tipTotals) {
        mAmountTotals = totals;
        mTipTotals = tipTotals;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getAmount(int dayOfMonth) {
        int dayIndex = convertToDayIndex(dayOfMonth);

        return mAmountTotals[dayIndex];
    }

    public long getTip(int dayOfMonth) {
        return mTipTotals[convertToDayIndex(dayOfMonth)];
    }

    /**
     * Only days 1 to 31 are accepted, so day 1 maps to index 0 and day 31 to 30, while day 0 or 32
     * throws NumberFormatException, for readers and the builder alike.
     */
    private static int convertToDayIndex(int dayOfMonth) {
        if (dayOfMonth <= 0 || dayOfMonth > 31) {
            throw new NumberFormatException("Day can not be " + dayOfMonth);
        }

        // days start from 1
        return dayOfMonth - 1;
    }

    public static class Builder {
        private long[] mTotals = new long[31];
        private long[] mTipTotals = new long[31];

        public Builder addAmountToDay(int dayOfMonth, long amount) {
            int dayIndex = convertToDayIndex(dayOfMonth);
            mTotals[dayIndex] += amount;

            return this;
        }

        public Builder addTipToDay(int dayOfMonth, long tip) {

            mTipTotals[convertToDayIndex(dayOfMonth)] += tip;

            return this;
        }

        public MonthDailyTotals build() {
            // The arrays are copied so that further adds to this builder do not change an instance
            // that is already built.
            final long[] totals = Arrays.copyOf(mTotals, 31);
            final long[] tipTotals = Arrays.copyOf(mTipTotals, 31);

            return new MonthDailyTotals(totals, tipTotals);
        }
    }
}
