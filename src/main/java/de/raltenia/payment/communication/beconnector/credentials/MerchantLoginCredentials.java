/*
 * Wraps the username and password given at construction and, on each getCredentials call, delivers
 * them synchronously through the listener's entity callback as a map keyed "username" and
 * "password".
 */
package de.raltenia.payment.communication.beconnector.credentials;

import java.util.HashMap;
import java.util.Map;

public class MerchantLoginCredentials implements CredentialsProvider {

  protected final String mUserName;
  protected final String mPw;

  public MerchantLoginCredentials(final String userName, final String pw) {
    mUserName = userName;
    mPw = pw;
  }

  @Override
  public void getCredentials(CredentialsListener credentialsListener) {
    final Map<String, String> values = new HashMap<>();
    values.put("username", mUserName);
    values.put("password", mPw);

    credentialsListener.onEntityCredentials(values);
  }

}
