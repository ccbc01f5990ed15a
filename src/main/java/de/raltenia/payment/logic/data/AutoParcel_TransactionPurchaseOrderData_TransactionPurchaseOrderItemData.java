/*
 * Describes one line of a purchase order as an immutable value: item data, an item reference
 * string, and the added and voided counts. It can travel through an Android Parcel. The
 * constructor requires the item and the reference to be non-null. The Parcel round trip writes and
 * reads the four fields in one fixed order, and equals and hashCode use all four.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_TransactionPurchaseOrderData_TransactionPurchaseOrderItemData
        extends
        TransactionPurchaseOrderData.TransactionPurchaseOrderItemData {
    /**
     * Android reads this static field to restore order lines, including those held in a purchase
     * order's item collection. createFromParcel calls the private constructor that reads from the
     * Parcel.
     */
    public static final Parcelable.Creator<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> CREATOR = new Parcelable.Creator<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData>() {
        @Override
        public TransactionPurchaseOrderData.TransactionPurchaseOrderItemData createFromParcel(
                Parcel in) {
            return new AutoParcel_TransactionPurchaseOrderData_TransactionPurchaseOrderItemData(in);
        }

        @Override
        public TransactionPurchaseOrderData.TransactionPurchaseOrderItemData[] newArray(int size) {
            return new TransactionPurchaseOrderData.TransactionPurchaseOrderItemData[size];
        }
    };

    /**
     * Used by every readValue call to resolve the application's classes, such as
     * TransactionItemData, when they are restored.
     */
    private static final ClassLoader CL = AutoParcel_TransactionPurchaseOrderData_TransactionPurchaseOrderItemData
            .class.getClassLoader();

    private final TransactionItemData item;
    private final String itemReference;
    private final int addedQuantity;
    private final int voidedQuantity;

    /**
     * Only item and itemReference are checked for null. The two counts are stored without any
     * bounds, so a voided count larger than the added count is accepted as given.
     */
    @SuppressWarnings("ConstantConditions")
    AutoParcel_TransactionPurchaseOrderData_TransactionPurchaseOrderItemData(
            TransactionItemData item,
            String itemReference,
            int addedQuantity,
            int voidedQuantity) {
        if (item == null) {
            throw new NullPointerException("Null item");
        }
        this.item = item;
        if (itemReference == null) {
            throw new NullPointerException("Null itemReference");
        }
        this.itemReference = itemReference;
        this.addedQuantity = addedQuantity;
        this.voidedQuantity = voidedQuantity;
    }

    @Override
    public TransactionItemData item() {
        return item;
    }

    @Override
    public String itemReference() {
        return itemReference;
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
    public String toString() {
        return "TransactionPurchaseOrderItemData{"
                + "item=" + item + ", "
                + "itemReference=" + itemReference + ", "
                + "addedQuantity=" + addedQuantity + ", "
                + "voidedQuantity=" + voidedQuantity
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any implementation of the order line type; the item and reference use their own
        // equals, and both counts must match exactly.
        if (o instanceof TransactionPurchaseOrderData.TransactionPurchaseOrderItemData) {
            TransactionPurchaseOrderData.TransactionPurchaseOrderItemData that = (TransactionPurchaseOrderData.TransactionPurchaseOrderItemData) o;
            return (this.item.equals(that.item()))
                    && (this.itemReference.equals(that.itemReference()))
                    && (this.addedQuantity == that.addedQuantity())
                    && (this.voidedQuantity == that.voidedQuantity());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starting from 1, each field is mixed by multiplying by 1000003 and XORing in its hash.
        // The int counts are XORed in directly, so a voidedQuantity of 0 leaves the last product
        // unchanged.
        int h = 1;
        h *= 1000003;
        h ^= this.item.hashCode();
        h *= 1000003;
        h ^= this.itemReference.hashCode();
        h *= 1000003;
        h ^= this.addedQuantity;
        h *= 1000003;
        h ^= this.voidedQuantity;
        return h;
    }

    /**
     * Reads item, reference, added count, then voided count, matching the write order. The Integer
     * casts unbox, so a null count throws NullPointerException.
     */
    private AutoParcel_TransactionPurchaseOrderData_TransactionPurchaseOrderItemData(Parcel in) {
        this(
                (TransactionItemData) in.readValue(CL),
                (String) in.readValue(CL),
                ((Integer) in.readValue(CL)).intValue(),
                ((Integer) in.readValue(CL)).intValue()
        );
    }

    /**
     * The two counts are boxed by writeValue, which is why the reader casts them to Integer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(item);
        dest.writeValue(itemReference);
        dest.writeValue(addedQuantity);
        dest.writeValue(voidedQuantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
