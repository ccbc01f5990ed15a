/*
 * Registers each provider method of SalesHistoryDetailModule with Dagger 1's object graph under a
 * string key, so the graph can build the history detail presenters, error handlers, Picasso and
 * the shared TransactionDataHolder. getBindings hands one adapter per key to the BindingsGroup.
 * The Linker then calls each adapter's attach to look up the bindings for its parameters and reads
 * getDependencies to validate the graph. Finally it calls get, which pulls each dependency and
 * forwards it to the matching module method. Every adapter holds the module instance passed to
 * getBindings, so all provided objects come from that one instance.
 */
package de.raltenia.payment.ui.history;

import android.content.Context;
import android.content.res.Resources;

import com.squareup.picasso.Picasso;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.printer.PrinterInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionRefundInteractor;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.history.order.OrderRefundPresenter;
import de.raltenia.payment.ui.history.paymentinfo.PaymentInfoPresenter;
import de.raltenia.payment.ui.history.refund.PartialRefundPresenter;
import de.raltenia.payment.ui.history.refund.RefundControlPresenter;
import de.raltenia.payment.ui.history.refund.RefundErrorHandler;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.print.PrinterPresenter;
import de.raltenia.payment.ui.util.TransactionVatHelper;

import java.util.Set;

import javax.inject.Provider;

public final class SalesHistoryDetailModule$$ModuleAdapter extends ModuleAdapter<SalesHistoryDetailModule> {
  /**
   * Members-injection keys for the two fragments listed in the module's injects; the "members/"
   * prefix means fields of an existing object are injected rather than a new object being
   * constructed. Keys are fully qualified class names, so renaming or moving either fragment class
   * means updating these strings too.
   */
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.history.order.OrderFragment", "members/de.raltenia.payment.ui.history.refund.RefundAmountFragment" };
  /**
   * Both arrays are empty: the module requests no static injection and includes no other modules,
   * so every dependency not provided here must come from the graph this module is added to.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public SalesHistoryDetailModule$$ModuleAdapter() {
    // Arguments in order are the module class, the entry-point keys, static injections,
    // overrides=false (bindings here may not replace existing ones), includes, complete=true and
    // library=true, in line with the @Module annotation.
    super(SalesHistoryDetailModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Called with the live module instance. Each adapter is keyed by the fully qualified name of the
   * type its module method returns, which is how injection sites find it, so a key here must equal
   * that declared return type or lookups for the type fail.
   */
  @Override public void getBindings(BindingsGroup map, SalesHistoryDetailModule module) {
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.TransactionDataHolder", new ProvidesTransactionDataHolderProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.print.PrinterPresenter", new ProvidePrinterPresenterProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.paymentinfo.PaymentInfoPresenter", new ProvidePaymentInfoPresenterProvidesAdapter(module));
    // The adapter's name comes from the provideBasketPresenter method, but it is registered under,
    // and returns, OrderRefundPresenter.
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.order.OrderRefundPresenter", new ProvideBasketPresenterProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.picasso.Picasso", new ProvidePicassoProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.SalesHistoryErrorHandler", new ProvideSalesHistoryErrorHandlerProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.refund.RefundErrorHandler", new ProvideRefundErrorHandlerProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.refund.RefundProcessingPresenter", new ProvideRefundProcessingPresenterProvidesAdapter(module));
    // provideRefundDetailsPresenter returns RefundControlPresenter, so that type name is the key,
    // not the adapter's name.
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.refund.RefundControlPresenter", new ProvideRefundDetailsPresenterProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.refund.PartialRefundPresenter", new ProvidePartialRefundPresenterProvidesAdapter(module));
  }

  /**
   * Builds a PartialRefundPresenter from the shared TransactionDataHolder. It is not a singleton,
   * so each request through get creates a new presenter.
   */
  public static final class ProvidePartialRefundPresenterProvidesAdapter extends ProvidesBinding<PartialRefundPresenter> implements Provider<PartialRefundPresenter> {
    private final SalesHistoryDetailModule module;

    /**
     * Null until attach runs; the linker must attach this binding before get is called.
     */
    private Binding<TransactionDataHolder> dataHolder;

    public ProvidePartialRefundPresenterProvidesAdapter(SalesHistoryDetailModule module) {
      // The second argument is the singleton flag; false here matches the absence of @Singleton on
      // providePartialRefundPresenter. The last two arguments name the module class and the method
      // this binding calls.
      super("de.raltenia.payment.ui.history.refund.PartialRefundPresenter", false, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "providePartialRefundPresenter");
      this.module = module;
      // A library binding is not reported as unused when no entry point needs it.
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // requestBinding may return a binding the Linker links later. The module class is passed as
      // the requester, and this class's loader is used to resolve the key's class.
      dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", SalesHistoryDetailModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declares the single provision dependency so the graph can check it is bound;
      // injectMembersBindings stays empty because nothing is field-injected here.
      getBindings.add(dataHolder);
    }

    @Override public PartialRefundPresenter get() {
      // The TransactionDataHolder binding is singleton-scoped, so every presenter built through
      // these adapters receives the same holder instance.
      return module.providePartialRefundPresenter(dataHolder.get());
    }
  }

  /**
   * Non-singleton like the method it wraps; it depends on two bindings resolved by key.
   */
  public static final class ProvideRefundDetailsPresenterProvidesAdapter extends ProvidesBinding<RefundControlPresenter> implements Provider<RefundControlPresenter> {
    private final SalesHistoryDetailModule module;

    private Binding<UserInfoInteractor> userInfoInteractor;
    private Binding<TransactionDataHolder> dataHolder;

    public ProvideRefundDetailsPresenterProvidesAdapter(SalesHistoryDetailModule module) {
      super("de.raltenia.payment.ui.history.refund.RefundControlPresenter", false, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "provideRefundDetailsPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // This module does not provide UserInfoInteractor, so the linker must find it elsewhere in
      // the graph, such as the ControllerModule this module adds to.
      userInfoInteractor = (Binding<UserInfoInteractor>) linker.requestBinding("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", SalesHistoryDetailModule.class, getClass().getClassLoader());
      dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", SalesHistoryDetailModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(userInfoInteractor);
      getBindings.add(dataHolder);
    }

    @Override public RefundControlPresenter get() {
      // Arguments follow provideRefundDetailsPresenter's parameter order: user info interactor
      // first, then the holder.
      return module.provideRefundDetailsPresenter(userInfoInteractor.get(), dataHolder.get());
    }
  }

  /**
   * Singleton (true in super): the first get builds the presenter and later requests reuse it. One
   * of its five dependencies, RefundErrorHandler, is unscoped, so the single handler built for
   * this presenter stays with it.
   */
  public static final class ProvideRefundProcessingPresenterProvidesAdapter extends ProvidesBinding<RefundProcessingPresenter> implements Provider<RefundProcessingPresenter> {
    private final SalesHistoryDetailModule module;

    private Binding<UserInfoInteractor> userInfoInteractor;
    private Binding<TransactionRefundInteractor> refundInteractor;
    private Binding<TransactionDataHolder> dataHolder;
    private Binding<EventTracker> eventTracker;
    private Binding<RefundErrorHandler> refundErrorHandler;

    public ProvideRefundProcessingPresenterProvidesAdapter(SalesHistoryDetailModule module) {
      super("de.raltenia.payment.ui.history.refund.RefundProcessingPresenter", true, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "provideRefundProcessingPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      userInfoInteractor = (Binding<UserInfoInteractor>) linker.requestBinding("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", SalesHistoryDetailModule.class, getClass().getClassLoader());
      refundInteractor = (Binding<TransactionRefundInteractor>) linker.requestBinding("de.raltenia.payment.domain.transaction.interactor.TransactionRefundInteractor", SalesHistoryDetailModule.class, getClass().getClassLoader());
      dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", SalesHistoryDetailModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", SalesHistoryDetailModule.class, getClass().getClassLoader());
      // RefundErrorHandler is another binding of this module. Requesting it by key lets the linker
      // wire in that handler's adapter rather than calling the module method directly.
      refundErrorHandler = (Binding<RefundErrorHandler>) linker.requestBinding("de.raltenia.payment.ui.history.refund.RefundErrorHandler", SalesHistoryDetailModule.class, getClass().getClassLoader());
    }

    /**
     * Lists every binding requested in attach, in the same order.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(userInfoInteractor);
      getBindings.add(refundInteractor);
      getBindings.add(dataHolder);
      getBindings.add(eventTracker);
      getBindings.add(refundErrorHandler);
    }

    @Override public RefundProcessingPresenter get() {
      // Order follows provideRefundProcessingPresenter's parameters: user info, refund interactor,
      // holder, tracker, error handler.
      return module.provideRefundProcessingPresenter(userInfoInteractor.get(), refundInteractor.get(), dataHolder.get(), eventTracker.get(), refundErrorHandler.get());
    }
  }

  /**
   * Unscoped, so each request for RefundErrorHandler gets a new handler built from Resources,
   * LogoutController and EventTracker.
   */
  public static final class ProvideRefundErrorHandlerProvidesAdapter extends ProvidesBinding<RefundErrorHandler> implements Provider<RefundErrorHandler> {
    private final SalesHistoryDetailModule module;

    private Binding<Resources> resources;
    private Binding<LogoutController> logoutController;
    private Binding<EventTracker> eventTracker;

    public ProvideRefundErrorHandlerProvidesAdapter(SalesHistoryDetailModule module) {
      super("de.raltenia.payment.ui.history.refund.RefundErrorHandler", false, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "provideRefundErrorHandler");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Resources is looked up by its plain class name with no qualifier, so the graph must hold
      // an unqualified Resources binding.
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SalesHistoryDetailModule.class, getClass().getClassLoader());
      logoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", SalesHistoryDetailModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", SalesHistoryDetailModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(resources);
      getBindings.add(logoutController);
      getBindings.add(eventTracker);
    }

    @Override public RefundErrorHandler get() {
      // The order here is resources, logoutController, eventTracker, unlike the
      // SalesHistoryErrorHandler adapter below; each adapter follows its own module method's
      // signature.
      return module.provideRefundErrorHandler(resources.get(), logoutController.get(), eventTracker.get());
    }
  }

  /**
   * Unscoped provider for SalesHistoryErrorHandler; within this module only the
   * PaymentInfoPresenter adapter requests it.
   */
  public static final class ProvideSalesHistoryErrorHandlerProvidesAdapter extends ProvidesBinding<SalesHistoryErrorHandler> implements Provider<SalesHistoryErrorHandler> {
    private final SalesHistoryDetailModule module;

    private Binding<LogoutController> logoutController;
    private Binding<EventTracker> eventTracker;
    private Binding<Resources> resources;

    public ProvideSalesHistoryErrorHandlerProvidesAdapter(SalesHistoryDetailModule module) {
      super("de.raltenia.payment.ui.history.SalesHistoryErrorHandler", false, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "provideSalesHistoryErrorHandler");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      logoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", SalesHistoryDetailModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", SalesHistoryDetailModule.class, getClass().getClassLoader());
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SalesHistoryDetailModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(logoutController);
      getBindings.add(eventTracker);
      getBindings.add(resources);
    }

    @Override public SalesHistoryErrorHandler get() {
      // Passes logoutController, eventTracker and resources in the order
      // provideSalesHistoryErrorHandler declares them.
      return module.provideSalesHistoryErrorHandler(logoutController.get(), eventTracker.get(), resources.get());
    }
  }

  /**
   * Singleton Picasso, built from the application Context.
   */
  public static final class ProvidePicassoProvidesAdapter extends ProvidesBinding<Picasso> implements Provider<Picasso> {
    private final SalesHistoryDetailModule module;

    private Binding<Context> context;

    public ProvidePicassoProvidesAdapter(SalesHistoryDetailModule module) {
      super("com.squareup.picasso.Picasso", true, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "providePicasso");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The key carries the @ForApplication qualifier as a prefix in the form "@qualifier()/type".
      // Requesting plain android.content.Context would match a different binding, or none.
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", SalesHistoryDetailModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public Picasso get() {
      return module.providePicasso(context.get());
    }
  }

  /**
   * Singleton OrderRefundPresenter, wired from the holder, user info and resources.
   */
  public static final class ProvideBasketPresenterProvidesAdapter extends ProvidesBinding<OrderRefundPresenter> implements Provider<OrderRefundPresenter> {
    private final SalesHistoryDetailModule module;

    private Binding<TransactionDataHolder> dataHolder;
    private Binding<UserInfoInteractor> userInfoInteractor;
    private Binding<Resources> resources;

    public ProvideBasketPresenterProvidesAdapter(SalesHistoryDetailModule module) {
      super("de.raltenia.payment.ui.history.order.OrderRefundPresenter", true, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "provideBasketPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", SalesHistoryDetailModule.class, getClass().getClassLoader());
      userInfoInteractor = (Binding<UserInfoInteractor>) linker.requestBinding("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", SalesHistoryDetailModule.class, getClass().getClassLoader());
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SalesHistoryDetailModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(dataHolder);
      getBindings.add(userInfoInteractor);
      getBindings.add(resources);
    }

    @Override public OrderRefundPresenter get() {
      return module.provideBasketPresenter(dataHolder.get(), userInfoInteractor.get(), resources.get());
    }
  }

  /**
   * Singleton PaymentInfoPresenter with five dependencies. Its error handler comes from this
   * module's unscoped SalesHistoryErrorHandler binding, so this presenter keeps the one handler
   * created when it was first built.
   */
  public static final class ProvidePaymentInfoPresenterProvidesAdapter extends ProvidesBinding<PaymentInfoPresenter> implements Provider<PaymentInfoPresenter> {
    private final SalesHistoryDetailModule module;

    private Binding<TransactionDataHolder> dataHolder;
    private Binding<UserInfoInteractor> userInfoInteractor;
    private Binding<TransactionVatHelper> vatInteractor;
    private Binding<Resources> resources;
    private Binding<SalesHistoryErrorHandler> errorHandler;

    public ProvidePaymentInfoPresenterProvidesAdapter(SalesHistoryDetailModule module) {
      super("de.raltenia.payment.ui.history.paymentinfo.PaymentInfoPresenter", true, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "providePaymentInfoPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", SalesHistoryDetailModule.class, getClass().getClassLoader());
      userInfoInteractor = (Binding<UserInfoInteractor>) linker.requestBinding("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", SalesHistoryDetailModule.class, getClass().getClassLoader());
      vatInteractor = (Binding<TransactionVatHelper>) linker.requestBinding("de.raltenia.payment.ui.util.TransactionVatHelper", SalesHistoryDetailModule.class, getClass().getClassLoader());
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SalesHistoryDetailModule.class, getClass().getClassLoader());
      errorHandler = (Binding<SalesHistoryErrorHandler>) linker.requestBinding("de.raltenia.payment.ui.history.SalesHistoryErrorHandler", SalesHistoryDetailModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(dataHolder);
      getBindings.add(userInfoInteractor);
      getBindings.add(vatInteractor);
      getBindings.add(resources);
      getBindings.add(errorHandler);
    }

    @Override public PaymentInfoPresenter get() {
      return module.providePaymentInfoPresenter(dataHolder.get(), userInfoInteractor.get(), vatInteractor.get(), resources.get(), errorHandler.get());
    }
  }

  /**
   * Singleton PrinterPresenter; the module method returns a SalesHistoryPrinterPresenter under the
   * PrinterPresenter key.
   */
  public static final class ProvidePrinterPresenterProvidesAdapter extends ProvidesBinding<PrinterPresenter> implements Provider<PrinterPresenter> {
    private final SalesHistoryDetailModule module;

    private Binding<PrinterInteractor> printerInteractor;
    private Binding<Resources> resources;
    private Binding<TransactionDataHolder> dataHolder;

    public ProvidePrinterPresenterProvidesAdapter(SalesHistoryDetailModule module) {
      super("de.raltenia.payment.ui.print.PrinterPresenter", true, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "providePrinterPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      printerInteractor = (Binding<PrinterInteractor>) linker.requestBinding("de.raltenia.payment.domain.printer.PrinterInteractor", SalesHistoryDetailModule.class, getClass().getClassLoader());
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SalesHistoryDetailModule.class, getClass().getClassLoader());
      dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", SalesHistoryDetailModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(printerInteractor);
      getBindings.add(resources);
      getBindings.add(dataHolder);
    }

    @Override public PrinterPresenter get() {
      return module.providePrinterPresenter(printerInteractor.get(), resources.get(), dataHolder.get());
    }
  }

  /**
   * Binding for the holder that six of the other adapters request. It is a singleton, and its
   * module method takes no parameters, so it has no attach or getDependencies override and
   * requests nothing.
   */
  public static final class ProvidesTransactionDataHolderProvidesAdapter extends ProvidesBinding<TransactionDataHolder> implements Provider<TransactionDataHolder> {
    private final SalesHistoryDetailModule module;

    public ProvidesTransactionDataHolderProvidesAdapter(SalesHistoryDetailModule module) {
      super("de.raltenia.payment.ui.history.TransactionDataHolder", true, "de.raltenia.payment.ui.history.SalesHistoryDetailModule", "providesTransactionDataHolder");
      this.module = module;
      setLibrary(true);
    }

    @Override public TransactionDataHolder get() {
      // Within one graph the singleton flag makes this run once; the same
      // DefaultTransactionDataHolder is then handed to every presenter that asks for it.
      return module.providesTransactionDataHolder();
    }
  }
}
