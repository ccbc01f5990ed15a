/*
 * Alert event subtype whose single constructor copies title, message and listener from another
 * FatalErrorEvent.
 */
package de.raltenia.payment.event;

import de.raltenia.payment.event.notification.AlertEvent;

public class FatalErrorEvent extends AlertEvent {

    public FatalErrorEvent(FatalErrorEvent another) {
        super(another);
    }
}
