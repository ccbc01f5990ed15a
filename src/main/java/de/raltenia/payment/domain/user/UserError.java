/*
 * Unchecked error type for user-related failures, with a nested subtype used when no user session
 * exists.
 */
package de.raltenia.payment.domain.user;

public class UserError extends RuntimeException {

    public UserError(String detailMessage) {
        super(detailMessage);
    }

    public static class NotLoggedIn extends UserError {

        public NotLoggedIn(String detailMessage) {
            super(detailMessage);
        }
    }
}
