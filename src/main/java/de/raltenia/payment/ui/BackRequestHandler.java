package de.raltenia.payment.ui;

/**
 * This interface is used to handle back events from fragments.
 */
public interface BackRequestHandler {

    /**
     * This method is called on fragments when user triggers back button
     *
     * @param activity the activity receiving the back event
     * @return true when back request was handled, false otherwise
     */
    boolean handleBackEvent(ToplevelActivity activity);
}
