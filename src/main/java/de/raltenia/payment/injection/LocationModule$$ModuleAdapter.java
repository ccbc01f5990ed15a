package de.raltenia.payment.injection;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.logic.controller.location.DefaultLocationProvider;
import de.raltenia.payment.logic.controller.location.LocationProvider;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods in {@link LocationModule}.
 */
public final class LocationModule$$ModuleAdapter extends ModuleAdapter<LocationModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * There is no newModule override, because LocationModule has no no-argument constructor. An
   * instance must therefore be supplied when the graph is built.
   */
  private static final Class<?>[] INCLUDES = { };

  public LocationModule$$ModuleAdapter() {
    // Arguments are: complete = true and library = true. The latter allows either location binding
    // to go unused.
    super(LocationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, LocationModule module) {
    // Two keys are bound separately, so the interface and the concrete type can be injected
    // independently even though both come from the controller.
    map.contributeProvidesBinding("de.raltenia.payment.logic.controller.location.LocationProvider", new ProvideLocationProviderProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.logic.controller.location.DefaultLocationProvider", new ProvideDefaultLocationProviderProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method's binding.  Use of this class to delegate to a module method
   * provides the necessary indirection for circular dependencies involving a
   * method.
   */
  public static final class ProvideDefaultLocationProviderProvidesAdapter extends ProvidesBinding<DefaultLocationProvider> implements Provider<DefaultLocationProvider> {
    private final LocationModule module;

    public ProvideDefaultLocationProviderProvidesAdapter(LocationModule module) {
      // singleton = true, matching @Singleton on provideDefaultLocationProvider. The first
      // returned provider is cached.
      super("de.raltenia.payment.logic.controller.location.DefaultLocationProvider", true, "de.raltenia.payment.injection.LocationModule", "provideDefaultLocationProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override public DefaultLocationProvider get() {
      return module.provideDefaultLocationProvider();
    }
  }

  /**
   * A {@code @Provides} method's binding.  Use of this class to delegate to a module method
   * provides the necessary indirection for circular dependencies involving a
   * method.
   */
  public static final class ProvideLocationProviderProvidesAdapter extends ProvidesBinding<LocationProvider> implements Provider<LocationProvider> {
    private final LocationModule module;

    public ProvideLocationProviderProvidesAdapter(LocationModule module) {
      // singleton = false, so provideLocationProvider is called on every request.
      super("de.raltenia.payment.logic.controller.location.LocationProvider", false, "de.raltenia.payment.injection.LocationModule", "provideLocationProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override public LocationProvider get() {
      return module.provideLocationProvider();
    }
  }
}
