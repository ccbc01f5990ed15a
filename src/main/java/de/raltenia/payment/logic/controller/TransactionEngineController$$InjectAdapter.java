/*
 * Dagger binding for TransactionEngineController that looks up the controller's two constructor
 * dependencies and builds it from them. attach must run first: it requests the
 * TransactionEngineFactory and CardReaderFactory bindings by key. getDependencies reports both
 * bindings so the linker can resolve them. get() then calls each binding's get() and passes the
 * instances to the constructor.
 */
package de.raltenia.payment.logic.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.cardreader.CardReaderFactory;
import de.raltenia.payment.logic.transaction.TransactionEngineFactory;

import java.util.Set;

import javax.inject.Provider;

public final class TransactionEngineController$$InjectAdapter extends Binding<TransactionEngineController> implements Provider<TransactionEngineController> {
  private Binding<TransactionEngineFactory> factory;
  private Binding<CardReaderFactory> cardReaderFactory;

  public TransactionEngineController$$InjectAdapter() {
    super("de.raltenia.payment.logic.controller.TransactionEngineController", "members/de.raltenia.payment.logic.controller.TransactionEngineController", true, TransactionEngineController.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names, and the controller class is named as the requester of
    // each binding.
    factory = (Binding<TransactionEngineFactory>) linker.requestBinding("de.raltenia.payment.logic.transaction.TransactionEngineFactory", TransactionEngineController.class, getClass().getClassLoader());
    cardReaderFactory = (Binding<CardReaderFactory>) linker.requestBinding("de.raltenia.payment.logic.cardreader.CardReaderFactory", TransactionEngineController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(factory);
    getBindings.add(cardReaderFactory);
  }

  @Override
  public TransactionEngineController get() {
    // Each call builds a new controller from whatever instances the two bindings return at that
    // moment.
    TransactionEngineController result = new TransactionEngineController(factory.get(), cardReaderFactory.get());
    return result;
  }
}
