/*
 * Carries a name and a byte-array id across a Parcel; the only constructor shown rebuilds an
 * instance from a Parcel through CREATOR.
 */
package de.talnetec.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * data class for holding information about a card application
 */
public class CardApplication implements Parcelable {
    public static final Creator<CardApplication> CREATOR = new Creator<CardApplication>() {
        @Override
        public CardApplication createFromParcel(Parcel in) {
            return new CardApplication(in);
        }

        @Override
        public CardApplication[] newArray(int size) {
            return new CardApplication[size];
        }
    };
    private final String mName;
    private final byte[] mAppId;
    /**
     * Must equal mAppId.length: the Parcel constructor allocates an array of this size and
     * readByteArray throws when the written array length differs.
     */
    private final int mLength;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as read in CardApplication(Parcel)
        dest.writeInt(mLength);
        // writeByteArray records its own length ahead of the bytes, so the Parcel holds the length
        // twice.
        dest.writeByteArray(mAppId);
        dest.writeString(mName);
    }

    private CardApplication(Parcel in) {
        mLength = in.readInt();
        mAppId = new byte[mLength];
        in.readByteArray(mAppId);
        mName = in.readString();
    }
}
