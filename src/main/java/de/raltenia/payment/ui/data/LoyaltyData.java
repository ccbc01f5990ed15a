/*
 * Loyalty response holding the current stampcard, the customer, the current program and a numeric
 * response code. It is filled from the annotated JSON keys and parcelled with each nested object
 * written as its own Parcelable. The nested enum maps known response codes to localized messages,
 * falling back to the error message carried by the surrounding Result.
 */
package de.raltenia.payment.ui.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.communication.command.Result;
import de.talnetec.androidphone.R;

public class LoyaltyData implements Parcelable {

    @SerializedName("currentStampcard")
    private Stampcard mCurrentStampCard;
    @SerializedName("customer")
    private LoyaltyCustomer mCustomer;
    @SerializedName("currentProgram")
    private Program mProgram;
    @SerializedName("code")
    private int mResponseCode;

    /**
     * Leaves every reference field null and the response code 0 until the object is filled by some
     * other means, such as reflection-based JSON binding.
     */
    public LoyaltyData() {
    }

    /**
     * Reads the nested objects in the order writeParcelable stored them, each with its own class
     * loader; any of them may come back null if null was written.
     */
    public LoyaltyData(Parcel in) {
        mCurrentStampCard = in.readParcelable(Stampcard.class.getClassLoader());
        mCustomer = in.readParcelable(LoyaltyCustomer.class.getClassLoader());
        mProgram = in.readParcelable(Program.class.getClassLoader());
        mResponseCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Stampcard getCurrentStampcard() {
        return mCurrentStampCard;
    }

    public LoyaltyCustomer getCustomer() {
        return mCustomer;
    }

    public Program getProgram() {
        return mProgram;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mCurrentStampCard, flags);
        dest.writeParcelable(mCustomer, flags);
        dest.writeParcelable(mProgram, flags);
        dest.writeInt(mResponseCode);
    }

    public static final Parcelable.Creator<LoyaltyData> CREATOR = new Parcelable.Creator<LoyaltyData>() {
        public LoyaltyData createFromParcel(Parcel in) {
            return new LoyaltyData(in);
        }

        public LoyaltyData[] newArray(int size) {
            return new LoyaltyData[size];
        }
    };

    /**
     * Backend result codes with a localized message; the lookup below compares raw ints against
     * these codes.
     */
    public enum LoyaltyDataResultStatus {
        EMAIL_NOT_ACTIVATED(403),
        ILLEGAL_STAMPCARD_STATE(1604),
        NO_ACTIVE_PROGRAM_FOUND(1605),
        PROFILE_NOT_FOUND(1603),
        PROGRAM_NOT_FOUND(1602),
        STAMPCARD_NOT_FOUND(1601);

        private final int mCode;

        LoyaltyDataResultStatus(int code) {
            mCode = code;
        }

        /**
         * Walks the known codes one by one. An unknown code such as 200 returns defaultMessage
         * unchanged, which may be null.
         */
        private static String createMessageFromCode(int code, Context context, String defaultMessage) {
            String message = defaultMessage;
            if (code == STAMPCARD_NOT_FOUND.mCode) {
                message = context.getString(R.string.loyalty_stampcard_not_found);
            } else if (code == PROFILE_NOT_FOUND.mCode) {
                message = context.getString(R.string.loyalty_profile_not_found);
            } else if (code == PROGRAM_NOT_FOUND.mCode) {
                message = context.getString(R.string.loyalty_program_not_found);
            } else if (code == ILLEGAL_STAMPCARD_STATE.mCode) {
                message = context.getString(R.string.loyalty_illegal_stampcard_state);
            } else if (code == NO_ACTIVE_PROGRAM_FOUND.mCode) {
                message = context.getString(R.string.loyalty_no_active_program);
            } else if (code == EMAIL_NOT_ACTIVATED.mCode) {
                message = context.getString(R.string.loyalty_account_not_active);
            }

            return message;
        }

        /**
         * When the Result carries loyalty data, that data's response code picks the message and
         * the Result's error message is only the fallback. For example, code 1601 always yields
         * the stampcard-not-found text, whatever the server sent. When the data is absent, or
         * getData returns null, the Result's own error message Optional is returned as is.
         */
        public static Optional<String> createMessageFromCode(Result<LoyaltyData> loyaltyDataResult, Context context) {
            Optional<String> message;
            Optional<LoyaltyData> loyaltyDataOptional = loyaltyDataResult.getData();


            if (loyaltyDataOptional != null && loyaltyDataOptional.isPresent()) {
                int code = loyaltyDataOptional.get().getResponseCode();
                String messageString = createMessageFromCode(code, context, loyaltyDataResult.getErrorMessage().orNull());
                // fromNullable is needed because an unknown code combined with a missing server
                // message yields null.
                message = Optional.fromNullable(messageString);
            } else {
                message = loyaltyDataResult.getErrorMessage();
            }

            return message;
        }
    }
}
