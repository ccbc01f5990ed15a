/*
 * Connects PrinterModule's three provider methods to the Dagger 1 runtime. getBindings registers
 * one adapter per provided type under its fully qualified key. The linker then calls each
 * adapter's attach to resolve the bindings it needs, and getDependencies to report them for graph
 * checks. Finally get builds the object by calling the module method with the resolved values. The
 * PrinterInteractor adapter depends on the other two keys registered here, so its get also runs
 * those two providers.
 */
package de.raltenia.payment.injection.interactors;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.domain.printer.DefaultPrinterStorage;
import de.raltenia.payment.domain.printer.PrinterInteractor;
import de.raltenia.payment.injection.ApplicationModule;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.ui.controller.printer.PrintingHandler;
import de.raltenia.payment.ui.util.TransactionVatHelper;

import java.util.Set;

import javax.inject.Provider;

public final class PrinterModule$$ModuleAdapter extends ModuleAdapter<PrinterModule> {
  private static final String[] INJECTS = {

  };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {
      ApplicationModule.class,
  };

  public PrinterModule$$ModuleAdapter() {
    // There are no entry points or static injections, and ApplicationModule is the only include.
    // The ForApplication Context, TransactionVatHelper and SessionDataController keys requested
    // below are not bound in this module, so the graph must supply them from elsewhere.
    super(PrinterModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public PrinterModule newModule() {
    return new PrinterModule();
  }

  @Override public void getBindings(BindingsGroup map, PrinterModule module) {
    // The key strings must match what dependents request in attach, character for character. The
    // PrinterInteractor adapter below looks up the DefaultPrinterStorage and PrintingHandler keys
    // registered here, so renaming one of those types means updating both places or linking fails.
    map.contributeProvidesBinding("de.raltenia.payment.ui.controller.printer.PrintingHandler", new ProvidePrintingHandlerProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.printer.DefaultPrinterStorage", new ProvideDefaultPrinterStorageProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.domain.printer.PrinterInteractor", new ProvidePrinterInteractorProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} for {@link PrinterModule#providePrintingHandler(Context, TransactionVatHelper)}.
   */
  public static final class ProvidePrintingHandlerProvidesAdapter extends ProvidesBinding<PrintingHandler> implements Provider<PrintingHandler> {
    /**
     * The module instance handed in by getBindings; get delegates to its provider method.
     */
    private final PrinterModule module;

    /**
     * Null until attach runs, so get must only be called after the linker has attached this
     * binding.
     */
    private Binding<Context> context;
    private Binding<TransactionVatHelper> vatHelper;

    public ProvidePrintingHandlerProvidesAdapter(PrinterModule module) {
      // The false argument makes this binding unscoped, so every get call produces a new
      // ReceiptDataPrintingHandler.
      super("de.raltenia.payment.ui.controller.printer.PrintingHandler", false, "de.raltenia.payment.injection.interactors.PrinterModule", "providePrintingHandler");
      this.module = module;
      // As a library binding it is not reported as unused when nothing in the graph requests it.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The key carries the ForApplication qualifier as an annotation prefix before the type, so
      // only a Context bound with that qualifier satisfies it. PrinterModule.class is passed as
      // the requester that the linker names if resolution fails.
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", PrinterModule.class, getClass().getClassLoader());
      vatHelper = (Binding<TransactionVatHelper>) linker.requestBinding("de.raltenia.payment.ui.util.TransactionVatHelper", PrinterModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting both bindings lets the graph verify and link them before this one is used.
      getBindings.add(context);
      getBindings.add(vatHelper);
    }

    @Override public PrintingHandler get() {
      // Passes the resolved values in the module method's parameter order: context first, then
      // vatHelper.
      return module.providePrintingHandler(context.get(), vatHelper.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link PrinterModule#provideDefaultPrinterStorage(Context)}.
   */
  public static final class ProvideDefaultPrinterStorageProvidesAdapter extends ProvidesBinding<DefaultPrinterStorage> implements Provider<DefaultPrinterStorage> {
    private final PrinterModule module;

    private Binding<Context> context;

    public ProvideDefaultPrinterStorageProvidesAdapter(PrinterModule module) {
      super("de.raltenia.payment.domain.printer.DefaultPrinterStorage", false, "de.raltenia.payment.injection.interactors.PrinterModule", "provideDefaultPrinterStorage");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Uses the same qualified Context key as the printing handler adapter, so both receive
      // whatever Context the graph binds under ForApplication.
      context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", PrinterModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public DefaultPrinterStorage get() {
      // Unscoped like its siblings: each call makes the module create a new
      // PreferencesDefaultPrinterStorage.
      return module.provideDefaultPrinterStorage(context.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link PrinterModule#providePrinterInteractor(DefaultPrinterStorage, PrintingHandler, SessionDataController)}.
   */
  public static final class ProvidePrinterInteractorProvidesAdapter extends ProvidesBinding<PrinterInteractor> implements Provider<PrinterInteractor> {
    private final PrinterModule module;

    private Binding<DefaultPrinterStorage> printerStorage;
    private Binding<PrintingHandler> printingHandler;
    private Binding<SessionDataController> sessionDataController;

    public ProvidePrinterInteractorProvidesAdapter(PrinterModule module) {
      // Unscoped as well, so each request yields a new PrinterInteractor.
      super("de.raltenia.payment.domain.printer.PrinterInteractor", false, "de.raltenia.payment.injection.interactors.PrinterModule", "providePrinterInteractor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The first two keys are registered by this module's own getBindings. SessionDataController
      // must be bound somewhere else in the graph.
      printerStorage = (Binding<DefaultPrinterStorage>) linker.requestBinding("de.raltenia.payment.domain.printer.DefaultPrinterStorage", PrinterModule.class, getClass().getClassLoader());
      printingHandler = (Binding<PrintingHandler>) linker.requestBinding("de.raltenia.payment.ui.controller.printer.PrintingHandler", PrinterModule.class, getClass().getClassLoader());
      sessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", PrinterModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(printerStorage);
      getBindings.add(printingHandler);
      getBindings.add(sessionDataController);
    }

    @Override public PrinterInteractor get() {
      // Each call runs the storage and printing handler providers again, so every new
      // PrinterInteractor gets new collaborators of those two types. The SessionDataController
      // instance depends on how that key is bound.
      return module.providePrinterInteractor(printerStorage.get(), printingHandler.get(), sessionDataController.get());
    }
  }
}
