package de.raltenia.payment.event.receipt;

/**
 * Event whose only payload is the e-mail address read through getEmail.
 */
public class ReceiptSendEvent {

    private String mEmail;

    public String getEmail() {
        return mEmail;
    }
}
