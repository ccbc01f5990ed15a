/*
 * Supplies AccountActivity instances and fills their injected fields for Dagger's runtime graph.
 * attach looks up bindings for Resources, EventTracker and RatingButtonPresenter, plus a
 * members-only binding for DrawerNavigationActivity. getDependencies reports all four as
 * members-injection dependencies. get constructs an activity and hands it to injectMembers, which
 * sets the three fields and then lets the superclass binding inject its own members. attach must
 * run before get or injectMembers, because the binding fields stay null until then.
 */
package de.raltenia.payment.ui.account;

import android.content.res.Resources;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.ui.rating.RatingButtonPresenter;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Injector glue for {@link de.raltenia.payment.ui.account.AccountActivity}
 */
public final class AccountActivity$$InjectAdapter extends Binding<AccountActivity> implements MembersInjector<AccountActivity>, Provider<AccountActivity> {
	private Binding<Resources> mResources;
	private Binding<EventTracker> mEventTracker;
	private Binding<RatingButtonPresenter> mRatingButtonPresenter;
	private Binding<de.raltenia.payment.ui.DrawerNavigationActivity> supertype;


	public AccountActivity$$InjectAdapter() {
		// The first key is the provision key and the second is the members key; false marks the
		// binding as not a singleton.
		super("de.raltenia.payment.ui.account.AccountActivity", "members/de.raltenia.payment.ui.account.AccountActivity", false, AccountActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		mResources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", AccountActivity.class, getClass().getClassLoader());
		mEventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", AccountActivity.class, getClass().getClassLoader());
		mRatingButtonPresenter = (Binding<RatingButtonPresenter>) linker.requestBinding("de.raltenia.payment.ui.rating.RatingButtonPresenter", AccountActivity.class, getClass().getClassLoader());
		// The "members/" key asks only for field injection of the superclass, not for a way to
		// construct it.
		supertype = (Binding<de.raltenia.payment.ui.DrawerNavigationActivity>) linker.requestBinding("members/de.raltenia.payment.ui.DrawerNavigationActivity", AccountActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mResources);
		injectMembersBindings.add(mEventTracker);
		injectMembersBindings.add(mRatingButtonPresenter);
		injectMembersBindings.add(supertype);
	}

	@Override
	public AccountActivity get() {
		AccountActivity result = new AccountActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(AccountActivity object) {
		object.mResources = mResources.get();
		object.mEventTracker = mEventTracker.get();
		object.mRatingButtonPresenter = mRatingButtonPresenter.get();
		// Superclass members are injected after this class's own fields.
		supertype.injectMembers(object);
	}

}
