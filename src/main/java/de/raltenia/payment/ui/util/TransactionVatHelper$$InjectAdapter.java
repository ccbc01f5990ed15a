package de.raltenia.payment.ui.util;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<TransactionVatHelper>} implementation which constructs
 * TransactionVatHelper for Dagger's infrastructure.
 */
public final class TransactionVatHelper$$InjectAdapter extends Binding<TransactionVatHelper> implements Provider<TransactionVatHelper> {
  private Binding<VatCalculator> vatCalculator;

  public TransactionVatHelper$$InjectAdapter() {
    super("de.raltenia.payment.ui.util.TransactionVatHelper", "members/de.raltenia.payment.ui.util.TransactionVatHelper", false, TransactionVatHelper.class);
  }

  /**
   * Links the dependencies.
   */
  @Override public void attach(Linker linker) {
    // Resolves VatCalculator by its fully qualified key, loaded through this adapter's class
    // loader.
    vatCalculator = (Binding<VatCalculator>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.data.VatCalculator", TransactionVatHelper.class, getClass().getClassLoader());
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
  @Override public TransactionVatHelper get() {
    // Every call builds a new TransactionVatHelper with no caching here, so each one wraps its own
    // VatHelper.
    TransactionVatHelper result = new TransactionVatHelper(vatCalculator.get());
    return result;
  }

}
