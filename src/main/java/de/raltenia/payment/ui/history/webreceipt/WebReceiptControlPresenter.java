/*
 * Contract for receipt presenters: attach a view with start, detach it with stop, and trigger the
 * receipt display with sendWebReceipt.
 */
package de.raltenia.payment.ui.history.webreceipt;

public interface WebReceiptControlPresenter {

    void start(WebReceiptControlView view);

    void stop();

    void sendWebReceipt();
}
