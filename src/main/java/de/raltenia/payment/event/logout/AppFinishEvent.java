package de.raltenia.payment.event.logout;

/**
 * Event signalling that the app should finish.
 *
 */
public class AppFinishEvent {

}
