/*
 * Verification method values, from none through signature and PIN to on-device, with the same
 * switch helper.
 */
package de.raltenia.payment.data.transaction.db.entity;

public enum DbCvm {
	NO_CVM,
	SIGN,
	PIN,
	PIN_AND_SIGN,
	ON_DEVICE_CVM;

	public AssertionError throwIfUnknownInSwitch() {
		throw new AssertionError("Trying to use unknown value " + name());
	}
}
