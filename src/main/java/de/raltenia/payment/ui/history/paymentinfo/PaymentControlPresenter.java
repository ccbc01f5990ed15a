/*
 * Binds a payment control view between the start and stop calls.
 */
package de.raltenia.payment.ui.history.paymentinfo;

public interface PaymentControlPresenter {

    void start(PaymentControlView view);
    void stop();

}
