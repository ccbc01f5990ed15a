/*
 * Records one refund of an order line as an immutable value: a receipt id, a device id and a date,
 * all required to be non-null. CREATOR and writeToParcel carry it through an Android Parcel by
 * writing the three fields in a fixed order and reading them back in that same order. equals and
 * hashCode cover all three fields, so two refunds match only when their receipt, device and date
 * all agree.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

final class AutoParcel_TransactionOrderData_TransactionOrderItemView_TransactionOrderItemRefundData
        extends
        TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData {
    /**
     * Android finds this static field by name to unflatten refund records, including those nested
     * inside an order line's refund list. createFromParcel hands the Parcel to the private reading
     * constructor.
     */
    public static final Parcelable.Creator<TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData> CREATOR = new Parcelable.Creator<TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData>() {
        @Override
        public TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData createFromParcel(
                Parcel in) {
            return new AutoParcel_TransactionOrderData_TransactionOrderItemView_TransactionOrderItemRefundData(in);
        }

        @Override
        public TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData[] newArray(
                int size) {
            return new TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData[size];
        }
    };

    /**
     * Class loader handed to readValue so that Parcel can resolve the classes it restores.
     */
    private static final ClassLoader CL = AutoParcel_TransactionOrderData_TransactionOrderItemView_TransactionOrderItemRefundData
            .class.getClassLoader();

    private final String receiptId;
    private final String deviceId;
    private final Date date;

    /**
     * Each argument is checked for null in parameter order, and the check throws with the field's
     * name. A refund therefore never exists without a receipt id, a device id and a date.
     */
    @SuppressWarnings("ConstantConditions")
    AutoParcel_TransactionOrderData_TransactionOrderItemView_TransactionOrderItemRefundData(
            String receiptId,
            String deviceId,
            Date date) {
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
    public String toString() {
        return "TransactionOrderItemRefundData{"
                + "receiptId=" + receiptId + ", "
                + "deviceId=" + deviceId + ", "
                + "date=" + date
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Reads the other side only through accessors, so any implementation of the refund type
        // with the same three values is equal. Date.equals compares exact millisecond times, so
        // dates differing by one millisecond are not equal.
        if (o instanceof TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData) {
            TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData that = (TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData) o;
            return (this.receiptId.equals(that.receiptId()))
                    && (this.deviceId.equals(that.deviceId()))
                    && (this.date.equals(that.date()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order that equals compares them. The first step gives 1 *
        // 1000003 = 1000003, which is then XORed with receiptId's hash, and each later field is
        // mixed in the same way; the result may overflow and wrap.
        int h = 1;
        h *= 1000003;
        h ^= this.receiptId.hashCode();
        h *= 1000003;
        h ^= this.deviceId.hashCode();
        h *= 1000003;
        h ^= this.date.hashCode();
        return h;
    }

    /**
     * The read order must match the write order in writeToParcel: receipt id, device id, then
     * date. A null value read back is caught by the checking constructor this delegates to.
     */
    private AutoParcel_TransactionOrderData_TransactionOrderItemView_TransactionOrderItemRefundData(
            Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Date) in.readValue(CL)
        );
    }

    /**
     * The date is written with writeValue like the strings, so readValue restores a Date object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(receiptId);
        dest.writeValue(deviceId);
        dest.writeValue(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
