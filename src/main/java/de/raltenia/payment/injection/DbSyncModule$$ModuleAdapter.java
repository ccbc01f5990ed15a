/*
 * Registers DbSyncModule's five provider methods with a Dagger 1 object graph, with one nested
 * binding class per method, each keyed by the full name of the type it returns. During linking,
 * each nested class's attach asks the Linker for the bindings of its method's parameters, and
 * getDependencies reports those same bindings for graph analysis. Its get then pulls a value from
 * each binding and calls the matching module method with them. Attach must run before get, because
 * the parameter fields stay null until linking. All five bindings are singletons and library
 * bindings, matching the annotations on the module's methods.
 */
package de.raltenia.payment.injection;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.data.transaction.db.DbTransactionController;
import de.raltenia.payment.data.transaction.db.DbTransactionOpenHelper;
import de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter;
import de.raltenia.payment.data.transaction.repository.TransactionDbWriteAdapter;
import de.raltenia.payment.data.transaction.repository.TransactionSynchronizer;
import de.raltenia.payment.domain.transaction.repository.TransactionRemoteRepository;
import de.raltenia.payment.domain.transaction.repository.TransactionRepository;
import de.raltenia.payment.util.gson.JavaBackendDateSerializer;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods in {@link DbSyncModule}.
 */
public final class DbSyncModule$$ModuleAdapter extends ModuleAdapter<DbSyncModule> {
  /**
   * No types are injected or statically injected through this module; it only contributes
   * bindings, and the two included modules are installed into any graph that installs this one.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      ApplicationModule.class, NetworkModule.class, 
  };

  public DbSyncModule$$ModuleAdapter() {
    // After the class and the arrays come overrides (false), complete (true) and library (true);
    // the last mirrors library = true on DbSyncModule, so bindings that nothing asks for are not
    // reported as unused.
    super(DbSyncModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public DbSyncModule newModule() {
    // Builds the instance used when DbSyncModule is installed by class, for example through
    // another module's includes; this relies on its no-argument constructor.
    return new DbSyncModule();
  }

  /**
   * Each key is the fully qualified name of the returned type, with no qualifier. The order of
   * registration does not matter: the controller binding refers to the open-helper binding only by
   * key, and keys are resolved later, during linking.
   */
  @Override public void getBindings(BindingsGroup map, DbSyncModule module) {
    map.contributeProvidesBinding("de.raltenia.payment.data.transaction.db.DbTransactionController", new ProvideDbTransactionControllerProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.data.transaction.db.DbTransactionOpenHelper", new ProvideDbTransactionOpenHelperProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.data.transaction.repository.TransactionSynchronizer", new ProvideTransactionSynchronizerProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.transaction.repository.TransactionRepository", new ProvideTransactionRepoProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.transaction.repository.TransactionRemoteRepository", new ProvideTransactionRemoteRepositoryProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method's binding.  Use of this class to delegate to a module method
   * provides the necessary indirection for circular dependencies involving a
   * method.
   */
  public static final class ProvideTransactionRemoteRepositoryProvidesAdapter extends ProvidesBinding<TransactionRemoteRepository> implements Provider<TransactionRemoteRepository> {
    /**
     * The module instance handed in by getBindings; get calls back into it, so the module's own
     * method builds the object.
     */
    private final DbSyncModule module;
    /**
     * Set by attach; it stays null until the graph has linked this binding.
     */
    private Binding<JavaTalnetecBackendApi> backendApi;

    public ProvideTransactionRemoteRepositoryProvidesAdapter(DbSyncModule module) {
      // The true argument makes this a singleton binding, so the graph calls
      // provideTransactionRemoteRepository once and reuses the result; the class and method names
      // identify where the binding comes from.
      super("de.raltenia.payment.domain.transaction.repository.TransactionRemoteRepository", true, "de.raltenia.payment.injection.DbSyncModule", "provideTransactionRemoteRepository");
      this.module = module;
      // Marks the binding as library, so it is not flagged when no injection point uses it.
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Passing DbSyncModule.class names this module as the requester if the key cannot be
      // resolved; the returned binding is linked by the Linker before get is used.
      backendApi = (Binding<JavaTalnetecBackendApi>) linker.requestBinding("de.raltenia.payment.communication.api.JavaTalnetecBackendApi", DbSyncModule.class, getClass().getClassLoader());
    }

    /**
     * Only get-style dependencies are reported; the members set is left untouched because no
     * fields of the result are injected here.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(backendApi);
    }

    @Override public TransactionRemoteRepository get() {
      return module.provideTransactionRemoteRepository(backendApi.get());
    }
  }

  /**
   * A {@code @Provides} method's binding.  Use of this class to delegate to a module method
   * provides the necessary indirection for circular dependencies involving a
   * method.
   */
  public static final class ProvideTransactionRepoProvidesAdapter extends ProvidesBinding<TransactionRepository> implements Provider<TransactionRepository> {
    private final DbSyncModule module;
    private Binding<TransactionDbReadAdapter> readAdapter;
    private Binding<TransactionDbWriteAdapter> writeAdapter;

    public ProvideTransactionRepoProvidesAdapter(DbSyncModule module) {
      // Singleton as well, so every consumer of TransactionRepository in the graph shares one
      // repository instance.
      super("de.raltenia.payment.domain.transaction.repository.TransactionRepository", true, "de.raltenia.payment.injection.DbSyncModule", "provideTransactionRepo");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Neither the read adapter key nor the write adapter key is contributed by this module, so
      // both must be bound elsewhere in the graph or linking fails.
      readAdapter = (Binding<TransactionDbReadAdapter>) linker.requestBinding("de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter", DbSyncModule.class, getClass().getClassLoader());
      writeAdapter = (Binding<TransactionDbWriteAdapter>) linker.requestBinding("de.raltenia.payment.data.transaction.repository.TransactionDbWriteAdapter", DbSyncModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(readAdapter);
      getBindings.add(writeAdapter);
    }

    @Override public TransactionRepository get() {
      // Because the binding is a singleton, both adapters are fetched and the module method is
      // called only on the first request.
      return module.provideTransactionRepo(readAdapter.get(), writeAdapter.get());
    }
  }

  /**
   * A {@code @Provides} method's binding.  Use of this class to delegate to a module method
   * provides the necessary indirection for circular dependencies involving a
   * method.
   */
  public static final class ProvideTransactionSynchronizerProvidesAdapter extends ProvidesBinding<TransactionSynchronizer> implements Provider<TransactionSynchronizer> {
    private final DbSyncModule module;
    /**
     * Five parameter bindings, in the same order as the parameters of
     * provideTransactionSynchronizer, which get fills positionally.
     */
    private Binding<Context> context;
    private Binding<JavaTalnetecBackendApi> api;
    private Binding<JavaBackendDateSerializer> dateSerializer;
    private Binding<TransactionDbReadAdapter> readAdapter;
    private Binding<TransactionDbWriteAdapter> writeAdapter;

    public ProvideTransactionSynchronizerProvidesAdapter(DbSyncModule module) {
      super("de.raltenia.payment.data.transaction.repository.TransactionSynchronizer", true, "de.raltenia.payment.injection.DbSyncModule", "provideTransactionSynchronizer");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The context key carries the ForApplication qualifier in the form @qualifier()/type, so it
      // only matches a Context bound with that qualifier, not an unqualified one.
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", DbSyncModule.class, getClass().getClassLoader());
      api = (Binding<JavaTalnetecBackendApi>) linker.requestBinding("de.raltenia.payment.communication.api.JavaTalnetecBackendApi", DbSyncModule.class, getClass().getClassLoader());
      dateSerializer = (Binding<JavaBackendDateSerializer>) linker.requestBinding("de.raltenia.payment.util.gson.JavaBackendDateSerializer", DbSyncModule.class, getClass().getClassLoader());
      readAdapter = (Binding<TransactionDbReadAdapter>) linker.requestBinding("de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter", DbSyncModule.class, getClass().getClassLoader());
      writeAdapter = (Binding<TransactionDbWriteAdapter>) linker.requestBinding("de.raltenia.payment.data.transaction.repository.TransactionDbWriteAdapter", DbSyncModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(api);
      getBindings.add(dateSerializer);
      getBindings.add(readAdapter);
      getBindings.add(writeAdapter);
    }

    @Override public TransactionSynchronizer get() {
      // All five values are resolved on the first request only; the module then opens the sync
      // preferences and builds the synchronizer from them.
      return module.provideTransactionSynchronizer(context.get(), api.get(), dateSerializer.get(), readAdapter.get(), writeAdapter.get());
    }
  }

  /**
   * A {@code @Provides} method's binding.  Use of this class to delegate to a module method
   * provides the necessary indirection for circular dependencies involving a
   * method.
   */
  public static final class ProvideDbTransactionOpenHelperProvidesAdapter extends ProvidesBinding<DbTransactionOpenHelper> implements Provider<DbTransactionOpenHelper> {
    private final DbSyncModule module;
    private Binding<Context> context;
    private Binding<Resources> resources;

    public ProvideDbTransactionOpenHelperProvidesAdapter(DbSyncModule module) {
      // Singleton, so the whole graph shares one open helper; the controller binding below
      // receives this same instance through its helper field.
      super("de.raltenia.payment.data.transaction.db.DbTransactionOpenHelper", true, "de.raltenia.payment.injection.DbSyncModule", "provideDbTransactionOpenHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", DbSyncModule.class, getClass().getClassLoader());
      // Resources is requested without a qualifier, unlike the Context next to it.
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DbSyncModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(resources);
    }

    @Override public DbTransactionOpenHelper get() {
      return module.provideDbTransactionOpenHelper(context.get(), resources.get());
    }
  }

  /**
   * A {@code @Provides} method's binding.  Use of this class to delegate to a module method
   * provides the necessary indirection for circular dependencies involving a
   * method.
   */
  public static final class ProvideDbTransactionControllerProvidesAdapter extends ProvidesBinding<DbTransactionController> implements Provider<DbTransactionController> {
    private final DbSyncModule module;
    private Binding<DbTransactionOpenHelper> helper;

    public ProvideDbTransactionControllerProvidesAdapter(DbSyncModule module) {
      super("de.raltenia.payment.data.transaction.db.DbTransactionController", true, "de.raltenia.payment.injection.DbSyncModule", "provideDbTransactionController");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Resolves to the open-helper binding this module contributes, so the controller always
      // depends on the module's own singleton helper.
      helper = (Binding<DbTransactionOpenHelper>) linker.requestBinding("de.raltenia.payment.data.transaction.db.DbTransactionOpenHelper", DbSyncModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(helper);
    }

    @Override public DbTransactionController get() {
      // Requesting the controller therefore creates the open helper first if no helper exists in
      // the graph yet.
      return module.provideDbTransactionController(helper.get());
    }
  }
}
