/*
 * Describes one purchase order as an immutable value: receipt id, device id, date, a to-go flag
 * and a collection of order lines. It can be carried through an Android Parcel. The constructor
 * rejects null object fields. writeToParcel and the CREATOR-driven constructor agree on one field
 * order, and equals, hashCode and toString all cover the same five fields.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.Date;

final class AutoParcel_TransactionPurchaseOrderData
        extends
        TransactionPurchaseOrderData {
    public static final Parcelable.Creator<TransactionPurchaseOrderData> CREATOR = new Parcelable.Creator<TransactionPurchaseOrderData>() {
        @Override
        public TransactionPurchaseOrderData createFromParcel(Parcel in) {
            return new AutoParcel_TransactionPurchaseOrderData(in);
        }

        @Override
        public TransactionPurchaseOrderData[] newArray(int size) {
            return new TransactionPurchaseOrderData[size];
        }
    };

    private static final ClassLoader CL = AutoParcel_TransactionPurchaseOrderData.class
            .getClassLoader();

    private final String receiptId;
    private final String deviceId;
    private final Date date;
    /**
     * A primitive flag, so it needs no null check; it is boxed to Boolean when written to the
     * Parcel.
     */
    private final boolean isToGo;
    /**
     * Stored as the caller's reference without a copy, behind a package-private accessor.
     */
    private final Collection<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> collectionItems;

    /**
     * Checks receiptId, deviceId, date and collectionItems for null in that order; isToGo is
     * primitive and is taken as is. An empty collection is accepted.
     */
    @SuppressWarnings("ConstantConditions")
    AutoParcel_TransactionPurchaseOrderData(
            String receiptId,
            String deviceId,
            Date date,
            boolean isToGo,
            Collection<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> collectionItems) {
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
        this.isToGo = isToGo;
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
    public boolean isToGo() {
        return isToGo;
    }

    @Override
    Collection<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> collectionItems() {
        return collectionItems;
    }

    @Override
    public String toString() {
        return "TransactionPurchaseOrderData{"
                + "receiptId=" + receiptId + ", "
                + "deviceId=" + deviceId + ", "
                + "date=" + date + ", "
                + "isToGo=" + isToGo + ", "
                + "collectionItems=" + collectionItems
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches any implementation of the purchase order type by accessor values. The item
        // collections are compared with the collection's own equals, so the order of the lines
        // matters when they are held in lists.
        if (o instanceof TransactionPurchaseOrderData) {
            TransactionPurchaseOrderData that = (TransactionPurchaseOrderData) o;
            return (this.receiptId.equals(that.receiptId()))
                    && (this.deviceId.equals(that.deviceId()))
                    && (this.date.equals(that.date()))
                    && (this.isToGo == that.isToGo())
                    && (this.collectionItems.equals(that.collectionItems()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes in five fields in the same order equals uses. The flag adds 1231 when true and
        // 1237 when false, the same values Boolean.hashCode uses. For example, with isToGo true,
        // the running value is multiplied by 1000003 and then XORed with 1231.
        int h = 1;
        h *= 1000003;
        h ^= this.receiptId.hashCode();
        h *= 1000003;
        h ^= this.deviceId.hashCode();
        h *= 1000003;
        h ^= this.date.hashCode();
        h *= 1000003;
        h ^= this.isToGo ? 1231 : 1237;
        h *= 1000003;
        h ^= this.collectionItems.hashCode();
        return h;
    }

    /**
     * Field order here must mirror writeToParcel exactly. The Boolean cast unboxes, so a null in
     * that slot throws NullPointerException before the constructor's own checks run.
     */
    private AutoParcel_TransactionPurchaseOrderData(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Date) in.readValue(CL),
                ((Boolean) in.readValue(CL)).booleanValue(),
                (Collection<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData>) in.readValue(CL)
        );
    }

    /**
     * Writes the fields with writeValue in the order receipt, device, date, flag, items; the
     * reading constructor depends on this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(receiptId);
        dest.writeValue(deviceId);
        dest.writeValue(date);
        dest.writeValue(isToGo);
        dest.writeValue(collectionItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
