/*
 * Has no customer email and finishes a payment by asking the delegate to show the payment-complete
 * fragment for the request.
 */
package de.raltenia.payment.ui.controller.payment;

import com.google.common.base.Optional;

import de.raltenia.payment.ui.payment.PaymentActivityFragmentState;
import de.raltenia.payment.ui.requests.PaymentCompleteRequest;

public class BasicPaymentUiController implements PaymentUiController{

    @Override
    public Optional<String> getCustomerEmail() {
        return Optional.<String>absent();
    }

    @Override
    public void completePayment(PaymentActivityFragmentState delegate, PaymentCompleteRequest request) {
        delegate.startPaymentCompleteFragment(request);
    }
}
