package de.raltenia.payment.ui.payment.cash;

/**
 * Logic for cash payments.
 */
class CashPaymentInteractor {

    /**
     * Limits are only stored and handed out here; this class applies neither of them to the
     * amounts it computes.
     */
    private long mMaxPaymentAmount;
    private long mMaxTipAmount;
    private boolean isTipEnabled;

    /**
     * Create an interactor given basic payment data.
     */
    public CashPaymentInteractor(long maxPaymentAmount, boolean isTipEnabled, long maxTipAmount) {
        mMaxPaymentAmount = maxPaymentAmount;
        mMaxTipAmount = maxTipAmount;
        this.isTipEnabled = isTipEnabled;
    }

    public long getMaxPaymentAmount() {
        return mMaxPaymentAmount;
    }

    public long getMaxTipAmount() {
        return mMaxTipAmount;
    }

    public boolean isTipEnabled() {
        return isTipEnabled;
    }

    /**
     * @return Change amount to be returned to user. Change amount is the excess amount between received and payment
     * amount.
     */
    public long getChangeAmount(long receivedAmount, long saleAmount) {
        return receivedAmount - saleAmount;
    }

    /**
     * @return Total amount = sale amount + tip amount
     */
    public long getTotalAmount(long saleAmount, long tipAmount) {
        return saleAmount + tipAmount;
    }

}
