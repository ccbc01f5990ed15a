/*
 * Memberless abstract Request subtype that several request classes here extend.
 */
package de.raltenia.payment.ui.requests;

public abstract class OnTimeRequest extends Request {
}
