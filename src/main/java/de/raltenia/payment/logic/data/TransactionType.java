/*
 * Four transaction kinds; throwIfUnknownInSwitch always throws, naming the value.
 */
package de.raltenia.payment.logic.data;

public enum TransactionType {

    MOTO, POS, ECOM, OTP;

    public AssertionError throwIfUnknownInSwitch() {
        throw new AssertionError("Trying to use unknown value " + this.name());
    }

}
