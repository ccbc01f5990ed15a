// Stand-in for the payment terminal SDK's DeviceAlreadyAddedException (com.adyen.library), an SDK no
// registry serves. A checked exception the stand-in library throws from its own state.
package com.adyen.library.exceptions;

public class DeviceAlreadyAddedException extends Exception {

    public DeviceAlreadyAddedException() {
        super();
    }

    public DeviceAlreadyAddedException(String message) {
        super(message);
    }
}
