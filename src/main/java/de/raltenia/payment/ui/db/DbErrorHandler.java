package de.raltenia.payment.ui.db;

/**
 * Functional interface for handling database errors.
 */
public interface DbErrorHandler {
    /**
     * Receives a user-facing message already resolved by the dispatcher, not the throwable itself.
     */
    void handleError(String errorMessage);
}
