/*
 * Holds the token only in a field, so it is lost with the instance. Every access is synchronized
 * on the instance, and a null token reads as absent.
 */
package de.raltenia.payment.communication.token;

import com.google.common.base.Optional;

/**
 * A token box that simply keeps the token in memory.
 */
public class SimpleTokenBox implements TokenBox {

    private String mToken;

    public SimpleTokenBox(String token) {
        mToken = token;
    }

    @Override public synchronized Optional<String> getToken() {
        return Optional.fromNullable(mToken);
    }

    @Override public synchronized void clearSessionToken() {
        mToken = null;
    }

    @Override public synchronized void setToken(String token) {
        mToken = token;
    }
}
