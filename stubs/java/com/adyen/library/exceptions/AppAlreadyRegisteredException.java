// Stand-in for the payment terminal SDK's AppAlreadyRegisteredException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class AppAlreadyRegisteredException extends Exception {

    public AppAlreadyRegisteredException() {
        super();
    }

    public AppAlreadyRegisteredException(String message) {
        super(message);
    }
}
