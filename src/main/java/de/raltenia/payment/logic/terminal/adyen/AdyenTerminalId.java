/*
 * Wraps a terminal id string in an immutable value whose generated subclass rejects null.
 */
package de.raltenia.payment.logic.terminal.adyen;

public abstract class AdyenTerminalId {
    public static AdyenTerminalId create(String terminalId) {
        return new AutoParcel_AdyenTerminalId(terminalId);
    }
    public abstract String id();
}
