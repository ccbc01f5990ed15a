/*
 * Supplies ExternalResourceCache instances to Dagger through a binding keyed by the class name,
 * and get builds each cache with its no-argument constructor.
 */
package de.raltenia.payment.resources;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ExternalResourceCache$$InjectAdapter extends Binding<ExternalResourceCache>
    implements Provider<ExternalResourceCache> {
  public ExternalResourceCache$$InjectAdapter() {
    super("de.raltenia.payment.resources.ExternalResourceCache", "members/de.raltenia.payment.resources.ExternalResourceCache", true, ExternalResourceCache.class);
  }

  @Override
  public ExternalResourceCache get() {
    ExternalResourceCache result = new ExternalResourceCache();
    return result;
  }

}
