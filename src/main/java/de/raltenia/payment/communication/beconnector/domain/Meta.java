/*
 * Response metadata read by Gson: a nested session token from "session_token", while version and
 * minVersion map by their field names.
 */
package de.raltenia.payment.communication.beconnector.domain;

import com.google.gson.annotations.SerializedName;

public class Meta {

  @SerializedName("session_token")
  public SessionToken sessionToken;

  public String version;

  public String minVersion;

  public SessionToken getSessionToken() {
    return sessionToken;
  }
}
