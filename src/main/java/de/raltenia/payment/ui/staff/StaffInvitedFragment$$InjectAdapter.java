/*
 * Lets Dagger create and inject StaffInvitedFragment, whose only dependency is the
 * StaffManagementPresenter. attach resolves that binding by key through the linker, and
 * getDependencies reports it for members injection. injectMembers copies the presenter into the
 * fragment's package-private field. No supertype binding is requested, so injection covers only
 * this class's field.
 */
package de.raltenia.payment.ui.staff;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject dependencies into {@link StaffInvitedFragment}.
 */
public final class StaffInvitedFragment$$InjectAdapter extends Binding<StaffInvitedFragment> implements MembersInjector<StaffInvitedFragment>, Provider<StaffInvitedFragment> {

  private Binding<StaffManagementPresenter> mStaffManagementPresenter;

  public StaffInvitedFragment$$InjectAdapter() {
    // The "members/" key serves injection into fragments created elsewhere, and false means get
    // builds a new fragment each call.
    super("de.raltenia.payment.ui.staff.StaffInvitedFragment", "members/de.raltenia.payment.ui.staff.StaffInvitedFragment", false, StaffInvitedFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The fragment class is passed as the requester so that a missing binding can be reported
    // against it.
    mStaffManagementPresenter = (Binding<StaffManagementPresenter>) linker.requestBinding("de.raltenia.payment.ui.staff.StaffManagementPresenter", StaffInvitedFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mStaffManagementPresenter);
  }

  @Override
  public StaffInvitedFragment get() {
    StaffInvitedFragment result = new StaffInvitedFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StaffInvitedFragment object) {
    // The presenter instance comes from the graph that links this binding, such as the activity
    // graph the host builds.
    object.mStaffManagementPresenter = mStaffManagementPresenter.get();
  }
}
