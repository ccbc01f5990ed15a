/*
 * Unchecked exception signalling that no contact entry exists for a requested country code.
 */
package de.raltenia.payment.ui.contact;

public class ContactInfoNotFoundError extends RuntimeException {
    public ContactInfoNotFoundError(String detailMessage) {
        super(detailMessage);
    }
}
