/*
 * Supplies LoginController instances to the Dagger object graph through a binding adapter. attach
 * asks the linker for one binding per constructor parameter, looking each up by a string key.
 * getDependencies reports all of them as dependencies needed to construct the object, and get
 * takes a value from each binding and calls the constructor. The order of calls matters: attach
 * must run before getDependencies or get, because both read fields that only attach fills.
 */
package de.raltenia.payment.logic.controller;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionPreSyncInteractor;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfController;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider;
import de.raltenia.payment.resources.ExternalResourceCache;
import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link LoginController}
 */
public final class LoginController$$InjectAdapter extends Binding<LoginController>
    implements Provider<LoginController> {
  /**
   * One binding per constructor parameter of LoginController; all stay null until attach assigns
   * them, and get reads every one of them.
   */
  private Binding<Context> context;
  private Binding<Resources> resources;
  private Binding<EventBus> eventBus;
  private Binding<EventTracker> eventTracker;
  private Binding<CommandExecutor> commandExecutor;
  private Binding<ExtendedShelfController> shelfController;
  private Binding<TransactionEngineController> transactionEngineController;
  private Binding<ApplicationController> applicationController;
  private Binding<ApiController> apiController;
  private Binding<ExtendedShelfProvider> extendedShelfProvider;
  private Binding<SessionDataController> sessionDataController;
  private Binding<ExternalResourceCache> externalResourceCache;
  private Binding<TerminalDataController> terminalDataController;
  private Binding<TokenBox> tokenBox;
  private Binding<TransactionHistoryInteractor> transactionInteractor;
  private Binding<TransactionPreSyncInteractor> preSyncInteractor;

  public LoginController$$InjectAdapter() {
    // The first key is what a consumer asks for to obtain a LoginController and the second is the
    // members-injection key. false marks the binding as not a singleton, and the class is recorded
    // as the type that requires the binding.
    super("de.raltenia.payment.logic.controller.LoginController", "members/de.raltenia.payment.logic.controller.LoginController", false, LoginController.class);
  }

  /**
   * Resolves each dependency by its key string, passing LoginController.class as the requirer and
   * this adapter's class loader for loading the bound type. Each unchecked cast relies on its key
   * naming the type of the field it is assigned to.
   */
  @Override
  public void attach(Linker linker) {
    // The Context key carries the ForApplication qualifier, so only a Context bound under that
    // qualifier satisfies it, not an unqualified Context binding.
    context = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", LoginController.class, getClass().getClassLoader());
    resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", LoginController.class, getClass().getClassLoader());
    eventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoginController.class, getClass().getClassLoader());
    eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", LoginController.class, getClass().getClassLoader());
    commandExecutor = (Binding<CommandExecutor>) linker.requestBinding("de.raltenia.payment.communication.command.CommandExecutor", LoginController.class, getClass().getClassLoader());
    shelfController = (Binding<ExtendedShelfController>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ExtendedShelfController", LoginController.class, getClass().getClassLoader());
    transactionEngineController = (Binding<TransactionEngineController>) linker.requestBinding("de.raltenia.payment.logic.controller.TransactionEngineController", LoginController.class, getClass().getClassLoader());
    applicationController = (Binding<ApplicationController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApplicationController", LoginController.class, getClass().getClassLoader());
    apiController = (Binding<ApiController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApiController", LoginController.class, getClass().getClassLoader());
    extendedShelfProvider = (Binding<ExtendedShelfProvider>) linker.requestBinding("de.raltenia.payment.logic.shelf.extended.ExtendedShelfProvider", LoginController.class, getClass().getClassLoader());
    sessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", LoginController.class, getClass().getClassLoader());
    externalResourceCache = (Binding<ExternalResourceCache>) linker.requestBinding("de.raltenia.payment.resources.ExternalResourceCache", LoginController.class, getClass().getClassLoader());
    terminalDataController = (Binding<TerminalDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.TerminalDataController", LoginController.class, getClass().getClassLoader());
    tokenBox = (Binding<TokenBox>) linker.requestBinding("de.raltenia.payment.communication.token.TokenBox", LoginController.class, getClass().getClassLoader());
    transactionInteractor = (Binding<TransactionHistoryInteractor>) linker.requestBinding("de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor", LoginController.class, getClass().getClassLoader());
    preSyncInteractor = (Binding<TransactionPreSyncInteractor>) linker.requestBinding("de.raltenia.payment.domain.transaction.interactor.TransactionPreSyncInteractor", LoginController.class, getClass().getClassLoader());
  }

  /**
   * All sixteen bindings go into getBindings because every one is a constructor argument.
   * injectMembersBindings stays empty, since LoginController's only injection point is its
   * constructor.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(resources);
    getBindings.add(eventBus);
    getBindings.add(eventTracker);
    getBindings.add(commandExecutor);
    getBindings.add(shelfController);
    getBindings.add(transactionEngineController);
    getBindings.add(applicationController);
    getBindings.add(apiController);
    getBindings.add(extendedShelfProvider);
    getBindings.add(sessionDataController);
    getBindings.add(externalResourceCache);
    getBindings.add(terminalDataController);
    getBindings.add(tokenBox);
    getBindings.add(transactionInteractor);
    getBindings.add(preSyncInteractor);
  }

  /**
   * Builds a new controller on each call instead of caching one, reading each binding in the
   * constructor's parameter order. The controller's constructor cancels a payment that is still
   * running, so every call here can affect the current transaction engine.
   */
  @Override
  public LoginController get() {
    LoginController result = new LoginController(context.get(), resources.get(), eventBus.get(), eventTracker.get(), commandExecutor.get(), shelfController.get(), transactionEngineController.get(), applicationController.get(), apiController.get(), extendedShelfProvider.get(), sessionDataController.get(), externalResourceCache.get(), terminalDataController.get(), tokenBox.get(), transactionInteractor.get(), preSyncInteractor.get());
    return result;
  }

}
