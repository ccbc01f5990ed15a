/*
 * Supplies CommandExecutor instances to a Dagger linker. It first resolves bindings for the
 * executor's four constructor dependencies and reports them as required. It then builds a new
 * executor from their current values on each get call. attach must run before getDependencies or
 * get, because those read the fields it fills.
 */
package de.raltenia.payment.communication.command;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.location.LocationProvider;

import java.util.Set;

import javax.inject.Provider;

public final class CommandExecutor$$InjectAdapter extends Binding<CommandExecutor> implements Provider<CommandExecutor> {
  private Binding<Context> context;
  private Binding<TokenBox> tokenBox;
  private Binding<LocationProvider> locationProvider;
  private Binding<LogoutController> logoutController;

  public CommandExecutor$$InjectAdapter() {
    // The arguments are the provide key, the members key, a flag that is not a singleton, and the
    // class these bindings are requested for.
    super("de.raltenia.payment.communication.command.CommandExecutor", "members/de.raltenia.payment.communication.command.CommandExecutor", false, CommandExecutor.class);
  }

  @Override
  public void attach(Linker linker) {
    // The Context is requested with the ForApplication qualifier in its key, so the executor
    // receives the application context rather than any other Context binding.
    context = (Binding<Context>)linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", CommandExecutor.class, getClass().getClassLoader());
    tokenBox = (Binding<TokenBox>)linker.requestBinding("de.raltenia.payment.communication.token.TokenBox", CommandExecutor.class, getClass().getClassLoader());
    locationProvider = (Binding<LocationProvider>)linker.requestBinding("de.raltenia.payment.logic.controller.location.LocationProvider", CommandExecutor.class, getClass().getClassLoader());
    logoutController = (Binding<LogoutController>)linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", CommandExecutor.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(tokenBox);
    getBindings.add(locationProvider);
    getBindings.add(logoutController);
  }

  @Override
  public CommandExecutor get() {
    // Each call builds a new executor. Because CommandExecutor keeps its command registry and ID
    // counter in static fields, all instances still share them.
    CommandExecutor result = new CommandExecutor(context.get(), tokenBox.get(), locationProvider.get(), logoutController.get());
    return result;
  }

}
