/*
 * A checked throwable for staff management failures that keeps its message for getMessage.
 */
package de.raltenia.payment.ui.staff;

public class StaffManagementException extends Throwable {

    private final String mMessage;

    public StaffManagementException(final String message) {
        super(message);
        mMessage = message;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
