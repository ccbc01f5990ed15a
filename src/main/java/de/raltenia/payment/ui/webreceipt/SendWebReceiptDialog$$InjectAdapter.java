/*
 * Dagger 1 binding that creates SendWebReceiptDialog instances and fills their injected presenter
 * field. attach resolves the presenter binding from the linker, and getDependencies reports it as
 * a members-injection dependency. get and injectMembers then pull a presenter from that binding
 * and assign it directly to the package-private field.
 */
package de.raltenia.payment.ui.webreceipt;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** Injection adapter for de.raltenia.payment.ui.webreceipt.SendWebReceiptDialog */
public final class SendWebReceiptDialog$$InjectAdapter extends Binding<SendWebReceiptDialog>
    implements MembersInjector<SendWebReceiptDialog>, Provider<SendWebReceiptDialog> {
  private Binding<SendWebReceiptPresenter> mSendWebReceiptPresenter;

  public SendWebReceiptDialog$$InjectAdapter() {
    // Passes the provide key, the members key, false so the binding is not a singleton and each
    // get builds a new dialog, and the class that requires it.
    super("de.raltenia.payment.ui.webreceipt.SendWebReceiptDialog", "members/de.raltenia.payment.ui.webreceipt.SendWebReceiptDialog", false, SendWebReceiptDialog.class);
  }

  /** {@inheritDoc} */
  @Override
  public void attach(Linker linker) {
    mSendWebReceiptPresenter = (Binding<SendWebReceiptPresenter>) linker.requestBinding("de.raltenia.payment.ui.webreceipt.SendWebReceiptPresenter", SendWebReceiptDialog.class, getClass().getClassLoader());
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSendWebReceiptPresenter);
  }

  @Override
  public SendWebReceiptDialog get() {
    SendWebReceiptDialog result = new SendWebReceiptDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SendWebReceiptDialog object) {
    // Needs attach to have run first; before that the binding field is null.
    object.mSendWebReceiptPresenter = mSendWebReceiptPresenter.get();
  }

}
