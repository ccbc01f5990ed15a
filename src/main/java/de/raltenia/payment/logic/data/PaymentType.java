/*
 * Kind of payment; throwIfUnknownInSwitch always throws an AssertionError naming the value.
 */
package de.raltenia.payment.logic.data;

public enum PaymentType {
	SALE,
	REFUND,
	CHARGEBACK;

	public AssertionError throwIfUnknownInSwitch() {
		throw new AssertionError("Trying to use unknown value " + this.name());
	}
}
