/*
 * Keeps a PaymentRequest across configuration changes: setRetainInstance(true) in onCreate keeps
 * this same instance, and with it the field, when the activity is recreated.
 */
package de.raltenia.payment.ui.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.raltenia.payment.ui.requests.PaymentRequest;

/**
 * Retained fragment that holds a {@link PaymentRequest} across configuration
 * changes.
 */
public class PaymentDataHolderFragment extends Fragment {
    /**
     * Null until setPaymentRequest is called, and the getter returns whatever was last set.
     */
    private PaymentRequest paymentRequest;

    public PaymentRequest getPaymentRequest() {
        return paymentRequest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setPaymentRequest(PaymentRequest paymentRequest) {
        this.paymentRequest = paymentRequest;
    }
}
