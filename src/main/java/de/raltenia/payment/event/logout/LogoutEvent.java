package de.raltenia.payment.event.logout;

/**
 * Event signalling that the logout must be performed.
 *
 */
public class LogoutEvent {

}
