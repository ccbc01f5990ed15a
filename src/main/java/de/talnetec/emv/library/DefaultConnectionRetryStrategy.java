/*
 * Reacts to a dropped terminal connection by reconnecting on a new background thread after a
 * delay, up to a retry limit. After the limit it reports a connection error to the listener. A
 * counter kept across calls tracks the attempts.
 */
package de.talnetec.emv.library;

import android.util.Log;

class DefaultConnectionRetryStrategy implements TerminalConnection.TerminalConnectionRetryStrategy {

	private int tryCounter;

	/**
	 * Delay between connection attempts (ms)
	 */
	protected int getDelay() {
		return 1500;
	}

	protected int getMaxRetries() {
		return 4;
	}

	protected int getInitialDelay() {
		return getDelay();
	}

	@Override
	public synchronized void onDisconnected(
			final boolean closed,
			final TerminalConnection.TerminalConnectionListener connectionListener,
			final TerminalConnection connection) {
		Log.i(TerminalConnection.LOG_TAG, "onDisconnected, retry counter = "
				+ tryCounter);
		// A deliberate close stops retries and leaves the counter unchanged.
		if (closed) {
			Log.i(TerminalConnection.LOG_TAG, "not trying to reconnect");
			return;
		} else {
			tryCounter++;
			// With a maximum of 4, the first three disconnects each schedule a reconnect; on the
			// fourth, 4 < 4 is false and the strategy gives up.
			if (tryCounter < getMaxRetries()) {
				Log.i(TerminalConnection.LOG_TAG, "trying to reconnect");
				new Thread(
						new Runnable() {
							@Override
							public void run() {

								try {
									// The first attempt waits getInitialDelay and later attempts
									// wait getDelay; both default to 1500 ms, so only a subclass
									// override makes them differ.
									int delay = tryCounter == 1 ? DefaultConnectionRetryStrategy.this
											.getInitialDelay()
											: DefaultConnectionRetryStrategy.this
													.getDelay();
									Log.i(TerminalConnection.LOG_TAG,
											"Waiting for " + delay + " befory trying to conntect again");
									Thread.sleep(delay);
								} catch (InterruptedException ignored) {
								}
								// isClosed is checked under the same lock that onDisconnected
								// holds, so a connection closed while the thread slept is not
								// reopened.
								synchronized (DefaultConnectionRetryStrategy.this) {
									if (!connection.isClosed()) {
										connection.connect();
									} else {
										Log.i(TerminalConnection.LOG_TAG, "connection was closed on the meantime. aborting connect");
									}
								}
							}

						}).start();
			} else {
			    // The counter is reset only when a listener is present, so the next disconnect
			    // after giving up starts a fresh round of retries.
			    if (connectionListener != null) {
				    tryCounter = 0;

				    Log.i(TerminalConnection.LOG_TAG, "onDisconnected, giving up");
				    connectionListener.onConnectionError();
			    }
			}

		}
	}
}
