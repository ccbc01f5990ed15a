package de.raltenia.payment.logic.data;

/**
 * Represents an intrinsic state of a single transaction
 */
public enum TransactionState {

    DONE, REFUNDED, CANCELLED, EXPIRED, FAILED;

    /**
     * Always throws. The return type lets callers use it as "throw state.throwIfUnknownInSwitch()"
     * in a default branch.
     */
    public AssertionError throwIfUnknownInSwitch() {
        throw new AssertionError("Trying to use unknown value " + this.name());
    }

}
