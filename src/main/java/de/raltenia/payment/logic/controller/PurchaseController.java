/*
 * Forwards a finished payment's transaction data and result to the application controller's
 * onPaymentCompleted and keeps no state of its own.
 */
package de.raltenia.payment.logic.controller;

import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.TransactionData;

/**
 * Controller that encapsulates Purchase implementation of the application logic.
 */
public class PurchaseController {

    private ApplicationController mApplicationController;

    public PurchaseController(ApplicationController applicationController) {
        mApplicationController = applicationController;
    }

    /**
     * Both arguments are passed through as given, with no checks here.
     */
    public void completePayment(TransactionData currentTransactionData, PaymentResult result) {
        mApplicationController.onPaymentCompleted(currentTransactionData, result);
    }

}
