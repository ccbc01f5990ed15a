// Stand-in for the payment terminal SDK's AlreadyRegisteringAppException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class AlreadyRegisteringAppException extends Exception {

    public AlreadyRegisteringAppException() {
        super();
    }

    public AlreadyRegisteringAppException(String message) {
        super(message);
    }
}
