package de.raltenia.payment.data.transaction.db.entity;

public enum DbPaymentType {
	SALE,
	REFUND,
	CHARGEBACK;

	/**
	 * Always throws. Returning AssertionError lets a switch end with a throw.
	 */
	public AssertionError throwIfUnknownInSwitch() {
		throw new AssertionError("Trying to use unknown value " + name());
	}
}
