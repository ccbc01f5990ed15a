package de.raltenia.payment.ui.staff;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.SessionDataController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject dependencies into {@link EditStaffFragment}.
 */
public final class EditStaffFragment$$InjectAdapter extends Binding<EditStaffFragment> implements MembersInjector<EditStaffFragment>, Provider<EditStaffFragment> {

  private Binding<StaffManagementPresenter> mStaffManagementPresenter;
  private Binding<SessionDataController> mSessionDataController;

  public EditStaffFragment$$InjectAdapter() {
    // Both the provide key and the members key are the class name. false means each request gets a
    // new instance, not a singleton.
    super("de.raltenia.payment.ui.staff.EditStaffFragment", "members/de.raltenia.payment.ui.staff.EditStaffFragment", false, EditStaffFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class name, so renaming or moving these classes
    // must be reflected here.
    mStaffManagementPresenter = (Binding<StaffManagementPresenter>) linker.requestBinding("de.raltenia.payment.ui.staff.StaffManagementPresenter", EditStaffFragment.class, getClass().getClassLoader());
    mSessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", EditStaffFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve  dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field dependencies. Nothing goes into getBindings, because the fragment uses its
    // no-arg constructor.
    injectMembersBindings.add(mStaffManagementPresenter);
    injectMembersBindings.add(mSessionDataController);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<EditStaffFragment>}.
   */
  @Override
  public EditStaffFragment get() {
    EditStaffFragment result = new EditStaffFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code Provider<EditStaffFragment>}.
   */
  @Override
  public void injectMembers(EditStaffFragment object) {
    // Assigns the fields directly, which is why they are package-private and not private.
    object.mStaffManagementPresenter = mStaffManagementPresenter.get();
    object.mSessionDataController = mSessionDataController.get();
  }

}
