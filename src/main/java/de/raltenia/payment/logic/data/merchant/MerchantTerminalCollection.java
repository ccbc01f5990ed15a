/*
 * Reads the nested "adyen" then "devices" JSON map of terminals keyed by string and exposes it
 * through one getter.
 */
package de.raltenia.payment.logic.data.merchant;

import com.google.common.collect.Maps;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class MerchantTerminalCollection {

  @SerializedName("adyen")
  private AdyenTerminalData mAdyenTerminalData;

  /**
   * Returns the stored map itself when both the nested object and its map are present. Otherwise
   * it returns a new empty HashMap on each call, so the result is never null.
   */
  public Map<String, MerchantTerminal> getTerminals() {
    if (mAdyenTerminalData != null && mAdyenTerminalData.getAdyenDevices() != null) {
      return mAdyenTerminalData.getAdyenDevices();
    }

    return Maps.newHashMap();
  }

  private class AdyenTerminalData {

    @SerializedName("devices")
    private HashMap<String, MerchantTerminal> mmAdyenDevices;

    public HashMap<String, MerchantTerminal> getAdyenDevices() {
      return mmAdyenDevices;
    }
  }

}
