/*
 * Carries the title, message and optional listener for an alert dialog, which SimpleAlertHandler
 * reads to build the dialog. Message and listener may be null and are exposed as Guava Optionals,
 * while the title is returned as stored. The copy constructor shares the original's listener
 * object instead of duplicating it.
 */
package de.raltenia.payment.event.notification;

import com.google.common.base.Optional;

/**
 *
 * Event that will raise an Alert Dialog in the UI.
 *
 */
public class AlertEvent {

    protected String title;
    protected String message;
    protected AlertListener alertListener;

    public AlertEvent(AlertEvent another) {
        this.message = another.message;
        this.title = another.title;
        this.alertListener = another.alertListener;
    }

    public AlertEvent(String title, String message) {
        // Delegates with a null listener, which getAlertListener then reports as absent.
        this(title, message, null);
    }

    public AlertEvent(String title, String message, AlertListener listener) {
        this.title = title;
        this.message = message;
        this.alertListener = listener;
    }

    public Optional<AlertListener> getAlertListener() {
        return Optional.fromNullable(alertListener);
    }

    public Optional<String> getMessage() {
        return Optional.fromNullable(message);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Passing null clears the listener, so the positive button no longer notifies anyone.
     */
    public void setAlertListener(AlertListener listener) {
        alertListener = listener;
    }

    /**
     * Contract for listening events fired by an AlertEvent.
     */
    public interface AlertListener {
        void onPositiveAction();
    }
}
