package de.talnetec.emv.library.listeners;

/**
 * The Listener for firmware and terminal configuration updates.
 */
public interface UpdateListener {
}
