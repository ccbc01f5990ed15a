/*
 * Status error entry: the inherited aux and message plus a numeric JSON "code".
 */
package de.raltenia.payment.communication.beconnector.domain;

import com.google.gson.annotations.SerializedName;

public class Error extends Warning {

  @SerializedName("code")
  int code;


  public void setCode(int code) {
    this.code = code;
  }

}
