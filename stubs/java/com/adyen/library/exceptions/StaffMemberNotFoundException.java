// Stand-in for the payment terminal SDK's StaffMemberNotFoundException (com.adyen.library), an SDK no
// registry serves. A checked exception the SDK's staff database code throws.
package com.adyen.library.exceptions;

public class StaffMemberNotFoundException extends Exception {

    public StaffMemberNotFoundException() {
        super();
    }

    public StaffMemberNotFoundException(String message) {
        super(message);
    }
}
