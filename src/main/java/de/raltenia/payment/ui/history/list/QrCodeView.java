/*
 * Display callbacks that QrCodePresenter uses for a found and an unknown transaction id.
 */
package de.raltenia.payment.ui.history.list;

public interface QrCodeView {

    void showQrTransactionDetails(String mTransactionId);

    void showQrDetailsNotFound(String mTransactionId);
}
