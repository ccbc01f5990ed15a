/*
 * Fills the injected fields of an ApplicationController from Dagger 1 bindings. The constructor
 * registers only a members key and passes null as the provide key, so this binding injects an
 * existing instance rather than creating one. attach asks the Linker for one binding per injected
 * field, and getDependencies reports those same bindings as members-injection dependencies.
 * injectMembers then copies each binding's current value into the matching package-private field.
 * attach must have run before injectMembers, because until then every binding field is null.
 */
package de.raltenia.payment.logic.controller;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.domain.rating.interactor.RatingDataInteractor;
import de.raltenia.payment.logic.shelf.extended.ExtendedShelfController;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;

import java.util.Set;

/**
 * A {@code Binder} of the dependencies of a class, and a {@code Provider} for the instances.
 */
public final class ApplicationController$$InjectAdapter extends Binding<ApplicationController> implements MembersInjector<ApplicationController> {
  private Binding<CommandExecutor> commandExecutor;
  private Binding<LogoutController> mLogoutController;
  private Binding<TransactionEngineController> mTransactionEngineController;
  private Binding<Lazy<ExtendedShelfController>> mExtendedShelfController;
  private Binding<ApiController> mApiController;
  private Binding<AdyenTerminalLibrary> mAdyenTerminalLibrary;
  private Binding<SessionDataController> mSessionDataController;
  private Binding<RatingDataInteractor> mRatingDataInteractor;

  public ApplicationController$$InjectAdapter() {
    // false marks the binding as not a singleton, and the class argument records which type
    // required it.
    super(null, "members/de.raltenia.payment.logic.controller.ApplicationController", false, ApplicationController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified type name, requested on behalf of ApplicationController with
    // this adapter's class loader. The cast is unchecked because the Linker returns an untyped
    // Binding.
    commandExecutor = (Binding<CommandExecutor>) linker.requestBinding("de.raltenia.payment.communication.command.CommandExecutor", ApplicationController.class, getClass().getClassLoader());
    mLogoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", ApplicationController.class, getClass().getClassLoader());
    mTransactionEngineController = (Binding<TransactionEngineController>) linker.requestBinding("de.raltenia.payment.logic.controller.TransactionEngineController", ApplicationController.class, getClass().getClassLoader());
    // The key wraps the type in dagger.Lazy, so the injected value does not create the
    // ExtendedShelfController until get() is first called on it.
    mExtendedShelfController = (Binding<Lazy<ExtendedShelfController>>) linker.requestBinding("dagger.Lazy<de.raltenia.payment.logic.shelf.extended.ExtendedShelfController>", ApplicationController.class, getClass().getClassLoader());
    mApiController = (Binding<ApiController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApiController", ApplicationController.class, getClass().getClassLoader());
    mAdyenTerminalLibrary = (Binding<AdyenTerminalLibrary>) linker.requestBinding("de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", ApplicationController.class, getClass().getClassLoader());
    mSessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", ApplicationController.class, getClass().getClassLoader());
    mRatingDataInteractor = (Binding<RatingDataInteractor>) linker.requestBinding("de.raltenia.payment.domain.rating.interactor.RatingDataInteractor", ApplicationController.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve dependencies of the minimal graph for this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings go into the members-injection set and none into getBindings, as this
    // adapter never supplies constructor arguments.
    injectMembersBindings.add(commandExecutor);
    injectMembersBindings.add(mLogoutController);
    injectMembersBindings.add(mTransactionEngineController);
    injectMembersBindings.add(mExtendedShelfController);
    injectMembersBindings.add(mApiController);
    injectMembersBindings.add(mAdyenTerminalLibrary);
    injectMembersBindings.add(mSessionDataController);
    injectMembersBindings.add(mRatingDataInteractor);
  }

  /**
   * Used internally to inject this binding's members of a given object.
   */
  @Override
  public void injectMembers(ApplicationController object) {
    // Each get() resolves its dependency at injection time. Because this runs on an object that is
    // already constructed, the ApplicationController constructor sees all of these fields as null.
    object.commandExecutor = commandExecutor.get();
    object.mLogoutController = mLogoutController.get();
    object.mTransactionEngineController = mTransactionEngineController.get();
    object.mExtendedShelfController = mExtendedShelfController.get();
    object.mApiController = mApiController.get();
    object.mAdyenTerminalLibrary = mAdyenTerminalLibrary.get();
    object.mSessionDataController = mSessionDataController.get();
    object.mRatingDataInteractor = mRatingDataInteractor.get();
  }
}
