/*
 * ORMLite entity for one line item of a purchase order, tied to its DbPurchaseOrder through the
 * required order_id foreign key. Each item keeps a long gross amount with a currency code string,
 * an integer VAT rate and label, and separate ordered and voided counts. Two lists of DbActionData
 * are written whole as Java-serialized values next to the scalar columns. The catalog fields may
 * be null and are handed out wrapped in Guava Optional; equals and hashCode cover the scalar
 * columns but not the order link or the two lists.
 */
package de.raltenia.payment.data.transaction.db.entity;

import com.google.common.base.Optional;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Currency;

@DatabaseTable(tableName = "TRANSACTION_PURCHASE_ORDER_ITEM_DATA")
public class DbPurchaseOrderItem {

	/**
	 * No columnName is given, so ORMLite names this generated key column after the field, mId; it
	 * stays 0 until the row is inserted.
	 */
	@DatabaseField(generatedId = true)
	private int mId;
	@DatabaseField(columnName = "reference")
	private String mReference;
	@DatabaseField(columnName = "quantity")
	private int mQuantity;
	/**
	 * Stored independently of mQuantity; nothing in this class ties the two counts together.
	 */
	@DatabaseField(columnName = "voided_quantity")
	private int mVoidedQuantity;
	@DatabaseField(columnName = "variant_name")
	private String mVariantName;
	@DatabaseField(columnName = "currency")
	private String mCurrency;
	/**
	 * Kept exactly as passed to the constructor; this class does no rounding or currency
	 * conversion.
	 */
	@DatabaseField(columnName = "gross")
	private long mGross;
	@DatabaseField(columnName = "vat_rate")
	private int mVatRate;
	@DatabaseField(columnName = "vat_label")
	private String mVatLabel;
	@DatabaseField(columnName = "origin")
	private DbOrderItemOrigin mOrigin;
	@DatabaseField(columnName = "variant_id")
	private String mVariantId;
	@DatabaseField(columnName = "ean")
	private String mEan;
	/**
	 * ORMLite writes the parent order's generated id here, so the order should be created first to
	 * have its real id.
	 */
	@DatabaseField(columnName = "order_id", canBeNull = false, foreign = true)
	private DbPurchaseOrder mPurchase;
	@DatabaseField(columnName = "name")
	private String mName;
	@DatabaseField(columnName = "product_id")
	private String mProductId;
	@DatabaseField(columnName = "product_name")
	private String mProductName;
	@DatabaseField(columnName = "sku")
	private String mSku;
	/**
	 * SERIALIZABLE writes the whole list with Java serialization into one column, which is why the
	 * field uses the concrete ArrayList and DbActionData implements Serializable.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<DbActionData> mAddedItems;
	/**
	 * Stored the same way as mAddedItems; changing DbActionData's fields can make values already
	 * stored unreadable by Java deserialization.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<DbActionData> mVoidedItems;

	DbPurchaseOrderItem() {
		// needed by ORMLite
	}

	/**
	 * Stores each argument as given; currency must be non-null because only its code is kept, and
	 * both lists are kept by reference.
	 */
	public DbPurchaseOrderItem(DbPurchaseOrder purchase, String reference, int quantity, int voidedQuantity, String variantName, Currency currency, long gross, int vatRate, String vatLabel, DbOrderItemOrigin origin, String variantId, String ean, String name, String productId, String productName, String sku, ArrayList<DbActionData> addedItems, ArrayList<DbActionData> voidedItems) {
		mReference = reference;
		mQuantity = quantity;
		mVoidedQuantity = voidedQuantity;
		mVariantName = variantName;
		mCurrency = currency.getCurrencyCode();
		mGross = gross;
		mVatRate = vatRate;
		mVatLabel = vatLabel;
		mOrigin = origin;
		mVariantId = variantId;
		mEan = ean;
		mPurchase = purchase;
		mName = name;
		mProductId = productId;
		mProductName = productName;
		mSku = sku;
		mAddedItems = addedItems;
		mVoidedItems = voidedItems;
	}

	public String getReference() { return mReference; }

	public int getQuantity() { return mQuantity; }

	public int getVoidedQuantity() { return mVoidedQuantity; }

	public String getVariantName() { return mVariantName; }

	public Currency getCurrency() {
		// Currency.getInstance throws IllegalArgumentException if the stored code is not a known
		// currency code.
		return Currency.getInstance(mCurrency);
	}

	public long getGross() { return mGross; }

	public int getVatRate() { return mVatRate; }

	public String getVatLabel() { return mVatLabel; }

	public DbOrderItemOrigin getOrigin() { return mOrigin; }

	/**
	 * This and the next five getters return Optional.absent() when the column is null.
	 */
	public Optional<String> getVariantId() { return Optional.fromNullable(mVariantId); }

	public Optional<String> getEan() { return Optional.fromNullable(mEan); }

	public Optional<String> getName() { return Optional.fromNullable(mName); }

	public Optional<String> getProductId() { return Optional.fromNullable(mProductId); }

	public Optional<String> getProductName() { return Optional.fromNullable(mProductName); }

	public Optional<String> getSku() { return Optional.fromNullable(mSku); }

	/**
	 * Returns the stored list itself, so changes made by the caller alter this entity; it may be
	 * null if the entity was built with null.
	 */
	public ArrayList<DbActionData> getAddedItems() { return mAddedItems; }

	public ArrayList<DbActionData> getVoidedItems() { return mVoidedItems; }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DbPurchaseOrderItem)) return false;

		DbPurchaseOrderItem that = (DbPurchaseOrderItem) o;

		// Neither the parent order nor the added or voided lists take part, so items that differ
		// only in those are equal.
		if (mGross != that.mGross) return false;
		if (mId != that.mId) return false;
		if (mQuantity != that.mQuantity) return false;
		if (mVatRate != that.mVatRate) return false;
		if (mVatLabel != null ? !mVatLabel.equals(that.mVatLabel) : that.mVatLabel != null)
			return false;
		if (mVoidedQuantity != that.mVoidedQuantity) return false;
		// mCurrency and mReference are compared without null checks, so both must be set on this
		// instance.
		if (!mCurrency.equals(that.mCurrency)) return false;
		if (mEan != null ? !mEan.equals(that.mEan) : that.mEan != null) return false;
		if (mVariantName != null ? !mVariantName.equals(that.mVariantName)
				: that.mVariantName != null) return false;
		if (mOrigin != that.mOrigin) return false;
		if (!mReference.equals(that.mReference)) return false;
		if (mVariantId != null ? !mVariantId.equals(that.mVariantId) : that.mVariantId != null)
			return false;
		if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
		if (mProductId != null ? !mProductId.equals(that.mProductId) : that.mProductId != null)
			return false;
		if (mProductName != null ? !mProductName.equals(that.mProductName) : that.mProductName != null)
			return false;
		if (mSku != null ? !mSku.equals(that.mSku) : that.mSku != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals so that equal items hash alike; mReference, mCurrency and
		// mOrigin are dereferenced and must be non-null.
		int result = mId;
		result = 31 * result + mReference.hashCode();
		result = 31 * result + mQuantity;
		result = 31 * result + mVoidedQuantity;
		result = 31 * result + (mVariantName != null ? mVariantName.hashCode() : 0);
		result = 31 * result + (mVatLabel != null ? mVatLabel.hashCode() : 0);
		result = 31 * result + mCurrency.hashCode();
		result = 31 * result + (int) (mGross ^ (mGross >>> 32));
		result = 31 * result + mVatRate;
		result = 31 * result + mOrigin.hashCode();
		result = 31 * result + (mVariantId != null ? mVariantId.hashCode() : 0);
		result = 31 * result + (mEan != null ? mEan.hashCode() : 0);
		result = 31 * result + (mName != null ? mName.hashCode() : 0);
		result = 31 * result + (mProductId != null ? mProductId.hashCode() : 0);
		result = 31 * result + (mProductName != null ? mProductName.hashCode() : 0);
		result = 31 * result + (mSku != null ? mSku.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DbPurchaseOrderItem{" +
				", mId=" + mId +
				", mReference='" + mReference + '\'' +
				", mQuantity=" + mQuantity +
				", mVoidedQuantity=" + mVoidedQuantity +
				", mVariantName='" + mVariantName + '\'' +
				", mCurrency='" + mCurrency + '\'' +
				", mGross=" + mGross +
				", mVatRate=" + mVatRate +
				", mVatLabel='" + mVatLabel + '\'' +
				", mVariantId='" + mVariantId + '\'' +
				", mEan='" + mEan + '\'' +
				", mName='" + mName + '\'' +
				", mProductId='" + mProductId + '\'' +
				", mProductName='" + mProductName + '\'' +
				", mSku='" + mSku + '\'' +
				'}';
	}
}
