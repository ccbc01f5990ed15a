/*
 * ORMLite entity for one payment row in PAYMENTS, tied to its parent DbTransaction through an
 * indexed transaction_id column. The constructor turns the Currency into its code string and
 * unboxes the two amounts, and the getters rebuild the Currency and wrap the nullable receipt id
 * and update time in Guava Optional. equals and hashCode use the row's own columns but not the
 * parent transaction, while toString includes it.
 */
package de.raltenia.payment.data.transaction.db.entity;

import com.google.common.base.Optional;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Currency;
import java.util.Date;

@DatabaseTable(tableName = "PAYMENTS")
public class DbPayment {
	/**
	 * Required foreign key; ORMLite writes the transaction's id into this column and the index
	 * speeds lookups by transaction.
	 */
	@DatabaseField(columnName = "transaction_id", canBeNull = false, foreign = true, index = true)
	private DbTransaction mDbTransaction;
	/**
	 * Supplied by the caller rather than generated, so each payment id must be unique in the
	 * table.
	 */
	@DatabaseField(columnName = "payment_id", id = true)
	private String mId;
	@DatabaseField(columnName = "type")
	private DbPaymentType mType;
	@DatabaseField(columnName = "state")
	private DbPaymentState mState;
	@DatabaseField(columnName = "amount")
	private long mAmount;
	@DatabaseField(columnName = "base_amount")
	private long mBaseAmount;
	@DatabaseField(columnName = "currency")
	private String mCurrency;
	@DatabaseField(columnName = "receipt_id")
	private String mReceiptId;
	@DatabaseField(columnName = "updated_at")
	private Date mUpdatedAt;

	DbPayment() {
		// needed by ORMLite
	}

	/**
	 * amount and baseAmount are unboxed into long fields, so passing null for either throws
	 * NullPointerException; currency must also be non-null.
	 */
	public DbPayment(DbTransaction dbTransaction, String id, DbPaymentType type, DbPaymentState state, Long amount, Long baseAmount, Currency currency, String receiptId, Date updatedAt) {
		mDbTransaction = dbTransaction;
		mId = id;
		mType = type;
		mState = state;
		mAmount = amount;
		mBaseAmount = baseAmount;
		// Only the ISO 4217 code is kept, for example EUR, and getCurrency rebuilds the Currency
		// from it.
		mCurrency = currency.getCurrencyCode();
		mReceiptId = receiptId;
		mUpdatedAt = updatedAt;
	}

	public String getId() {
		return mId;
	}

	public DbPaymentType getType() {
		return mType;
	}

	public DbPaymentState getState() {
		return mState;
	}

	public long getAmount() {
		return mAmount;
	}

	public Currency getCurrency() {
		// Currency.getInstance throws IllegalArgumentException if the stored code is not a known
		// currency code.
		return Currency.getInstance(mCurrency);
	}

	public Optional<String> getReceiptId() {
		return Optional.fromNullable(mReceiptId);
	}

	public Optional<Date> getDate() {
		return Optional.fromNullable(mUpdatedAt);
	}

	public long getBaseAmount() {
		return mBaseAmount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DbPayment)) return false;

		DbPayment payment = (DbPayment) o;

		if (mAmount != payment.mAmount) return false;
		if (mBaseAmount != payment.mBaseAmount) return false;
		// Currency and id are compared without null checks, so both must be set on this instance.
		if (!mCurrency.equals(payment.mCurrency)) return false;
		if (!mId.equals(payment.mId)) return false;
		if (mReceiptId != null ? !mReceiptId.equals(payment.mReceiptId) : payment.mReceiptId != null)
			return false;
		if (mState != payment.mState) return false;
		if (mType != payment.mType) return false;
		if (mUpdatedAt != null ? !mUpdatedAt.equals(payment.mUpdatedAt) : payment.mUpdatedAt != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = mId.hashCode();
		result = 31 * result + mType.hashCode();
		result = 31 * result + mState.hashCode();
		// Folds the 64-bit amount into 32 bits by XOR of its halves: 4294967301 has high half 1
		// and low half 5, giving 1 ^ 5 = 4.
		result = 31 * result + (int) (mAmount ^ (mAmount >>> 32));
		result = 31 * result + (int) (mBaseAmount ^ (mBaseAmount >>> 32));
		result = 31 * result + mCurrency.hashCode();
		result = 31 * result + (mReceiptId != null ? mReceiptId.hashCode() : 0);
		result = 31 * result + (mUpdatedAt != null ? mUpdatedAt.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DbPayment{" +
				"mId='" + mId + '\'' +
				", mType=" + mType +
				", mState=" + mState +
				", mAmount=" + mAmount +
				", mBaseAmount=" + mBaseAmount +
				", mCurrency='" + mCurrency + '\'' +
				", mReceiptId='" + mReceiptId + '\'' +
				", mUpdatedAt=" + mUpdatedAt +
				", mDbTransaction=" + mDbTransaction +
				'}';
	}
}
