/*
 * MerchantTerminal that also carries the serial number read from the "pspSerialNr" JSON field.
 */
package de.raltenia.payment.logic.data.merchant;

import com.google.gson.annotations.SerializedName;

public class MerchantTerminalWithId extends MerchantTerminal{

  @SerializedName("pspSerialNr")
  private String mPspSerialNumber;

  public String getPspSerialNumber() {
    return mPspSerialNumber;
  }
}
