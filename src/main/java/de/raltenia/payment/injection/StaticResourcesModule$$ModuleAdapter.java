/*
 * Registers two asset-backed providers with the object graph, one for social links and one for
 * contact info, each a singleton binding that needs an AssetManager and a GsonBuilder. getBindings
 * wraps the module in one binding per provide method. The graph calls attach to resolve the two
 * dependencies by key, getDependencies to check them, and then get to call the module method with
 * the resolved values. Both bindings request the same two keys, so they receive whatever
 * AssetManager and GsonBuilder the graph binds.
 */
package de.raltenia.payment.injection;

import android.content.res.AssetManager;

import com.google.gson.GsonBuilder;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.ui.about.SocialLinksProvider;
import de.raltenia.payment.ui.contact.ContactInfoProvider;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link StaticResourcesModule}.
 */
public final class StaticResourcesModule$$ModuleAdapter extends ModuleAdapter<StaticResourcesModule> {
  /**
   * There are no injects entries, so this module only contributes bindings and injects no class
   * itself.
   */
  private static final String[] INJECTS = { };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  /**
   * The included modules are installed along with this one, so their bindings are part of the same
   * graph.
   */
  private static final Class<?>[] INCLUDES = {  de.raltenia.payment.injection.ApplicationModule.class, de.raltenia.payment.injection.ParseModule.class };

  public StaticResourcesModule$$ModuleAdapter() {
    // Flags: no overrides, complete=true, library=true. As a library module, its bindings may go
    // unused without a validation error.
    super(de.raltenia.payment.injection.StaticResourcesModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Unlike the staff module, this module has a no-argument constructor, so the graph can create
   * the instance itself.
   */
  @Override public StaticResourcesModule newModule() {
    return new StaticResourcesModule();
  }

  @Override public void getBindings(BindingsGroup map,
      de.raltenia.payment.injection.StaticResourcesModule module) {
    map.contributeProvidesBinding("de.raltenia.payment.ui.about.SocialLinksProvider", new ProvideSocialLinksProviderProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.contact.ContactInfoProvider", new ProvideContactInfoProviderProvidesAdapter(module));
  }

  /**
   * A {@code Binding<de.raltenia.payment.ui.about.SocialLinksProvider>} implementation
   * which was annotated with
   * {@link de.raltenia.payment.injection.StaticResourcesModule#provideSocialLinksProvider}
   */
  public static final class ProvideSocialLinksProviderProvidesAdapter extends ProvidesBinding<SocialLinksProvider> implements Provider<SocialLinksProvider> {
    private final StaticResourcesModule module;
    /**
     * Filled in by attach; calling get() before attach would fail on null.
     */
    private Binding<AssetManager> assetManager;
    private Binding<GsonBuilder> gsonBuilder;

    public ProvideSocialLinksProviderProvidesAdapter(StaticResourcesModule module) {
      // True marks the binding as singleton, matching @Singleton, so provideSocialLinksProvider
      // runs at most once per graph.
      super("de.raltenia.payment.ui.about.SocialLinksProvider", true, "de.raltenia.payment.injection.StaticResourcesModule", "provideSocialLinksProvider");
      this.module = module;
      // Library bindings are left out of the unused-binding check.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Both keys are plain class names, so this binding links only if the graph binds these exact
      // types without a qualifier.
      assetManager = (Binding<AssetManager>) linker.requestBinding("android.content.res.AssetManager", StaticResourcesModule.class, getClass().getClassLoader());
      gsonBuilder = (Binding<GsonBuilder>) linker.requestBinding("com.google.gson.GsonBuilder", StaticResourcesModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(assetManager);
      getBindings.add(gsonBuilder);
    }

    @Override
    public SocialLinksProvider get() {
      // Passes the builder itself rather than a built Gson, because the module creates its own
      // Gson from it.
      return module.provideSocialLinksProvider(assetManager.get(), gsonBuilder.get());
    }
  }

  /**
   * A {@code Binding<de.raltenia.payment.ui.contact.ContactInfoProvider>} implementation
   * which was annotated with
   * {@link de.raltenia.payment.injection.StaticResourcesModule#provideContactInfoProvider}
   */
  public static final class ProvideContactInfoProviderProvidesAdapter extends ProvidesBinding<ContactInfoProvider> implements Provider<ContactInfoProvider> {
    private final StaticResourcesModule module;
    private Binding<AssetManager> assetManager;
    private Binding<GsonBuilder> gsonBuilder;

    public ProvideContactInfoProviderProvidesAdapter(StaticResourcesModule module) {
      // Also singleton, so the contact info provider and its Gson are created once per graph.
      super("de.raltenia.payment.ui.contact.ContactInfoProvider", true, "de.raltenia.payment.injection.StaticResourcesModule", "provideContactInfoProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      assetManager = (Binding<AssetManager>) linker.requestBinding("android.content.res.AssetManager", StaticResourcesModule.class, getClass().getClassLoader());
      gsonBuilder = (Binding<GsonBuilder>) linker.requestBinding("com.google.gson.GsonBuilder", StaticResourcesModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(assetManager);
      getBindings.add(gsonBuilder);
    }

    @Override
    public ContactInfoProvider get() {
      // Same argument pair as the social links binding, passed on to provideContactInfoProvider.
      return module.provideContactInfoProvider(assetManager.get(), gsonBuilder.get());
    }
  }
}
