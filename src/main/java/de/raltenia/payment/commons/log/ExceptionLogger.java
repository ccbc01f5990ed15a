/*
 * Defines the single hook through which callers report a caught throwable.
 */
package de.raltenia.payment.commons.log;

public interface ExceptionLogger {
    void logException(Throwable throwable);
}
