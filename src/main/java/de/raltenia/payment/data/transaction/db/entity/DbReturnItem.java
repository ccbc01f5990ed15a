/*
 * Maps one refunded order line to a row of TRANSACTION_REFUND_ORDER_ITEM_DATA and links it to its
 * DbPurchaseReturn through the return_id foreign column. The public constructor fills every column
 * in one call and stores the Currency as its code. The getters turn that code back into a Currency
 * and wrap the nullable descriptive columns in Guava Optional. ORMLite builds loaded rows through
 * the no-argument constructor and sets the annotated fields directly. equals and hashCode cover
 * the stored columns, including the generated id, but not the parent return.
 */
package de.raltenia.payment.data.transaction.db.entity;

import com.google.common.base.Optional;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Currency;

/**
 * POJO representing a db entry for {@link de.raltenia.payment.data.transaction.db.entity.DbReturnItem}s table.
 */
@DatabaseTable(tableName = "TRANSACTION_REFUND_ORDER_ITEM_DATA")
public class DbReturnItem {
    /**
     * The database assigns this on insert, so it is 0 on an object made with the public
     * constructor until ORMLite has created the row. Because equals and hashCode include it, the
     * same item compares and hashes differently before and after insert.
     */
    @DatabaseField(generatedId = true)
    private int mId;
    /**
     * As a foreign field, ORMLite writes only the parent return's id into return_id. canBeNull =
     * false declares that column as not null to ORMLite.
     */
    @DatabaseField(columnName = "return_id", canBeNull = false, foreign = true)
    private DbPurchaseReturn mPurchaseReturn;
    @DatabaseField(columnName = "reference")
    private String mReference;
    @DatabaseField(columnName = "refunded_quantity")
    private int mRefundedQuantity;
    @DatabaseField(columnName = "variant_name")
    private String mVariantName;
    /**
     * Holds the currency code as plain text instead of a Currency object, and getCurrency rebuilds
     * the object from it on every call.
     */
    @DatabaseField(columnName = "currency")
    private String mCurrency;
    /**
     * Kept as a whole-number long; this class does no scaling or arithmetic on it.
     */
    @DatabaseField(columnName = "gross")
    private long mGross;
    @DatabaseField(columnName = "vat_rate")
    private int mVatRate;
    @DatabaseField(columnName = "vat_label")
    private String mVatLabel;
    /**
     * ORMLite persists enum fields by constant name by default, so renaming a DbOrderItemOrigin
     * constant stops existing rows from mapping back.
     */
    @DatabaseField(columnName = "origin")
    private DbOrderItemOrigin mOrigin;
    // optional
    @DatabaseField(columnName = "variant_id")
    private String mVariantId;
    @DatabaseField(columnName = "ean")
    private String mEan;
    @DatabaseField(columnName = "product_id")
    private String mProductId;
    @DatabaseField(columnName = "product_name")
    private String mProductName;
    @DatabaseField(columnName = "sku")
    private String mSku;
    @DatabaseField(columnName = "name")
    private String mName;

    /**
     * ORMLite needs this constructor to create instances by reflection when it reads rows. It is
     * package-private, so code outside this package must use the full constructor.
     */
    DbReturnItem() {}

    /**
     * Stores every argument as given except currency. A null currency throws NullPointerException
     * at getCurrencyCode. variantId through name may be null and later come back from their
     * getters as absent Optionals.
     */
    public DbReturnItem(
            final DbPurchaseReturn purchaseReturn,
            final String reference,
            final int refundedQuantity,
            final String variantName,
            final Currency currency,
            final long gross,
            final int vatRate,
            final String vatLabel,
            final DbOrderItemOrigin origin,
            final String variantId,
            final String ean,
            final String productId,
            final String productName,
            final String sku,
            final String name) {
        mPurchaseReturn = purchaseReturn;
        mReference = reference;
        mRefundedQuantity = refundedQuantity;
        mVariantName = variantName;
        // Only the code is kept; for Currency.getInstance("EUR") the column receives EUR.
        mCurrency = currency.getCurrencyCode();
        mGross = gross;
        mVatRate = vatRate;
        mVatLabel = vatLabel;
        mOrigin = origin;
        mVariantId = variantId;
        mEan = ean;
        mProductId = productId;
        mProductName = productName;
        mSku = sku;
        mName = name;
    }

    public int getRefundedQuantity() {
        return mRefundedQuantity;
    }

    public String getVariantName() {
        return mVariantName;
    }

    public Currency getCurrency() {
        // Currency.getInstance throws IllegalArgumentException for a code it does not know and
        // NullPointerException if the column was read back as null.
        return Currency.getInstance(mCurrency);
    }

    public long getGross() {
        return mGross;
    }

    public int getVatRate() {
        return mVatRate;
    }

    public String getVatLabel() {
        return mVatLabel;
    }

    public DbOrderItemOrigin getOrigin() {
        return mOrigin;
    }

    public Optional<String> getVariantId() {
        // fromNullable turns a null column into Optional.absent(), so callers test isPresent
        // instead of comparing with null.
        return Optional.fromNullable(mVariantId);
    }

    public Optional<String> getEan() {
        return Optional.fromNullable(mEan);
    }

    public String getReference() {
        return mReference;
    }

    public Optional<String> getProductId() {
        return Optional.fromNullable(mProductId);
    }

    public Optional<String> getProductName() {
        return Optional.fromNullable(mProductName);
    }

    public Optional<String> getSku() {
        return Optional.fromNullable(mSku);
    }

    public Optional<String> getName() {
        return Optional.fromNullable(mName);
    }

    /**
     * Compares every stored column except the parent return. Enums are compared with ==, which is
     * sufficient because each constant is a single instance. mVatLabel, mCurrency and mReference
     * are dereferenced without a null check on this side, so they are expected to be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DbReturnItem)) {
            return false;
        }

        final DbReturnItem that = (DbReturnItem) obj;

        return mGross == that.mGross &&
                mId == that.mId &&
                mRefundedQuantity == that.mRefundedQuantity &&
                mVatRate == that.mVatRate &&
                mVatLabel.equals(that.mVatLabel) &&
                mCurrency.equals(that.mCurrency) &&
                (mEan != null ? mEan.equals(that.mEan) : that.mEan == null) &&
                (mVariantName != null ? mVariantName.equals(that.mVariantName)
                        : that.mVariantName == null) &&
                mOrigin == that.mOrigin &&
                mReference.equals(that.mReference) &&
                (mVariantId != null ? mVariantId.equals(that.mVariantId)
                        : that.mVariantId == null) &&
                (mProductId != null ? mProductId.equals(that.mProductId)
                        : that.mProductId == null) &&
                (mProductName != null ? mProductName.equals(that.mProductName)
                        : that.mProductName == null) &&
                (mSku != null ? mSku.equals(that.mSku) : that.mSku == null) &&
                (mName != null ? mName.equals(that.mName) : that.mName == null);

    }

    /**
     * Uses the usual multiply-by-31 chain over the same fields as equals, so equal items produce
     * equal hashes. Nullable fields contribute 0 when null, but mReference, mCurrency, mVatLabel
     * and mOrigin must be non-null.
     */
    @Override
    public int hashCode() {
        int result = mId;
        result = 31 * result + mReference.hashCode();
        result = 31 * result + mRefundedQuantity;
        result = 31 * result + (mVariantName != null ? mVariantName.hashCode() : 0);
        result = 31 * result + mCurrency.hashCode();
        // Folds the 64-bit value into 32 bits by xoring its halves. For a gross of 1999 the upper
        // half is 0, so the result is 1999. For -1, 0xFFFFFFFFFFFFFFFF xor 0x00000000FFFFFFFF
        // gives 0xFFFFFFFF00000000, whose low 32 bits are 0.
        result = 31 * result + (int) (mGross ^ (mGross >>> 32));
        result = 31 * result + mVatRate;
        result = 31 * result + mVatLabel.hashCode();
        result = 31 * result + mOrigin.hashCode();
        result = 31 * result + (mVariantId != null ? mVariantId.hashCode() : 0);
        result = 31 * result + (mEan != null ? mEan.hashCode() : 0);
        result = 31 * result + (mProductId != null ? mProductId.hashCode() : 0);
        result = 31 * result + (mProductName != null ? mProductName.hashCode() : 0);
        result = 31 * result + (mSku != null ? mSku.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }

    /**
     * Lists the columns for logging; the reference and the parent return are not part of the
     * output.
     */
    @Override
    public String toString() {
        return "DbReturnItem{" +
                "mId=" + mId +
                ", mRefundedQuantity=" + mRefundedQuantity +
                ", mVariantName='" + mVariantName + '\'' +
                ", mCurrency='" + mCurrency + '\'' +
                ", mGross=" + mGross +
                ", mVatRate=" + mVatRate +
                ", mVatLabel='" + mVatLabel + '\'' +
                ", mOrigin=" + mOrigin +
                ", mVariantId='" + mVariantId + '\'' +
                ", mEan='" + mEan + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mProductName='" + mProductName + '\'' +
                ", mSku='" + mSku + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }
}
