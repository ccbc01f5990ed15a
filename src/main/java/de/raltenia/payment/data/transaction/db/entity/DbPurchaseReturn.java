/*
 * ORMLite entity stored in TRANSACTION_REFUND_ORDER_DATA for a return linked to one transaction,
 * shaped like DbPurchaseOrder but without the to-go flag. transaction_id and receipt_id share the
 * unique index return_order_receipt_idx, so each pair may appear only once. The date is stored as
 * epoch milliseconds, and equals and hashCode leave out the linked transaction.
 */
package de.raltenia.payment.data.transaction.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "TRANSACTION_REFUND_ORDER_DATA")
public class DbPurchaseReturn {
	@DatabaseField(columnName = "return_id", generatedId = true)
	private int mId;
	@DatabaseField(columnName = "transaction_id", canBeNull = false, foreign = true, uniqueIndex = true, uniqueIndexName = "return_order_receipt_idx")
	private DbTransaction mDbTransaction;
	@DatabaseField(columnName = "receipt_id", uniqueIndex = true, uniqueIndexName = "return_order_receipt_idx")
	private String mReceiptId;
	@DatabaseField(columnName = "device_id")
	private String mDeviceId;
	@DatabaseField(columnName = "account_id")
	private String mAccountId;
	@DatabaseField(columnName = "date", dataType = DataType.DATE_LONG)
	private Date mDate;

	DbPurchaseReturn() {
		// needed by ORMLite
	}

	public DbPurchaseReturn(DbTransaction dbTransaction, String receiptId, String deviceId, String accountId, Date date) {
		mDbTransaction = dbTransaction;
		mReceiptId = receiptId;
		mDeviceId = deviceId;
		mAccountId = accountId;
		mDate = date;
	}

	/**
	 * Boxes the generated int into an Integer, so it never returns null; the value is 0 before the
	 * row is inserted.
	 */
	public Integer getId() { return mId; }

	/**
	 * Throws NullPointerException if this return was built with a null transaction.
	 */
	public String getTransactionId() { return mDbTransaction.getId(); }

	public String getReceiptId() { return mReceiptId; }

	public String getDeviceId() { return mDeviceId; }

	public Date getDate() { return mDate; }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DbPurchaseReturn)) return false;

		DbPurchaseReturn that = (DbPurchaseReturn) o;

		// Two unsaved returns both have id 0 here, so only the remaining columns decide whether
		// they are equal.
		if (mId != that.mId) return false;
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
		return result;
	}
}
