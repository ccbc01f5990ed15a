/*
 * Holds one order line as an immutable value: its item data, a reference string, the added, voided
 * and refunded counts, and a list of refund records. It can be passed between Android components
 * as a Parcelable. writeToParcel writes the six fields in a fixed order, and CREATOR rebuilds an
 * instance by reading them back in that same order through the null-checking constructor. Because
 * nulls are rejected when an instance is built, equals, hashCode and toString use the fields
 * without null checks.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableList;

import java.util.List;

final class AutoParcel_TransactionOrderData_TransactionOrderItemView
        extends
        TransactionOrderData.TransactionOrderItemView {
    /**
     * Android finds this static field by name when it rebuilds the object from a Parcel.
     * createFromParcel hands the Parcel to the private reading constructor, and newArray builds
     * arrays typed to the abstract view rather than to this class.
     */
    public static final Parcelable.Creator<TransactionOrderData.TransactionOrderItemView> CREATOR = new Parcelable.Creator<TransactionOrderData.TransactionOrderItemView>() {
        @Override
        public TransactionOrderData.TransactionOrderItemView createFromParcel(Parcel in) {
            return new AutoParcel_TransactionOrderData_TransactionOrderItemView(in);
        }

        @Override
        public TransactionOrderData.TransactionOrderItemView[] newArray(int size) {
            return new TransactionOrderData.TransactionOrderItemView[size];
        }
    };

    /**
     * Passed to every readValue call so Parcel can find the application's own classes stored in
     * the fields, such as TransactionItemData and the refund entries, when it restores them.
     */
    private static final ClassLoader CL = AutoParcel_TransactionOrderData_TransactionOrderItemView
            .class.getClassLoader();

    private final TransactionItemData itemData;
    private final String reference;
    private final int addedQuantity;
    private final int voidedQuantity;
    private final int refundedQuantity;
    private final ImmutableList<TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData> refundData;

    /**
     * Only the three object fields are checked for null, in parameter order, so the exception
     * names the first null one. The counts are stored as given, with no range check, so zero or
     * negative values pass through unchanged.
     */
    @SuppressWarnings("ConstantConditions")
    AutoParcel_TransactionOrderData_TransactionOrderItemView(
            TransactionItemData itemData,
            String reference,
            int addedQuantity,
            int voidedQuantity,
            int refundedQuantity,
            ImmutableList<TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData> refundData) {
        if (itemData == null) {
            throw new NullPointerException("Null itemData");
        }
        this.itemData = itemData;
        if (reference == null) {
            throw new NullPointerException("Null reference");
        }
        this.reference = reference;
        this.addedQuantity = addedQuantity;
        this.voidedQuantity = voidedQuantity;
        this.refundedQuantity = refundedQuantity;
        if (refundData == null) {
            throw new NullPointerException("Null refundData");
        }
        this.refundData = refundData;
    }

    @Override
    public TransactionItemData itemData() {
        return itemData;
    }

    @Override
    public String reference() {
        return reference;
    }

    @Override
    public int addedQuantity() {
        return addedQuantity;
    }

    @Override
    public int voidedQuantity() {
        return voidedQuantity;
    }

    @Override
    public int refundedQuantity() {
        return refundedQuantity;
    }

    @Override
    public ImmutableList<TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData> refundData() {
        return refundData;
    }

    @Override
    public String toString() {
        return "TransactionOrderItemView{"
                + "itemData=" + itemData + ", "
                + "reference=" + reference + ", "
                + "addedQuantity=" + addedQuantity + ", "
                + "voidedQuantity=" + voidedQuantity + ", "
                + "refundedQuantity=" + refundedQuantity + ", "
                + "refundData=" + refundData
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the abstract type's accessors, so another implementation holding equal
        // values also counts as equal. Counts are compared with ==, and objects with their own
        // equals; refundData is a list, so its entries must be equal and in the same order.
        if (o instanceof TransactionOrderData.TransactionOrderItemView) {
            TransactionOrderData.TransactionOrderItemView that = (TransactionOrderData.TransactionOrderItemView) o;
            return (this.itemData.equals(that.itemData()))
                    && (this.reference.equals(that.reference()))
                    && (this.addedQuantity == that.addedQuantity())
                    && (this.voidedQuantity == that.voidedQuantity())
                    && (this.refundedQuantity == that.refundedQuantity())
                    && (this.refundData.equals(that.refundData()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 1000003 and XORs in the next field, in the
        // same field order that equals uses; int overflow simply wraps. For example, 1 * 1000003 =
        // 1000003, which is then XORed with itemData's hash. The int counts are XORed in directly,
        // so an addedQuantity of 2 flips just the low bit pattern 2.
        int h = 1;
        h *= 1000003;
        h ^= this.itemData.hashCode();
        h *= 1000003;
        h ^= this.reference.hashCode();
        h *= 1000003;
        h ^= this.addedQuantity;
        h *= 1000003;
        h ^= this.voidedQuantity;
        h *= 1000003;
        h ^= this.refundedQuantity;
        h *= 1000003;
        h ^= this.refundData.hashCode();
        return h;
    }

    /**
     * Reads the six values in exactly the order writeToParcel wrote them; changing one side
     * without the other shifts every later field. The Integer casts unbox, so a null count throws
     * NullPointerException. The list that comes back is copied into an ImmutableList, which also
     * rejects null elements.
     */
    private AutoParcel_TransactionOrderData_TransactionOrderItemView(Parcel in) {
        this(
                (TransactionItemData) in.readValue(CL),
                (String) in.readValue(CL),
                ((Integer) in.readValue(CL)).intValue(),
                ((Integer) in.readValue(CL)).intValue(),
                ((Integer) in.readValue(CL)).intValue(),
                ImmutableList.copyOf((List<TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData>) in.readValue(CL))
        );
    }

    /**
     * writeValue tags each value with its type so readValue can restore it. The int counts are
     * boxed to Integer here, which is why the reading constructor casts them back to Integer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(itemData);
        dest.writeValue(reference);
        dest.writeValue(addedQuantity);
        dest.writeValue(voidedQuantity);
        dest.writeValue(refundedQuantity);
        dest.writeValue(refundData);
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors in the flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
