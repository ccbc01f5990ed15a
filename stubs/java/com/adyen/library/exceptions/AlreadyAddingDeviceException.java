// Stand-in for the payment terminal SDK's AlreadyAddingDeviceException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class AlreadyAddingDeviceException extends Exception {

    public AlreadyAddingDeviceException() {
        super();
    }

    public AlreadyAddingDeviceException(String message) {
        super(message);
    }
}
