/*
 * Dagger binding for ApiActivity that both creates instances and injects its five annotated
 * fields. It then delegates to the GenericStartUpActivity members binding for inherited fields.
 * attach must run before getDependencies, get or injectMembers, because it resolves each field's
 * binding through the Linker; the binding fields are null until then. The keys passed to the
 * Linker name the bound types by fully qualified class name, and the members/ prefix marks a
 * members-injection key.
 */
package de.raltenia.payment.ui.login;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.controller.AppAccessHelper;
import de.raltenia.payment.logic.controller.ApplicationController;
import de.raltenia.payment.logic.controller.location.DefaultLocationProvider;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Static Adapter to inject members of ApiActivity.
 */
public final class ApiActivity$$InjectAdapter extends Binding<ApiActivity>
        implements MembersInjector<ApiActivity>, Provider<ApiActivity> {
    private Binding<AppAccessHelper> mAppAccessHelper;
    private Binding<ApplicationController> mApplicationController;
    private Binding<ApiController> mApiController;
    private Binding<DefaultLocationProvider> mLocationProvider;
    private Binding<EventTracker> mEventTracker;
    private Binding<GenericStartUpActivity> supertype;

    public ApiActivity$$InjectAdapter() {
        // First the provides key, then the members key; false marks the binding as not a
        // singleton, and ApiActivity.class is recorded as the class requiring it.
        super("de.raltenia.payment.ui.login.ApiActivity", "members/de.raltenia.payment.ui.login.ApiActivity",
                false, ApiActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        mAppAccessHelper = (Binding<AppAccessHelper>) linker.requestBinding(
                "de.raltenia.payment.logic.controller.AppAccessHelper",
                ApiActivity.class, getClass().getClassLoader());
        mApplicationController = (Binding<ApplicationController>) linker.requestBinding(
                "de.raltenia.payment.logic.controller.ApplicationController",
                ApiActivity.class, getClass().getClassLoader());
        mApiController = (Binding<ApiController>) linker.requestBinding(
                "de.raltenia.payment.logic.controller.ApiController",
                ApiActivity.class, getClass().getClassLoader());
        mLocationProvider = (Binding<DefaultLocationProvider>) linker.requestBinding(
                "de.raltenia.payment.logic.controller.location.DefaultLocationProvider",
                ApiActivity.class, getClass().getClassLoader());
        mEventTracker = (Binding<EventTracker>) linker.requestBinding(
                "de.raltenia.payment.communication.tracking.EventTracker",
                ApiActivity.class, getClass().getClassLoader());
        // The superclass is requested by its members key only; mustHaveInjections false lets the
        // request succeed even if GenericStartUpActivity declares no injected fields.
        supertype = (Binding<GenericStartUpActivity>) linker.requestBinding(
                "members/de.raltenia.payment.ui.login.GenericStartUpActivity",
                ApiActivity.class, getClass().getClassLoader(),
                /*mustHaveInjections*/ false,
                /*library*/ true);
    }

    @Override
    public void getDependencies(
            Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // There are no constructor arguments, so getBindings stays empty; every field binding and
        // the supertype go into the members set.
        injectMembersBindings.add(mAppAccessHelper);
        injectMembersBindings.add(mApplicationController);
        injectMembersBindings.add(mApiController);
        injectMembersBindings.add(mLocationProvider);
        injectMembersBindings.add(mEventTracker);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ApiActivity get() {
        // Plain no-argument construction; all wiring happens in injectMembers.
        ApiActivity result = new ApiActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ApiActivity object) {
        // Each field receives whatever its binding provides, so whether it is a shared or fresh
        // instance depends on that binding's scope.
        object.mAppAccessHelper = mAppAccessHelper.get();
        object.mApplicationController = mApplicationController.get();
        object.mApiController = mApiController.get();
        object.mLocationProvider = mLocationProvider.get();
        object.mEventTracker = mEventTracker.get();
        // Inherited fields are filled last, after this class's own fields.
        supertype.injectMembers(object);
    }
}
