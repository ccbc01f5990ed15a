package de.raltenia.payment.ui.staff;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.ui.DrawerNavigationActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<StaffManagementActivity>}: fills its presenter field, then the fields of
 * {@code DrawerNavigationActivity} and its supertypes.
 */
public final class StaffManagementActivity$$InjectAdapter extends Binding<StaffManagementActivity> implements MembersInjector<StaffManagementActivity>, Provider<StaffManagementActivity> {
  private Binding<StaffManagementPresenter> mStaffManagementPresenter;
  private Binding<DrawerNavigationActivity> supertype;

  public StaffManagementActivity$$InjectAdapter() {
    super("de.raltenia.payment.ui.staff.StaffManagementActivity", "members/de.raltenia.payment.ui.staff.StaffManagementActivity", false, StaffManagementActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mStaffManagementPresenter = (Binding<StaffManagementPresenter>) linker.requestBinding("de.raltenia.payment.ui.staff.StaffManagementPresenter", StaffManagementActivity.class, getClass().getClassLoader());
    supertype = (Binding<DrawerNavigationActivity>) linker.requestBinding("members/de.raltenia.payment.ui.DrawerNavigationActivity", StaffManagementActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by Dagger to inject dependencies into supertypes.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mStaffManagementPresenter);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new {@code StaffManagementActivity} with its injectable members injected.
   */
  @Override
  public StaffManagementActivity get() {
    StaffManagementActivity result = new StaffManagementActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects this class's field, then the supertype's members.
   */
  @Override
  public void injectMembers(StaffManagementActivity object) {
    object.mStaffManagementPresenter = mStaffManagementPresenter.get();
    supertype.injectMembers(object);
  }
}
