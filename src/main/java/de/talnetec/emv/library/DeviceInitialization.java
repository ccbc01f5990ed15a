/*
 * Gathers connection, card status, key loading and update callbacks while a terminal is being
 * added, and turns them into one result for an internal listener. A connection or key-loading
 * error reports failure. A card status change stores the terminal and reports success. Each of
 * these sets cancelled first, so callbacks that arrive afterwards are ignored.
 */
package de.talnetec.emv.library;

import android.os.Handler;

import de.talnetec.emv.library.listeners.CardStatusListener;
import de.talnetec.emv.library.listeners.InitializeDeviceListener;
import de.talnetec.emv.library.listeners.InternalInitializeDeviceListener;
import de.talnetec.emv.library.listeners.RemoteKeyLoadingListener;
import de.talnetec.emv.library.listeners.UpdateListener;

class DeviceInitialization implements
        TerminalConnection.TerminalConnectionListener,
		CardStatusListener,
		RemoteKeyLoadingListener,
		UpdateListener {

	private final TerminalStorage storage;
	private Terminal terminal;
	/**
	 * Starts true, so every callback is ignored until the flag is cleared.
	 */
	private boolean cancelled = true;
	private InternalInitializeDeviceListener listener;
	private final Handler handler;

	DeviceInitialization(TerminalStorage storage, Handler handler) {
		this.storage = storage;
		this.handler = handler;
	}

	@Override
	public synchronized void onP2pError(final InitializeDeviceListener.InitDeviceError status) {
		if (!cancelled) {
			cancelled = true;
			listener.onAddDeviceCompletedError(terminal, status, null, null);
		}
	}

	@Override
	public synchronized void onConnected() {
		if (!cancelled) {
			listener.onDeviceConnected();
		}
	}

	@Override
	public synchronized void onConnectionError() {
		if (!cancelled) {
			cancelled = true;
			listener.onAddDeviceCompletedError(terminal,  InitializeDeviceListener.InitDeviceError.BLUETOOTH_CONNECTION_ERROR, null, null);
		}

	}

	/**
	 * Any card status report, whatever hasCard and hasChip are, counts as a working terminal,
	 * which is then saved to storage.
	 */
	@Override
	public void onCardStatusChanged(boolean hasCard, boolean hasChip) {
		if (!cancelled) {
			cancelled = true;
			storage.addTerminal(terminal);
			listener.onAddDeviceSuccess(terminal);
		}

	}

}
