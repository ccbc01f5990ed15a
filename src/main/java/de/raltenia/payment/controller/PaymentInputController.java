/*
 * Declares the single entry point that hands collected payment input data on for processing.
 */
package de.raltenia.payment.controller;

import de.raltenia.payment.ui.data.PaymentInputData;

public interface PaymentInputController {
    void processPaymentInput(PaymentInputData input);
}
