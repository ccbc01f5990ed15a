/*
 * Holds the amount limits, payment method and PSP type for one payment service provider
 * configuration. Gson fills it through the serialized names, and Android components pass it
 * between them as a Parcelable. The Parcel constructor and writeToParcel must handle the fields in
 * the same order: two longs, then two Serializable enums. CREATOR routes unparcelling through that
 * constructor.
 */
package de.raltenia.payment.logic.data.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PspConfigurationData implements Parcelable {

    @SerializedName("minimumAmount")
    private long mMinimumAmount;
    @SerializedName("maximumAmount")
    private long mMaximumAmount;
    @SerializedName("paymentMethod")
    private PaymentMethod mPaymentMethod;
    @SerializedName("psp")
    private PspType mPspType;

    public PspConfigurationData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering one side without
     * the other shifts every later value.
     */
    public PspConfigurationData(Parcel in) {
        mMinimumAmount = in.readLong();
        mMaximumAmount = in.readLong();
        mPaymentMethod = (PaymentMethod) in.readSerializable();
        mPspType = (PspType) in.readSerializable();
    }

    public long getMinimumAmount() {
        return mMinimumAmount;
    }

    public long getMaximumAmount() {
        return mMaximumAmount;
    }

    public PspType getPspType() {
        return mPspType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMinimumAmount);
        dest.writeLong(mMaximumAmount);

        dest.writeSerializable(mPaymentMethod);
        dest.writeSerializable(mPspType);
    }

    public static final Creator<PspConfigurationData> CREATOR = new Creator<PspConfigurationData>() {
        @Override
        public PspConfigurationData createFromParcel(Parcel in) {
            return new PspConfigurationData(in);
        }

        @Override
        public PspConfigurationData[] newArray(int size) {
            return new PspConfigurationData[size];
        }
    };
}
