/*
 * Holds one payment: id, type, state, total and base amount, currency, receipt id and update time.
 * Gson @SerializedName annotations map the fields to JSON keys, and the class is also
 * Android-parcelable. Callers see a two-valued PaymentState, but the stored PaymentInternalState
 * has eleven values, which getState folds into DONE or FAILED. The public constructor only ever
 * stores DONE or FAILED, so the finer states reach the class through the Gson-named fields or a
 * parcel. equals and hashCode compare the stored state, not the folded one.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Payment implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("type")
    private PaymentType mType;

    @SerializedName("state")
    private PaymentInternalState mState;

    /**
     * The JSON key "amount" holds the total, which getAmount returns.
     */
    @SerializedName("amount")
    private long mTotalAmount;

    @SerializedName("baseAmount")
    private long mBaseAmount;

    @SerializedName("currency")
    private String mCurrency;

    @SerializedName("receiptId")
    private String mReceiptId;

    @SerializedName("updated")
    private Date mUpdatedAt;

    public Payment(String id,
                   PaymentType type,
                   PaymentState state,
                   long baseAmount,
                   long amount,
                   String currency,
                   String receiptId,
                   Date updatedAt
    ) {
        mId = id;
        mType = type;
        // Any state other than DONE, including null, is stored as FAILED.
        mState = state == PaymentState.DONE
                ? PaymentInternalState.DONE
                : PaymentInternalState.FAILED;
        mTotalAmount = amount;
        mBaseAmount = baseAmount;
        mCurrency = currency;
        mReceiptId = receiptId;
        mUpdatedAt = updatedAt;
    }

    /**
     * Reads in writeToParcel's order. PaymentType.valueOf and PaymentInternalState.valueOf throw
     * on names those enums do not have.
     */
    public Payment(Parcel in) {
        mId = in.readString();
        mType = PaymentType.valueOf(in.readString());
        mState = PaymentInternalState.valueOf(in.readString());
        mTotalAmount = in.readLong();
        mBaseAmount = in.readLong();
        mCurrency = in.readString();
        mReceiptId = in.readString();
        // -1 marks a missing update date
        final long updateDate = in.readLong();
        // A written -1 comes back as a null date.
        mUpdatedAt = updateDate == -1 ? null : new Date(updateDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        // Type and state must be non-null here, because their names are written.
        parcel.writeString(mType.name());
        parcel.writeString(mState.name());
        parcel.writeLong(mTotalAmount);
        parcel.writeLong(mBaseAmount);
        parcel.writeString(mCurrency);
        parcel.writeString(mReceiptId);
        parcel.writeLong(mUpdatedAt == null ? -1 : mUpdatedAt.getTime());
    }

    public String getId() {
        return mId;
    }

    /**
     * Throws NullPointerException when the type is missing, for example when a JSON object lacks
     * "type". The message lists the allowed values.
     */
    public PaymentType getType() {
        Preconditions.checkNotNull(mType, "Payment(" + mId + ") type can not be null. Should be one of " +
                (Joiner.on(',').join(PaymentType.values())));
        return mType;
    }

    public PaymentState getState() {
        // The message lists the public PaymentState values, not the internal ones.
        Preconditions.checkNotNull(mState, "Payment(" + mId + ") state can not be null. Should be  one of " +
                (Joiner.on(',').join(PaymentState.values())));
        // DONE, AUTHORISED, CAPTURED, PAID and REFUNDED count as success. The other six internal
        // states count as failure.
        switch (mState) {
            case DONE:
            case AUTHORISED:
            case CAPTURED:
            case PAID:
            case REFUNDED:
                return PaymentState.DONE;
            case FAILED:
            case AUTHORIZATION_FAILED:
            case CANCELLED:
            case REVERSED:
            case CHARGEBACK:
            case CAPTURE_FAILED:
                return PaymentState.FAILED;
        }
        // Needed because a switch over an enum is not treated as exhaustive for a definite return.
        return PaymentState.FAILED;
    }

    public long getBaseAmount() {
        return mBaseAmount;
    }

    public String getCurrency() {
        Preconditions.checkNotNull(mCurrency,
                "Payment(" + mId + ") currency can not be null");
        return mCurrency;
    }

    public Optional<Date> getDate() {
        return Optional.fromNullable(mUpdatedAt);
    }

    public Optional<String> getReceiptId() {
        return Optional.fromNullable(mReceiptId);
    }

    public long getAmount() {
        return mTotalAmount;
    }

    /**
     * Compares the stored internal state. An AUTHORISED payment and a PAID one are therefore
     * unequal, even though getState reports DONE for both. Id and currency must be non-null here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Payment)) return false;

        Payment other = (Payment) o;

        if (mTotalAmount != other.mTotalAmount) return false;
        if (mBaseAmount != other.mBaseAmount) return false;
        if (!mCurrency.equals(other.mCurrency)) return false;
        if (!mId.equals(other.mId)) return false;
        if (mReceiptId != null ? !mReceiptId.equals(other.mReceiptId) : other.mReceiptId != null)
            return false;
        if (mState != other.mState) return false;
        if (mType != other.mType) return false;
        if (mUpdatedAt != null ? !mUpdatedAt.equals(other.mUpdatedAt) : other.mUpdatedAt != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Each long is folded into an int by XORing its high and
        // low halves.
        int result = mId.hashCode();
        result = 31 * result + mType.hashCode();
        result = 31 * result + mState.hashCode();
        result = 31 * result + (int) (mTotalAmount ^ (mTotalAmount >>> 32));
        result = 31 * result + (int) (mBaseAmount ^ (mBaseAmount >>> 32));
        result = 31 * result + mCurrency.hashCode();
        result = 31 * result + (mReceiptId != null ? mReceiptId.hashCode() : 0);
        result = 31 * result + (mUpdatedAt != null ? mUpdatedAt.hashCode() : 0);
        return result;
    }

    /**
     * Stored as names, both in parcels and through Gson, so renaming a constant breaks existing
     * data.
     */
    private enum PaymentInternalState {
        DONE,
        FAILED,
        AUTHORISED,
        AUTHORIZATION_FAILED,
        CAPTURED,
        CAPTURE_FAILED,
        PAID,
        CANCELLED,
        REVERSED,
        REFUNDED,
        CHARGEBACK
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };


}
