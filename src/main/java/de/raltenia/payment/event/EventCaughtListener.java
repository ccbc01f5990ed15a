package de.raltenia.payment.event;

/**
 * Listener which is notified when an event was caught.
 */
public interface EventCaughtListener {

    /**
     * Carries no event data, only the fact that an event was caught.
     */
    void onEventCaught();

}
