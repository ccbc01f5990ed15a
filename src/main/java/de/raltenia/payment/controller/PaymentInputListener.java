/*
 * Callbacks for a payment input flow: attach and detach a card reader event listener, and report
 * either a forced cancel or the finished input data.
 */
package de.raltenia.payment.controller;

import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.requests.PaymentRequest;

public interface PaymentInputListener {

    void registerCardReaderEventListener(PaymentRequest.CardReaderEventListener listener);

    void unregisterCardReaderEventListener();

    void onPaymentForceCancelled();

    void onPaymentInputComplete(PaymentInputData result);

}
