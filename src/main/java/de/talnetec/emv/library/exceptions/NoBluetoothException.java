package de.talnetec.emv.library.exceptions;

/**
 * Thrown if bluetooth is not supported by the Android device.
 */
public class NoBluetoothException extends Exception {

}
