/*
 * Terminal entry read by Gson whose features list is exposed only as a filtered immutable copy.
 */
package de.raltenia.payment.logic.data.merchant;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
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
   * Returns an empty list when the field is null, otherwise a copy without null entries; for
   * example, [TIP, null, MOTO] gives [TIP, MOTO]. Callers cannot change the stored list through
   * the result.
   */
  public List<MerchantTerminalFeature> getFeatures() {
    if (mFeatures == null) {
      return ImmutableList.of();
    }
    return ImmutableList.copyOf(Iterables.filter(mFeatures, Predicates.notNull()));
  }

}
