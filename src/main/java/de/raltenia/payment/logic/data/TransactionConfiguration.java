/*
 * Per-transaction settings read from JSON: an optional surcharge rate, an optional surcharge
 * amount and a tipping flag. They are passed through Android Parcels in a fixed order that the
 * constructor and writeToParcel share.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

public class TransactionConfiguration implements Parcelable {
    
    @SerializedName("surchargeRate")
    private Integer mSurchargeRate;
    
    @SerializedName("surchargeAmount")
    private SurchargeAmount mSurchargeAmount;
    
    @SerializedName("tipEnabled")
    private boolean mTipEnabled;
    
    public TransactionConfiguration(Parcel in) {
        // writeSerializable and readSerializable keep a null rate null; the read order here
        // mirrors writeToParcel.
        mSurchargeRate = (Integer) in.readSerializable();
        mSurchargeAmount = (SurchargeAmount) in.readParcelable(SurchargeAmount.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        mTipEnabled = in.readByte() != 0;
    }
    
    public Optional<Integer> getSurchargeRate() {
        // Null and 0 both mean no surcharge: null gives absent, 0 gives absent, and 5 gives
        // Optional.of(5). The null test must stay first, because the comparison with 0 unboxes and
        // would throw on null.
        return mSurchargeRate == null || mSurchargeRate == 0 ? Optional.<Integer>absent() : Optional.of(mSurchargeRate);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public boolean isTippingEnabled() {
        return mTipEnabled;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mSurchargeRate);
        dest.writeParcelable(mSurchargeAmount, flags);
        dest.writeByte((byte)(mTipEnabled ? 1 : 0)); 
    }
    
    public static final Parcelable.Creator<TransactionConfiguration> CREATOR = new Creator<TransactionConfiguration>() {
        @Override
        public TransactionConfiguration createFromParcel(Parcel in) {
            return new TransactionConfiguration(in);
        }
        
        @Override
        public TransactionConfiguration[] newArray(int size) {
            return new TransactionConfiguration[size];
        }
    };

}
