/*
 * Supplies basic-auth credentials by reading the URL, username and password string resources
 * through the application singleton and handing them synchronously to the listener; the URL
 * resource is the same one the API-key provider reads.
 */
package de.raltenia.payment.communication.beconnector.credentials;

import de.raltenia.payment.TalnetecApplication;
import de.talnetec.androidphone.R;

public class FapiCredentials implements CredentialsProvider {

  @Override
  public void getCredentials(CredentialsProvider.CredentialsListener credentialsListener) {
    final String url = TalnetecApplication.getInstance().getString(R.string.fapiUrl);
    final String name = TalnetecApplication.getInstance().getString(R.string.fapiUsername);
    final String pw = TalnetecApplication.getInstance().getString(R.string.fapiPassword);

    credentialsListener.onBasicAuthCredentials(url, name, pw);
  }

}
