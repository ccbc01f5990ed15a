/*
 * Loyalty stampcard holding the list of stamps, the card size and the card id. It is filled from
 * the annotated JSON keys and parcelled with the fields read in the same order writeToParcel
 * writes them.
 */
package de.raltenia.payment.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Stampcard implements Parcelable {
    @SerializedName("stamps")
    private ArrayList<Integer> mStamps = new ArrayList<Integer>();
    @SerializedName("size")
    private int mSize;
    @SerializedName("id")
    private String mStampcardId;

    /**
     * Reads stamps, size and id in the order writeToParcel writes them.
     */
    public Stampcard(Parcel in) {
        in.readList(mStamps, Integer.class.getClassLoader());
        mSize = in.readInt();
        mStampcardId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getStampcardId() {
        return mStampcardId;
    }

    public List<Integer> getStamps() {
        return mStamps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mStamps);
        dest.writeInt(mSize);
        dest.writeString(mStampcardId);
    }

    public static final Parcelable.Creator<Stampcard> CREATOR = new Parcelable.Creator<Stampcard>() {
        public Stampcard createFromParcel(Parcel in) {
            return new Stampcard(in);
        }

        public Stampcard[] newArray(int size) {
            return new Stampcard[size];
        }
    };
}
