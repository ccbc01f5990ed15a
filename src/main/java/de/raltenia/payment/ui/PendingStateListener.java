/*
 * Callback for leaving a pending state.
 */
package de.raltenia.payment.ui;

public interface PendingStateListener {

    void leavePendingState();
}
