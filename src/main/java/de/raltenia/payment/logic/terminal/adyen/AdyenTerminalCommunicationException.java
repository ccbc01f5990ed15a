/*
 * Pairs an AdyenBoardingError category with a message in a checked Throwable; callers read them
 * back through error() and message(), and only package or subclass code can construct it.
 */
package de.raltenia.payment.logic.terminal.adyen;

public class AdyenTerminalCommunicationException extends Throwable {

    private final AdyenBoardingError mError;
    private final String mMessage;

    protected AdyenTerminalCommunicationException(AdyenBoardingError error, String message) {
        super(message);
        mError = error;
        mMessage = message;
    }

    public AdyenBoardingError error(){
        return mError;
    }

    public String message(){
        return mMessage;
    }

}
