// Stand-in for the payment terminal SDK's NotAddingDeviceException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class NotAddingDeviceException extends Exception {

    public NotAddingDeviceException() {
        super();
    }

    public NotAddingDeviceException(String message) {
        super(message);
    }
}
