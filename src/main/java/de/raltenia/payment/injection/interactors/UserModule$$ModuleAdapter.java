/*
 * Lets Dagger's object graph use UserModule without reflection. The adapter describes the module,
 * creates it, and registers one provides binding for UserInfoInteractor. That binding looks up its
 * two dependencies in attach and reports them in getDependencies so the linker can check the
 * graph. In get, it calls the module's provider method with instances taken from those bindings.
 * attach must run before get, because the dependency bindings stay null until then.
 */
package de.raltenia.payment.injection.interactors;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.injection.ApplicationModule;
import de.raltenia.payment.logic.controller.SessionDataController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manager of a module and its provides methods.
 * <p/>
 * Used during injections such as {@code objectGraph.inject(this)}.
 */
public final class UserModule$$ModuleAdapter extends ModuleAdapter<UserModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      ApplicationModule.class,
  };

  public UserModule$$ModuleAdapter() {
    // Passes no injectable entry points, no static injections, non-overriding, ApplicationModule
    // as the only include, and true for both complete and library, matching the @Module
    // annotation.
    super(UserModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

 @Override public UserModule newModule() {
    return new UserModule();
  }

 @Override public void getBindings(BindingsGroup map, UserModule module) {
	 // The key is the fully qualified type name, so an unqualified request for UserInfoInteractor
	 // resolves to this adapter.
	 map.contributeProvidesBinding("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", new ProvideUserInfoInteractorProvidesAdapter(module));
  }

  /**
   * Injection adapter for the {@code de.raltenia.payment.injection.interactors.UserModule#provideUserInfoInteractor(de.raltenia.payment.logic.controller.SessionDataController, android.content.res.Resources) provideUserInfoInteractor(SessionDataController, Resources)} method.
   */
  public static final class ProvideUserInfoInteractorProvidesAdapter extends ProvidesBinding<UserInfoInteractor> implements Provider<UserInfoInteractor> {
    private final UserModule module;
    private Binding<SessionDataController> sessionDataController;
    private Binding<Resources> resources;

    public ProvideUserInfoInteractorProvidesAdapter(UserModule module) {
      // Arguments are the provided key, the non-singleton flag and the module class and method
      // names that describe the binding.
      super("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", false, "de.raltenia.payment.injection.interactors.UserModule", "provideUserInfoInteractor");
      this.module = module;
    // Marks the binding as coming from a library module, so Dagger does not report it as unused.
    setLibrary(true);
    }

   @Override public void attach(Linker linker) {
      // Dependencies are found by their key string; UserModule is named as the requester and the
      // class loader is used to locate their adapters.
      sessionDataController = (Binding<SessionDataController>)linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", UserModule.class, getClass().getClassLoader());
      resources = (Binding<Resources>)linker.requestBinding("android.content.res.Resources", UserModule.class, getClass().getClassLoader());
    }

   @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sessionDataController);
      getBindings.add(resources);
    }

   @Override public UserInfoInteractor get() {
      return module.provideUserInfoInteractor(sessionDataController.get(), resources.get());
    }
  }
}
