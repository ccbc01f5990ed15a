/*
 * Failure categories that AdyenAppRegistrationException carries with its message.
 */
package de.raltenia.payment.logic.terminal.adyen;

public enum AdyenRegistrationError {
    ERROR,
    ERROR_NONETWORK,
    ERROR_BADCREDENTIALS,
    ERROR_NOROUTE
}
