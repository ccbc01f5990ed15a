/*
 * Wires ControllerModule's provider methods into a Dagger 1 object graph by string key. The
 * constructor declares which classes the module injects and which modules it includes, and
 * getBindings then registers one ProvidesBinding per provider method. Each binding looks up its
 * own dependencies by key in attach and reports them in getDependencies so the graph can be
 * validated. In get it passes the resolved values to the matching ControllerModule method. attach
 * must run before get, because the dependency fields stay null until then, and all bindings share
 * the one ControllerModule instance handed to getBindings.
 */
package de.raltenia.payment.injection;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.rating.interactor.RatingDataInteractor;
import de.raltenia.payment.domain.rating.repository.RatingRepo;
import de.raltenia.payment.injection.interactors.InteractorsModule;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.controller.ApplicationController;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.PaymentController;
import de.raltenia.payment.logic.controller.PurchaseController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider;
import de.raltenia.payment.logic.terminal.BluetoothDeviceBounder;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.rating.RatingButtonPresenter;
import de.greenrobot.event.EventBus;
import de.talnetec.emv.library.DeviceDiscovery;

import java.util.Set;

import javax.inject.Provider;

public final class ControllerModule$$ModuleAdapter extends ModuleAdapter<ControllerModule> {
  /**
   * Keys of the form members/<class> request members injection for each class in the module's
   * injects list; lookup is by text, not by class reference, so renaming or moving one of those
   * classes means updating its string here.
   */
  private static final String[] INJECTS = { "members/de.raltenia.payment.TalnetecApplication", "members/de.raltenia.payment.logic.controller.ApplicationController", "members/de.raltenia.payment.communication.tracking.EventTrackingUploadService", "members/de.raltenia.payment.logic.controller.LogoutController", "members/de.raltenia.payment.logic.controller.LoginController", "members/de.raltenia.payment.logic.controller.SessionDataController", "members/de.raltenia.payment.ui.rating.RatingButtonPresenter" };
  /**
   * Empty: the module asks for no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Mirrors the includes of ControllerModule, so bindings from these four modules can satisfy the
   * keys requested in the attach methods below.
   */
  private static final Class<?>[] INCLUDES = { ApplicationModule.class, NetworkModule.class, DbSyncModule.class, InteractorsModule.class };

  public ControllerModule$$ModuleAdapter() {
    // In Dagger 1's ModuleAdapter the three flags are overrides (false), complete (true) and
    // library (true); complete means every requested key must resolve within this module and its
    // includes, and library matches library = true on the module, so bindings nobody consumes are
    // not reported as errors.
    super(ControllerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Registers 13 bindings, one per provider method of ControllerModule; a provider added there
   * stays invisible to the graph until it has an adapter class and an entry here under its exact
   * key. Every adapter wraps the same module instance, so the collaborators that module holds are
   * shared by all of them.
   */
  @Override public void getBindings(BindingsGroup map, ControllerModule module) {
    map.contributeProvidesBinding("de.greenrobot.event.EventBus", new ProvideEventBusProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.logic.controller.ApplicationController", new ProvideApplicationControllerProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.logic.controller.PaymentController", new ProvidePaymentControllerProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.logic.controller.LogoutController", new ProvideLogoutControllerProvidesAdapter(module));
    // Nested types are keyed by binary name, with $ between the outer and inner class.
    map.contributeProvidesBinding("de.raltenia.payment.logic.controller.ApiController$FinishApiRequestListener", new ProvideFinishApiRequestListenerProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider", new ProvideExtendedShelfProviderProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.logic.controller.PurchaseController", new ProvidePurchaseControllerProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", new ProvideAdyenTerminalLibraryProvidesAdapter(module));
    map.contributeProvidesBinding("de.talnetec.emv.library.DeviceDiscovery", new ProvideDeviceDiscoveryProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.rating.interactor.RatingDataInteractor", new ProvideRatingDataInteractorProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.SharedPreferences", new ProvideSharedPreferencesProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.rating.repository.RatingRepo", new ProvideRatingRepoProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.rating.RatingButtonPresenter", new ProvideRatingButtonPresenterProvidesAdapter(module));
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.ui.rating.RatingButtonPresenter>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideRatingButtonPresenter(RatingDataInteractor)}
   */
  public static final class ProvideRatingButtonPresenterProvidesAdapter extends ProvidesBinding<RatingButtonPresenter> implements Provider<RatingButtonPresenter> {
    /**
     * Null until attach runs; get dereferences it, so calling get before linking throws
     * NullPointerException.
     */
    private Binding<RatingDataInteractor> ratingDataInteractor;
    private final ControllerModule module;

    public ProvideRatingButtonPresenterProvidesAdapter(ControllerModule module) {
      // The second argument is the singleton flag; it is false here, so every get builds a new
      // presenter through the module.
      super("de.raltenia.payment.ui.rating.RatingButtonPresenter", false, "de.raltenia.payment.injection.ControllerModule", "provideRatingButtonPresenter");
      this.module = module;
      // Marks the binding as library, so it may go unused without failing graph validation.
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Resolves the dependency by its string key; ControllerModule.class names the requester in
      // the linker's error messages if the key cannot be found.
      ratingDataInteractor = (Binding<RatingDataInteractor>) linker.requestBinding("de.raltenia.payment.domain.rating.interactor.RatingDataInteractor", ControllerModule.class, getClass().getClassLoader());
    }

    /**
     * Only the get-time dependency is reported; injectMembersBindings stays empty because the
     * module method receives the value as an argument instead of injecting fields.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(ratingDataInteractor);
    }

    @Override public RatingButtonPresenter get() {
      // The interactor binding is not a singleton either, so each presenter gets a freshly built
      // RatingDataInteractor.
      return module.provideRatingButtonPresenter(ratingDataInteractor.get());
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.domain.rating.repository.RatingRepo>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideRatingRepo(SharedPreferences)}
   */
  public static final class ProvideRatingRepoProvidesAdapter extends ProvidesBinding<RatingRepo> implements Provider<RatingRepo> {
    private Binding<SharedPreferences> sharedPreferences;
    private final ControllerModule module;

    public ProvideRatingRepoProvidesAdapter(ControllerModule module) {
      // true matches @Singleton on provideRatingRepo: the graph keeps the first
      // PreferencesRatingStorage and reuses it.
      super("de.raltenia.payment.domain.rating.repository.RatingRepo", true, "de.raltenia.payment.injection.ControllerModule", "provideRatingRepo");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Requests the unqualified SharedPreferences key, which in this adapter maps to the
      // singleton rating_prefs file provided by ProvideSharedPreferencesProvidesAdapter.
      sharedPreferences = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", ControllerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sharedPreferences);
    }

    @Override public RatingRepo get() {
      return module.provideRatingRepo(sharedPreferences.get());
    }
  }

  /**
   * A {@code dagger.internal.Binding<android.content.SharedPreferences>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideSharedPreferences(Application)}
   */
  public static final class ProvideSharedPreferencesProvidesAdapter extends ProvidesBinding<SharedPreferences> implements Provider<SharedPreferences> {
    /**
     * Named context but bound to the Application key, not Context; a plain Context binding would
     * not satisfy it.
     */
    private Binding<Application> context;
    private final ControllerModule module;

    public ProvideSharedPreferencesProvidesAdapter(ControllerModule module) {
      // Singleton, so the preferences file is opened once per graph and the same object is handed
      // to every consumer.
      super("android.content.SharedPreferences", true, "de.raltenia.payment.injection.ControllerModule", "provideSharedPreferences");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<Application>) linker.requestBinding("android.app.Application", ControllerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public SharedPreferences get() {
      return module.provideSharedPreferences(context.get());
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.domain.rating.interactor.RatingDataInteractor>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideRatingDataInteractor(SessionDataController, RatingRepo)}
   */
  public static final class ProvideRatingDataInteractorProvidesAdapter extends ProvidesBinding<RatingDataInteractor> implements Provider<RatingDataInteractor> {
    private Binding<SessionDataController> sessionDataController;
    private Binding<RatingRepo> ratingRepo;
    private final ControllerModule module;

    public ProvideRatingDataInteractorProvidesAdapter(ControllerModule module) {
      super("de.raltenia.payment.domain.rating.interactor.RatingDataInteractor", false, "de.raltenia.payment.injection.ControllerModule", "provideRatingDataInteractor");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // SessionDataController has no provider in this adapter, so its key must be satisfied by the
      // included modules or elsewhere in the graph, or linking fails.
      sessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", ControllerModule.class, getClass().getClassLoader());
      ratingRepo = (Binding<RatingRepo>) linker.requestBinding("de.raltenia.payment.domain.rating.repository.RatingRepo", ControllerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sessionDataController);
      getBindings.add(ratingRepo);
    }

    @Override public RatingDataInteractor get() {
      // Arguments are fetched in parameter order; ratingRepo's binding is a singleton, so every
      // interactor shares one repository.
      return module.provideRatingDataInteractor(sessionDataController.get(), ratingRepo.get());
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.talnetec.emv.library.DeviceDiscovery>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideDeviceDiscovery(Context)}
   */
  public static final class ProvideDeviceDiscoveryProvidesAdapter extends ProvidesBinding<DeviceDiscovery> implements Provider<DeviceDiscovery> {
    private Binding<Context> context;
    private final ControllerModule module;

    public ProvideDeviceDiscoveryProvidesAdapter(ControllerModule module) {
      // Singleton, so one DeviceDiscovery is created per graph.
      super("de.talnetec.emv.library.DeviceDiscovery", true, "de.raltenia.payment.injection.ControllerModule", "provideDeviceDiscovery");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The Context is requested under the ForApplication qualifier, so only a binding registered
      // with that qualifier satisfies it; an unqualified Context binding does not.
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", ControllerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public DeviceDiscovery get() {
      return module.provideDeviceDiscovery(context.get());
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideAdyenTerminalLibrary(BluetoothDeviceBounder, EventTracker)}
   */
  public static final class ProvideAdyenTerminalLibraryProvidesAdapter extends ProvidesBinding<AdyenTerminalLibrary> implements Provider<AdyenTerminalLibrary> {
    private Binding<BluetoothDeviceBounder> deviceBounder;
    private Binding<EventTracker> eventTracker;
    private final ControllerModule module;

    public ProvideAdyenTerminalLibraryProvidesAdapter(ControllerModule module) {
      super("de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", false, "de.raltenia.payment.injection.ControllerModule", "provideAdyenTerminalLibrary");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // BluetoothDeviceBounder and EventTracker have no providers in this adapter, so they must
      // come from the included modules or other graph bindings.
      deviceBounder = (Binding<BluetoothDeviceBounder>) linker.requestBinding("de.raltenia.payment.logic.terminal.BluetoothDeviceBounder", ControllerModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", ControllerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(deviceBounder);
      getBindings.add(eventTracker);
    }

    @Override public AdyenTerminalLibrary get() {
      // Not a singleton, so every get builds a new AdyenTerminalLibrary; all of them share the
      // module's single AdyenLibraryInterface.
      return module.provideAdyenTerminalLibrary(deviceBounder.get(), eventTracker.get());
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.logic.controller.PurchaseController>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#providePurchaseController()}
   */
  public static final class ProvidePurchaseControllerProvidesAdapter extends ProvidesBinding<PurchaseController> implements Provider<PurchaseController> {
    private final ControllerModule module;

    public ProvidePurchaseControllerProvidesAdapter(ControllerModule module) {
      // No attach or getDependencies override: the provider method takes no arguments, so there is
      // nothing to link.
      super("de.raltenia.payment.logic.controller.PurchaseController", false, "de.raltenia.payment.injection.ControllerModule", "providePurchaseController");
      this.module = module;
      setLibrary(true);
    }

    @Override public PurchaseController get() {
      // Each request yields a new PurchaseController built around the module's
      // ApplicationController.
      return module.providePurchaseController();
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideExtendedShelfProvider()}
   */
  public static final class ProvideExtendedShelfProviderProvidesAdapter extends ProvidesBinding<ExtendedShelfProvider> implements Provider<ExtendedShelfProvider> {
    private final ControllerModule module;

    public ProvideExtendedShelfProviderProvidesAdapter(ControllerModule module) {
      // Singleton flag true, matching @Singleton on provideExtendedShelfProvider, so one shelf
      // provider is shared across the graph.
      super("de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider", true, "de.raltenia.payment.injection.ControllerModule", "provideExtendedShelfProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override public ExtendedShelfProvider get() {
      return module.provideExtendedShelfProvider();
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.logic.controller.ApiController$FinishApiRequestListener>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideFinishApiRequestListener()}
   */
  public static final class ProvideFinishApiRequestListenerProvidesAdapter extends ProvidesBinding<ApiController.FinishApiRequestListener> implements Provider<ApiController.FinishApiRequestListener> {
    private final ControllerModule module;

    public ProvideFinishApiRequestListenerProvidesAdapter(ControllerModule module) {
      super("de.raltenia.payment.logic.controller.ApiController$FinishApiRequestListener", false, "de.raltenia.payment.injection.ControllerModule", "provideFinishApiRequestListener");
      this.module = module;
      setLibrary(true);
    }

    @Override public ApiController.FinishApiRequestListener get() {
      // Delegates to the module, which returns the listener held by its ApplicationController.
      return module.provideFinishApiRequestListener();
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.logic.controller.LogoutController>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideLogoutController(Resources, EventBus, Application)}
   */
  public static final class ProvideLogoutControllerProvidesAdapter extends ProvidesBinding<LogoutController> implements Provider<LogoutController> {
    private Binding<Resources> resources;
    private Binding<EventBus> eventBus;
    private Binding<Application> application;
    private final ControllerModule module;

    public ProvideLogoutControllerProvidesAdapter(ControllerModule module) {
      super("de.raltenia.payment.logic.controller.LogoutController", false, "de.raltenia.payment.injection.ControllerModule", "provideLogoutController");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", ControllerModule.class, getClass().getClassLoader());
      eventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ControllerModule.class, getClass().getClassLoader());
      // Requested as Application, not TalnetecApplication; the narrowing happens inside the module
      // method.
      application = (Binding<Application>) linker.requestBinding("android.app.Application", ControllerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(resources);
      getBindings.add(eventBus);
      getBindings.add(application);
    }

    @Override public LogoutController get() {
      // provideLogoutController rejects any Application that is not a TalnetecApplication, so this
      // get() can throw IllegalArgumentException.
      return module.provideLogoutController(resources.get(), eventBus.get(), application.get());
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.logic.controller.PaymentController>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#providePaymentController()}
   */
  public static final class ProvidePaymentControllerProvidesAdapter extends ProvidesBinding<PaymentController> implements Provider<PaymentController> {
    private final ControllerModule module;

    public ProvidePaymentControllerProvidesAdapter(ControllerModule module) {
      super("de.raltenia.payment.logic.controller.PaymentController", false, "de.raltenia.payment.injection.ControllerModule", "providePaymentController");
      this.module = module;
      setLibrary(true);
    }

    @Override public PaymentController get() {
      // Not a singleton binding; the module delegates to PaymentController.getInstance() on each
      // call.
      return module.providePaymentController();
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.raltenia.payment.logic.controller.ApplicationController>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideApplicationController()}
   */
  public static final class ProvideApplicationControllerProvidesAdapter extends ProvidesBinding<ApplicationController> implements Provider<ApplicationController> {
    private final ControllerModule module;

    public ProvideApplicationControllerProvidesAdapter(ControllerModule module) {
      // Singleton flag true, yet the module returns the same ApplicationController passed to its
      // constructor on every call, so caching does not change the result.
      super("de.raltenia.payment.logic.controller.ApplicationController", true, "de.raltenia.payment.injection.ControllerModule", "provideApplicationController");
      this.module = module;
      setLibrary(true);
    }

    @Override public ApplicationController get() {
      return module.provideApplicationController();
    }
  }

  /**
   * A {@code dagger.internal.Binding<de.greenrobot.event.EventBus>} which was generated by
   * {@link de.raltenia.payment.injection.ControllerModule#provideEventBus()}
   */
  public static final class ProvideEventBusProvidesAdapter extends ProvidesBinding<EventBus> implements Provider<EventBus> {
    private final ControllerModule module;

    public ProvideEventBusProvidesAdapter(ControllerModule module) {
      // Not a singleton binding; each get asks the module's ApplicationController for its bus
      // again, and the LogoutController binding also requests this key.
      super("de.greenrobot.event.EventBus", false, "de.raltenia.payment.injection.ControllerModule", "provideEventBus");
      this.module = module;
      setLibrary(true);
    }

    @Override public EventBus get() {
      return module.provideEventBus();
    }
  }
}
