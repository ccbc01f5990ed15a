/*
 * Four card entry modes, with a helper that throws for a switch case left unhandled.
 */
package de.raltenia.payment.data.transaction.db.entity;

public enum DbEntryMode {
	ICC,
	MAGNETIC_READER,
	MANUAL,
	CONTACTLESS;

	public AssertionError throwIfUnknownInSwitch() {
		throw new AssertionError("Trying to use unknown value " + name());
	}
}
