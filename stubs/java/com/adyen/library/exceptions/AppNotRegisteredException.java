// Stand-in for the payment terminal SDK's AppNotRegisteredException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class AppNotRegisteredException extends Exception {

    public AppNotRegisteredException() {
        super();
    }

    public AppNotRegisteredException(String message) {
        super(message);
    }
}
