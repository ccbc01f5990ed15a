/*
 * Registers NavigatableTopLevelActivityModule with the graph. DrawerNavigationActivity is listed
 * for member injection, and one binding keyed by DrawerNavigationActivityPresenter is contributed.
 * The nested binding's attach looks up the event tracker, logout controller and Resources
 * bindings, getDependencies reports them, and get calls the module's provider method with their
 * values. None of these three keys is bound here, so they must come from the graph this module is
 * added to.
 */
package de.raltenia.payment.injection;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.DrawerNavigationActivityPresenter;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods in {@link NavigatableTopLevelActivityModule}.
 */
public final class NavigatableTopLevelActivityModule$$ModuleAdapter extends ModuleAdapter<NavigatableTopLevelActivityModule> {
  /**
   * The members/ prefix marks a member-injection key, so the activity's injected fields are filled
   * in rather than the activity being constructed.
   */
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.DrawerNavigationActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NavigatableTopLevelActivityModule$$ModuleAdapter() {
    // Unlike DbSyncModule, library is false here, so bindings that nothing uses are reported.
    super(NavigatableTopLevelActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public NavigatableTopLevelActivityModule newModule() {
    return new NavigatableTopLevelActivityModule();
  }

  @Override public void getBindings(BindingsGroup map, NavigatableTopLevelActivityModule module) {
    map.contributeProvidesBinding("de.raltenia.payment.ui.DrawerNavigationActivityPresenter", new ProvideNavigatableTopLevelActivityPresenterProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method's binding.  Use of this class to delegate to a module method
   * provides the necessary indirection for circular dependencies involving a
   * method.
   */
  public static final class ProvideNavigatableTopLevelActivityPresenterProvidesAdapter extends ProvidesBinding<DrawerNavigationActivityPresenter> implements Provider<DrawerNavigationActivityPresenter> {
    private final NavigatableTopLevelActivityModule module;
    private Binding<EventTracker> eventTracker;
    private Binding<LogoutController> logoutController;
    private Binding<Resources> resources;

    public ProvideNavigatableTopLevelActivityPresenterProvidesAdapter(NavigatableTopLevelActivityModule module) {
      // The false flag leaves the binding unscoped, so each injection gets a new presenter from
      // the module method.
      super("de.raltenia.payment.ui.DrawerNavigationActivityPresenter", false, "de.raltenia.payment.injection.NavigatableTopLevelActivityModule", "provideNavigatableTopLevelActivityPresenter");
      this.module = module;
      // Not a library binding, so this binding is not exempt from the check for unused bindings.
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", NavigatableTopLevelActivityModule.class, getClass().getClassLoader());
      logoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", NavigatableTopLevelActivityModule.class, getClass().getClassLoader());
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", NavigatableTopLevelActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(eventTracker);
      getBindings.add(logoutController);
      getBindings.add(resources);
    }

    @Override public DrawerNavigationActivityPresenter get() {
      // All three dependencies are read on every call, since nothing caches the presenter.
      return module.provideNavigatableTopLevelActivityPresenter(eventTracker.get(), logoutController.get(), resources.get());
    }
  }
}
