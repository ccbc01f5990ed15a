/*
 * Pairs one sale Payment with its refund Payments. The refunds are copied into an ImmutableList at
 * creation and exposed either in full or filtered to completed ones.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import auto.parcel.AutoParcel;

/**
 * Holds information about all payments (purchase and refund) for a single transaction
 */
@AutoParcel
public abstract class TransactionPaymentData implements Parcelable {

    public abstract Payment salePayment();

    abstract Collection<Payment> collectionRefundPayments();

    public ImmutableList<Payment> refundPayments() {
        return ImmutableList.copyOf(collectionRefundPayments());
    }

    /**
     * Collections2.filter is a lazy view, so copying it at once fixes the result; only payments
     * whose state is exactly DONE are kept.
     */
    public ImmutableList<Payment> successfulRefundPayments() {
        final Collection<Payment> filtered =
                Collections2.filter(collectionRefundPayments(), new Predicate<Payment>() {
            @Override
            public boolean apply(Payment input) {
                return input.getState() == PaymentState.DONE;
            }
        });
        return ImmutableList.copyOf(filtered);
    }

    TransactionPaymentData() {
    }

    public static TransactionPaymentData create(final Payment salePayment,
                                                final Collection<Payment> refundPayments) {
        // A null refundPayments collection or a null element makes copyOf throw
        // NullPointerException.
        return new AutoParcel_TransactionPaymentData(salePayment, ImmutableList.copyOf(refundPayments));
    }

}
