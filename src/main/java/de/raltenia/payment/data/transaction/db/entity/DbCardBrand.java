/*
 * Card brand values for the stored entities; the helper method is for switch statements that must
 * handle every brand.
 */
package de.raltenia.payment.data.transaction.db.entity;

public enum DbCardBrand {
	VISA,
	VISA_ELECTRON,
	VPAY,
	MASTERCARD,
	MAESTRO,
	AMEX,
	DINERS,
	GIROCARD,
	JCB;

	/**
	 * Always throws, never returns; the AssertionError return type lets a switch default write
	 * throw brand.throwIfUnknownInSwitch().
	 */
	public AssertionError throwIfUnknownInSwitch() {
		throw new AssertionError("Trying to use unknown value " + name());
	}
}
