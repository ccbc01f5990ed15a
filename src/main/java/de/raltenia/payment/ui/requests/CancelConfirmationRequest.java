/*
 * Request subtype with no fields; its type alone carries the meaning.
 */
package de.raltenia.payment.ui.requests;

public class CancelConfirmationRequest extends Request {

}
