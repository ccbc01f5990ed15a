package de.raltenia.payment.data.transaction.db.entity;

public enum DbPsp {
	COMPUTOP,
	ADYEN,
	DEMO,
	CASH,

	/**
	 * ORMLite stores enums by name, so removing these would break loading rows that still hold
	 * them.
	 */
	@Deprecated
	PAYPAL,
	@Deprecated
	PAYON,
	@Deprecated
	AFTERPAY,
	@Deprecated
	INTERCARD;

	public AssertionError throwIfUnknownInSwitch() {
		throw new AssertionError("Trying to use unknown value " + name());
	}
}
