/*
 * Creates Tracker through its injected constructor, passing the application Resources. The linker
 * must call attach before get, because get reads the Resources binding that attach requests.
 * getDependencies reports that binding so the object graph can check it.
 */
package de.raltenia.payment.communication.tracking;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link Tracker}.
 */
public final class Tracker$$InjectAdapter
  extends Binding<Tracker>
  implements Provider<Tracker> {
  private Binding<Resources> applicationResources;

  public Tracker$$InjectAdapter() {
    // The final true marks the binding as singleton, which matches the @Singleton annotation on
    // Tracker.
    super("de.raltenia.payment.communication.tracking.Tracker", "members/de.raltenia.payment.communication.tracking.Tracker", true, Tracker.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    applicationResources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", Tracker.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(applicationResources);
  }

  @Override public Tracker get() {
    Tracker result = new Tracker(applicationResources.get());
    return result;
  }
}
