/*
 * Values for DbTransaction's state column; throwIfUnknownInSwitch always throws an AssertionError
 * naming the constant.
 */
package de.raltenia.payment.data.transaction.db.entity;

public enum DbTransactionState {
    DONE,
    REFUNDED,
    CANCELLED,
    EXPIRED,
    FAILED;

    public AssertionError throwIfUnknownInSwitch() {
        throw new AssertionError("Trying to use unknown value " + name());
    }
}
