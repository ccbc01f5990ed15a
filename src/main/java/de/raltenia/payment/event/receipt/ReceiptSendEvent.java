/*
 * Holds one email address, set once in the constructor and only read afterwards.
 */
package de.raltenia.payment.event.receipt;

public class ReceiptSendEvent {

    private String mEmail;

    public ReceiptSendEvent(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}
