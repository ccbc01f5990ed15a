// Stand-in for the payment terminal SDK's UnknownDeviceIdException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class UnknownDeviceIdException extends Exception {

    public UnknownDeviceIdException() {
        super();
    }

    public UnknownDeviceIdException(String message) {
        super(message);
    }
}
