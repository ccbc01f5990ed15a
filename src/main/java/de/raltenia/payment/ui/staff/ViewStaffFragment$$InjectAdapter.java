/*
 * Dagger binding that builds ViewStaffFragment instances and fills their two injected fields.
 * attach must run first: it asks the linker for the presenter and session-controller bindings by
 * class-name key. getDependencies then reports both bindings as members-injection dependencies,
 * and injectMembers copies each binding's value into the fragment's package-visible fields. get
 * creates a fresh fragment and injects it.
 */
package de.raltenia.payment.ui.staff;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.SessionDataController;

import java.util.Set;

import javax.inject.Provider;

public final class ViewStaffFragment$$InjectAdapter extends Binding<ViewStaffFragment>
		implements MembersInjector<ViewStaffFragment>, Provider<ViewStaffFragment> {

	private Binding<StaffManagementPresenter> mStaffManagementPresenter;
	private Binding<SessionDataController> mSessionDataController;

	/**
	 * Registers under the class name as the provide key and under the "members/"-prefixed name as
	 * the members key.
	 */
	public ViewStaffFragment$$InjectAdapter() {
		super("de.raltenia.payment.ui.staff.ViewStaffFragment",
				"members/de.raltenia.payment.ui.staff.ViewStaffFragment", false,
				ViewStaffFragment.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		mStaffManagementPresenter = (Binding<StaffManagementPresenter>) linker.requestBinding(
				"de.raltenia.payment.ui.staff.StaffManagementPresenter", ViewStaffFragment.class,
				getClass().getClassLoader());
		mSessionDataController = (Binding<SessionDataController>) linker.requestBinding(
				"de.raltenia.payment.logic.controller.SessionDataController",
				ViewStaffFragment.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(
			Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mStaffManagementPresenter);
		injectMembersBindings.add(mSessionDataController);
	}

	@Override
	public ViewStaffFragment get() {
		ViewStaffFragment result = new ViewStaffFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ViewStaffFragment object) {
		object.mStaffManagementPresenter = mStaffManagementPresenter.get();
		object.mSessionDataController = mSessionDataController.get();
	}
}
