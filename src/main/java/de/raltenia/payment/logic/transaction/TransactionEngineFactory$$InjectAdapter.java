/*
 * A Dagger binding that builds TransactionEngineFactory through its injected constructor. The
 * linker first calls attach, which looks up one binding per constructor argument by key. It then
 * calls getDependencies to learn which bindings must be ready. Finally it calls get, which asks
 * each binding for its value and passes the eleven results to the constructor. Because of this
 * order, the binding fields stay null until attach has run, and get must not be called before
 * then.
 */
package de.raltenia.payment.logic.transaction;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.controller.TerminalDataController;
import de.raltenia.payment.logic.terminal.BluetoothDeviceBounder;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for {@link TransactionEngineFactory TransactionEngineFactory} used internally
 * by Dagger to inject instances that depend on {@code TransactionEngineFactory}.
 */
public final class TransactionEngineFactory$$InjectAdapter extends Binding<TransactionEngineFactory> implements Provider<TransactionEngineFactory> {
  /**
   * Each field holds the binding for the constructor argument it is named after, and is filled in
   * attach.
   */
  private Binding<Context> context;
  private Binding<EventTracker> eventTracker;
  private Binding<LogoutController> logoutController;
  private Binding<RetrofitErrorDispatcher> retrofitErrorDispatcher;
  private Binding<CommandExecutor> commandExecutor;
  private Binding<TerminalDataController> terminalDataController;
  private Binding<PhpTalnetecBackendApiFacade> phpBackendApiFacade;
  private Binding<AdyenTerminalLibrary> adyenTerminalLibrary;
  private Binding<BluetoothDeviceBounder> deviceBounder;
  private Binding<JavaTalnetecBackendApi> javaTalnetecBackendApi;
  private Binding<SessionDataController> sessionDataController;

  public TransactionEngineFactory$$InjectAdapter() {
    // The first key is the one other classes use to request a factory, and the second names member
    // injection for the same class. The true flag marks the binding as a singleton, matching the
    // @Singleton annotation on the factory.
    super("de.raltenia.payment.logic.transaction.TransactionEngineFactory", "members/de.raltenia.payment.logic.transaction.TransactionEngineFactory", true, TransactionEngineFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // This key carries the ForApplication qualifier, so it resolves to the application context
    // binding rather than an unqualified Context; all the other keys are plain class names.
    context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", TransactionEngineFactory.class, getClass().getClassLoader());
    eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", TransactionEngineFactory.class, getClass().getClassLoader());
    logoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", TransactionEngineFactory.class, getClass().getClassLoader());
    retrofitErrorDispatcher = (Binding<RetrofitErrorDispatcher>) linker.requestBinding("de.raltenia.payment.communication.api.RetrofitErrorDispatcher", TransactionEngineFactory.class, getClass().getClassLoader());
    commandExecutor = (Binding<CommandExecutor>) linker.requestBinding("de.raltenia.payment.communication.command.CommandExecutor", TransactionEngineFactory.class, getClass().getClassLoader());
    terminalDataController = (Binding<TerminalDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.TerminalDataController", TransactionEngineFactory.class, getClass().getClassLoader());
    phpBackendApiFacade = (Binding<PhpTalnetecBackendApiFacade>) linker.requestBinding("de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade", TransactionEngineFactory.class, getClass().getClassLoader());
    adyenTerminalLibrary = (Binding<AdyenTerminalLibrary>) linker.requestBinding("de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", TransactionEngineFactory.class, getClass().getClassLoader());
    deviceBounder = (Binding<BluetoothDeviceBounder>) linker.requestBinding("de.raltenia.payment.logic.terminal.BluetoothDeviceBounder", TransactionEngineFactory.class, getClass().getClassLoader());
    javaTalnetecBackendApi = (Binding<JavaTalnetecBackendApi>) linker.requestBinding("de.raltenia.payment.communication.api.JavaTalnetecBackendApi", TransactionEngineFactory.class, getClass().getClassLoader());
    sessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", TransactionEngineFactory.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eleven bindings go into the first set because the constructor needs them; the
    // member-injection set stays empty, since the factory declares no injected fields.
    getBindings.add(context);
    getBindings.add(eventTracker);
    getBindings.add(logoutController);
    getBindings.add(retrofitErrorDispatcher);
    getBindings.add(commandExecutor);
    getBindings.add(terminalDataController);
    getBindings.add(phpBackendApiFacade);
    getBindings.add(adyenTerminalLibrary);
    getBindings.add(deviceBounder);
    getBindings.add(javaTalnetecBackendApi);
    getBindings.add(sessionDataController);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<TransactionEngineFactory>}.
   */
  @Override
  public TransactionEngineFactory get() {
    // Arguments follow the constructor's parameter order. Adding a parameter needs four matching
    // changes: a field, a key in attach, an entry in getDependencies and a slot here.
    TransactionEngineFactory result = new TransactionEngineFactory(context.get(), eventTracker.get(), logoutController.get(), retrofitErrorDispatcher.get(), commandExecutor.get(), terminalDataController.get(), phpBackendApiFacade.get(), adyenTerminalLibrary.get(), deviceBounder.get(), javaTalnetecBackendApi.get(), sessionDataController.get());
    return result;
  }
}
