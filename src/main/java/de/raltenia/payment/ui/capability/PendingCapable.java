/*
 * Lets a component be given a PendingStateListener through one setter.
 */
package de.raltenia.payment.ui.capability;

import de.raltenia.payment.ui.PendingStateListener;

public interface PendingCapable {
    void setPendingStateListener(PendingStateListener pendingStateListener);
}
