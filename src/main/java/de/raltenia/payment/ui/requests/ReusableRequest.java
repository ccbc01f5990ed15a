/*
 * Adds a Pending or Complete status to requests; it starts as Pending and is set to Complete by
 * the progress event handlers in this package.
 */
package de.raltenia.payment.ui.requests;

public abstract class ReusableRequest extends Request {

    private final RetainHandler handler = null;

    protected Status status = Status.Pending;

    public final Status getStatus() {
        return status;
    }

    @SuppressWarnings("EmptyClass")
    public static class RetainHandler {
    }

    public enum Status {Complete, Pending}
}
