/*
 * Plain holder for the title, message and listener of an alert raised during logout. Unlike
 * AlertEvent it returns the message and listener as stored rather than wrapped in Optional, so
 * either may come back null.
 */
package de.raltenia.payment.event.logout;

import de.raltenia.payment.event.notification.AlertEvent;

/**
 * Event carrying the title, message and listener of an alert shown during logout.
 *
 */
public class LogoutAlertEvent {

    private String mTitle;
    private String mMessage;
    private AlertEvent.AlertListener mAlertListener;

    public LogoutAlertEvent(String title, String message, AlertEvent.AlertListener alertListener) {
        mTitle = title;
        mMessage = message;
        mAlertListener = alertListener;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public AlertEvent.AlertListener getAlertListener() {
        return mAlertListener;
    }
}
