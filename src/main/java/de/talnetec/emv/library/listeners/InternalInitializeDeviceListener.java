package de.talnetec.emv.library.listeners;

/**
 * Listens for device initialization.
 */
public interface InternalInitializeDeviceListener extends InitializeDeviceListener {
}
