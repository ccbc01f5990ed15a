/*
 * Card brands stored in payment history; throwIfUnknownInSwitch always throws an AssertionError
 * naming the constant, for use after a switch that did not cover it.
 */
package de.raltenia.payment.logic.data;

public enum CardBrand {
    VISA,
    VISA_ELECTRON,
    VPAY,
    MASTERCARD,
    MAESTRO,
    AMEX,
    DINERS,
    GIROCARD,
    JCB,
    ;

    public AssertionError throwIfUnknownInSwitch() {
        throw new AssertionError("Trying to use unknown value " + name());
    }
}
