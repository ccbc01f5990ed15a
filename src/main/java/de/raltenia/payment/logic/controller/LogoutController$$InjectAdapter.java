/*
 * Fills the eight @Inject fields of an existing LogoutController, because that class has no
 * injectable constructor and is created by hand. attach resolves one binding per field by fully
 * qualified class-name key. getDependencies registers them as members-injection dependencies, and
 * injectMembers writes each resolved instance straight into the target's fields. attach must run
 * before injectMembers, since each binding field is null until then and injectMembers would fail
 * on the first one.
 */
package de.raltenia.payment.logic.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.data.transaction.db.DbTransactionController;
import de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor;

import java.util.Set;

/**
 * A binding for members of {@link LogoutController}.  Note that this
 * implementation does not support injection of constructors, and can only be used to inject
 * members directly.
 */
public final class LogoutController$$InjectAdapter extends Binding<LogoutController> implements MembersInjector<LogoutController> {
  /**
   * Each field holds the resolved binding for the LogoutController field of the same name, and
   * injectMembers reads these in place of creating instances itself.
   */
  private Binding<TransactionEngineController> mTransactionEngineController;
  private Binding<ApiController> mApiController;
  private Binding<PaymentController> mPaymentController;
  private Binding<SessionDataController> mSessionDataController;
  private Binding<TerminalDataController> mTerminalDataController;
  private Binding<TokenBox> mTokenBox;
  private Binding<DbTransactionController> mDbTransactionController;
  private Binding<TransactionHistoryInteractor> mTransactionInteractor;

  public LogoutController$$InjectAdapter() {
    // The provide key is null, so this binding can only inject members into an object that already
    // exists; it cannot build a LogoutController. Only the "members/" key is registered.
    super(null, "members/de.raltenia.payment.logic.controller.LogoutController", false, LogoutController.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup passes LogoutController.class as the requiring type and this adapter's class
    // loader, so the linker can resolve the key to a class.
    mTransactionEngineController = (Binding<TransactionEngineController>) linker.requestBinding("de.raltenia.payment.logic.controller.TransactionEngineController", LogoutController.class, getClass().getClassLoader());
    mApiController = (Binding<ApiController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApiController", LogoutController.class, getClass().getClassLoader());
    mPaymentController = (Binding<PaymentController>) linker.requestBinding("de.raltenia.payment.logic.controller.PaymentController", LogoutController.class, getClass().getClassLoader());
    mSessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", LogoutController.class, getClass().getClassLoader());
    mTerminalDataController = (Binding<TerminalDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.TerminalDataController", LogoutController.class, getClass().getClassLoader());
    mTokenBox = (Binding<TokenBox>) linker.requestBinding("de.raltenia.payment.communication.token.TokenBox", LogoutController.class, getClass().getClassLoader());
    mDbTransactionController = (Binding<DbTransactionController>) linker.requestBinding("de.raltenia.payment.data.transaction.db.DbTransactionController", LogoutController.class, getClass().getClassLoader());
    mTransactionInteractor = (Binding<TransactionHistoryInteractor>) linker.requestBinding("de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor", LogoutController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings go into injectMembersBindings and none into getBindings, because no
    // dependency feeds a constructor; all of them are used only for field assignment.
    injectMembersBindings.add(mTransactionEngineController);
    injectMembersBindings.add(mApiController);
    injectMembersBindings.add(mPaymentController);
    injectMembersBindings.add(mSessionDataController);
    injectMembersBindings.add(mTerminalDataController);
    injectMembersBindings.add(mTokenBox);
    injectMembersBindings.add(mDbTransactionController);
    injectMembersBindings.add(mTransactionInteractor);
  }

  @Override
  public void injectMembers(LogoutController object) {
    // Direct writes to the fields only work because the LogoutController fields are
    // package-private and this adapter is in the same package. If any field became private, this
    // code would not compile.
    object.mTransactionEngineController = mTransactionEngineController.get();
    object.mApiController = mApiController.get();
    object.mPaymentController = mPaymentController.get();
    object.mSessionDataController = mSessionDataController.get();
    object.mTerminalDataController = mTerminalDataController.get();
    object.mTokenBox = mTokenBox.get();
    object.mDbTransactionController = mDbTransactionController.get();
    object.mTransactionInteractor = mTransactionInteractor.get();
  }
}
