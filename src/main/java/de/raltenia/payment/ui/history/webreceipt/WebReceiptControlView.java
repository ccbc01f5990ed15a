/*
 * View side of the receipt flow, with one overload that shows a receipt by transaction id alone
 * and one that adds an email.
 */
package de.raltenia.payment.ui.history.webreceipt;

public interface WebReceiptControlView {

    void showWebReceiptView(String transactionId);

    void showWebReceiptView(String email, String transactionId);

    /**
     * No-op view that presenters hold while detached, so their calls need no null checks.
     */
    WebReceiptControlView NONE = new WebReceiptControlView() {
        @Override
        public void showWebReceiptView(String email, String transactionId) {
            // do nothing
        }
        @Override
        public void showWebReceiptView(String successfulTransactionId) {
            // do nothing
        }
    };
}
