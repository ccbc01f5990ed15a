/*
 * Runtime glue that exposes ApplicationModule's provider methods to Dagger 1 without reflection.
 * getBindings registers one binding per provider under a string key: an optional qualifier
 * annotation, then the type name. Each nested adapter holds the module instance. Adapters with
 * dependencies resolve them in attach and report them in getDependencies, and every adapter calls
 * its module method in get. The linker must call attach before get, since get reads the fields
 * that attach fills.
 */
package de.raltenia.payment.injection;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.logic.data.RegisterDeviceId;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ApplicationModule$$ModuleAdapter() {
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true /* complete */, true /* library */);
  }

  @Override
  public void getBindings(BindingsGroup map, ApplicationModule module) {
    // The qualifier in the key ties this binding to @ForApplication, so a request for a plain
    // unqualified Context does not match it.
    map.contributeProvidesBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.res.AssetManager", new ProvideAssetsProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.logic.data.RegisterDeviceId", new ProvideRegisterDeviceIdProvidesAdapter(module));
    map.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
  }

  /**
   * Provider for the application context.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ApplicationModule module;
    /**
     * Filled by attach; until then it is null and get would throw a NullPointerException.
     */
    private Binding<Application> application;

    public ProvideApplicationContextProvidesAdapter(ApplicationModule module) {
      // The second argument marks the binding as a singleton, so the linker caches the first
      // Context returned, matching @Singleton on the module method.
      super("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", true, "de.raltenia.payment.injection.ApplicationModule", "provideApplicationContext");
      this.module = module;
      // Mirrors the module's library flag, so this binding is not reported when nothing uses it.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The module class is passed as the requester so a missing binding can be reported against
      // it. The cast is needed because requestBinding returns an untyped binding.
      application = (Binding<Application>) linker.requestBinding("android.app.Application", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring the Application dependency lets Dagger's graph validation see that this binding
      // needs it.
      getBindings.add(application);
    }

    @Override
    public Context get() {
      // provideApplicationContext returns its argument unchanged, so the qualified Context and the
      // Application binding are the same object.
      return module.provideApplicationContext(application.get());
    }
  }

  /**
   * Provider for the application.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application> implements Provider<Application> {
    private final ApplicationModule module;

    public ProvideApplicationProvidesAdapter(ApplicationModule module) {
      super("android.app.Application", true, "de.raltenia.payment.injection.ApplicationModule", "provideApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Application get() {
      // There are no dependencies, so this adapter needs neither attach nor getDependencies; it
      // returns the Application the module was built with.
      return module.provideApplication();
    }
  }

  /**
   * Provider for Android resources.
   */
  public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources> implements Provider<Resources> {
    private final ApplicationModule module;
    private Binding<Context> applicationContext;

    public ProvideResourcesProvidesAdapter(ApplicationModule module) {
      // False marks it unscoped, so each injection calls getResources again on the same
      // application context.
      super("android.content.res.Resources", false, "de.raltenia.payment.injection.ApplicationModule", "provideResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Resolves through the qualified key, so the context is the singleton Application, not an
      // activity context.
      applicationContext = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override
    public Resources get() {
      // Fails with a NullPointerException if get runs before attach.
      return module.provideResources(applicationContext.get());
    }
  }

  /**
   * Provider for Android assets.
   */
  public static final class ProvideAssetsProvidesAdapter extends ProvidesBinding<AssetManager> implements Provider<AssetManager> {
    private final ApplicationModule module;
    private Binding<Context> applicationContext;

    public ProvideAssetsProvidesAdapter(ApplicationModule module) {
      // Also unscoped: each request asks the application context for its AssetManager again.
      super("android.content.res.AssetManager", false, "de.raltenia.payment.injection.ApplicationModule", "provideAssets");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Uses the same qualified key as the Resources adapter, so both read from one application
      // context.
      applicationContext = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override
    public AssetManager get() {
      return module.provideAssets(applicationContext.get());
    }
  }

  /**
   * Singleton provider of the device id with no dependencies. Because the linker caches its first
   * result, the secure-settings lookup in the module runs once per graph.
   */
  public static final class ProvideRegisterDeviceIdProvidesAdapter extends ProvidesBinding<RegisterDeviceId> implements Provider<RegisterDeviceId> {
    private final ApplicationModule module;

    public ProvideRegisterDeviceIdProvidesAdapter(ApplicationModule module) {
      super("de.raltenia.payment.logic.data.RegisterDeviceId", true, "de.raltenia.payment.injection.ApplicationModule", "provideRegisterDeviceId");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public RegisterDeviceId get() {
      return module.provideRegisterDeviceId();
    }
  }

  /**
   * Unscoped provider: each request looks up the connectivity service from the stored Application
   * again.
   */
  public static final class ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager> implements Provider<ConnectivityManager> {
    private final ApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(ApplicationModule module) {
      super("android.net.ConnectivityManager", false, "de.raltenia.payment.injection.ApplicationModule", "provideConnectivityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ConnectivityManager get() {
      return module.provideConnectivityManager();
    }
  }
}
