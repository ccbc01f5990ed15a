/*
 * Values for DbTransaction's type column; throwIfUnknownInSwitch always throws an AssertionError
 * naming the constant.
 */
package de.raltenia.payment.data.transaction.db.entity;

public enum DbTransactionType {
    POS,
    ECOM,
    MOTO,
    OTP;

    public AssertionError throwIfUnknownInSwitch() {
        throw new AssertionError("Trying to use unknown value " + name());
    }
}
