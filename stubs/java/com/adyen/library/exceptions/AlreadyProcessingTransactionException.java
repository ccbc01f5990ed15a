// Stand-in for the payment terminal SDK's AlreadyProcessingTransactionException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class AlreadyProcessingTransactionException extends Exception {

    public AlreadyProcessingTransactionException() {
        super();
    }

    public AlreadyProcessingTransactionException(String message) {
        super(message);
    }
}
