/*
 * Failure categories that AdyenTerminalCommunicationException carries alongside its message.
 */
package de.raltenia.payment.logic.terminal.adyen;

public enum AdyenBoardingError {
    ERROR,
    TIMEOUT,
    ERROR_IDENTIFY,
    ERROR_REGISTER,
    ERROR_SYNCACTION,
    ERROR_SYNCDEVICE,
    ERROR_VERIFY,
    ERROR_NONETWORK,
    ERROR_NOROUTE,
}
