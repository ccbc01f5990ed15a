package de.talnetec.emv;

/** interface for notifying the pos service that it is ready for a new transaction */
public interface ReadyForNextTransactionHandler {
    /**
     * MiuraCardReader forwards this to its native reader only while started.
     */
    void onReadyForNextTransaction();
}
