/*
 * Loyalty customer profile, filled from the JSON keys named in the SerializedName annotations and
 * handed between components as a Parcelable. The parcel constructor reads the redeem flag, profile
 * id, collected stampcard list and redeemed count in the same order writeToParcel writes them.
 */
package de.raltenia.payment.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyCustomer implements Parcelable {
    @SerializedName("canRedeem")
    private boolean mCanRedeem;
    @SerializedName("profileId")
    private String mProfileId;
    @SerializedName("collectedStampcards")
    private List<String> mCollectedCards;
    @SerializedName("redeemedStampcardsCount")
    private int mRedeemedCards;

    public LoyaltyCustomer(Parcel in) {
        // The flag travels as a byte, 1 for true and 0 for false; any other byte value reads back
        // as false.
        mCanRedeem = in.readByte() == 1;
        mProfileId = in.readString();
        // A fresh list is created because readList fills an existing list rather than returning a
        // new one.
        mCollectedCards = new ArrayList<String>();
        in.readList(mCollectedCards, String.class.getClassLoader());
        mRedeemedCards = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getCollectedCards() {
        return mCollectedCards;
    }

    public String getProfileId() {
        return mProfileId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must stay the same as the read order in the parcel constructor.
        dest.writeByte((byte) (mCanRedeem ? 1 : 0));
        dest.writeString(mProfileId);
        dest.writeList(mCollectedCards);
        dest.writeInt(mRedeemedCards);
    }

    public static final Parcelable.Creator<LoyaltyCustomer> CREATOR = new Parcelable.Creator<LoyaltyCustomer>() {
        public LoyaltyCustomer createFromParcel(Parcel in) {
            return new LoyaltyCustomer(in);
        }

        public LoyaltyCustomer[] newArray(int size) {
            return new LoyaltyCustomer[size];
        }
    };
}
