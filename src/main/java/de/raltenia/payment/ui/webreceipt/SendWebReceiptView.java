/*
 * Screen states the presenter can show: address entry, progress, an error with the failed address,
 * and success. NONE implements all four as no-ops and stands in when no screen is attached.
 */
package de.raltenia.payment.ui.webreceipt;

public interface SendWebReceiptView {

    void showEmail(String emailAddress);

    void showProgress();

    void showError(String explanation, String emailAddress);

    void showSuccess();

    SendWebReceiptView NONE = new SendWebReceiptView() {

        @Override
        public void showEmail(String emailAddress) {

        }

        @Override
        public void showProgress() {
        }

        @Override
        public void showError(String explanation, String emailAddress) {

        }

        @Override
        public void showSuccess() {

        }
    };
}
