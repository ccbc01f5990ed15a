/*
 * Holds a token fixed at construction and passes it unchanged to the listener's token callback on
 * every getCredentials call.
 */
package de.raltenia.payment.communication.beconnector.credentials;

public class MerchantTokenCredentials implements CredentialsProvider {

  private final String mToken;

  public MerchantTokenCredentials(final String token) {
    mToken = token;
  }

  @Override
  public void getCredentials(CredentialsListener credentialsListener) {

    credentialsListener.onTokenCredentials(mToken);

  }

}
