/*
 * Loyalty program data holding a description, a stamp image reference and the number of stamps per
 * card. It is filled from the annotated JSON keys and parcelled by reading the three fields in the
 * same order writeToParcel writes them.
 */
package de.raltenia.payment.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Program implements Parcelable {
    @SerializedName("description")
    private String mDescription;
    @SerializedName("stampImage")
    private String mStampImage;
    @SerializedName("stampcardSize")
    private int mStampcardSize;

    /**
     * The read order is description, image, size, matching writeToParcel; changing either side
     * alone would shift the values.
     */
    public Program(Parcel in) {
        mDescription = in.readString();
        mStampImage = in.readString();
        mStampcardSize = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Holds 0 when the field was absent from the JSON or the parcel data, since it is a primitive
     * int.
     */
    public int getStampCardSize() {
        return mStampcardSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDescription);
        dest.writeString(mStampImage);
        dest.writeInt(mStampcardSize);
    }

    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
