package de.raltenia.payment.communication.token;

import com.google.common.base.Optional;

/**
 * Stores the current server session token.
 */
public interface TokenBox {
    /**
     * Get the session token used to send a request to the server.
     * @return session token
     */
    Optional<String> getToken();

    /**
     * Removes the session token.
     */
    void clearSessionToken();

    /**
     * Saves the session token.
     */
    void setToken(String token);
}
