/*
 * Lets payment screens vary how they get a customer email and how they finish a payment through
 * the fragment-state delegate.
 */
package de.raltenia.payment.ui.controller.payment;

import com.google.common.base.Optional;

import de.raltenia.payment.ui.payment.PaymentActivityFragmentState;
import de.raltenia.payment.ui.requests.PaymentCompleteRequest;

public interface PaymentUiController {

    Optional<String> getCustomerEmail();

    void completePayment(PaymentActivityFragmentState delegate, PaymentCompleteRequest request);
}
