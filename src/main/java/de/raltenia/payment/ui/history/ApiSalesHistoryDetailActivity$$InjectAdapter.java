/*
 * Dagger binding that creates ApiSalesHistoryDetailActivity instances and fills their injected
 * fields. The linker first calls attach to resolve bindings for the two fields and for the
 * superclass's members, and getDependencies reports them. get and injectMembers then read those
 * bindings, so attach has to run before either.
 */
package de.raltenia.payment.ui.history;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.ApiController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code ApiSalesHistoryDetailActivity}.
 */
public final class ApiSalesHistoryDetailActivity$$InjectAdapter extends Binding<ApiSalesHistoryDetailActivity>
		implements MembersInjector<ApiSalesHistoryDetailActivity>, Provider<ApiSalesHistoryDetailActivity> {
	private Binding<ApiController> mApiController;
	private Binding<TransactionDataHolder> mDataHolder;
	private Binding<SalesHistoryDetailActivity> supertype;

	/**
	 * Creates a new binder for {@code ApiSalesHistoryDetailActivity}.
	 */
	public ApiSalesHistoryDetailActivity$$InjectAdapter() {
		// Passes the provide key, the members key, false for singleton so every get() creates a
		// new activity, and the class that requires the binding.
		super("de.raltenia.payment.ui.history.ApiSalesHistoryDetailActivity",
				"members/de.raltenia.payment.ui.history.ApiSalesHistoryDetailActivity", false,
				ApiSalesHistoryDetailActivity.class);
	}

	@SuppressWarnings("unchecked")
    @Override
	public void attach(Linker linker) {
		mApiController = (Binding<ApiController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApiController",
				ApiSalesHistoryDetailActivity.class, getClass().getClassLoader());
		mDataHolder = (Binding<TransactionDataHolder>) linker.requestBinding("de.raltenia.payment.ui.history.TransactionDataHolder",
				ApiSalesHistoryDetailActivity.class, getClass().getClassLoader());
		// The "members/" key asks for a binding that injects the superclass's fields into an
		// existing object rather than providing a new one.
		supertype = (Binding<SalesHistoryDetailActivity>) linker.requestBinding("members/de.raltenia.payment.ui.history.SalesHistoryDetailActivity",
				ApiSalesHistoryDetailActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three go into the members set because they are used only for field injection, never
		// for construction.
		injectMembersBindings.add(mApiController);
		injectMembersBindings.add(mDataHolder);
		injectMembersBindings.add(supertype);
	}

	@Override
    public ApiSalesHistoryDetailActivity get() {
		ApiSalesHistoryDetailActivity result = new ApiSalesHistoryDetailActivity();
		injectMembers(result);
		return result;
	}

	@Override
    public void injectMembers(ApiSalesHistoryDetailActivity object) {
		object.mApiController = mApiController.get();
		object.mDataHolder = mDataHolder.get();
		// The activity's own fields are set first, then the superclass binding fills the inherited
		// ones.
		supertype.injectMembers(object);
	}

}
