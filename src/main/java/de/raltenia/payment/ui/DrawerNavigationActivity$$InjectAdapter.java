package de.raltenia.payment.ui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.AccountImageUpdater;

import java.util.Set;

/**
 * Members-only binding of the abstract {@code DrawerNavigationActivity}: its subclasses' adapters
 * request "members/de.raltenia.payment.ui.DrawerNavigationActivity" as their supertype.
 */
public final class DrawerNavigationActivity$$InjectAdapter extends Binding<DrawerNavigationActivity> implements MembersInjector<DrawerNavigationActivity> {
  private Binding<DrawerNavigationActivityPresenter> mDrawerNavigationActivityPresenter;
  private Binding<AccountImageUpdater> mAccountImageUpdater;
  private Binding<ToplevelActivity> supertype;

  public DrawerNavigationActivity$$InjectAdapter() {
    // No provide key: the class is abstract, so this binding only injects members.
    super(null, "members/de.raltenia.payment.ui.DrawerNavigationActivity", false, DrawerNavigationActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mDrawerNavigationActivityPresenter = (Binding<DrawerNavigationActivityPresenter>) linker.requestBinding("de.raltenia.payment.ui.DrawerNavigationActivityPresenter", DrawerNavigationActivity.class, getClass().getClassLoader());
    mAccountImageUpdater = (Binding<AccountImageUpdater>) linker.requestBinding("de.raltenia.payment.logic.controller.AccountImageUpdater", DrawerNavigationActivity.class, getClass().getClassLoader());
    supertype = (Binding<ToplevelActivity>) linker.requestBinding("members/de.raltenia.payment.ui.ToplevelActivity", DrawerNavigationActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the member injection dependencies to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDrawerNavigationActivityPresenter);
    injectMembersBindings.add(mAccountImageUpdater);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects members on {@code object}, then the members of {@code ToplevelActivity}.
   */
  @Override
  public void injectMembers(DrawerNavigationActivity object) {
    object.mDrawerNavigationActivityPresenter = mDrawerNavigationActivityPresenter.get();
    object.mAccountImageUpdater = mAccountImageUpdater.get();
    supertype.injectMembers(object);
  }
}
