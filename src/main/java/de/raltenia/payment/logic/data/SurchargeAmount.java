/*
 * Surcharge with a boxed Long amount and a currency code, read from JSON and passed through
 * Android Parcels in a fixed field order.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SurchargeAmount implements Parcelable {
    
    @SerializedName("amount")
    private Long mAmount;
    
    @SerializedName("currency")
    private String mCurrency;
    
    public SurchargeAmount(Parcel in) {
        // writeValue and readValue carry a type tag, so a null amount survives the round trip. The
        // two fields must be read in the order writeToParcel writes them.
        mAmount = (Long) in.readValue(Long.class.getClassLoader());
        mCurrency = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mAmount);
        dest.writeString(mCurrency);
    }
    
    public static final Parcelable.Creator<SurchargeAmount> CREATOR = new Creator<SurchargeAmount>() {
        @Override
        public SurchargeAmount createFromParcel(Parcel in) {
            return new SurchargeAmount(in);
        }
        
        @Override
        public SurchargeAmount[] newArray(int size) {
            return new SurchargeAmount[size];
        }
    };
}
