/*
 * Passes a back request on to the application-wide event handler; the given activity is ignored
 * and the result of onGoBack is returned unchanged.
 */
package de.raltenia.payment.ui;

import de.raltenia.payment.ApplicationEventHandler;

/**
 * Handles requests to go one step back
 */
public class UIBackRequestHandler implements BackRequestHandler {
    private final ApplicationEventHandler applicationEventHandler;

    public UIBackRequestHandler(ApplicationEventHandler applicationeventHandler) {
        this.applicationEventHandler = applicationeventHandler;
    }

    @Override
    public boolean handleBackEvent(ToplevelActivity activty) {
        return applicationEventHandler.onGoBack();
    }
}
