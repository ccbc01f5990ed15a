/*
 * Holds one VAT entry parsed by Gson: its id, numeric rate, label, and an amount set later through
 * setAmount. All four cross a Parcel in the same order for writing and reading, and compareTo
 * orders entries by rate alone.
 */
package de.raltenia.payment.logic.shelf.extended.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductVat implements Parcelable, Comparable<ProductVat> {

    public static final Creator<ProductVat> CREATOR = new Creator<ProductVat>() {
        @Override
        public ProductVat createFromParcel(Parcel in) {
            return new ProductVat(in);
        }

        @Override
        public ProductVat[] newArray(int size) {
            return new ProductVat[size];
        }
    };

    @SerializedName("rate")
    private int mRate;
    @SerializedName("id")
    private String mId;

    @SerializedName("label")
    private String mLabel;

    @SerializedName("amount")
    private long mAmount;

    private ProductVat(Parcel in) {
        mId = in.readString();
        mRate = in.readInt();
        mLabel = in.readString();
        mAmount = in.readLong();
    }

    @Override
    public int compareTo(ProductVat another) {
        // Sorting is ascending by rate, so 7 comes before 19; two entries with equal rates compare
        // as 0 even if their ids differ.
        return mRate > another.mRate ? 1 : (mRate < another.mRate ? -1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return mId;
    }

    public int getRate() {
        return mRate;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * The amount can only be set here; no getter in this class reads it back.
     */
    public void setAmount(long amount) {
        mAmount = amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mRate);
        dest.writeString(mLabel);
        dest.writeLong(mAmount);
    }
}
