/*
 * Gives callers a one-shot cancel: the first cancel() marks the handle invalid and runs onCancel,
 * and later calls do nothing.
 */
package de.talnetec.emv.library;

public abstract class ControlHandle {

	private boolean invalidated = false;

	public synchronized void cancel() {
		if (!invalidated) {
			invalidate();
			onCancel();
		}
	}

	synchronized void invalidate() {
		invalidated = true;
	}

	public abstract void onCancel();

}
