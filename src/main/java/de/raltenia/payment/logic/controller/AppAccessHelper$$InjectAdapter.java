/*
 * Supplies AppAccessHelper instances to the Dagger object graph through constructor injection.
 * attach looks up the bindings for TransactionEngineController and ApiController by class-name
 * key. getDependencies reports both as provision dependencies, and get pulls an instance from each
 * and passes them to the constructor. attach must run before get, because both binding fields stay
 * null until then.
 */
package de.raltenia.payment.logic.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AppAccessHelper}.
 */
public final class AppAccessHelper$$InjectAdapter extends Binding<AppAccessHelper> implements
    Provider<AppAccessHelper> {
  private Binding<TransactionEngineController> transactionEngineController;
  private Binding<ApiController> apiController;

  public AppAccessHelper$$InjectAdapter() {
    // The provide key and the "members/" key are the fully qualified class name, and false is the
    // singleton flag.
    super("de.raltenia.payment.logic.controller.AppAccessHelper", "members/de.raltenia.payment.logic.controller.AppAccessHelper", false,
        AppAccessHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    transactionEngineController = (Binding<TransactionEngineController>) linker.requestBinding("de.raltenia.payment.logic.controller.TransactionEngineController", AppAccessHelper.class, getClass().getClassLoader());
    apiController = (Binding<ApiController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApiController", AppAccessHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(transactionEngineController);
    getBindings.add(apiController);
  }

  @Override
  public AppAccessHelper get() {
    // Each get call builds a new helper from whatever the two dependency bindings return at that
    // moment.
    AppAccessHelper result = new AppAccessHelper(transactionEngineController.get(), apiController.get());
    return result;
  }
}
