/*
 * Payment service providers, several deprecated; throwIfUnknownInSwitch always throws an
 * AssertionError naming the constant.
 */
package de.raltenia.payment.logic.data;

public enum Psp {
	COMPUTOP,
	ADYEN,
	DEMO,
	CASH,
	@Deprecated
	PAYPAL,
	@Deprecated
	PAYON,
	@Deprecated
	PAYONIC,

	@Deprecated
	AFTERPAY,

	@Deprecated
	INTERCARD;

	public AssertionError throwIfUnknownInSwitch() {
		throw new AssertionError("Trying to use unknown value " + this.name());
	}
}
