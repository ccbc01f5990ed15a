/*
 * Fills the three injected fields of GenericStartUpActivity and then hands the same object to the
 * members binding of ToplevelActivity, so fields from both classes get set. The linker calls
 * attach first to resolve each key into a binding. getDependencies then reports those bindings so
 * they are linked too. injectMembers reads each resolved binding and assigns its value, which only
 * works once attach has run.
 */
package de.raltenia.payment.ui.login;

import android.content.res.Resources;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.commons.NetworkHelper;
import de.raltenia.payment.logic.controller.location.DefaultLocationProvider;
import de.raltenia.payment.ui.ToplevelActivity;

import java.util.Set;

/**
 * {@link Binding} to inject dependencies into {@link GenericStartUpActivity}s.
 */
public final class GenericStartUpActivity$$InjectAdapter extends Binding<GenericStartUpActivity> implements MembersInjector<GenericStartUpActivity> {

    private Binding<DefaultLocationProvider> mLocationProvider;

    private Binding<Resources> mResources;

    private Binding<NetworkHelper> mNetworkHelper;

    private Binding<ToplevelActivity> supertype;

    public GenericStartUpActivity$$InjectAdapter() {

        // The "members/" key marks a binding that only injects fields; the null provides-key means
        // it cannot supply instances, and false means it is not a singleton.
        super(null, "members/de.raltenia.payment.ui.login.GenericStartUpActivity", false, GenericStartUpActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {

        mLocationProvider = (Binding<DefaultLocationProvider>) linker.requestBinding("de.raltenia.payment.logic.controller.location.DefaultLocationProvider",
                    GenericStartUpActivity.class, getClass().getClassLoader());
        mResources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", GenericStartUpActivity.class, getClass().getClassLoader());
        mNetworkHelper = (Binding<NetworkHelper>) linker.requestBinding("de.raltenia.payment.commons.NetworkHelper", GenericStartUpActivity.class, getClass().getClassLoader());
        // Requested under the superclass's own members key, so ToplevelActivity's fields are
        // injected by its own binding rather than duplicated here.
        supertype = (Binding<ToplevelActivity>) linker.requestBinding("members/de.raltenia.payment.ui.ToplevelActivity", GenericStartUpActivity.class, getClass().getClassLoader(),
                    false, true);
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {

        // All four go into injectMembersBindings and none into getBindings, because this binding
        // never constructs an activity.
        injectMembersBindings.add(mLocationProvider);
        injectMembersBindings.add(mResources);
        injectMembersBindings.add(mNetworkHelper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(final GenericStartUpActivity object) {

        // The activity's fields are package-private, so they are assigned directly; the superclass
        // injection runs after them.
        object.mLocationProvider = mLocationProvider.get();
        object.mResources = mResources.get();
        object.mNetworkHelper = mNetworkHelper.get();
        supertype.injectMembers(object);
    }

}
