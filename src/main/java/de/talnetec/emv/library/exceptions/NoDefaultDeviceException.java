package de.talnetec.emv.library.exceptions;

/**
 * Thrown if a valid device can't be found during setup that does not need to be reinitialized.
 */
public class NoDefaultDeviceException extends Exception {

}
