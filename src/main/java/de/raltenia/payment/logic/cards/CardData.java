/*
 * Holds the data read from a payment card and moves it between Android components as a Parcelable.
 * Setters and the two static parsers fill the fields, and getters normalise some values when read:
 * two-digit years gain 2000 and the PAN is masked. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, with 0 and -1 standing for missing values. The scheme
 * name is computed lazily through CardScheme, and isDebit uses it.
 */
package de.raltenia.payment.logic.cards;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.util.Date;

public class CardData implements Parcelable {

    /**
     * Parses an effective date given as two-digit year followed by two-digit month.
     */
    public static void parseTalnetecEffectiveDate(CardData cardData, String from) {
        // Null or empty input leaves the card unchanged. Other input must have at least four
        // characters with digits in the first four, or substring or parseInt throws. For example
        // "2503" stores year 25 and month 3, and getEffectiveYear then reports 2025.
        if (!TextUtils.isEmpty(from)) {
            String first = from.substring(0, 2);
            String second = from.substring(2, 4);

            final int year = Integer.parseInt(first);
            final int month = Integer.parseInt(second);

            cardData.setEffectiveMonth(month);
            cardData.setEffectiveYear(year);
        }
    }

    /**
     * Parses an expiry date of two two-digit parts whose order is guessed from their values;
     * month and year stay -1 when the order cannot be determined.
     */
    public static void parseTalnetecExpiryDate(CardData cardData, String from) {
        if (!TextUtils.isEmpty(from)) {
            String first = from.substring(0, 2);
            String second = from.substring(2, 4);

            int one = Integer.parseInt(first);
            int two = Integer.parseInt(second);

            int month = -1;
            int year = -1;

            // A part above 12 cannot be a month, so it is taken as the year. "2512" gives year 25
            // and month 12, and "0827" gives year 27 and month 8. When neither part is above 12, a
            // part equal to 12 becomes the year, and the first part wins a tie, so "1205" gives
            // year 12 and month 5. "0506" matches no branch and stores -1 for both.
            if (one > 12) {
                year = one;
                month = two;
            } else if (two > 12) {
                year = two;
                month = one;
            } else if (one == 12) {
                year = one;
                month = two;
            } else if (two == 12) {
                year = two;
                month = one;
            }
            cardData.setExpireMonth(month);
            cardData.setExpireYear(year);
        }
    }

    /**
     * Android's Parcelable contract needs this factory to rebuild instances through the private
     * Parcel constructor.
     */
    public static final Creator<CardData> CREATOR = new Creator<CardData>() {

        @Override
        public CardData createFromParcel(final Parcel in) {
            return new CardData(in);
        }

        @Override
        public CardData[] newArray(final int size) {
            return new CardData[size];
        }
    };

    private String mAccountNumber;
    private String mOwner;
    private String mIssueingCountry;
    private String mIssuer;
    private Optional<Integer> mExpireMonth = Optional.absent();
    private Optional<Integer> mExpireYear = Optional.absent();
    private Optional<String> mVisibleAccountNumber = Optional.absent();
    private Optional<String> mAid = Optional.absent();
    private Optional<String> mApplicationLabel = Optional.absent();
    private Optional<String> mApplicationPreferredName = Optional.absent();
    private Optional<String> mBrand = Optional.absent();
    private String mSchemeName = null;
    private Optional<String> mPanSeq = Optional.absent();
    private String mIssuerIdentificationNumber;
    private Optional<String> mBankCode = Optional.absent();

    /**
     * -1 marks an unset year, and getEffectiveYear maps it to 0. The month has no sentinel and
     * stays 0 until set.
     */
    private int mEffectiveYear = -1;
    private int mEffectiveMonth;

    private Date mEffectiveDate;

    /**
     * Never null: setPosEntryMode turns null into UNKNOWN, and the enum ordinal is written to the
     * parcel.
     */
    private PosEntryMode mPosEntryMode = PosEntryMode.UNKNOWN;
    private CreditCard.CreditCardBrand mCreditCardBrand;

    public CardData() {
        super();
    }

    protected CardData(final PosEntryMode posEntryMode) {
        super();
        setPosEntryMode(posEntryMode);
    }

    /**
     * Each read must match the type and position of the same field in writeToParcel. A shifted
     * read corrupts every field after it.
     */
    private CardData(final Parcel in) {
        super();
        this.mAccountNumber = in.readString();
        this.mOwner = in.readString();
        this.mIssueingCountry = in.readString();
        this.mIssuer = in.readString();

        int integer;

        integer = in.readInt();
        // writeToParcel writes an absent month or year as 0, so a read 0 becomes absent again. A
        // stored 0 therefore comes back as absent.
        mExpireMonth = Optional.fromNullable(integer == 0 ? null : integer);

        integer = in.readInt();
        mExpireYear = Optional.fromNullable(integer == 0 ? null : integer);

        // Entry mode and brand travel as enum ordinals, so reordering the constants of either enum
        // changes how parcels decode. A brand of -1 means none was set.
        this.mPosEntryMode = PosEntryMode.values()[in.readInt()];

        mBrand = Optional.fromNullable(in.readString());

        int brandId = in.readInt();
        if (brandId != -1) {
            mCreditCardBrand = CreditCard.CreditCardBrand.values()[brandId];
        }

        mApplicationPreferredName = Optional.fromNullable(in.readString());
        mApplicationLabel = Optional.fromNullable(in.readString());
        mIssuerIdentificationNumber = in.readString();
        mEffectiveDate = new Date(in.readLong());
        mPanSeq = Optional.fromNullable(in.readString());
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    public Optional<String> getAid() {
        return mAid;
    }

    public Optional<String> getApplicationLabel() {
        return mApplicationLabel;
    }

    public Optional<String> getApplicationPreferredName() {
        return mApplicationPreferredName;
    }

    public Optional<String> getBrand() {
        return mBrand;
    }

    public int getEffectiveMonth() {
        return mEffectiveMonth;
    }

    public int getEffectiveYear() {
        // Years below 1000 are taken as two-digit years, so 25 becomes 2025. An unset year (-1)
        // gives 0.
        if (mEffectiveYear < 0) {
            return 0;
        } else if (mEffectiveYear < 1000) {
            return mEffectiveYear + 2000;
        }
        return mEffectiveYear;
    }


    public Optional<Integer> getExpireMonth() {
        return mExpireMonth;
    }


    public Optional<Integer> getExpireYear() {
        // Only a present, non-negative year is returned. The -1 left by an unresolved expiry parse
        // reads as absent. A two-digit year is widened to four digits and stored back, so later
        // calls see the widened value.
        if (mExpireYear.isPresent() && (!mExpireYear.isPresent() || (mExpireYear.get() >= 0))) {
            if (mExpireYear.get() < 1000) {
                mExpireYear = Optional.fromNullable(mExpireYear.get() + 2000);
            }
            return mExpireYear;
        }
        return Optional.absent();
    }

    public final String getAccountNumber() {
        return this.mAccountNumber;
    }

    public String getIsserIdentificationNumber() {
        return mIssuerIdentificationNumber;
    }

    public final String getIssuer() {
        return this.mIssuer;
    }

    /**
     * Puts one asterisk before the visible part for each digit beyond four. A 16-digit account
     * number gives 12 asterisks and then the last four digits, or the value set through
     * setVisibleAccountNumber. With no account number, 14 asterisks come before whatever
     * getVisibleCardNumber returns.
     */
    public String getMaskedPan() {
        String pan = null;
        if (getAccountNumber() != null) {
            final int cardNumberLength = getAccountNumber().length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cardNumberLength - 4; i++) {
                sb.append('*');
            }
            sb.append(getVisibleCardNumber());
            pan = sb.toString();
        } else {
            if (getVisibleCardNumber() != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 14; i++) {
                    sb.append('*');
                }
                sb.append(getVisibleCardNumber());
                pan = sb.toString();
            }
        }
        return pan;
    }

    public Optional<String> getPanSeq() {
        return mPanSeq;
    }

    public PosEntryMode getPosEntryMode() {
        return this.mPosEntryMode;
    }

    public String getSchemeName() {
        // Computed on first use and cached. setCardScheme replaces the cached value, and a null
        // result is looked up again on the next call.
        if (mSchemeName == null) {
            mSchemeName = CardScheme.getCardSchemeName(this).orNull();
        }
        return mSchemeName;
    }

    public int getType() {
        return 0;
    }

    public String getVisibleCardNumber() {
        if (mVisibleAccountNumber.isPresent()) {
            return mVisibleAccountNumber.get();
        }
        // Falls back to the last four characters of the account number, or "" when there is none.
        // An account number shorter than four characters makes substring throw.
        return null != this.mAccountNumber && !TextUtils.isEmpty(this.mAccountNumber) ? this.mAccountNumber.substring(this.mAccountNumber.length() - 4,
                this.mAccountNumber.length()) : "";
    }

    public boolean isDebit() {
        // getType returns 0 here, so the decision goes to CardScheme. A subclass that overrides
        // getType to return 103 always counts as debit, and any other type does not.
        switch (this.getType()) {
            case 0:
                return CardScheme.isDebit(this);
            case 103:
                return true;
            default:
                return false;
        }
    }

    public void setAid(final String applicationIdentifier) {
        mAid = Optional.fromNullable(applicationIdentifier);
    }

    public void setApplicationLabel(String applicationLabel) {
        mApplicationLabel = Optional.fromNullable(applicationLabel);
    }

    public void setApplicationPreferredName(String value) {
        mApplicationPreferredName = Optional.fromNullable(value);
    }

    public void setBrand(String value) {
        mBrand = Optional.fromNullable(value);
    }

    public void setCardScheme(String scheme) {
        mSchemeName = scheme;
    }

    public void setEffectiveMonth(int value) {
        mEffectiveMonth = value;
    }

    public void setEffectiveYear(int value) {
        mEffectiveYear = value;
    }

    public void setExpireMonth(int expireMonth) {
        // The int is boxed, so the Optional is always present, even for the -1 from an unresolved
        // expiry parse.
        this.mExpireMonth = Optional.fromNullable(expireMonth);
    }

    public void setExpireYear(int expireYear) {
        mExpireYear = Optional.fromNullable(expireYear);
    }

    public final void setId(final String cardNumber) {
        this.mAccountNumber = cardNumber;
    }

    public final void setIssueingCountry(final String isoCountryCode) {
        this.mIssueingCountry = isoCountryCode;
    }

    public final void setIssuer(final String issuer) {
        this.mIssuer = issuer;
    }

    public void setIssuerIdentificationNumber(final String iin) {
        mIssuerIdentificationNumber = iin;
    }

    public final void setOwner(final String owner) {
        this.mOwner = owner;
    }

    public void setPanSeq(String panSeq) {
        this.mPanSeq = Optional.fromNullable(panSeq);
    }

    public void setPosEntryMode(final PosEntryMode posEntryMode) {
        if (posEntryMode == null) {
            this.mPosEntryMode = PosEntryMode.UNKNOWN;
        } else {
            this.mPosEntryMode = posEntryMode;
        }
    }

    public void setVisibleAccountNumber(String visibleAccountNumber) {
        mVisibleAccountNumber = Optional.fromNullable(visibleAccountNumber);
    }

    public Optional<String> getBankCode() {
        return mBankCode;
    }

    public void setBankCode(String value) {
        mBankCode = Optional.fromNullable(value);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Prints the masked PAN instead of the raw account number. The value after
        // "creditCardBrand=" is the mBrand Optional, not mCreditCardBrand.
        final StringBuffer sb = new StringBuffer();
        sb.append("Sewan");
        sb.append(", mAccountNumber='").append(getMaskedPan()).append('\'');
        sb.append(", owner='").append(this.mOwner).append('\'');
        sb.append(", issueingCountry='").append(this.mIssueingCountry).append('\'');
        sb.append(", issuer='").append(this.mIssuer).append('\'');
        sb.append(", mExpireMonth=").append(mExpireMonth);
        sb.append(", mExpireYear=").append(mExpireYear);

        if (this.mPosEntryMode != null) {
            sb.append(", posEntryMode=").append(this.mPosEntryMode.name());
        }

        sb.append(", creditCardBrand=").append(mBrand);

        sb.append('}');
        return sb.toString();
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.mAccountNumber);
        dest.writeString(this.mOwner);
        dest.writeString(this.mIssueingCountry);
        dest.writeString(this.mIssuer);
        // Absent expiry values are written as 0, which the Parcel constructor reads back as
        // absent.
        dest.writeInt(mExpireMonth.or(0));
        dest.writeInt(mExpireYear.or(0));
        dest.writeInt(this.mPosEntryMode.ordinal());
        dest.writeString(mBrand.orNull());

        if (mCreditCardBrand != null) {
            dest.writeInt(mCreditCardBrand.ordinal());
        } else {
            dest.writeInt(-1);
        }

        dest.writeString(mApplicationPreferredName.orNull());
        dest.writeString(mApplicationLabel.orNull());
        dest.writeString(mIssuerIdentificationNumber);

        // A missing effective date is written as 0, which the Parcel constructor reads back as a
        // Date at epoch time 0.
        if (mEffectiveDate != null) {
            dest.writeLong(mEffectiveDate.getTime());
        } else {
            dest.writeLong(0);
        }
        dest.writeString(mPanSeq.orNull());
    }

    public enum PosEntryMode {
        CHIP_READER,
        MAGNETIC_READER,
        MANUAL_INPUT,
        CONTACTLESS,
        UNKNOWN,
        ;

        /**
         * UNKNOWN has no case and returns an empty string.
         */
        public String getAsString() {
            String posEntryMode = "";
            switch (this) {
                case CHIP_READER:
                    posEntryMode = "ICC";
                    break;
                case MAGNETIC_READER:
                    posEntryMode = "SWIPE";
                    break;
                case MANUAL_INPUT:
                    posEntryMode = "KEYED";
                    break;
                case CONTACTLESS:
                    posEntryMode = "CONTACTLESS";
                    break;
            }
            return posEntryMode;
        }

        /**
         * Always throws. Because it is declared to return the exception, a switch default can be
         * written as a throw statement that the compiler accepts as ending the branch.
         */
        public IllegalArgumentException throwWhenUnknownInSwitch() throws IllegalArgumentException {
            throw new IllegalArgumentException("Do not know how to convert " + this.name());
        }
    }
}
