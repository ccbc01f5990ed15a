/*
 * Mutable record for one header: its start position in the list, start time in milliseconds,
 * transaction count and summed amount, filled by SalesHistoryHeaderCollection.
 */
package de.raltenia.payment.ui.adapter.history;

public class SalesHistoryHeaderData {

	private long mPayments;

	private long mAmount;

	private long mDate;

	private int mHeaderPosition;

	public void setDate(long date) {
		mDate = date;
	}

	public int getHeaderPosition() {
		return mHeaderPosition;
	}

	public void setHeaderPosition(int headerPosition) {
		mHeaderPosition = headerPosition;
	}

	public void incrementPayments() {
		mPayments++;
	}

	public void incrementAmountBy(long value) {
		mAmount += value;
	}

}
