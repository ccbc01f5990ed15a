/*
 * Registers the five provider methods of SalesHistoryListModule with a Dagger 1 object graph.
 * getBindings adds one ProvidesBinding for each provided type, keyed by that type's fully
 * qualified class name. Each binding asks the Linker for its own dependencies in attach and
 * reports them in getDependencies. In get it fetches each dependency and passes the values to the
 * matching module method. attach must run before get, because the dependency Binding fields stay
 * null until then; the HistoryTransactionCache and SalesHistoryErrorHandler bindings are then
 * consumed by both presenter bindings.
 */
package de.raltenia.payment.ui.history.list;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.ui.history.SalesHistoryErrorHandler;

import java.util.Set;

import javax.inject.Provider;

public final class SalesHistoryListModule$$ModuleAdapter extends ModuleAdapter<SalesHistoryListModule> {
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.history.list.SalesHistoryMonthFragment", "members/de.raltenia.payment.ui.history.list.SalesHistoryListActivity", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public SalesHistoryListModule$$ModuleAdapter() {
    // After the module class, Dagger 1 reads these arguments in order: the module does not
    // override other bindings, it is complete, so each dependency must resolve from this module or
    // the graph it extends, and it is a library, so bindings nobody uses are not reported.
    super(de.raltenia.payment.ui.history.list.SalesHistoryListModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Every adapter below wraps the same module instance, so each provider call reaches that
   * module's state, such as the QrCodeView it holds. A key contributed here must equal the key
   * other bindings pass to requestBinding, or the lookup will not find this binding.
   */
  @Override 
  public void getBindings(BindingsGroup map, SalesHistoryListModule module) {
    {
      ProvidesBinding<HistoryTransactionCache> binding = new ProvideTransactionListHolderProvidesAdapter(module);
      // Registered under the bare class name with no qualifier, so any unqualified request for
      // HistoryTransactionCache in this graph resolves here, including the requests made by both
      // presenter bindings below.
      map.contributeProvidesBinding("de.raltenia.payment.ui.history.list.HistoryTransactionCache", binding);
    }

    {
      ProvidesBinding<SalesHistoryMonthPresenter> binding = new ProvideSalesHistoryMonthPresenterProvidesAdapter(module);
      map.contributeProvidesBinding("de.raltenia.payment.ui.history.list.SalesHistoryMonthPresenter", binding);
    }

    {
      ProvidesBinding<SalesHistoryPresenter> binding = new ProvideSalesHistoryPresenterProvidesAdapter(module);
      map.contributeProvidesBinding("de.raltenia.payment.ui.history.list.SalesHistoryPresenter", binding);
    }

    {
      ProvidesBinding<QrCodePresenter> binding = new ProvideQrCodePresenterProvidesAdapter(module);
      map.contributeProvidesBinding("de.raltenia.payment.ui.history.list.QrCodePresenter", binding);
    }

    {
      ProvidesBinding<SalesHistoryErrorHandler> binding = new ProvideSalesHistoryErrorHandlerProvidesAdapter(module);
      // This key uses the ui.history package rather than ui.history.list, because
      // SalesHistoryErrorHandler is imported from there.
      map.contributeProvidesBinding("de.raltenia.payment.ui.history.SalesHistoryErrorHandler", binding);
    }
  }

  public static final class ProvideTransactionListHolderProvidesAdapter extends ProvidesBinding<HistoryTransactionCache> implements Provider<HistoryTransactionCache> {
    private final SalesHistoryListModule module;
    private Binding<TransactionHistoryInteractor> interactor;

    public ProvideTransactionListHolderProvidesAdapter(SalesHistoryListModule module) {
      super("de.raltenia.payment.ui.history.list.HistoryTransactionCache", true, "de.raltenia.payment.ui.history.list.SalesHistoryListModule", "provideTransactionListHolder");
      this.module = module;
      // Library bindings are not flagged when nothing in the graph requests them; each adapter in
      // this module sets this flag the same way.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // SalesHistoryListModule is named as the requesting class, which Dagger uses when it reports
      // a missing binding. The unchecked cast holds only while the key string names
      // TransactionHistoryInteractor.
      interactor = (Binding<TransactionHistoryInteractor>) linker.requestBinding("de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor", SalesHistoryListModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Added to the provision set rather than the members-injection set, because the value is
      // passed as a method argument instead of being written into a field.
      getBindings.add(interactor);
    }

    @Override
    public HistoryTransactionCache get() {
      // This line would build a new cache on every call; the single shared instance comes only
      // from the singleton flag set in the constructor.
      return module.provideTransactionListHolder(interactor.get());
    }
  }

  /**
   * Marked non-singleton (false), so each get builds a new month presenter. The cache it receives
   * is still the shared singleton.
   */
  public static final class ProvideSalesHistoryMonthPresenterProvidesAdapter extends ProvidesBinding<SalesHistoryMonthPresenter> implements Provider<SalesHistoryMonthPresenter> {
    private final SalesHistoryListModule module;
    private Binding<UserInfoInteractor> userInfoInteractor;
    private Binding<HistoryTransactionCache> historyTransactionCache;
    private Binding<SalesHistoryErrorHandler> errorHandler;

    public ProvideSalesHistoryMonthPresenterProvidesAdapter(SalesHistoryListModule module) {
      super("de.raltenia.payment.ui.history.list.SalesHistoryMonthPresenter", false, "de.raltenia.payment.ui.history.list.SalesHistoryListModule", "provideSalesHistoryMonthPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      userInfoInteractor = (Binding<UserInfoInteractor>) linker.requestBinding("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", SalesHistoryListModule.class, getClass().getClassLoader());
      historyTransactionCache = (Binding<HistoryTransactionCache>) linker.requestBinding("de.raltenia.payment.ui.history.list.HistoryTransactionCache", SalesHistoryListModule.class, getClass().getClassLoader());
      // The three requests do not depend on each other; their order only has to match how get
      // reads the fields.
      errorHandler = (Binding<SalesHistoryErrorHandler>) linker.requestBinding("de.raltenia.payment.ui.history.SalesHistoryErrorHandler", SalesHistoryListModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(userInfoInteractor);
      getBindings.add(historyTransactionCache);
      getBindings.add(errorHandler);
    }

    @Override
    public SalesHistoryMonthPresenter get() {
      // Arguments follow the parameter order of provideSalesHistoryMonthPresenter: user info
      // first, then the cache, then the error handler.
      return module.provideSalesHistoryMonthPresenter(userInfoInteractor.get(), historyTransactionCache.get(), errorHandler.get());
    }
  }

  /**
   * Also non-singleton. This binding needs the same three dependencies as the month presenter
   * binding, but requests them in a different order.
   */
  public static final class ProvideSalesHistoryPresenterProvidesAdapter extends ProvidesBinding<SalesHistoryPresenter> implements Provider<SalesHistoryPresenter> {
    private final SalesHistoryListModule module;
    private Binding<HistoryTransactionCache> historyTransactionCache;
    private Binding<UserInfoInteractor> userInfoInteractor;
    private Binding<SalesHistoryErrorHandler> errorHandler;

    public ProvideSalesHistoryPresenterProvidesAdapter(SalesHistoryListModule module) {
      super("de.raltenia.payment.ui.history.list.SalesHistoryPresenter", false, "de.raltenia.payment.ui.history.list.SalesHistoryListModule", "provideSalesHistoryPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      historyTransactionCache = (Binding<HistoryTransactionCache>) linker.requestBinding("de.raltenia.payment.ui.history.list.HistoryTransactionCache", SalesHistoryListModule.class, getClass().getClassLoader());
      userInfoInteractor = (Binding<UserInfoInteractor>) linker.requestBinding("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", SalesHistoryListModule.class, getClass().getClassLoader());
      errorHandler = (Binding<SalesHistoryErrorHandler>) linker.requestBinding("de.raltenia.payment.ui.history.SalesHistoryErrorHandler", SalesHistoryListModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(historyTransactionCache);
      getBindings.add(userInfoInteractor);
      getBindings.add(errorHandler);
    }

    @Override
    public SalesHistoryPresenter get() {
      // The cache comes first here, unlike in the month presenter binding, because
      // provideSalesHistoryPresenter declares its parameters in this order.
      return module.provideSalesHistoryPresenter(historyTransactionCache.get(), userInfoInteractor.get(), errorHandler.get());
    }
  }

  /**
   * Non-singleton, so every get calls provideQrCodePresenter again, and the module re-reads the
   * current session's QR flag each time.
   */
  public static final class ProvideQrCodePresenterProvidesAdapter extends ProvidesBinding<QrCodePresenter> implements Provider<QrCodePresenter> {
    private final SalesHistoryListModule module;
    private Binding<Context> context;
    private Binding<SessionDataController> sessionDataController;
    private Binding<DefaultTransactionDetailsInteractor> transactionDetailsInteractor;
    private Binding<EventTracker> eventTracker;

    public ProvideQrCodePresenterProvidesAdapter(SalesHistoryListModule module) {
      super("de.raltenia.payment.ui.history.list.QrCodePresenter", false, "de.raltenia.payment.ui.history.list.SalesHistoryListModule", "provideQrCodePresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The key carries the ForApplication qualifier, so only a binding registered under this
      // exact qualified key satisfies it. A plain Context binding does not.
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", SalesHistoryListModule.class, getClass().getClassLoader());
      sessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", SalesHistoryListModule.class, getClass().getClassLoader());
      transactionDetailsInteractor = (Binding<DefaultTransactionDetailsInteractor>) linker.requestBinding("de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor", SalesHistoryListModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", SalesHistoryListModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(sessionDataController);
      getBindings.add(transactionDetailsInteractor);
      getBindings.add(eventTracker);
    }

    @Override
    public QrCodePresenter get() {
      // The four values are read in the order that provideQrCodePresenter declares its parameters:
      // context, session controller, details interactor, tracker.
      return module.provideQrCodePresenter(context.get(), sessionDataController.get(), transactionDetailsInteractor.get(), eventTracker.get());
    }
  }

  /**
   * Non-singleton, so each presenter get that asks for an error handler receives a new one. The
   * two presenters never share a handler instance.
   */
  public static final class ProvideSalesHistoryErrorHandlerProvidesAdapter extends ProvidesBinding<SalesHistoryErrorHandler> implements Provider<SalesHistoryErrorHandler> {
    private final SalesHistoryListModule module;
    private Binding<LogoutController> logoutController;
    private Binding<EventTracker> eventTracker;
    private Binding<Resources> resources;

    public ProvideSalesHistoryErrorHandlerProvidesAdapter(SalesHistoryListModule module) {
      super("de.raltenia.payment.ui.history.SalesHistoryErrorHandler", false, "de.raltenia.payment.ui.history.list.SalesHistoryListModule", "provideSalesHistoryErrorHandler");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      logoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", SalesHistoryListModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", SalesHistoryListModule.class, getClass().getClassLoader());
      // Resources is requested under its bare class name, without the qualifier used for Context
      // above.
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SalesHistoryListModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(logoutController);
      getBindings.add(eventTracker);
      getBindings.add(resources);
    }

    @Override
    public SalesHistoryErrorHandler get() {
      // Each call also makes the module build a new database error dispatcher inside the handler.
      return module.provideSalesHistoryErrorHandler(logoutController.get(), eventTracker.get(), resources.get());
    }
  }
}
