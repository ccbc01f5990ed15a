// Stand-in for the payment terminal SDK's InvalidTransactionRequestException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class InvalidTransactionRequestException extends Exception {

    public InvalidTransactionRequestException() {
        super();
    }

    public InvalidTransactionRequestException(String message) {
        super(message);
    }
}
