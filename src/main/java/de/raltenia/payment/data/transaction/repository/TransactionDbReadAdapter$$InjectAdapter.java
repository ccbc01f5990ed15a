/*
 * Dagger binding that builds TransactionDbReadAdapter through its constructor. The linker calls
 * attach first to resolve the DbTransactionController binding, and getDependencies reports that
 * binding for graph validation. Each call to get then pulls a controller from it.
 */
package de.raltenia.payment.data.transaction.repository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.data.transaction.db.DbTransactionController;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates TransactionDbReadAdapter instances.
 **/
public final class TransactionDbReadAdapter$$InjectAdapter extends Binding<TransactionDbReadAdapter> implements Provider<TransactionDbReadAdapter> {
  private Binding<DbTransactionController> controller;

  public TransactionDbReadAdapter$$InjectAdapter() {
    // The false flag marks the binding as non-singleton, so every get() constructs a new adapter.
    super("de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter", "members/de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter", false, de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter.class);
  }

  @Override public void attach(Linker linker) {
    controller = (Binding<DbTransactionController>) linker.requestBinding("de.raltenia.payment.data.transaction.db.DbTransactionController", de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(controller);
  }

  /**
   * Requires attach to have run first, since controller stays null until then.
   */
  @Override public TransactionDbReadAdapter get() {
    de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter result = new de.raltenia.payment.data.transaction.repository.TransactionDbReadAdapter(controller.get());
    return result;
  }

}
