/*
 * Base class for dispatchers that report a database Throwable to analytics and turn it into a
 * message for a DbErrorHandler. Subclasses implement dispatchError and can call trackError first.
 */
package de.raltenia.payment.ui.db;

import com.google.common.collect.Maps;

import de.raltenia.payment.communication.tracking.EventTracker;

import java.util.Map;

/**
 * Dispatcher for analytics events that are thrown as Errors from Database contexts.
 */

public abstract class DbErrorTrackingDispatcher {

    private final EventTracker mEventTracker;

    protected DbErrorTrackingDispatcher(EventTracker eventTracker) {
        mEventTracker = eventTracker;
    }

    public abstract void dispatchError(Throwable e, DbErrorHandler errorHandler);

    /**
     * Sends one "DatabaseError" event whose single "exception" entry holds the text EventTracker
     * builds from the error's causal chain.
     */
    public void trackError(Throwable error) {
        Map<String, String> eventData = Maps.newHashMap();
        String exceptionMessage = mEventTracker.getMessageFromCausalChain(error);
        eventData.put("exception", exceptionMessage);
        mEventTracker.trackEvent("DatabaseError", eventData);
    }
}
