/*
 * Declares the screen operations the cash presenter drives. The display calls set up rows from
 * initView, the update calls refresh values after input, enterTip and enterReceivedAmount open
 * input for a value, and allowToMakePayment toggles the payment action.
 */
package de.raltenia.payment.ui.payment.cash;

/**
 * View of {@link CashPaymentPresenter}. Provides updates for view elements.
 */
interface CashPaymentView {

    void updateReceivedAmount(long receivedAmount);

    /**
     * Received and total are passed along so an implementation can show the change against them.
     * changeAmount is negative when too little cash was received.
     */
    void updateChangeAmount(long changeAmount, long receivedAmount, long totalAmount);

    void updateTipAmount(long tipAmount);

    void displayTip(long tipAmount, long maxTipAmount);

    void displaySurcharge(long surchargeRate, long surchargeAmount, String paymentCountry);

    void displaySaleAmount(long saleAmount);

    void displayReceivedAmount(long receivedAmount, long maxReceivedAmount, String paymentCountry);

    void updateTotalAmount(long totalAmount);

    void allowToMakePayment(boolean allow);

    void enterTip(long amount);

    void enterReceivedAmount(long amount);

    /**
     * No-op view that the presenter installs on stop, so calls arriving while no screen is
     * attached do nothing instead of needing null checks.
     */
    CashPaymentView NONE = new CashPaymentView() {

        @Override
        public void updateReceivedAmount(long receivedAmount) {
        }

        @Override
        public void updateChangeAmount(long changeAmount, long receivedAmount, long totalAmount) {

        }

        @Override
        public void updateTipAmount(long tipAmount) {

        }

        @Override
        public void displayTip(long tipAmount, long maxTipAmount) {

        }

        @Override
        public void displaySurcharge(long surchargeRate, long surchargeAmount, String paymentCountry) {

        }

        @Override
        public void displaySaleAmount(long saleAmount) {

        }

        @Override
        public void displayReceivedAmount(long receivedAmount, long maxReceivedAmount, String paymentCountry) {

        }

        @Override
        public void updateTotalAmount(long totalAmount) {

        }

        @Override
        public void allowToMakePayment(boolean allow) {

        }

        @Override
        public void enterTip(long amount) {

        }

        @Override
        public void enterReceivedAmount(long amount) {

        }

    };

}
