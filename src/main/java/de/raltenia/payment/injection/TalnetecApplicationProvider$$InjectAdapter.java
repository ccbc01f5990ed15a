/*
 * Lets Dagger build TalnetecApplicationProvider through its @Inject constructor, feeding it the
 * Application bound in the graph.
 */
package de.raltenia.payment.injection;

import android.app.Application;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation which creates instances through the
 * constructor annotated with {@link javax.inject.Inject @Inject}.
 */
public final class TalnetecApplicationProvider$$InjectAdapter extends Binding<TalnetecApplicationProvider>
    implements Provider<TalnetecApplicationProvider> {
  private Binding<Application> application;

  /** Constructs a new instance. */
  public TalnetecApplicationProvider$$InjectAdapter() {
    // Uses the same class for the provide key and the members key; the false flag makes the
    // binding unscoped.
    super("de.raltenia.payment.injection.TalnetecApplicationProvider", "members/de.raltenia.payment.injection.TalnetecApplicationProvider", false, TalnetecApplicationProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    // The graph must bind android.app.Application, and attach must run before get().
    application = (Binding<Application>) linker.requestBinding("android.app.Application", TalnetecApplicationProvider.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(application);
  }

  @Override
  public TalnetecApplicationProvider get() {
    // Each call builds a new provider, which throws IllegalArgumentException if the bound
    // Application is not a TalnetecApplication.
    TalnetecApplicationProvider result = new TalnetecApplicationProvider(application.get());
    return result;
  }
}
