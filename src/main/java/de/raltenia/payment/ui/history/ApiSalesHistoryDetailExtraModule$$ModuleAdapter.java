/*
 * Registers the four provider methods of ApiSalesHistoryDetailExtraModule with Dagger's runtime
 * graph, each wrapped in a ProvidesBinding keyed by the fully qualified name of the type it
 * produces. For each binding, the Linker first calls attach, which looks up the bindings the
 * provider method needs. getDependencies then reports those bindings so the graph can check and
 * link them. After that, get calls the module method with the current dependency instances. get
 * relies on attach having run first, because the Binding fields stay null until then.
 */
package de.raltenia.payment.ui.history;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.interactor.ExternalIdTransactionDetailsInteractor;
import de.raltenia.payment.domain.user.interactor.UserInfoInteractor;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.ui.history.paymentinfo.PaymentControlPresenter;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.history.refund.RefundProcessingView;
import de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter;

import java.util.Set;

import javax.inject.Provider;

public final class ApiSalesHistoryDetailExtraModule$$ModuleAdapter extends ModuleAdapter<ApiSalesHistoryDetailExtraModule> {
  /**
   * Keys with the "members/" prefix ask for field injection into the activity and fragment, not
   * for a provided instance of those types.
   */
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.history.ApiSalesHistoryDetailActivity", "members/de.raltenia.payment.ui.history.paymentinfo.PaymentInfoFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ApiSalesHistoryDetailExtraModule$$ModuleAdapter() {
    // The flags repeat the @Module declaration: the module does not override other bindings,
    // counts as complete, and is a library module.
    super(ApiSalesHistoryDetailExtraModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, ApiSalesHistoryDetailExtraModule module) {
    // Each key string must equal the fully qualified type name requested at an injection site, or
    // that dependency will not be found when the graph is linked.
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.SalesHistoryDetailPresenter", new ProvideSalesHistoryDetailPresenterProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.refund.RefundProcessingView", new ProvideRefundProcessingViewProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.paymentinfo.PaymentControlPresenter", new ProvidePaymentControlPresenterProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter", new ProvideWebReceiptControlPresenterProvidesAdapter(module));
  }

  /**
   * Builds the detail presenter from five dependencies. It is flagged singleton, so the graph
   * reuses the first instance it creates.
   */
  public static final class ProvideSalesHistoryDetailPresenterProvidesAdapter extends ProvidesBinding<SalesHistoryDetailPresenter>
      implements Provider<SalesHistoryDetailPresenter> {
    private final ApiSalesHistoryDetailExtraModule module;
    private Binding<ExternalIdTransactionDetailsInteractor> detailsInteractor;
    private Binding<TransactionDataHolder> dataHolder;
    private Binding<UserInfoInteractor> userInfoInteractor;
    private Binding<Resources> resources;
    private Binding<EventTracker> eventTracker;

    public ProvideSalesHistoryDetailPresenterProvidesAdapter(ApiSalesHistoryDetailExtraModule module) {
      // The true flag matches @Singleton on provideSalesHistoryDetailPresenter. The last two
      // strings name the module and method that the binding stands for.
      super("de.raltenia.payment.ui.history.SalesHistoryDetailPresenter", true, "de.raltenia.payment.ui.history.ApiSalesHistoryDetailExtraModule", "provideSalesHistoryDetailPresenter");
      this.module = module;
      // Library bindings are not reported as errors when nothing in the graph ends up using them.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Passing the module class records who required the binding, and the class loader lets the
      // linker load adapters for these keys.
      this.detailsInteractor = (Binding<ExternalIdTransactionDetailsInteractor>) linker.requestBinding("de.raltenia.payment.domain.transaction.interactor.ExternalIdTransactionDetailsInteractor", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      this.dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      this.userInfoInteractor = (Binding<UserInfoInteractor>) linker.requestBinding("de.raltenia.payment.domain.user.interactor.UserInfoInteractor", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      this.resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      this.eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
    }

    /**
     * Only getBindings is filled, because the provided objects get no members injected by this
     * binding.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(detailsInteractor);
      getBindings.add(dataHolder);
      getBindings.add(userInfoInteractor);
      getBindings.add(resources);
      getBindings.add(eventTracker);
    }

    @Override
    public SalesHistoryDetailPresenter get() {
      // The argument order must match the module method's parameter list. Each get() may create a
      // new instance or return a cached one, depending on that dependency's own scope.
      return module.provideSalesHistoryDetailPresenter(detailsInteractor.get(), dataHolder.get(), userInfoInteractor.get(), resources.get(), eventTracker.get());
    }
  }

  /**
   * Unscoped (false), so every request builds a new RefundProcessingView through the module.
   */
  public static final class ProvideRefundProcessingViewProvidesAdapter extends ProvidesBinding<RefundProcessingView>
      implements Provider<RefundProcessingView> {
    private final ApiSalesHistoryDetailExtraModule module;
    private Binding<RefundProcessingPresenter> presenter;
    private Binding<TransactionDataHolder> dataHolder;
    private Binding<ApiController> apiController;
    private Binding<Resources> resources;

    public ProvideRefundProcessingViewProvidesAdapter(ApiSalesHistoryDetailExtraModule module) {
      super("de.raltenia.payment.ui.history.refund.RefundProcessingView", false, "de.raltenia.payment.ui.history.ApiSalesHistoryDetailExtraModule", "provideRefundProcessingView");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      this.presenter = (Binding<RefundProcessingPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.refund.RefundProcessingPresenter", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      this.dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      this.apiController = (Binding<ApiController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApiController", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
      this.resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(presenter);
      getBindings.add(dataHolder);
      getBindings.add(apiController);
      getBindings.add(resources);
    }

    @Override
    public RefundProcessingView get() {
      return module.provideRefundProcessingView(presenter.get(), dataHolder.get(), apiController.get(), resources.get());
    }
  }

  /**
   * The presenter needs no injected dependencies, so this binding overrides neither attach nor
   * getDependencies and has nothing to link.
   */
  public static final class ProvidePaymentControlPresenterProvidesAdapter extends ProvidesBinding<PaymentControlPresenter>
      implements Provider<PaymentControlPresenter> {
    private final ApiSalesHistoryDetailExtraModule module;

    public ProvidePaymentControlPresenterProvidesAdapter(ApiSalesHistoryDetailExtraModule module) {
      super("de.raltenia.payment.ui.history.paymentinfo.PaymentControlPresenter", false, "de.raltenia.payment.ui.history.ApiSalesHistoryDetailExtraModule", "providePaymentControlPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public PaymentControlPresenter get() {
      return module.providePaymentControlPresenter();
    }
  }

  /**
   * Singleton, with TransactionDataHolder as its only dependency. The email comes from the
   * module's own state instead.
   */
  public static final class ProvideWebReceiptControlPresenterProvidesAdapter extends ProvidesBinding<WebReceiptControlPresenter>
      implements Provider<WebReceiptControlPresenter> {
    private final ApiSalesHistoryDetailExtraModule module;
    private Binding<TransactionDataHolder> dataHolder;

    public ProvideWebReceiptControlPresenterProvidesAdapter(ApiSalesHistoryDetailExtraModule module) {
      super("de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter", true, "de.raltenia.payment.ui.history.ApiSalesHistoryDetailExtraModule", "provideWebReceiptControlPresenter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      this.dataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder", ApiSalesHistoryDetailExtraModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(dataHolder);
    }

    @Override
    public WebReceiptControlPresenter get() {
      return module.provideWebReceiptControlPresenter(dataHolder.get());
    }
  }
}
