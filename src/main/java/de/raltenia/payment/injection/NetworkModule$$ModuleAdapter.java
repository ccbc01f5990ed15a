/*
 * Registers NetworkModule's provider methods with a Dagger object graph. The constructor passes
 * the module's metadata to ModuleAdapter, and getBindings adds one ProvidesBinding per provider
 * method under its string key. Each nested binding class wraps one method and works in the same
 * order: attach asks the Linker for the bindings of the method's parameters by key,
 * getDependencies reports those bindings so the graph can check completeness and cycles, and get
 * reads each parameter from its binding and calls the module method. The only state is the shared
 * module instance and the dependency bindings filled in by attach, so get can only work after
 * attach has run.
 */
package de.raltenia.payment.injection;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.api.TalnetecBackendApiFactory;
import de.raltenia.payment.communication.api.TalnetecBackendRestAdapterFactory;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApi;
import de.raltenia.payment.communication.httpclient.TalnetecKeysSSLSocketFactoryFactory;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.location.LocationProvider;

import java.io.File;
import java.util.Set;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

/**
 * Registers the provider bindings of {@link NetworkModule}.
 */
public final class NetworkModule$$ModuleAdapter extends ModuleAdapter<NetworkModule> {
  /**
   * This is the member-injection key for PhpTalnetecBackendApiFacade, mirroring the module's
   * injects; the members/ prefix marks member injection rather than a provided type.
   */
  private static final String[] INJECTS = { "members/de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade", };
  /**
   * No static fields of any class are injected through this module, so the array stays empty.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
  };
  /**
   * These modules' bindings join the same graph whenever NetworkModule is installed. Several keys
   * requested below, such as the ForApplication Context, Resources and the Backend-qualified
   * GsonBuilder, are not bound here and must come from these or other modules in the graph.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[] {
      ApplicationModule.class,
      ParseModule.class,
      LocationModule.class,
  };

  public NetworkModule$$ModuleAdapter() {
    // The arguments after INJECTS are, in order: the static injections; overrides = false, so
    // these bindings may not replace others with the same key; the includes; complete = true; and
    // library = true. This matches the @Module annotation on NetworkModule.
    super(NetworkModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Used when the graph is built without a supplied module instance; NetworkModule has only a
   * no-argument constructor, so a fresh instance is all that is needed.
   */
  @Override
  public NetworkModule newModule() {
    return new NetworkModule();
  }

  @Override
  public void getBindings(BindingsGroup map, NetworkModule module) {
    // Two OkHttpClient bindings can coexist because their keys differ. The CacheEnabled key goes
    // to ProvideOkHttpClientProvidesAdapter, the two-argument overload that uses the shared Cache.
    // The unqualified key on the next line goes to ProvideOkHttpClientProvidesAdapter2, whose
    // client has no cache.
    map.contributeProvidesBinding("@de.raltenia.payment.injection.qualifier.CacheEnabled()/com.squareup.okhttp.OkHttpClient", new ProvideOkHttpClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.okhttp.OkHttpClient", new ProvideOkHttpClientProvidesAdapter2(module));
    map.contributeProvidesBinding("javax.net.ssl.SSLSocketFactory", new ProvideSSLSocketFactoryProvidesAdapter(module));
    // The Cache, the http_cache File and the http_cache_prefix String form one chain: the name
    // gives a File in the cache directory, the File gives the Cache, and the Cache goes into the
    // CacheEnabled client.
    map.contributeProvidesBinding("com.squareup.okhttp.Cache", new ProvideHttpCacheProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=http_cache)/java.io.File", new ProvideHttpCacheFileProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=java_server_uri)/java.lang.String", new ProvideJavaServerUriProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=php_server_uri)/java.lang.String", new ProvidePhpServerUriProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=http_cache_prefix)/java.lang.String", new ProvideHttpCacheFileNameProvidesAdapter(module));
    // The JAVA and PHP REST adapter factories provide the same type and are told apart only by the
    // Backend qualifier value in the key.
    map.contributeProvidesBinding("@de.raltenia.payment.injection.qualifier.Backend(value=JAVA)/de.raltenia.payment.communication.api.TalnetecBackendRestAdapterFactory", new ProvideJavaTalnetecBackendRestAdapterFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("@de.raltenia.payment.injection.qualifier.Backend(value=PHP)/de.raltenia.payment.communication.api.TalnetecBackendRestAdapterFactory", new ProvidePhpTalnetecBackendRestAdapterFactoryProvidesAdapter(module));
    // The two backend API bindings need no qualifier because their types already differ.
    map.contributeProvidesBinding("de.raltenia.payment.communication.api.PhpTalnetecBackendApi", new ProvidePhpTalnetecBackendApiProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.communication.api.JavaTalnetecBackendApi", new ProvideJavaTalnetecBackendApiProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.communication.token.TokenBox", new ProvideTokenBoxProvidesAdapter(module));
  }

  /**
   * A {@code Binding<TokenBox>} used to inject the {@link TokenBox} provided
   * by the {@link NetworkModule#provideTokenBox(Context)} method.
   */
  public static final class ProvideTokenBoxProvidesAdapter extends ProvidesBinding<TokenBox>
      implements Provider<TokenBox> {
    /**
     * Module instance that get delegates to; every binding added in one getBindings call receives
     * the same instance.
     */
    private final NetworkModule module;
    /**
     * Null until attach runs; get depends on it being set by linking.
     */
    private Binding<Context> context;

    public ProvideTokenBoxProvidesAdapter(NetworkModule module) {
      // The second argument, true, marks the binding as a singleton, matching @Singleton on
      // provideTokenBox. The graph therefore keeps one CachedTokenBox, and every backend API
      // receives that same instance. The last two arguments identify the provider method in the
      // binding's description.
      super("de.raltenia.payment.communication.token.TokenBox", true, "de.raltenia.payment.injection.NetworkModule", "provideTokenBox");
      this.module = module;
      // Library mode exempts this binding from the check that reports bindings nothing in the
      // graph uses.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the application-qualified Context, not the plain Context key. NetworkModule.class
      // is given as the requester, and the class loader is used when the requested type has to be
      // looked up by name.
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the binding lets graph validation cover it; a dependency requested in attach but
      // left out here would escape the completeness and cycle checks.
      getBindings.add(context);
    }

    @Override
    public TokenBox get() {
      // Each call runs provideTokenBox again; single-instance behaviour comes from the singleton
      // flag, not from this method.
      return module.provideTokenBox(context.get());
    }
  }

  /**
   * A {@code Binding<JavaTalnetecBackendApi>} used to inject the {@link JavaTalnetecBackendApi} provided
   * by the {@link NetworkModule#provideJavaTalnetecBackendApi(TalnetecBackendApiFactory, TokenBox)} method.
   */
  public static final class ProvideJavaTalnetecBackendApiProvidesAdapter extends ProvidesBinding<JavaTalnetecBackendApi>
      implements Provider<JavaTalnetecBackendApi> {
    private final NetworkModule module;
    private Binding<TalnetecBackendApiFactory> talnetecBackendApiFactory;
    private Binding<TokenBox> tokenBox;

    public ProvideJavaTalnetecBackendApiProvidesAdapter(NetworkModule module) {
      // The second argument, false, means not a singleton, so every injection of
      // JavaTalnetecBackendApi calls the factory again, while the TokenBox passed in stays the one
      // shared instance.
      super("de.raltenia.payment.communication.api.JavaTalnetecBackendApi", false, "de.raltenia.payment.injection.NetworkModule", "provideJavaTalnetecBackendApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // NetworkModule itself has no provider for TalnetecBackendApiFactory, so linking fails
      // unless the graph binds this unqualified key.
      talnetecBackendApiFactory = (Binding<TalnetecBackendApiFactory>) linker.requestBinding("de.raltenia.payment.communication.api.TalnetecBackendApiFactory", NetworkModule.class, getClass().getClassLoader());
      // The unqualified TokenBox key resolves to the singleton bound by
      // ProvideTokenBoxProvidesAdapter.
      tokenBox = (Binding<TokenBox>) linker.requestBinding("de.raltenia.payment.communication.token.TokenBox", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Both parameters are reported, so graph validation also covers the factory, which
      // NetworkModule does not bind itself.
      getBindings.add(talnetecBackendApiFactory);
      getBindings.add(tokenBox);
    }

    @Override
    public JavaTalnetecBackendApi get() {
      // Parameters are fetched in the order provideJavaTalnetecBackendApi declares them: factory
      // first, then token box.
      return module.provideJavaTalnetecBackendApi(talnetecBackendApiFactory.get(), tokenBox.get());
    }
  }

  /**
   * A {@code Binding<PhpTalnetecBackendApi>} used to inject the {@link PhpTalnetecBackendApi} provided
   * by the {@link NetworkModule#providePhpTalnetecBackendApi(TalnetecBackendApiFactory, TokenBox)} method.
   */
  public static final class ProvidePhpTalnetecBackendApiProvidesAdapter extends ProvidesBinding<PhpTalnetecBackendApi>
      implements Provider<PhpTalnetecBackendApi> {
    private final NetworkModule module;
    private Binding<TalnetecBackendApiFactory> talnetecBackendApiFactory;
    private Binding<TokenBox> tokenBox;

    public ProvidePhpTalnetecBackendApiProvidesAdapter(NetworkModule module) {
      // Same shape as the Java API binding; only the key and the factory method reached through
      // get differ.
      super("de.raltenia.payment.communication.api.PhpTalnetecBackendApi", false, "de.raltenia.payment.injection.NetworkModule", "providePhpTalnetecBackendApi");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Uses the same TalnetecBackendApiFactory key as the Java API binding, so both APIs are
      // built from one factory binding.
      talnetecBackendApiFactory = (Binding<TalnetecBackendApiFactory>) linker.requestBinding("de.raltenia.payment.communication.api.TalnetecBackendApiFactory", NetworkModule.class, getClass().getClassLoader());
      tokenBox = (Binding<TokenBox>) linker.requestBinding("de.raltenia.payment.communication.token.TokenBox", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(talnetecBackendApiFactory);
      getBindings.add(tokenBox);
    }

    @Override
    public PhpTalnetecBackendApi get() {
      // Returns a new PhpTalnetecBackendApi per injection, created by createPhpBackendApi with the
      // shared TokenBox.
      return module.providePhpTalnetecBackendApi(talnetecBackendApiFactory.get(), tokenBox.get());
    }
  }

  /**
   * A {@code Binding<TalnetecBackendRestAdapterFactory>} used to inject the {@link TalnetecBackendRestAdapterFactory} provided
   * by the {@link NetworkModule#providePhpTalnetecBackendRestAdapterFactory(Context, String, OkHttpClient, GsonBuilder, LocationProvider, EventTracker)} method.
   */
  public static final class ProvidePhpTalnetecBackendRestAdapterFactoryProvidesAdapter extends ProvidesBinding<TalnetecBackendRestAdapterFactory>
      implements Provider<TalnetecBackendRestAdapterFactory> {
    private final NetworkModule module;
    /**
     * There is one dependency binding per parameter of
     * providePhpTalnetecBackendRestAdapterFactory, declared in the same order.
     */
    private Binding<Context> context;
    private Binding<String> serverUri;
    private Binding<OkHttpClient> okHttpClient;
    private Binding<GsonBuilder> gsonBuilder;
    private Binding<LocationProvider> locationProvider;
    private Binding<EventTracker> eventTracker;

    public ProvidePhpTalnetecBackendRestAdapterFactoryProvidesAdapter(NetworkModule module) {
      super("@de.raltenia.payment.injection.qualifier.Backend(value=PHP)/de.raltenia.payment.communication.api.TalnetecBackendRestAdapterFactory", false, "de.raltenia.payment.injection.NetworkModule", "providePhpTalnetecBackendRestAdapterFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", NetworkModule.class, getClass().getClassLoader());
      // The php_server_uri key selects the URI produced by ProvidePhpServerUriProvidesAdapter; the
      // Java variant requests java_server_uri instead.
      serverUri = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=php_server_uri)/java.lang.String", NetworkModule.class, getClass().getClassLoader());
      // The unqualified OkHttpClient key resolves to the client built without a Cache, so requests
      // made through this factory's client have no OkHttp response cache.
      okHttpClient = (Binding<OkHttpClient>) linker.requestBinding("com.squareup.okhttp.OkHttpClient", NetworkModule.class, getClass().getClassLoader());
      // The PHP-qualified GsonBuilder is not bound in NetworkModule; it has to come from another
      // module in the graph.
      gsonBuilder = (Binding<GsonBuilder>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.Backend(value=PHP)/com.google.gson.GsonBuilder", NetworkModule.class, getClass().getClassLoader());
      locationProvider = (Binding<LocationProvider>) linker.requestBinding("de.raltenia.payment.logic.controller.location.LocationProvider", NetworkModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // The set ignores order, but every binding requested in attach must be added here.
      getBindings.add(context);
      getBindings.add(serverUri);
      getBindings.add(okHttpClient);
      getBindings.add(gsonBuilder);
      getBindings.add(locationProvider);
      getBindings.add(eventTracker);
    }

    @Override
    public TalnetecBackendRestAdapterFactory get() {
      // Arguments are positional, so they must follow the provider's parameter list: Context, URI,
      // client, Gson builder, location provider, tracker.
      return module.providePhpTalnetecBackendRestAdapterFactory(context.get(), serverUri.get(), okHttpClient.get(), gsonBuilder.get(), locationProvider.get(), eventTracker.get());
    }
  }

  /**
   * A {@code Binding<TalnetecBackendRestAdapterFactory>} used to inject the {@link TalnetecBackendRestAdapterFactory} provided
   * by the {@link NetworkModule#provideJavaTalnetecBackendRestAdapterFactory(Context, String, OkHttpClient, GsonBuilder, LocationProvider, EventTracker)} method.
   */
  public static final class ProvideJavaTalnetecBackendRestAdapterFactoryProvidesAdapter extends ProvidesBinding<TalnetecBackendRestAdapterFactory>
      implements Provider<TalnetecBackendRestAdapterFactory> {
    private final NetworkModule module;
    private Binding<Context> context;
    private Binding<String> serverUri;
    private Binding<OkHttpClient> okHttpClient;
    private Binding<GsonBuilder> gsonBuilder;
    private Binding<LocationProvider> locationProvider;
    private Binding<EventTracker> eventTracker;

    public ProvideJavaTalnetecBackendRestAdapterFactoryProvidesAdapter(NetworkModule module) {
      // The Backend(value=JAVA) qualifier in the key is the only thing separating this binding
      // from the PHP one, since both provide TalnetecBackendRestAdapterFactory.
      super("@de.raltenia.payment.injection.qualifier.Backend(value=JAVA)/de.raltenia.payment.communication.api.TalnetecBackendRestAdapterFactory", false, "de.raltenia.payment.injection.NetworkModule", "provideJavaTalnetecBackendRestAdapterFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", NetworkModule.class, getClass().getClassLoader());
      // The java_server_uri key and the JAVA-qualified GsonBuilder below are the only requests
      // that differ from the PHP factory binding.
      serverUri = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=java_server_uri)/java.lang.String", NetworkModule.class, getClass().getClassLoader());
      okHttpClient = (Binding<OkHttpClient>) linker.requestBinding("com.squareup.okhttp.OkHttpClient", NetworkModule.class, getClass().getClassLoader());
      gsonBuilder = (Binding<GsonBuilder>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.Backend(value=JAVA)/com.google.gson.GsonBuilder", NetworkModule.class, getClass().getClassLoader());
      locationProvider = (Binding<LocationProvider>) linker.requestBinding("de.raltenia.payment.logic.controller.location.LocationProvider", NetworkModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(serverUri);
      getBindings.add(okHttpClient);
      getBindings.add(gsonBuilder);
      getBindings.add(locationProvider);
      getBindings.add(eventTracker);
    }

    @Override
    public TalnetecBackendRestAdapterFactory get() {
      // Builds a new TalnetecBackendRestAdapterFactory on every request, because the binding is
      // not a singleton.
      return module.provideJavaTalnetecBackendRestAdapterFactory(context.get(), serverUri.get(), okHttpClient.get(), gsonBuilder.get(), locationProvider.get(), eventTracker.get());
    }
  }

  /**
   * A {@code Binding<String>} used to inject the {@link String} provided
   * by the {@link NetworkModule#provideHttpCacheFileName()} method.
   */
  public static final class ProvideHttpCacheFileNameProvidesAdapter extends ProvidesBinding<String>
      implements Provider<String> {
    private final NetworkModule module;

    public ProvideHttpCacheFileNameProvidesAdapter(NetworkModule module) {
      // This binding has no dependencies, so the class overrides neither attach nor
      // getDependencies and the inherited versions apply.
      super("@javax.inject.Named(value=http_cache_prefix)/java.lang.String", false, "de.raltenia.payment.injection.NetworkModule", "provideHttpCacheFileName");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      // The name returned here is consumed by ProvideHttpCacheFileProvidesAdapter through the
      // http_cache_prefix key.
      return module.provideHttpCacheFileName();
    }
  }

  /**
   * A {@code Binding<String>} used to inject the {@link String} provided
   * by the {@link NetworkModule#providePhpServerUri(Resources)} method.
   */
  public static final class ProvidePhpServerUriProvidesAdapter extends ProvidesBinding<String>
      implements Provider<String> {
    private final NetworkModule module;
    private Binding<Resources> resources;

    public ProvidePhpServerUriProvidesAdapter(NetworkModule module) {
      super("@javax.inject.Named(value=php_server_uri)/java.lang.String", false, "de.raltenia.payment.injection.NetworkModule", "providePhpServerUri");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the plain Resources key, unlike the Context requests, which carry ForApplication.
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(resources);
    }

    @Override
    public String get() {
      // The URI string is recomputed from Resources on each request, because the binding is not a
      // singleton.
      return module.providePhpServerUri(resources.get());
    }
  }

  /**
   * A {@code Binding<String>} used to inject the {@link String} provided
   * by the {@link NetworkModule#provideJavaServerUri(Resources)} method.
   */
  public static final class ProvideJavaServerUriProvidesAdapter extends ProvidesBinding<String>
      implements Provider<String> {
    private final NetworkModule module;
    private Binding<Resources> resources;

    public ProvideJavaServerUriProvidesAdapter(NetworkModule module) {
      // Mirrors the PHP URI binding under the java_server_uri name.
      super("@javax.inject.Named(value=java_server_uri)/java.lang.String", false, "de.raltenia.payment.injection.NetworkModule", "provideJavaServerUri");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(resources);
    }

    @Override
    public String get() {
      return module.provideJavaServerUri(resources.get());
    }
  }

  /**
   * A {@code Binding<File>} used to inject the {@link File} provided
   * by the {@link NetworkModule#provideHttpCacheFile(Context, String)} method.
   */
  public static final class ProvideHttpCacheFileProvidesAdapter extends ProvidesBinding<File>
      implements Provider<File> {
    private final NetworkModule module;
    private Binding<Context> context;
    /**
     * The http_cache_prefix key is what ties this field to provideHttpCacheFileName.
     */
    private Binding<String> httpCacheFileName;

    public ProvideHttpCacheFileProvidesAdapter(NetworkModule module) {
      super("@javax.inject.Named(value=http_cache)/java.io.File", false, "de.raltenia.payment.injection.NetworkModule", "provideHttpCacheFile");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", NetworkModule.class, getClass().getClassLoader());
      httpCacheFileName = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=http_cache_prefix)/java.lang.String", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(httpCacheFileName);
    }

    @Override
    public File get() {
      // Creates a new File object per request; only one Cache is built from it, because the Cache
      // binding is a singleton.
      return module.provideHttpCacheFile(context.get(), httpCacheFileName.get());
    }
  }

  /**
   * A {@code Binding<Cache>} used to inject the {@link Cache} provided
   * by the {@link NetworkModule#provideHttpCache(File)} method.
   */
  public static final class ProvideHttpCacheProvidesAdapter extends ProvidesBinding<Cache>
      implements Provider<Cache> {
    private final NetworkModule module;
    private Binding<File> httpResponseCacheFile;

    public ProvideHttpCacheProvidesAdapter(NetworkModule module) {
      // The second argument, true, marks the binding as a singleton, matching @Singleton on
      // provideHttpCache. Every CacheEnabled client therefore shares one Cache object over the
      // cache directory.
      super("com.squareup.okhttp.Cache", true, "de.raltenia.payment.injection.NetworkModule", "provideHttpCache");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The http_cache File in turn depends on the ForApplication Context and the cache file name.
      httpResponseCacheFile = (Binding<File>) linker.requestBinding("@javax.inject.Named(value=http_cache)/java.io.File", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(httpResponseCacheFile);
    }

    @Override
    public Cache get() {
      return module.provideHttpCache(httpResponseCacheFile.get());
    }
  }

  /**
   * A {@code Binding<SSLSocketFactory>} used to inject the {@link SSLSocketFactory} provided
   * by the {@link NetworkModule#provideSSLSocketFactory(TalnetecKeysSSLSocketFactoryFactory)} method.
   */
  public static final class ProvideSSLSocketFactoryProvidesAdapter extends ProvidesBinding<SSLSocketFactory>
      implements Provider<SSLSocketFactory> {
    private final NetworkModule module;
    /**
     * Binding for the unqualified TalnetecKeysSSLSocketFactoryFactory key, which NetworkModule
     * does not provide.
     */
    private Binding<TalnetecKeysSSLSocketFactoryFactory> sslSocketFactoryFactory;

    public ProvideSSLSocketFactoryProvidesAdapter(NetworkModule module) {
      // Not a singleton, so each OkHttpClient built through the graph calls the factory's create
      // again to get its SSLSocketFactory.
      super("javax.net.ssl.SSLSocketFactory", false, "de.raltenia.payment.injection.NetworkModule", "provideSSLSocketFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      sslSocketFactoryFactory = (Binding<TalnetecKeysSSLSocketFactoryFactory>) linker.requestBinding("de.raltenia.payment.communication.httpclient.TalnetecKeysSSLSocketFactoryFactory", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sslSocketFactoryFactory);
    }

    @Override
    public SSLSocketFactory get() {
      return module.provideSSLSocketFactory(sslSocketFactoryFactory.get());
    }
  }

  /**
   * A {@code Binding<OkHttpClient>} used to inject the {@link OkHttpClient} provided
   * by the {@link NetworkModule#provideOkHttpClient(SSLSocketFactory)} method.
   */
  public static final class ProvideOkHttpClientProvidesAdapter2 extends ProvidesBinding<OkHttpClient>
      implements Provider<OkHttpClient> {
    private final NetworkModule module;
    private Binding<SSLSocketFactory> sslSocketFactory;

    /**
     * This class holds the one-parameter overload of provideOkHttpClient under the unqualified
     * key. ProvideOkHttpClientProvidesAdapter holds the two-parameter overload of the same method
     * name.
     */
    public ProvideOkHttpClientProvidesAdapter2(NetworkModule module) {
      super("com.squareup.okhttp.OkHttpClient", false, "de.raltenia.payment.injection.NetworkModule", "provideOkHttpClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Only the SSL factory is requested. Building this client never triggers the Cache or the
      // cache File bindings.
      sslSocketFactory = (Binding<SSLSocketFactory>) linker.requestBinding("javax.net.ssl.SSLSocketFactory", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sslSocketFactory);
    }

    @Override
    public OkHttpClient get() {
      // The one-argument overload passes a null cache to the two-argument one, so the returned
      // client has no response cache.
      return module.provideOkHttpClient(sslSocketFactory.get());
    }
  }

  /**
   * A {@code Binding<OkHttpClient>} used to inject the {@link OkHttpClient} provided
   * by the {@link NetworkModule#provideOkHttpClient(SSLSocketFactory, Cache)} method.
   */
  public static final class ProvideOkHttpClientProvidesAdapter extends ProvidesBinding<OkHttpClient>
      implements Provider<OkHttpClient> {
    private final NetworkModule module;
    private Binding<SSLSocketFactory> sslSocketFactory;
    /**
     * Binding for the singleton Cache; every client from this binding reuses the same Cache
     * instance.
     */
    private Binding<Cache> httpCache;

    public ProvideOkHttpClientProvidesAdapter(NetworkModule module) {
      // The CacheEnabled qualifier in the key, together with the two-parameter signature, marks
      // this as the cached overload of provideOkHttpClient.
      super("@de.raltenia.payment.injection.qualifier.CacheEnabled()/com.squareup.okhttp.OkHttpClient", false, "de.raltenia.payment.injection.NetworkModule", "provideOkHttpClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      sslSocketFactory = (Binding<SSLSocketFactory>) linker.requestBinding("javax.net.ssl.SSLSocketFactory", NetworkModule.class, getClass().getClassLoader());
      // Requesting Cache pulls in the http_cache File and, through it, the ForApplication Context
      // and the cache file name.
      httpCache = (Binding<Cache>) linker.requestBinding("com.squareup.okhttp.Cache", NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sslSocketFactory);
      getBindings.add(httpCache);
    }

    @Override
    public OkHttpClient get() {
      // Returns a new client per request, with 30-second connect and read timeouts, the SSL
      // factory and the shared Cache.
      return module.provideOkHttpClient(sslSocketFactory.get(), httpCache.get());
    }
  }
}
