package de.raltenia.payment.ui.history.refund;

public interface PartialRefundAmountView {

    /**
     * No-op view used after the presenter stops, so late callbacks have no effect.
     */
    PartialRefundAmountView NONE = new PartialRefundAmountView() {

        @Override
        public void updateViews(long refundableAmount, String paymentCountry) {
            // never do anything here
        }

        @Override
        public void showTransactionNotFoundError() {
            // never do anything here
        }

    };

    /**
     * Update the core views with the refundable amount.
     *
     * @param refundableAmount The amount that can be refunded.
     * @param paymentCountry   The country in which the payment was made.
     */
    void updateViews(long refundableAmount, String paymentCountry);

    /**
     * Indicate that an error occurred when the transaction could not be found.
     */
    void showTransactionNotFoundError();

}
