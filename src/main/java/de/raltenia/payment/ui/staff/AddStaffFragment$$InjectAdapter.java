/*
 * Dagger 1 binding that creates AddStaffFragment and fills its two injected fields. attach must
 * run first, because it resolves the presenter and session controller bindings by their keys.
 * getDependencies reports both as members-injection dependencies, and get or injectMembers then
 * copy their values into the fragment's package-visible fields.
 */
package de.raltenia.payment.ui.staff;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.SessionDataController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link de.raltenia.payment.ui.staff.AddStaffFragment}
 */
public final class AddStaffFragment$$InjectAdapter extends Binding<AddStaffFragment> implements MembersInjector<AddStaffFragment>, Provider<AddStaffFragment> {
    private Binding<StaffManagementPresenter> mStaffManagementPresenter;
    private Binding<SessionDataController> mSessionDataController;

    public AddStaffFragment$$InjectAdapter() {
        // The keys are the class name for providing and "members/" plus the class name for member
        // injection; false marks the binding as not a singleton, and get builds a new fragment on
        // each call.
        super("de.raltenia.payment.ui.staff.AddStaffFragment", "members/de.raltenia.payment.ui.staff.AddStaffFragment", false, AddStaffFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        mStaffManagementPresenter = (Binding<StaffManagementPresenter>) linker.requestBinding("de.raltenia.payment.ui.staff.StaffManagementPresenter", AddStaffFragment.class, getClass().getClassLoader());
        mSessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", AddStaffFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mStaffManagementPresenter);
        injectMembersBindings.add(mSessionDataController);
    }

    @Override
    public AddStaffFragment get() {
        AddStaffFragment result = new AddStaffFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AddStaffFragment object) {
        object.mStaffManagementPresenter = mStaffManagementPresenter.get();
        // Both bindings stay null until attach has run, so injecting before that would throw a
        // NullPointerException.
        object.mSessionDataController = mSessionDataController.get();
    }

}
