// Stand-in for the payment terminal SDK's NotYetRegisteredException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class NotYetRegisteredException extends Exception {

    public NotYetRegisteredException() {
        super();
    }

    public NotYetRegisteredException(String message) {
        super(message);
    }
}
