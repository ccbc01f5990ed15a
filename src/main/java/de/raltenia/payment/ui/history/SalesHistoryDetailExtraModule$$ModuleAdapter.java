/*
 * Registers the four @Provides methods of SalesHistoryDetailExtraModule with Dagger under their
 * type keys. Each nested binding resolves the bindings for its method parameters in attach, lists
 * them in getDependencies, and in get calls the matching module method with their current values.
 * The detail presenter and web receipt presenter bindings are marked as singletons; the refund
 * view and payment control presenter are built anew on each request. INJECTS names the two classes
 * that may be injected through this module.
 */
package de.raltenia.payment.ui.history;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.ui.history.paymentinfo.PaymentControlPresenter;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.history.refund.RefundProcessingView;
import de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of the {@code @Provides} methods of {@link SalesHistoryDetailExtraModule}.
 */
public final class SalesHistoryDetailExtraModule$$ModuleAdapter extends ModuleAdapter<SalesHistoryDetailExtraModule> {
  /**
   * Members injection keys for the two classes in the module's injects list; they use the same
   * "members/" form that the activity's adapter requests.
   */
  private static final String[] INJECTS = {
      "members/de.raltenia.payment.ui.history.SalesHistoryDetailActivity",
      "members/de.raltenia.payment.ui.history.paymentinfo.PaymentInfoFragment",
  };

  /**
   * Empty, because the module requests no static injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  /**
   * Empty, because the module includes no other modules.
   */
  private static final Class<?>[] INCLUDES = {
  };

  public SalesHistoryDetailExtraModule$$ModuleAdapter() {
    super(SalesHistoryDetailExtraModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true /* library */, true /* seal */);
  }

  @Override
  public void getBindings(BindingsGroup map, SalesHistoryDetailExtraModule module) {
    // Each key is the fully qualified type name, the same string a consumer passes to
    // requestBinding; a mismatch would leave that type unresolved.
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.SalesHistoryDetailPresenter", new ProvideSalesHistoryDetailPresenterProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.refund.RefundProcessingView", new ProvideRefundProcessingViewProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.paymentinfo.PaymentControlPresenter", new ProvidePaymentControlPresenterProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter", new ProvideWebReceiptControlPresenterProvidesAdapter(module));
  }

  /**
   * A {@code @Provides @Singleton} method.
   *
   * @see SalesHistoryDetailExtraModule#provideSalesHistoryDetailPresenter(de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor, de.raltenia.payment.ui.history.TransactionDataHolder, de.raltenia.payment.domain.user.interactor.UserInfoInteractor, android.content.res.Resources, de.raltenia.payment.communication.tracking.EventTracker)
   */
  public static final class ProvideSalesHistoryDetailPresenterProvidesAdapter extends ProvidesBinding<SalesHistoryDetailPresenter> implements Provider<SalesHistoryDetailPresenter> {
    /**
     * The module instance whose fields, such as the transaction id, are used when the provider
     * method runs.
     */
    private final SalesHistoryDetailExtraModule module;
    private Binding<DefaultTransactionDetailsInteractor> detailsInteractor;
    private Binding<TransactionDataHolder> dataHolder;
    private Binding<UserInfoInteractor> userInfoInteractor;
    private Binding<Resources> resources;
    private Binding<EventTracker> eventTracker;

    public ProvideSalesHistoryDetailPresenterProvidesAdapter(SalesHistoryDetailExtraModule module) {
      // true marks this binding as a singleton, so get runs once and its result is reused.
      super("de.raltenia.payment.ui.history.SalesHistoryDetailPresenter", true, "de.raltenia.payment.ui.history.SalesHistoryDetailExtraModule", "provideSalesHistoryDetailPresenter");
      this.module = module;
      // Library bindings are not reported as errors when nothing in the graph uses them.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      detailsInteractor = (Binding<DefaultTransactionDetailsInteractor>) linker.requestBinding("de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor", SalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", SalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      userInfoInteractor = (Binding<UserInfoInteractor>) linker.requestBinding("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", SalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", SalesHistoryDetailExtraModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // These go into getBindings, not the members set, because their values are passed as method
      // arguments.
      getBindings.add(detailsInteractor);
      getBindings.add(dataHolder);
      getBindings.add(userInfoInteractor);
      getBindings.add(resources);
      getBindings.add(eventTracker);
    }

    @Override
    public SalesHistoryDetailPresenter get() {
      // The argument order must follow the parameter order of provideSalesHistoryDetailPresenter.
      return module.provideSalesHistoryDetailPresenter(detailsInteractor.get(), dataHolder.get(), userInfoInteractor.get(), resources.get(), eventTracker.get());
    }
  }

  /**
   * A {@code @Provides} method.
   *
   * @see SalesHistoryDetailExtraModule#provideRefundProcessingView(de.raltenia.payment.ui.history.refund.RefundProcessingPresenter, android.content.res.Resources)
   */
  public static final class ProvideRefundProcessingViewProvidesAdapter extends ProvidesBinding<RefundProcessingView> implements Provider<RefundProcessingView> {
    private final SalesHistoryDetailExtraModule module;
    private Binding<RefundProcessingPresenter> presenter;
    private Binding<Resources> resources;

    public ProvideRefundProcessingViewProvidesAdapter(SalesHistoryDetailExtraModule module) {
      // false means not a singleton: each injection of RefundProcessingView gets a new view.
      super("de.raltenia.payment.ui.history.refund.RefundProcessingView", false, "de.raltenia.payment.ui.history.SalesHistoryDetailExtraModule", "provideRefundProcessingView");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // RefundProcessingPresenter is not contributed by this adapter, so it must come from the
      // graph this module is added to.
      presenter = (Binding<RefundProcessingPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.refund.RefundProcessingPresenter", SalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SalesHistoryDetailExtraModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(presenter);
      getBindings.add(resources);
    }

    @Override
    public RefundProcessingView get() {
      return module.provideRefundProcessingView(presenter.get(), resources.get());
    }
  }

  /**
   * A {@code @Provides} method.
   *
   * @see SalesHistoryDetailExtraModule#providePaymentControlPresenter(de.raltenia.payment.logic.controller.SessionDataController)
   */
  public static final class ProvidePaymentControlPresenterProvidesAdapter extends ProvidesBinding<PaymentControlPresenter> implements Provider<PaymentControlPresenter> {
    private final SalesHistoryDetailExtraModule module;
    private Binding<SessionDataController> sessionDataController;

    public ProvidePaymentControlPresenterProvidesAdapter(SalesHistoryDetailExtraModule module) {
      // Not a singleton, so the session state is read again each time a PaymentControlPresenter is
      // requested.
      super("de.raltenia.payment.ui.history.paymentinfo.PaymentControlPresenter", false, "de.raltenia.payment.ui.history.SalesHistoryDetailExtraModule", "providePaymentControlPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      sessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", SalesHistoryDetailExtraModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sessionDataController);
    }

    @Override
    public PaymentControlPresenter get() {
      // The session data controller is fetched from its binding at the moment of the request and
      // passed to the module.
      return module.providePaymentControlPresenter(sessionDataController.get());
    }
  }

  /**
   * A {@code @Provides @Singleton} method.
   *
   * @see SalesHistoryDetailExtraModule#provideWebReceiptControlPresenter()
   */
  public static final class ProvideWebReceiptControlPresenterProvidesAdapter extends ProvidesBinding<WebReceiptControlPresenter> implements Provider<WebReceiptControlPresenter> {
    private final SalesHistoryDetailExtraModule module;

    public ProvideWebReceiptControlPresenterProvidesAdapter(SalesHistoryDetailExtraModule module) {
      // A singleton that needs no other bindings, so attach and getDependencies are not
      // overridden.
      super("de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter", true, "de.raltenia.payment.ui.history.SalesHistoryDetailExtraModule", "provideWebReceiptControlPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public WebReceiptControlPresenter get() {
      // Relies only on the transaction id held by the module instance.
      return module.provideWebReceiptControlPresenter();
    }
  }
}
