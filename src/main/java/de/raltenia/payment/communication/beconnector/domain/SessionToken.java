/*
 * Session token holder; getToken returns the raw content string as deserialized.
 */
package de.raltenia.payment.communication.beconnector.domain;

public class SessionToken {

  public String content;

  public String getToken() {
    return content;
  }
}
