package de.raltenia.payment.ui.util;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<BasketVatHelper>} implementation which constructs
 * BasketVatHelper for Dagger's infrastructure.
 */
public final class BasketVatHelper$$InjectAdapter extends Binding<BasketVatHelper> implements Provider<BasketVatHelper> {
  private Binding<VatCalculator> vatCalculator;

  public BasketVatHelper$$InjectAdapter() {
    super("de.raltenia.payment.ui.util.BasketVatHelper", "members/de.raltenia.payment.ui.util.BasketVatHelper", false, BasketVatHelper.class);
  }

  /**
   * Links the dependencies.
   */
  @Override public void attach(Linker linker) {
    // Resolves VatCalculator by its fully qualified key, loaded through this adapter's class
    // loader.
    vatCalculator = (Binding<VatCalculator>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.data.VatCalculator", BasketVatHelper.class, getClass().getClassLoader());
  }

  /**
   * Collect the dependencies for the provider.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Declaring vatCalculator here lets the graph check it before get() runs.
    getBindings.add(vatCalculator);
  }

  /**
   * Constructs the object with its dependencies and returns the result.
   */
  @Override public BasketVatHelper get() {
    // Every call builds a new BasketVatHelper with no caching here, so each one wraps its own
    // VatHelper.
    BasketVatHelper result = new BasketVatHelper(vatCalculator.get());
    return result;
  }

}
