/*
 * Handles payments started through an incoming Intent. The customer email comes from that Intent's
 * "user_email" extra. A finished payment goes straight to the purchase controller instead of
 * showing a completion screen.
 */
package de.raltenia.payment.ui.controller.payment;

import android.content.Intent;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.payment.PaymentActivityFragmentState;
import de.raltenia.payment.ui.requests.PaymentCompleteRequest;

public class ApiPaymentUiController implements PaymentUiController {

    private final Intent dataIntent;

    public ApiPaymentUiController(Intent dataIntent) {
        this.dataIntent = dataIntent;
    }

    @Override
    public Optional<String> getCustomerEmail() {
        // Absent when the extra is missing, because getStringExtra then returns null.
        return Optional.fromNullable(dataIntent.getStringExtra("user_email"));
    }

    @Override
    public void completePayment(PaymentActivityFragmentState delegate, PaymentCompleteRequest request) {
        // orNull turns an absent transaction into null, so the purchase controller can receive
        // null transaction data together with the payment result.
        delegate.getPurchaseController().completePayment((TransactionData) request.transactionData().orNull(), request.paymentResult());
    }
}
