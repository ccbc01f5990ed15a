/*
 * ORMLite entity for the purchase order recorded with one transaction, keyed by a
 * database-generated id. transaction_id and receipt_id share the unique index order_receipt_idx,
 * so the same pair cannot appear in two rows. equals and hashCode use the generated id and the
 * order's own columns but not the linked transaction.
 */
package de.raltenia.payment.data.transaction.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "PURCHASE_ORDERS")
public class DbPurchaseOrder {
	/**
	 * Filled in by ORMLite on insert; until then it is 0, so two unsaved orders are told apart
	 * only by their other fields.
	 */
	@DatabaseField(columnName = "order_id", generatedId = true)
	private int mId;
	@DatabaseField(columnName = "transaction_id", canBeNull = false, foreign = true, uniqueIndex = true, uniqueIndexName = "order_receipt_idx")
	private DbTransaction mDbTransaction;
	@DatabaseField(columnName = "receipt_id", uniqueIndex = true, uniqueIndexName = "order_receipt_idx")
	private String mReceiptId;
	@DatabaseField(columnName = "device_id")
	private String mDeviceId;
	@DatabaseField(columnName = "account_id")
	private String mAccountId;
	/**
	 * DATE_LONG stores the Date as milliseconds since the epoch in a numeric column.
	 */
	@DatabaseField(columnName = "date", dataType = DataType.DATE_LONG)
	private Date mDate;
	@DatabaseField(columnName = "to_go")
	private boolean mToGo;

	DbPurchaseOrder() {
		// needed by ORMlite
	}

	public DbPurchaseOrder(DbTransaction transaction, String receiptId, String deviceId, String accountId, Date date, boolean toGo) {
		mDbTransaction = transaction;
		mReceiptId = receiptId;
		mDeviceId = deviceId;
		mAccountId = accountId;
		mDate = date;
		mToGo = toGo;
	}

	public int getId() { return mId; }

	/**
	 * Reads the id of the linked transaction, which ORMLite fills in when loading the row; throws
	 * NullPointerException if the order was built with a null transaction.
	 */
	public String getTransactionId() { return mDbTransaction.getId(); }

	public String getReceiptId() { return mReceiptId; }

	public String getDeviceId() { return mDeviceId; }

	public Date getDate() { return mDate; }

	public boolean isToGo() { return mToGo; }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DbPurchaseOrder)) return false;

		DbPurchaseOrder that = (DbPurchaseOrder) o;

		if (mId != that.mId) return false;
		if (mToGo != that.mToGo) return false;
		if (mAccountId != null ? !mAccountId.equals(that.mAccountId) : that.mAccountId != null)
			return false;
		if (mDate != null ? !mDate.equals(that.mDate) : that.mDate != null) return false;
		if (mDeviceId != null ? !mDeviceId.equals(that.mDeviceId) : that.mDeviceId != null)
			return false;
		if (mReceiptId != null ? !mReceiptId.equals(that.mReceiptId) : that.mReceiptId != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = mId;
		result = 31 * result + (mReceiptId != null ? mReceiptId.hashCode() : 0);
		result = 31 * result + (mDeviceId != null ? mDeviceId.hashCode() : 0);
		result = 31 * result + (mAccountId != null ? mAccountId.hashCode() : 0);
		result = 31 * result + (mDate != null ? mDate.hashCode() : 0);
		result = 31 * result + (mToGo ? 1 : 0);
		return result;
	}
}
