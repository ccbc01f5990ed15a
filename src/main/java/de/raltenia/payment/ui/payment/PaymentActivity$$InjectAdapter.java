package de.raltenia.payment.ui.payment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.PurchaseController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.ui.DrawerNavigationActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PaymentActivity>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the members of {@code PaymentActivity} via {@link #injectMembers injectMembers}
 * <li>Providing the type for {@code Provider<PaymentActivity>} via
 *     {@link PaymentActivity$$InjectAdapter#get get}
 * <li>Satisfying the transitive dependencies of type {@link #getDependencies getDependencies}
 * </ul>
 */
public final class PaymentActivity$$InjectAdapter extends Binding<PaymentActivity> implements MembersInjector<PaymentActivity>, Provider<PaymentActivity> {

  private Binding<LogoutController> logoutController;
  private Binding<PurchaseController> mPurchaseController;
  private Binding<SessionDataController> mSessionDataController;
  private Binding<EventTracker> mEventTracker;
  private Binding<DrawerNavigationActivity> supertype;

  /** Creates a new binding to {@code PaymentActivity}. */
  public PaymentActivity$$InjectAdapter() {
    // Passes the provide key, the members key marked by its "members/" prefix, false for not a
    // singleton, and the class that requires the binding.
    super("de.raltenia.payment.ui.payment.PaymentActivity", "members/de.raltenia.payment.ui.payment.PaymentActivity", false, PaymentActivity.class);
  }

  /** Used internally by Dagger to resolve references between dependencies. */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Keys are fully qualified class names, so renaming or moving a bound type requires
    // regenerating this adapter.
    logoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", PaymentActivity.class, getClass()
      .getClassLoader());
    mPurchaseController = (Binding<PurchaseController>) linker.requestBinding("de.raltenia.payment.logic.controller.PurchaseController", PaymentActivity.class,
      getClass().getClassLoader());
    mSessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController",
      PaymentActivity.class, getClass().getClassLoader());
    mEventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", PaymentActivity.class, getClass()
      .getClassLoader());
    // Resolves the superclass's members binding so its injectable fields are filled as well.
    supertype = (Binding<DrawerNavigationActivity>) linker.requestBinding("members/de.raltenia.payment.ui.DrawerNavigationActivity", PaymentActivity.class,
      getClass().getClassLoader(), false, true);
  }

  /** Used internally by Dagger to inject dependencies into supertypes. */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(logoutController);
    injectMembersBindings.add(mPurchaseController);
    injectMembersBindings.add(mSessionDataController);
    injectMembersBindings.add(mEventTracker);
    injectMembersBindings.add(supertype);
  }

  /** Returns a new {@code PaymentActivity} with its injectable members injected. */
  @Override public PaymentActivity get() {
    // Builds a plain instance with the no-argument constructor and then injects it.
    PaymentActivity result = new PaymentActivity();
    injectMembers(result);
    return result;
  }

  /** Injects any injectable fields and methods on {@code object}, including injectable fields and methods on superclasses. */
  @Override public void injectMembers(PaymentActivity object) {
    // Assigns the fields directly, which requires them to be visible within the package.
    object.logoutController = logoutController.get();
    object.mPurchaseController = mPurchaseController.get();
    object.mSessionDataController = mSessionDataController.get();
    object.mEventTracker = mEventTracker.get();
    // This class's fields are set first, then the superclass's members are injected.
    supertype.injectMembers(object);
  }
}
