/*
 * An immutable count and sum produced by a Builder whose add counts each call once and adds the
 * value, so a zero amount still raises the count.
 */
package de.raltenia.payment.ui.history.list;

class MonthTotals {

    /**
     * The Builder sets these once, and nothing changes them after construction.
     */
    private int mTotalCount;
    private long mTotalAmount;

    public static Builder builder() {
        return new Builder();
    }

    private MonthTotals(int totalCount, long totalAmount) {
        mTotalCount= totalCount;
        mTotalAmount = totalAmount;
    }

    public int totalNumber() {
        return mTotalCount;
    }
    public long totalAmount() {
        return mTotalAmount;
    }

    public static class Builder {
        private long mTotalAmount;
        private int mTotalCount;

        public Builder add(long total) {
            mTotalCount++;
            mTotalAmount += total;

            return this;
        }

        public MonthTotals build() {
            return new MonthTotals(mTotalCount, mTotalAmount);
        }
    }
}
