/*
 * Describes one refund order as an immutable value: receipt id, device id, date and a collection
 * of refunded lines. It can pass through an Android Parcel. All four fields must be non-null when
 * an instance is built. writeToParcel and the Parcel constructor behind CREATOR use one fixed
 * field order, and equality and hashing cover the same four fields.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.Date;

final class AutoParcel_TransactionRefundOrderData
        extends
        TransactionRefundOrderData {
    public static final Parcelable.Creator<TransactionRefundOrderData> CREATOR = new Parcelable.Creator<TransactionRefundOrderData>() {
        @Override
        public TransactionRefundOrderData createFromParcel(Parcel in) {
            return new AutoParcel_TransactionRefundOrderData(in);
        }

        @Override
        public TransactionRefundOrderData[] newArray(int size) {
            return new TransactionRefundOrderData[size];
        }
    };

    private static final ClassLoader CL = AutoParcel_TransactionRefundOrderData.class
            .getClassLoader();

    private final String receiptId;
    private final String deviceId;
    private final Date date;
    /**
     * Kept as the reference passed in and exposed only inside the package, so changing the
     * collection later changes this object's equality and hash.
     */
    private final Collection<TransactionRefundOrderData.TransactionRefundOrderItemData> collectionItems;

    /**
     * The fields are null-checked in parameter order, and the first null one throws
     * NullPointerException naming it. An empty item collection is accepted.
     */
    @SuppressWarnings("ConstantConditions")
    AutoParcel_TransactionRefundOrderData(
            String receiptId,
            String deviceId,
            Date date,
            Collection<TransactionRefundOrderData.TransactionRefundOrderItemData> collectionItems) {
        if (receiptId == null) {
            throw new NullPointerException("Null receiptId");
        }
        this.receiptId = receiptId;
        if (deviceId == null) {
            throw new NullPointerException("Null deviceId");
        }
        this.deviceId = deviceId;
        if (date == null) {
            throw new NullPointerException("Null date");
        }
        this.date = date;
        if (collectionItems == null) {
            throw new NullPointerException("Null collectionItems");
        }
        this.collectionItems = collectionItems;
    }

    @Override
    public String receiptId() {
        return receiptId;
    }

    @Override
    public String deviceId() {
        return deviceId;
    }

    @Override
    public Date date() {
        return date;
    }

    @Override
    Collection<TransactionRefundOrderData.TransactionRefundOrderItemData> collectionItems() {
        return collectionItems;
    }

    @Override
    public String toString() {
        return "TransactionRefundOrderData{"
                + "receiptId=" + receiptId + ", "
                + "deviceId=" + deviceId + ", "
                + "date=" + date + ", "
                + "collectionItems=" + collectionItems
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares with any implementation of the refund order type through its accessors. The
        // item collections are compared using the collection's own equals.
        if (o instanceof TransactionRefundOrderData) {
            TransactionRefundOrderData that = (TransactionRefundOrderData) o;
            return (this.receiptId.equals(that.receiptId()))
                    && (this.deviceId.equals(that.deviceId()))
                    && (this.date.equals(that.date()))
                    && (this.collectionItems.equals(that.collectionItems()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each of the four fields is folded in by multiplying by 1000003 and XORing in its hash,
        // in the order equals checks them. For example, 1 * 1000003 = 1000003 is XORed with
        // receiptId's hash first.
        int h = 1;
        h *= 1000003;
        h ^= this.receiptId.hashCode();
        h *= 1000003;
        h ^= this.deviceId.hashCode();
        h *= 1000003;
        h ^= this.date.hashCode();
        h *= 1000003;
        h ^= this.collectionItems.hashCode();
        return h;
    }

    /**
     * Reads receipt, device, date, then the collection, mirroring writeToParcel. The checking
     * constructor this calls rejects a null in any slot.
     */
    private AutoParcel_TransactionRefundOrderData(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Date) in.readValue(CL),
                (Collection<TransactionRefundOrderData.TransactionRefundOrderItemData>) in.readValue(CL)
        );
    }

    /**
     * The write order here must not change unless the reading constructor changes with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(receiptId);
        dest.writeValue(deviceId);
        dest.writeValue(date);
        dest.writeValue(collectionItems);
    }

    /**
     * Returns 0, declaring no file descriptors among the flattened contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
