package de.talnetec.emv.library.exceptions;

/**
 * Thrown if Bluetooth is turned off.
 */
public class BluetoothDisabledException extends Exception {

}
