package de.raltenia.payment.ui.payment;

/**
 * Event class with no fields; only its type carries the notification.
 */
public class CardReaderChangedEvent {
}
