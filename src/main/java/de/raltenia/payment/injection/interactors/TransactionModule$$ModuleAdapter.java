/*
 * Connects TransactionModule's six provider methods to the Dagger 1 runtime. getBindings registers
 * one unscoped adapter per provided type. Each adapter resolves its dependencies from the linker
 * in attach, reports them in getDependencies for graph validation, and in get calls the matching
 * module method with the resolved values. Two adapters carry the same method name because the
 * module overloads provideTransactionDetailsInteractor; only their return-type keys tell them
 * apart.
 */
package de.raltenia.payment.injection.interactors;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.data.transaction.repository.TransactionSynchronizer;
import de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor;
import de.raltenia.payment.domain.transaction.interactor.ExternalIdTransactionDetailsInteractor;
import de.raltenia.payment.domain.transaction.interactor.RefundProcessor;
import de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionPreSyncInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionRefundInteractor;
import de.raltenia.payment.domain.transaction.repository.TransactionRemoteRepository;
import de.raltenia.payment.domain.transaction.repository.TransactionRepository;
import de.raltenia.payment.injection.DbSyncModule;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.RegisterDeviceId;

import java.util.Set;

import javax.inject.Provider;

public final class TransactionModule$$ModuleAdapter extends ModuleAdapter<TransactionModule> {
  private static final String[] INJECTS = {

  };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {
      DbSyncModule.class,
  };

  public TransactionModule$$ModuleAdapter() {
    // DbSyncModule is the only include. The repository, synchronizer, session, device id and
    // backend API keys requested below are not bound in this module.
    super(TransactionModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public TransactionModule newModule() {
    return new TransactionModule();
  }

  @Override public void getBindings(BindingsGroup map, TransactionModule module) {
    // Keys are the concrete interactor class names, so injection points must ask for these exact
    // classes. The two details interactors coexist because their keys differ.
    map.contributeProvidesBinding("de.raltenia.payment.domain.transaction.interactor.ExternalIdTransactionDetailsInteractor", new ProvideTransactionDetailsInteractorProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor", new ProvideTransactionDetailsInteractorProvidesAdapter2(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor", new ProvideTransactionHistoryInteractorProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.transaction.interactor.TransactionPreSyncInteractor", new ProvideTransactionPreSynInteractorProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.transaction.interactor.RefundProcessor", new ProvideRefundProcessorProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.transaction.interactor.TransactionRefundInteractor", new ProvideRefundInteractorProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} for {@link TransactionModule#provideTransactionDetailsInteractor(TransactionRemoteRepository)}.
   */
  public static final class ProvideTransactionDetailsInteractorProvidesAdapter extends ProvidesBinding<ExternalIdTransactionDetailsInteractor> implements Provider<ExternalIdTransactionDetailsInteractor> {
    /**
     * The module instance received from getBindings; get delegates to it.
     */
    private final TransactionModule module;

    /**
     * Filled by attach; stays null until the linker has run.
     */
    private Binding<TransactionRemoteRepository> transactionRemoteRepository;

    public ProvideTransactionDetailsInteractorProvidesAdapter(TransactionModule module) {
      // The false argument makes the binding unscoped, so each get call yields a new
      // ExternalIdTransactionDetailsInteractor.
      super("de.raltenia.payment.domain.transaction.interactor.ExternalIdTransactionDetailsInteractor", false, "de.raltenia.payment.injection.interactors.TransactionModule", "provideTransactionDetailsInteractor");
      this.module = module;
      // As a library binding it is not flagged when no injection point uses it.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // TransactionRemoteRepository is not provided by this module, so linking fails unless the
      // graph binds that key.
      transactionRemoteRepository = (Binding<TransactionRemoteRepository>) linker.requestBinding("de.raltenia.payment.domain.transaction.repository.TransactionRemoteRepository", TransactionModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(transactionRemoteRepository);
    }

    @Override public ExternalIdTransactionDetailsInteractor get() {
      // Hands the resolved remote repository to the overload whose parameter is
      // TransactionRemoteRepository.
      return module.provideTransactionDetailsInteractor(transactionRemoteRepository.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link TransactionModule#provideTransactionDetailsInteractor(TransactionRepository)}.
   */
  public static final class ProvideTransactionDetailsInteractorProvidesAdapter2 extends ProvidesBinding<DefaultTransactionDetailsInteractor> implements Provider<DefaultTransactionDetailsInteractor> {
    private final TransactionModule module;

    private Binding<TransactionRepository> repository;

    public ProvideTransactionDetailsInteractorProvidesAdapter2(TransactionModule module) {
      // The method name string matches the first adapter's because the module overloads the
      // method. The key, not the method name, keeps the two bindings apart.
      super("de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor", false, "de.raltenia.payment.injection.interactors.TransactionModule", "provideTransactionDetailsInteractor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the local repository interface, whereas the ExternalId variant above requests the
      // remote repository.
      repository = (Binding<TransactionRepository>) linker.requestBinding("de.raltenia.payment.domain.transaction.repository.TransactionRepository", TransactionModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(repository);
    }

    @Override public DefaultTransactionDetailsInteractor get() {
      // Java picks the overload from the static type TransactionRepository, so this call returns a
      // DefaultTransactionDetailsInteractor.
      return module.provideTransactionDetailsInteractor(repository.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link TransactionModule#provideTransactionHistoryInteractor(TransactionSynchronizer, TransactionRepository, SessionDataController)}.
   */
  public static final class ProvideTransactionHistoryInteractorProvidesAdapter extends ProvidesBinding<TransactionHistoryInteractor> implements Provider<TransactionHistoryInteractor> {
    private final TransactionModule module;

    private Binding<TransactionSynchronizer> synchronizer;
    private Binding<TransactionRepository> transactionRepository;
    private Binding<SessionDataController> sessionDataController;

    public ProvideTransactionHistoryInteractorProvidesAdapter(TransactionModule module) {
      // Unscoped, so every request runs the module method and its session lookup again.
      super("de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor", false, "de.raltenia.payment.injection.interactors.TransactionModule", "provideTransactionHistoryInteractor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The synchronizer key names a data-layer class rather than an interface, so the graph must
      // bind that exact class.
      synchronizer = (Binding<TransactionSynchronizer>) linker.requestBinding("de.raltenia.payment.data.transaction.repository.TransactionSynchronizer", TransactionModule.class, getClass().getClassLoader());
      transactionRepository = (Binding<TransactionRepository>) linker.requestBinding("de.raltenia.payment.domain.transaction.repository.TransactionRepository", TransactionModule.class, getClass().getClassLoader());
      sessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", TransactionModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All three are reported so the graph links them before get needs them.
      getBindings.add(synchronizer);
      getBindings.add(transactionRepository);
      getBindings.add(sessionDataController);
    }

    @Override public TransactionHistoryInteractor get() {
      // Each call runs the module method anew, which reads the session at that moment. The account
      // id a given interactor holds therefore reflects the session at its injection time.
      return module.provideTransactionHistoryInteractor(synchronizer.get(), transactionRepository.get(), sessionDataController.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link TransactionModule#provideTransactionPreSynInteractor(TransactionSynchronizer)}.
   */
  public static final class ProvideTransactionPreSynInteractorProvidesAdapter extends ProvidesBinding<TransactionPreSyncInteractor> implements Provider<TransactionPreSyncInteractor> {
    private final TransactionModule module;

    private Binding<TransactionSynchronizer> synchronizer;

    public ProvideTransactionPreSynInteractorProvidesAdapter(TransactionModule module) {
      // The key and the method name differ in spelling. Each must match its own counterpart: the
      // key matches the class, and the method name matches the module method.
      super("de.raltenia.payment.domain.transaction.interactor.TransactionPreSyncInteractor", false, "de.raltenia.payment.injection.interactors.TransactionModule", "provideTransactionPreSynInteractor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      synchronizer = (Binding<TransactionSynchronizer>) linker.requestBinding("de.raltenia.payment.data.transaction.repository.TransactionSynchronizer", TransactionModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(synchronizer);
    }

    @Override public TransactionPreSyncInteractor get() {
      // Passes the synchronizer straight through; the module itself supplies the fixed second
      // argument.
      return module.provideTransactionPreSynInteractor(synchronizer.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link TransactionModule#provideRefundProcessor(JavaTalnetecBackendApi)}.
   */
  public static final class ProvideRefundProcessorProvidesAdapter extends ProvidesBinding<RefundProcessor> implements Provider<RefundProcessor> {
    private final TransactionModule module;

    /**
     * Resolved in attach and read on every get call.
     */
    private Binding<JavaTalnetecBackendApi> backendApi;

    public ProvideRefundProcessorProvidesAdapter(TransactionModule module) {
      // Registered under the RefundProcessor interface key, so requests for the interface receive
      // this binding.
      super("de.raltenia.payment.domain.transaction.interactor.RefundProcessor", false, "de.raltenia.payment.injection.interactors.TransactionModule", "provideRefundProcessor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // JavaTalnetecBackendApi is not bound in this module and must come from elsewhere in the
      // graph.
      backendApi = (Binding<JavaTalnetecBackendApi>) linker.requestBinding("de.raltenia.payment.communication.api.JavaTalnetecBackendApi", TransactionModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(backendApi);
    }

    @Override public RefundProcessor get() {
      // Each call creates a new TalnetecRefundProcessor around whatever backend API instance that
      // binding returns.
      return module.provideRefundProcessor(backendApi.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link TransactionModule#provideRefundInteractor(RefundProcessor, RegisterDeviceId, SessionDataController, TransactionRepository)}.
   */
  public static final class ProvideRefundInteractorProvidesAdapter extends ProvidesBinding<TransactionRefundInteractor> implements Provider<TransactionRefundInteractor> {
    private final TransactionModule module;

    /**
     * The four fields are resolved in attach and passed to the module in this same order.
     */
    private Binding<RefundProcessor> refundProcessor;
    private Binding<RegisterDeviceId> deviceId;
    private Binding<SessionDataController> sessionDataController;
    private Binding<TransactionRepository> repository;

    public ProvideRefundInteractorProvidesAdapter(TransactionModule module) {
      super("de.raltenia.payment.domain.transaction.interactor.TransactionRefundInteractor", false, "de.raltenia.payment.injection.interactors.TransactionModule", "provideRefundInteractor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requested by the interface key, which resolves to the TalnetecRefundProcessor binding from
      // provideRefundProcessor in this same module.
      refundProcessor = (Binding<RefundProcessor>) linker.requestBinding("de.raltenia.payment.domain.transaction.interactor.RefundProcessor", TransactionModule.class, getClass().getClassLoader());
      // RegisterDeviceId, SessionDataController and TransactionRepository are not provided by this
      // module, so they must be bound elsewhere for linking to succeed.
      deviceId = (Binding<RegisterDeviceId>) linker.requestBinding("de.raltenia.payment.logic.data.RegisterDeviceId", TransactionModule.class, getClass().getClassLoader());
      sessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", TransactionModule.class, getClass().getClassLoader());
      repository = (Binding<TransactionRepository>) linker.requestBinding("de.raltenia.payment.domain.transaction.repository.TransactionRepository", TransactionModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting refundProcessor ties this binding to the one from
      // ProvideRefundProcessorProvidesAdapter, so both are linked together.
      getBindings.add(refundProcessor);
      getBindings.add(deviceId);
      getBindings.add(sessionDataController);
      getBindings.add(repository);
    }

    @Override public TransactionRefundInteractor get() {
      // Each call builds a new interactor and, through the unscoped RefundProcessor binding, a new
      // TalnetecRefundProcessor as well.
      return module.provideRefundInteractor(refundProcessor.get(), deviceId.get(), sessionDataController.get(), repository.get());
    }
  }
}
