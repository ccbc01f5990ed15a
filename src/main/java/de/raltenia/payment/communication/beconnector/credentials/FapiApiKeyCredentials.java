/*
 * Supplies basic-auth credentials for the API-key login. It reads the URL, username and password
 * from app string resources through the application singleton and passes them to the listener
 * synchronously.
 */
package de.raltenia.payment.communication.beconnector.credentials;

import de.raltenia.payment.TalnetecApplication;
import de.talnetec.androidphone.R;

public class FapiApiKeyCredentials implements CredentialsProvider {

  @Override
  public void getCredentials(CredentialsProvider.CredentialsListener credentialsListener) {
    final String url = TalnetecApplication.getInstance().getString(R.string.fapiUrl);
    final String name = TalnetecApplication.getInstance().getString(R.string.fapiApiKeyUsername);
    final String pw = TalnetecApplication.getInstance().getString(R.string.fapiApiKeyPassword);

    credentialsListener.onBasicAuthCredentials(url, name, pw);
  }

}
