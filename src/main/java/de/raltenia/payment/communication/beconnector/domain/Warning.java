/*
 * Status warning with an aux tag and a message. An aux of "version", in any letter case, marks an
 * update warning, and a null aux yields false.
 */
package de.raltenia.payment.communication.beconnector.domain;

import com.google.gson.annotations.SerializedName;

public class Warning {


  @SerializedName("aux")
  protected String aux;

  @SerializedName("message")
  protected String message;

  public String getAux() {
    return aux;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Calls equals on the argument, so the argument must not be null.
   */
  public boolean isAuxEqual(final String aux) {
    return aux.equals(this.aux);
  }

  public boolean isUpdateWarning() {
    return "version".equalsIgnoreCase(aux);
  }

  public void setAux(String aux) {
    this.aux = aux;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
