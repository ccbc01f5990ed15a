/*
 * Callback contract for credentials: getCredentials hands them to the listener as a bearer token,
 * as a URL with basic-auth username and password, or as a key-value map.
 */
package de.raltenia.payment.communication.beconnector.credentials;

import java.util.Map;

public interface CredentialsProvider {

  void getCredentials(CredentialsListener credentialsListener);

  public interface CredentialsListener {

    void onTokenCredentials(final String token);

    void onBasicAuthCredentials(final String url, final String username,
        final String password);

    void onEntityCredentials(final Map<String, String> entity);

  }

}
