// Stand-in for the payment terminal SDK's NotProcessingTransactionException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class NotProcessingTransactionException extends Exception {

    public NotProcessingTransactionException() {
        super();
    }

    public NotProcessingTransactionException(String message) {
        super(message);
    }
}
