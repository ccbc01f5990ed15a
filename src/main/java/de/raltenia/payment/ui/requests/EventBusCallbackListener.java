/*
 * Single-method interface for objects that register themselves for events.
 */
package de.raltenia.payment.ui.requests;

public interface EventBusCallbackListener {

    public void registerForEvents();
}
