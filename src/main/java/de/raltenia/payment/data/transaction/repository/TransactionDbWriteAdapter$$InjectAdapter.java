package de.raltenia.payment.data.transaction.repository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.data.transaction.db.DbTransactionController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that constructs {@link TransactionDbWriteAdapter} instances.
 */
public final class TransactionDbWriteAdapter$$InjectAdapter extends Binding<TransactionDbWriteAdapter>
    implements Provider<TransactionDbWriteAdapter> {
  private  Binding<DbTransactionController> dbController;

  public TransactionDbWriteAdapter$$InjectAdapter() {
    // Both keys are the fully qualified class name. The false flag marks the binding as not a
    // singleton, so every get() builds a new adapter.
    super("de.raltenia.payment.data.transaction.repository.TransactionDbWriteAdapter", "members/de.raltenia.payment.data.transaction.repository.TransactionDbWriteAdapter", false, TransactionDbWriteAdapter.class);
  }

  /**
   * Requests the binding of the constructor dependency.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The key must match the fully qualified name of DbTransactionController. If the class is
    // renamed, linking fails.
    dbController = (Binding<DbTransactionController>)linker.requestBinding("de.raltenia.payment.data.transaction.db.DbTransactionController", TransactionDbWriteAdapter.class, getClass().getClassLoader());
  }

  /**
   * Returns the direct dependencies of this instance.
   *
   * @param getBindings the set to which to add get bindings.
   * @param injectMembersBindings the set to which to add inject member bindings.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported only as a get binding, because the adapter has no injected members.
    getBindings.add(dbController);
  }

  @Override public TransactionDbWriteAdapter get() {
    // Valid only after attach, because dbController is assigned there.
    TransactionDbWriteAdapter result = new TransactionDbWriteAdapter(dbController.get());
    return result;
  }

}
