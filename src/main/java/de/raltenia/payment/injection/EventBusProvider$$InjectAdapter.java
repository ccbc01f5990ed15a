/*
 * Lets the graph construct EventBusProvider through its injectable constructor: attach looks up
 * the ApplicationController binding, getDependencies reports it, and get passes its value to the
 * constructor.
 */
package de.raltenia.payment.injection;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.ApplicationController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<EventBusProvider>} used to inject members on instances of EventBusProvider.
 */
public final class EventBusProvider$$InjectAdapter extends Binding<EventBusProvider> implements Provider<EventBusProvider> {
  private Binding<ApplicationController> applicationController;

  public EventBusProvider$$InjectAdapter() {
    // The false flag makes the binding unscoped, so each get builds a new EventBusProvider; the
    // second key is the members-injection key for the same class.
    super("de.raltenia.payment.injection.EventBusProvider", "members/de.raltenia.payment.injection.EventBusProvider", false, EventBusProvider.class);
  }

  @Override public void attach(Linker linker) {
    applicationController = (Binding<ApplicationController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApplicationController", EventBusProvider.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(applicationController);
  }

  @Override public EventBusProvider get() {
    EventBusProvider result = new EventBusProvider(applicationController.get());
    return result;
  }

}
