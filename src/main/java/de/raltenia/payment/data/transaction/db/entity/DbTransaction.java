/*
 * Maps one payment transaction to a row of the TRANSACTIONS table, keyed by the caller-supplied
 * transaction_id. The full constructor is private, so new instances come from Builder. Its
 * constructor takes the core values, chained setters add the rest, and build hands everything to
 * the private constructor, which stores the currency as its code. ORMLite instead loads rows
 * through the no-argument constructor and fills the fields directly. Getters wrap the nullable
 * text and enum columns in Guava Optional. equals and hashCode leave out the user id, the update
 * time and the has_orders flag.
 */
package de.raltenia.payment.data.transaction.db.entity;

import com.google.common.base.Optional;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Currency;
import java.util.Date;

/**
 * POJO representing a db entry for {@link DbTransaction}s table.
 */
@DatabaseTable(tableName = "TRANSACTIONS")
public class DbTransaction {
    /**
     * Written to user_id but has no getter and takes no part in equals, hashCode or toString.
     */
    @DatabaseField(columnName = "user_id")
    private String mUserId;
    /**
     * id = true makes this string the primary key. ORMLite finds, updates and deletes rows by it,
     * and unlike a generated id it must be set before insert.
     */
    @DatabaseField(columnName = "transaction_id", id = true)
    private String mTransactionId;
    @DatabaseField(columnName = "external_id")
    private String mExternalId;
    /**
     * Persisted by constant name, like the other enum columns here, so renaming a
     * DbTransactionState constant stops stored rows from mapping back.
     */
    @DatabaseField(columnName = "state")
    private DbTransactionState mState;
    @DatabaseField(columnName = "has_orders")
    private boolean mHasOrders;
    @DatabaseField(columnName = "terminal_id")
    private String mTerminalId;
    /**
     * DATE_LONG stores the Date as milliseconds since the epoch in a numeric column, so anything
     * finer than a millisecond is not kept.
     */
    @DatabaseField(columnName = "created", dataType = DataType.DATE_LONG)
    private Date mCreated;
    @DatabaseField(columnName = "updated", dataType = DataType.DATE_LONG)
    private Date mUpdated;
    /**
     * Holds the currency code rather than a Currency object; getCurrency rebuilds the object from
     * it on every call.
     */
    @DatabaseField(columnName = "currency")
    private String mCurrency;
    /**
     * amount, tip, surcharge and refundable amount are plain longs, and this class enforces no
     * relation between them.
     */
    @DatabaseField(columnName = "amount")
    private long mAmount;
    @DatabaseField(columnName = "tip")
    private long mTip;
    @DatabaseField(columnName = "surcharge")
    private long mSurcharge;
    @DatabaseField(columnName = "refundable_amount")
    private long mRefundableAmount;
    @DatabaseField(columnName = "payment_country")
    private String mPaymentCountry;
    @DatabaseField(columnName = "description")
    private String mDescription;
    @DatabaseField(columnName = "product_image")
    private String mProductImage;
    @DatabaseField(columnName = "psp")
    private DbPsp mPsp;
    @DatabaseField(columnName = "card_brand")
    private DbCardBrand mCardBrand;
    @DatabaseField(columnName = "entry_mode")
    private DbEntryMode mEntryMode;
    @DatabaseField(columnName = "cvm")
    private DbCvm mCvm;
    @DatabaseField(columnName = "aid")
    private String mAid;
    /**
     * The column and field are named for a truncated PAN, but the constructor fills it from its
     * panVisible parameter and getPanVisible reads it back.
     */
    @DatabaseField(columnName = "pan_truncated")
    private String mPanTruncated;
    @DatabaseField(columnName = "pan_sequence")
    private String mPanSequenceNumber;
    @DatabaseField(columnName = "issue_date")
    private String mIssueDate;
    @DatabaseField(columnName = "expiry_date")
    private String mExpiryDate;
    @DatabaseField(columnName = "auth_code")
    private String mAuthCode;
    @DatabaseField(columnName = "merchant_id")
    private String mMerchantId;
    @DatabaseField(columnName = "merchant_name")
    private String mMerchantName;
    @DatabaseField(columnName = "type")
    private DbTransactionType mType;

    /**
     * Needed by ORMLite to create instances by reflection when reading rows. It sets no fields, so
     * every column starts as null, 0 or false until ORMLite fills it.
     */
    DbTransaction() {
    }

    /**
     * Reached only through Builder.build. Many adjacent parameters share the String type, so their
     * order here must match the build call exactly.
     */
    private DbTransaction(
            final String userId,
            final String transactionId,
            final String externalId,
            final DbTransactionState state,
            final boolean hasOrders,
            final String terminalId,
            final Date created,
            final Date updated,
            final Currency currency,
            final Long amount,
            final long tip,
            final long surcharge,
            final long refundableAmount,
            final String paymentCountry,
            final String description,
            final String productImage,
            final DbPsp psp,
            final DbCardBrand cardBrand,
            final DbEntryMode entryMode,
            final DbCvm cvm,
            final String aid,
            final String panVisible,
            final String panSequenceNumber,
            final String issueDate,
            final String expiryDate,
            final String authCode,
            final String merchantId,
            final String merchantName,
            final DbTransactionType type) {
        mUserId = userId;
        mTransactionId = transactionId;
        mExternalId = externalId;
        mState = state;
        mHasOrders = hasOrders;
        mTerminalId = terminalId;
        mCreated = created;
        mUpdated = updated;
        // A null currency throws NullPointerException here, which means at build time rather than
        // when the Builder is created.
        mCurrency = currency.getCurrencyCode();
        // amount is a boxed Long and is unboxed on assignment. Builder passes a primitive long,
        // which is boxed at the call, so it is never null on that path.
        mAmount = amount;
        mTip = tip;
        mSurcharge = surcharge;
        mRefundableAmount = refundableAmount;
        mPaymentCountry = paymentCountry;
        mDescription = description;
        mProductImage = productImage;
        mPsp = psp;
        mCardBrand = cardBrand;
        mEntryMode = entryMode;
        mCvm = cvm;
        mAid = aid;
        mPanTruncated = panVisible;
        mPanSequenceNumber = panSequenceNumber;
        mIssueDate = issueDate;
        mExpiryDate = expiryDate;
        mAuthCode = authCode;
        mMerchantId = merchantId;
        mMerchantName = merchantName;
        mType = type;
    }

    /**
     * Returns the transaction_id primary key.
     */
    public String getId() {
        return mTransactionId;
    }

    public Optional<String> getExternalId() {
        return Optional.fromNullable(mExternalId);
    }

    public DbTransactionState getState() {
        return mState;
    }

    public boolean hasOrders() {
        return mHasOrders;
    }

    public Optional<String> getTerminalId() {
        return Optional.fromNullable(mTerminalId);
    }

    public Date getCreated() {
        return mCreated;
    }

    public Date getUpdated() {
        return mUpdated;
    }

    public Currency getCurrency() {
        // Currency.getInstance throws IllegalArgumentException for an unknown code and
        // NullPointerException if the column was null.
        return Currency.getInstance(mCurrency);
    }

    public long getAmount() {
        return mAmount;
    }

    public long getTip() {
        return mTip;
    }

    public long getSurcharge() {
        return mSurcharge;
    }

    public long getRefundableAmount() {
        return mRefundableAmount;
    }

    public String getPaymentCountry() {
        return mPaymentCountry;
    }

    public Optional<String> getDescription() {
        return Optional.fromNullable(mDescription);
    }

    public Optional<String> getProductImage() {
        return Optional.fromNullable(mProductImage);
    }

    public DbPsp getPsp() {
        return mPsp;
    }

    /**
     * Absent when the Builder never set a card brand, because the field then stays null.
     */
    public Optional<DbCardBrand> getCardBrand() {
        return Optional.fromNullable(mCardBrand);
    }

    public Optional<DbEntryMode> getEntryMode() {
        return Optional.fromNullable(mEntryMode);
    }

    public Optional<DbCvm> getCvm() {
        return Optional.fromNullable(mCvm);
    }

    public Optional<String> getAid() {
        return Optional.fromNullable(mAid);
    }

    /**
     * Reads the pan_truncated column.
     */
    public Optional<String> getPanVisible() {
        return Optional.fromNullable(mPanTruncated);
    }

    public Optional<String> getPanSequenceNumber() {
        return Optional.fromNullable(mPanSequenceNumber);
    }

    public Optional<String> getIssueDate() {
        return Optional.fromNullable(mIssueDate);
    }

    public Optional<String> getExpiryDate() {
        return Optional.fromNullable(mExpiryDate);
    }

    public Optional<String> getAuthCode() {
        return Optional.fromNullable(mAuthCode);
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public DbTransactionType getType() {
        return mType;
    }

    /**
     * Equality covers the transaction id and nearly every column, with enums compared by ==.
     * mCreated, mCurrency, mPaymentCountry and mTransactionId are dereferenced directly, so they
     * are expected to be non-null on this side.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DbTransaction)) {
            return false;
        }

        final DbTransaction that = (DbTransaction) obj;

        return mAmount == that.mAmount &&
                mRefundableAmount == that.mRefundableAmount &&
                mSurcharge == that.mSurcharge &&
                mTip == that.mTip &&
                (mAid != null ? mAid.equals(that.mAid) : that.mAid == null) &&
                (mAuthCode != null ? mAuthCode.equals(that.mAuthCode) : that.mAuthCode == null) &&
                mCardBrand == that.mCardBrand &&
                mCreated.equals(that.mCreated) &&
                mCurrency.equals(that.mCurrency) &&
                mCvm == that.mCvm &&
                (mDescription != null ? mDescription.equals(that.mDescription)
                        : that.mDescription == null) &&
                mEntryMode == that.mEntryMode &&
                (mExpiryDate != null ? mExpiryDate.equals(that.mExpiryDate)
                        : that.mExpiryDate == null) &&
                (mExternalId != null ? mExternalId.equals(that.mExternalId)
                        : that.mExternalId == null) &&
                (mIssueDate != null ? mIssueDate.equals(that.mIssueDate)
                        : that.mIssueDate == null) &&
                (mMerchantId != null ? mMerchantId.equals(that.mMerchantId)
                        : that.mMerchantId == null) &&
                (mMerchantName != null ? mMerchantName.equals(that.mMerchantName)
                        : that.mMerchantName == null) &&
                (mPanSequenceNumber != null ? mPanSequenceNumber.equals(that.mPanSequenceNumber)
                        : that.mPanSequenceNumber == null) &&
                (mPanTruncated != null ? mPanTruncated.equals(that.mPanTruncated)
                        : that.mPanTruncated == null) &&
                mPaymentCountry.equals(that.mPaymentCountry) &&
                (mProductImage != null ? mProductImage.equals(that.mProductImage)
                        : that.mProductImage == null) &&
                mPsp == that.mPsp &&
                mState == that.mState &&
                mType == that.mType &&
                (mTerminalId != null ? mTerminalId.equals(that.mTerminalId)
                        : that.mTerminalId == null) &&
                mTransactionId.equals(that.mTransactionId);

    }

    /**
     * Starts from the transaction id and chains the same columns as equals with a multiplier of
     * 31, so equal transactions hash alike. mState, mType, mCreated, mCurrency and mPaymentCountry
     * must be non-null here, while mPsp and the other optional columns contribute 0 when null.
     */
    @Override
    public int hashCode() {
        int result = mTransactionId.hashCode();
        result = 31 * result + (mExternalId != null ? mExternalId.hashCode() : 0);
        result = 31 * result + mState.hashCode();
        result = 31 * result + mType.hashCode();
        result = 31 * result + (mTerminalId != null ? mTerminalId.hashCode() : 0);
        result = 31 * result + mCreated.hashCode();
        result = 31 * result + mCurrency.hashCode();
        // Folds each long by xoring its two 32-bit halves. An amount of 1999 has an upper half of
        // 0 and contributes 1999. An amount of -1 gives 0xFFFFFFFF00000000, which contributes 0.
        result = 31 * result + (int) (mAmount ^ (mAmount >>> 32));
        result = 31 * result + (int) (mTip ^ (mTip >>> 32));
        result = 31 * result + (int) (mSurcharge ^ (mSurcharge >>> 32));
        result = 31 * result + (int) (mRefundableAmount ^ (mRefundableAmount >>> 32));
        result = 31 * result + mPaymentCountry.hashCode();
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + (mProductImage != null ? mProductImage.hashCode() : 0);
        result = 31 * result + (mPsp != null ? mPsp.hashCode() : 0);
        result = 31 * result + (mCardBrand != null ? mCardBrand.hashCode() : 0);
        result = 31 * result + (mEntryMode != null ? mEntryMode.hashCode() : 0);
        result = 31 * result + (mCvm != null ? mCvm.hashCode() : 0);
        result = 31 * result + (mAid != null ? mAid.hashCode() : 0);
        result = 31 * result + (mPanTruncated != null ? mPanTruncated.hashCode() : 0);
        result = 31 * result + (mPanSequenceNumber != null ? mPanSequenceNumber.hashCode() : 0);
        result = 31 * result + (mIssueDate != null ? mIssueDate.hashCode() : 0);
        result = 31 * result + (mExpiryDate != null ? mExpiryDate.hashCode() : 0);
        result = 31 * result + (mAuthCode != null ? mAuthCode.hashCode() : 0);
        result = 31 * result + (mMerchantId != null ? mMerchantId.hashCode() : 0);
        result = 31 * result + (mMerchantName != null ? mMerchantName.hashCode() : 0);
        return result;
    }

    /**
     * Lists the columns for logging, except the user id, the update time and the has_orders flag.
     */
    @Override
    public String toString() {
        return "DbTransaction{" +
                "mTransactionId='" + mTransactionId + '\'' +
                ", mExternalId='" + mExternalId + '\'' +
                ", mState=" + mState +
                ", mType=" + mType +
                ", mTerminalId='" + mTerminalId + '\'' +
                ", mCreated=" + mCreated +
                ", mCurrency='" + mCurrency + '\'' +
                ", mAmount=" + mAmount +
                ", mTip=" + mTip +
                ", mSurcharge=" + mSurcharge +
                ", mRefundableAmount=" + mRefundableAmount +
                ", mPaymentCountry='" + mPaymentCountry + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mProductImage='" + mProductImage + '\'' +
                ", mPsp=" + mPsp +
                ", mCardBrand=" + mCardBrand +
                ", mEntryMode=" + mEntryMode +
                ", mCvm=" + mCvm +
                ", mAid='" + mAid + '\'' +
                ", mPanTruncated='" + mPanTruncated + '\'' +
                ", mPanSequenceNumber='" + mPanSequenceNumber + '\'' +
                ", mIssueDate='" + mIssueDate + '\'' +
                ", mExpiryDate='" + mExpiryDate + '\'' +
                ", mAuthCode='" + mAuthCode + '\'' +
                ", mMerchantId='" + mMerchantId + '\'' +
                ", mMerchantName='" + mMerchantName + '\'' +
                '}';
    }

    /**
     * Mutable collector for a DbTransaction. Values passed to its constructor are final except the
     * merchant id, and the other fields start at null, 0 or false until a setter runs. Each setter
     * returns this, so calls can be chained before build.
     */
    public static final class Builder {
        private final String mUserId;
        private final String mTransactionId;
        private final DbTransactionState mState;
        private final Date mCreated;
        private final Date mUpdated;
        private final Currency mCurrency;
        private final long mAmount;
        private final String mPaymentCountry;
        private final DbPsp mPsp;
        /**
         * Not final, unlike the other constructor values, so setMerchantId can replace the id
         * given to the constructor.
         */
        private String mMerchantId;
        private final String mMerchantName;
        private final DbTransactionType mType;
        private String mExternalId;
        /**
         * Defaults to false when setHasOrders is never called; tip, surcharge and refundable
         * amount likewise default to 0.
         */
        private boolean mHasOrders;
        private String mTerminalId;
        private long mTip;
        private long mSurcharge;
        private long mRefundableAmount;
        private String mDescription;
        private String mProductImage;
        private DbCardBrand mCardBrand;
        private DbEntryMode mEntryMode;
        private DbCvm mCvm;
        private String mAid;
        private String mPanTruncated;
        private String mPanSequenceNumber;
        private String mIssueDate;
        private String mExpiryDate;
        private String mAuthCode;

        /**
         * Stores the references as given without checks. A null currency is not detected until
         * build.
         */
        public Builder(final String userId,
                       final String transactionId,
                       final DbTransactionState state,
                       final Date created,
                       final Date updated,
                       final Currency currency,
                       final long amount,
                       final String paymentCountry,
                       final DbPsp psp,
                       final String merchantId,
                       final String merchantName,
                       final DbTransactionType type) {
            mUserId = userId;
            mTransactionId = transactionId;
            mState = state;
            mCreated = created;
            mUpdated = updated;
            mCurrency = currency;
            mAmount = amount;
            mPaymentCountry = paymentCountry;
            mPsp = psp;
            mMerchantId = merchantId;
            mMerchantName = merchantName;
            mType = type;
        }

        public Builder setHasOrders(boolean hasOrders) {
            mHasOrders = hasOrders;
            return Builder.this;
        }

        public Builder setExternalId(String externalId) {
            mExternalId = externalId;
            return Builder.this;
        }

        public Builder setTerminalId(String terminalId) {
            mTerminalId = terminalId;
            return Builder.this;
        }

        public Builder setTip(long tip) {
            mTip = tip;
            return Builder.this;
        }

        public Builder setSurcharge(long surcharge) {
            mSurcharge = surcharge;
            return Builder.this;
        }

        public Builder setRefundableAmount(long refundableAmount) {
            mRefundableAmount = refundableAmount;
            return Builder.this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return Builder.this;
        }

        public Builder setProductImage(String productImage) {
            mProductImage = productImage;
            return Builder.this;
        }

        public Builder setCardBrand(DbCardBrand cardBrand) {
            mCardBrand = cardBrand;
            return Builder.this;
        }

        public Builder setEntryMode(DbEntryMode entryMode) {
            mEntryMode = entryMode;
            return Builder.this;
        }

        public Builder setCvm(DbCvm cvm) {
            mCvm = cvm;
            return Builder.this;
        }

        public Builder setAid(String aid) {
            mAid = aid;
            return Builder.this;
        }

        public Builder setPanTruncated(String panTruncated) {
            mPanTruncated = panTruncated;
            return Builder.this;
        }

        public Builder setPanSequenceNumber(String panSequenceNumber) {
            mPanSequenceNumber = panSequenceNumber;
            return Builder.this;
        }

        public Builder setIssueDate(String issueDate) {
            mIssueDate = issueDate;
            return Builder.this;
        }

        public Builder setExpiryDate(String expiryDate) {
            mExpiryDate = expiryDate;
            return Builder.this;
        }

        public Builder setAuthCode(String authCode) {
            mAuthCode = authCode;
            return Builder.this;
        }

        /**
         * Overwrites the merchant id passed to the constructor, so the last call before build
         * wins.
         */
        public Builder setMerchantId(String merchantId) {
            mMerchantId = merchantId;
            return Builder.this;
        }

        /**
         * Creates a new DbTransaction from the current values on each call. Later setter calls do
         * not change transactions already built, but the created and updated Date objects are the
         * same instances in every result.
         */
        public DbTransaction build() {
            // Arguments are positional and must follow the private constructor's parameter order.
            // Swapping two String arguments still compiles, so it would silently write values into
            // the wrong columns.
            return new DbTransaction(
                    mUserId,
                    mTransactionId,
                    mExternalId,
                    mState,
                    mHasOrders,
                    mTerminalId,
                    mCreated,
                    mUpdated,
                    mCurrency,
                    mAmount,
                    mTip,
                    mSurcharge,
                    mRefundableAmount,
                    mPaymentCountry,
                    mDescription,
                    mProductImage,
                    mPsp,
                    mCardBrand,
                    mEntryMode,
                    mCvm,
                    mAid,
                    mPanTruncated,
                    mPanSequenceNumber,
                    mIssueDate,
                    mExpiryDate,
                    mAuthCode,
                    mMerchantId,
                    mMerchantName,
                    mType);
        }
    }
}
