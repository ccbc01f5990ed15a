/*
 * Immutable value implementation of PreOrder: ordered items, a to-go flag, the gross price and a
 * register device id, with value equality and Parcelable support. The package-private constructor
 * rejects null items or a null device id. CREATOR rebuilds an instance from a Parcel by reading
 * the four values back in the order writeToParcel wrote them.
 */
package de.raltenia.payment.logic.shelf.extended;

import android.os.Parcel;
import android.os.Parcelable;

import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;

import java.util.List;

final class AutoParcel_PreOrder extends PreOrder {
    private final List<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> items;
    private final boolean isToGo;
    private final long grossPrice;
    private final RegisterDeviceId registerDeviceId;

    AutoParcel_PreOrder(
            List<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> items,
            boolean isToGo,
            long grossPrice,
            RegisterDeviceId registerDeviceId) {
        // These null checks also cover equals and hashCode, which call methods on both fields
        // without checking.
        if (items == null) {
            throw new NullPointerException("Null getItems");
        }
        this.items = items;
        this.isToGo = isToGo;
        this.grossPrice = grossPrice;
        if (registerDeviceId == null) {
            throw new NullPointerException("Null registerDeviceId");
        }
        this.registerDeviceId = registerDeviceId;
    }

    @Override
    public List<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> getItems() {
        return items;
    }

    @Override
    public boolean isToGo() {
        return isToGo;
    }

    @Override
    public long getGrossPrice() {
        return grossPrice;
    }

    @Override
    public RegisterDeviceId registerDeviceId() {
        return registerDeviceId;
    }

    @Override
    public String toString() {
        return "PreOrder{"
                + "getItems=" + items + ", "
                + "isToGo=" + isToGo + ", "
                + "getGrossPrice=" + grossPrice + ", "
                + "registerDeviceId=" + registerDeviceId
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any PreOrder can be equal, not only this class; its values are read through its getters.
        // Items are compared with List.equals, so element order matters.
        if (o instanceof PreOrder) {
            PreOrder that = (PreOrder) o;
            return (this.items.equals(that.getItems()))
                    && (this.isToGo == that.isToGo())
                    && (this.grossPrice == that.getGrossPrice())
                    && (this.registerDeviceId.equals(that.registerDeviceId()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each field is mixed in as h = (h * 1000003) ^ fieldHash. The boolean uses 1231 and 1237
        // as Boolean.hashCode does, and the long folds its high 32 bits onto the low ones as
        // Long.hashCode does.
        h *= 1000003;
        h ^= items.hashCode();
        h *= 1000003;
        h ^= isToGo ? 1231 : 1237;
        h *= 1000003;
        h ^= (grossPrice >>> 32) ^ grossPrice;
        h *= 1000003;
        h ^= registerDeviceId.hashCode();
        return h;
    }

    public static final Parcelable.Creator<PreOrder> CREATOR = new Parcelable.Creator<PreOrder>() {
        @Override public PreOrder createFromParcel(Parcel in) {
            return new AutoParcel_PreOrder(in);
        }

        @Override public PreOrder[] newArray(int size) {
            return new PreOrder[size];
        }
    };

    /**
     * Passed to readValue so that parcelled values of app classes such as RegisterDeviceId can be
     * resolved.
     */
    private static final ClassLoader CL = AutoParcel_PreOrder.class.getClassLoader();

    /**
     * Reads in exactly the order writeToParcel writes. The Boolean and Long are unboxed when
     * passed to the other constructor, so the parcel must hold non-null values in those positions.
     */
    private AutoParcel_PreOrder(Parcel in) {
        this(
                (List) in.readValue(CL),
                (Boolean) in.readValue(CL),
                (Long) in.readValue(CL),
                (RegisterDeviceId) in.readValue(CL)
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type for readValue, and this order must stay in step
        // with the private Parcel constructor.
        dest.writeValue(items);
        dest.writeValue(isToGo);
        dest.writeValue(grossPrice);
        dest.writeValue(registerDeviceId);
    }
}
