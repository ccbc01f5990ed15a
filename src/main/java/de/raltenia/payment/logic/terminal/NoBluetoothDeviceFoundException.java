/*
 * Signals a device search that ended without any device passing the caller's filter.
 */
package de.raltenia.payment.logic.terminal;

public class NoBluetoothDeviceFoundException extends Throwable {
    public NoBluetoothDeviceFoundException(final String detailMessage) {
        super(detailMessage);
    }
}
