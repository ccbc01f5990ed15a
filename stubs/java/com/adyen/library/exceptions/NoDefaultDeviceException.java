// Stand-in for the payment terminal SDK's NoDefaultDeviceException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class NoDefaultDeviceException extends Exception {

    public NoDefaultDeviceException() {
        super();
    }

    public NoDefaultDeviceException(String message) {
        super(message);
    }
}
