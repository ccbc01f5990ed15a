/*
 * Supplies VatCalculator instances to the Dagger object graph: the constructor registers the
 * binding under the class's provide and members keys, and get builds a new instance on each call.
 */
package de.raltenia.payment.logic.shelf.extended.data;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class VatCalculator$$InjectAdapter extends Binding<VatCalculator>
    implements Provider<VatCalculator> {
  public VatCalculator$$InjectAdapter() {
    super("de.raltenia.payment.logic.shelf.extended.data.VatCalculator", "members/de.raltenia.payment.logic.shelf.extended.data.VatCalculator", false, VatCalculator.class);
  }


  @Override
  public VatCalculator get() {
    VatCalculator result = new VatCalculator();
    return result;
  }

}
