/*
 * Immutable pair of a timestamp string and a quantity, Serializable so whole lists of it can be
 * stored in one column.
 */
package de.raltenia.payment.data.transaction.db.entity;

import java.io.Serializable;

public class DbActionData implements Serializable {
	private String mTimestamp;
	private int mQuantity;


	public DbActionData(String timestamp, int quantity) {
		mTimestamp = timestamp;
		mQuantity = quantity;
	}

	public String getTimestamp() { return mTimestamp; }

	public int getQuantity() { return mQuantity; }
}
