package de.raltenia.payment.ui.staff;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject dependencies into {@link StaffListFragment}.
 */
public final class StaffListFragment$$InjectAdapter extends Binding<StaffListFragment> implements MembersInjector<StaffListFragment>, Provider<StaffListFragment> {

  private Binding<StaffManagementPresenter> mStaffManagementPresenter;

  public StaffListFragment$$InjectAdapter() {
    // Both keys are the class name. false means not a singleton, so each get builds a new
    // fragment.
    super("de.raltenia.payment.ui.staff.StaffListFragment", "members/de.raltenia.payment.ui.staff.StaffListFragment", false, StaffListFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The presenter is looked up by its fully qualified name, which must match the class.
    mStaffManagementPresenter = (Binding<StaffManagementPresenter>) linker.requestBinding("de.raltenia.payment.ui.staff.StaffManagementPresenter", StaffListFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve  dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This is only a field dependency. The no-arg constructor needs none.
    injectMembersBindings.add(mStaffManagementPresenter);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<StaffListFragment>}.
   */
  @Override
  public StaffListFragment get() {
    StaffListFragment result = new StaffListFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code Provider<StaffListFragment>}.
   */
  @Override
  public void injectMembers(StaffListFragment object) {
    // Writes the package-private field directly, so the field cannot be made private.
    object.mStaffManagementPresenter = mStaffManagementPresenter.get();
  }

}
