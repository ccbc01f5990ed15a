package de.raltenia.payment.ui;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of dependencies for {@code DrawerNavigationActivityPresenter} instances.
 */
public final class DrawerNavigationActivityPresenter$$InjectAdapter extends Binding<DrawerNavigationActivityPresenter> implements Provider<DrawerNavigationActivityPresenter> {

  /**
   * These stay null until attach() has resolved them through the linker.
   */
  private Binding<EventTracker> eventTracker;
  private Binding<LogoutController> logoutController;
  private Binding<Resources> resources;

  public DrawerNavigationActivityPresenter$$InjectAdapter() {
    // Dagger's keys are the fully qualified class name and the same name with a "members/" prefix.
    // false means not a singleton, so get() builds a new presenter on every call.
    super("de.raltenia.payment.ui.DrawerNavigationActivityPresenter", "members/de.raltenia.payment.ui.DrawerNavigationActivityPresenter",
        false, DrawerNavigationActivityPresenter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   * 
   * @param linker used to resolve the bindings/providers for the dependencies of the binding.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(final Linker linker) {
    // Each key must be the fully qualified name of a constructor parameter type.
    eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", DrawerNavigationActivityPresenter.class, getClass().getClassLoader());
    logoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", DrawerNavigationActivityPresenter.class, getClass().getClassLoader());
    resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DrawerNavigationActivityPresenter.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve the bindings for dependencies of the injected class.
   * 
   * @param getBindings get dependencies that correspond to the no-argument inject() method
   * @param injectMembersBindings get dependencies that correspond to all other @Inject methods and fields.
   */
  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    // All three go to getBindings because they are constructor dependencies. There are no injected
    // fields, so injectMembersBindings is left empty.
    getBindings.add(eventTracker);
    getBindings.add(logoutController);
    getBindings.add(resources);
  }

  /**
   * Returns a fully injected instance of the {@code DrawerNavigationActivityPresenter}
   * class built from the bindings of its dependencies.
   *
   * @return fully injected instance.
   */
  @Override
  public DrawerNavigationActivityPresenter get() {
    // The argument order must match the constructor: tracker, logout controller, resources.
    final DrawerNavigationActivityPresenter result = new DrawerNavigationActivityPresenter(eventTracker.get(), logoutController.get(), resources.get());
    return result;
  }
}
