/*
 * Pairs the payment for a sale with a collection of refund payments as an immutable value that can
 * be passed through an Android Parcel. Both parts must be non-null. writeToParcel writes them in
 * order, sale first, and the Parcel constructor reached through CREATOR reads them back in that
 * order. The refund collection is kept as the reference that was passed in.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

final class AutoParcel_TransactionPaymentData
        extends
        TransactionPaymentData {
    public static final Parcelable.Creator<TransactionPaymentData> CREATOR = new Parcelable.Creator<TransactionPaymentData>() {
        @Override
        public TransactionPaymentData createFromParcel(Parcel in) {
            return new AutoParcel_TransactionPaymentData(in);
        }

        @Override
        public TransactionPaymentData[] newArray(int size) {
            return new TransactionPaymentData[size];
        }
    };

    private static final ClassLoader CL = AutoParcel_TransactionPaymentData.class.getClassLoader();

    private final Payment salePayment;
    /**
     * The reference is stored as given and its accessor is package-private, so only code in this
     * package reads it. Changes the caller makes to the collection afterwards also change equals
     * and hashCode results.
     */
    private final Collection<Payment> collectionRefundPayments;

    @SuppressWarnings("ConstantConditions")
    AutoParcel_TransactionPaymentData(
            Payment salePayment,
            Collection<Payment> collectionRefundPayments) {
        if (salePayment == null) {
            throw new NullPointerException("Null salePayment");
        }
        this.salePayment = salePayment;
        if (collectionRefundPayments == null) {
            throw new NullPointerException("Null collectionRefundPayments");
        }
        this.collectionRefundPayments = collectionRefundPayments;
    }

    @Override
    public Payment salePayment() {
        return salePayment;
    }

    @Override
    Collection<Payment> collectionRefundPayments() {
        return collectionRefundPayments;
    }

    @Override
    public String toString() {
        return "TransactionPaymentData{"
                + "salePayment=" + salePayment + ", "
                + "collectionRefundPayments=" + collectionRefundPayments
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality of the refund payments is delegated to the collection's own equals, so the
        // result depends on the collection type passed in; for example, a List equals only another
        // List with the same elements in the same order.
        if (o instanceof TransactionPaymentData) {
            TransactionPaymentData that = (TransactionPaymentData) o;
            return (this.salePayment.equals(that.salePayment()))
                    && (this.collectionRefundPayments.equals(that.collectionRefundPayments()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from 1 and, for each field, multiplies by 1000003 and XORs in that field's hash:
        // sale payment first, then the collection, matching the order used by equals.
        int h = 1;
        h *= 1000003;
        h ^= this.salePayment.hashCode();
        h *= 1000003;
        h ^= this.collectionRefundPayments.hashCode();
        return h;
    }

    /**
     * The collection comes back as whatever type Parcel restores, cast without a copy. The
     * checking constructor it delegates to still rejects a null sale payment or a null collection.
     */
    private AutoParcel_TransactionPaymentData(Parcel in) {
        this(
                (Payment) in.readValue(CL),
                (Collection<Payment>) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(salePayment);
        dest.writeValue(collectionRefundPayments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
