/*
 * Connects the four injected fields of AccountActivationFragment to Dagger's runtime object graph.
 * The Linker first calls attach, which resolves one Binding per dependency by its key string.
 * getDependencies then reports those bindings as members-injection dependencies. injectMembers
 * copies each binding's current value into the fragment's package-visible fields, and get() builds
 * a new fragment and injects it. attach must have run before get or injectMembers, or the binding
 * fields are still null.
 */
package de.raltenia.payment.ui.login;

import android.content.res.Resources;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.AccountActivationController;
import de.raltenia.payment.logic.controller.LogoutController;

import java.util.Set;

import javax.inject.Provider;

public final class AccountActivationFragment$$InjectAdapter extends Binding<AccountActivationFragment> implements MembersInjector<AccountActivationFragment>, Provider<AccountActivationFragment> {
  private Binding<AccountActivationController> mActivationController;
  private Binding<Resources> mResources;
  private Binding<LogoutController> mLogoutController;
  private Binding<EventTracker> mEventTracker;

  public AccountActivationFragment$$InjectAdapter() {
    // The first key is used for providing the fragment and the second for injecting its members;
    // false means the binding is not a singleton, so each get() builds a new fragment.
    super("de.raltenia.payment.ui.login.AccountActivationFragment", "members/de.raltenia.payment.ui.login.AccountActivationFragment", false, AccountActivationFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The fragment class is passed as the requester of each key, and this adapter's class loader
    // is used to look the binding up.
    mActivationController = (Binding<AccountActivationController>) linker.requestBinding("de.raltenia.payment.logic.controller.AccountActivationController", AccountActivationFragment.class, getClass().getClassLoader());
    mResources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", AccountActivationFragment.class, getClass().getClassLoader());
    mLogoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", AccountActivationFragment.class, getClass().getClassLoader());
    mEventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", AccountActivationFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies of superclasses in the dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members set because they are filled into fields rather than passed to a
    // constructor; the provision set stays empty.
    injectMembersBindings.add(mActivationController);
    injectMembersBindings.add(mResources);
    injectMembersBindings.add(mLogoutController);
    injectMembersBindings.add(mEventTracker);
  }

  @Override
  public AccountActivationFragment get() {
    AccountActivationFragment result = new AccountActivationFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AccountActivationFragment object) {
    // Each field takes whatever its binding yields at this moment, which is why the target fields
    // cannot be private.
    object.mActivationController = mActivationController.get();
    object.mResources = mResources.get();
    object.mLogoutController = mLogoutController.get();
    object.mEventTracker = mEventTracker.get();
  }

}
