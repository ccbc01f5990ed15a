package de.raltenia.payment.logic.data.merchant;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MerchantTerminal {

  /**
   * e.g. TIP, MOTO, ...
   */
  @SerializedName("features")
  private List<MerchantTerminalFeature> mFeatures = Lists.newArrayList();

  /**
   * Returns an immutable copy. Changes to it throw and never reach this terminal.
   */
  public List<MerchantTerminalFeature> getFeatures() {
    return ImmutableList.copyOf(mFeatures);
  }

}
