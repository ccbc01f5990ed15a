/*
 * Carries a registration failure as a checked Throwable subtype that pairs an
 * AdyenRegistrationError category with its message; the protected constructor limits creation to
 * this package and subclasses.
 */
package de.raltenia.payment.logic.terminal.adyen;

public class AdyenAppRegistrationException extends Throwable {

    private final AdyenRegistrationError mError;
    private final String mMessage;

    protected AdyenAppRegistrationException(AdyenRegistrationError error, String message) {
        super(message);
        mError = error;
        mMessage = message;
    }

    public AdyenRegistrationError getAdyenError() {
        return mError;
    }

    /**
     * Returns the message stored at construction, which is the same text passed to super.
     */
    public String getMessage() {
        return mMessage;
    }
}
