package de.raltenia.payment.data.transaction.db.entity;

/**
 * Always throws. The return type allows "throw state.throwIfUnknownInSwitch()".
 */
public enum DbPaymentState {
	DONE,
	FAILED;

	public AssertionError throwIfUnknownInSwitch() {
		throw new AssertionError("Trying to use unknown value " + name());
	}
}
