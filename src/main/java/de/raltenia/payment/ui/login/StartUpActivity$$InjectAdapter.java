package de.raltenia.payment.ui.login;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.AppAccessHelper;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} to insert dependencies into
 * {@code de.raltenia.payment.ui.login.StartUpActivity}.
 *
 * GENERATED CODE. DO NOT EDIT.
 */
public final class StartUpActivity$$InjectAdapter extends Binding<StartUpActivity> implements MembersInjector<StartUpActivity>, Provider<StartUpActivity> {

    private Binding<AppAccessHelper> mAppAccessHelper;

    private Binding<GenericStartUpActivity> supertype;

    public StartUpActivity$$InjectAdapter() {
        super("de.raltenia.payment.ui.login.StartUpActivity", "members/de.raltenia.payment.ui.login.StartUpActivity", NOT_SINGLETON, StartUpActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mAppAccessHelper = (Binding<AppAccessHelper>) linker.requestBinding("de.raltenia.payment.logic.controller.AppAccessHelper", StartUpActivity.class, getClass().getClassLoader());
        supertype = (Binding<GenericStartUpActivity>) linker.requestBinding("members/de.raltenia.payment.ui.login.GenericStartUpActivity", StartUpActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mAppAccessHelper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public StartUpActivity get() {
        StartUpActivity result = new StartUpActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(StartUpActivity object) {
        object.mAppAccessHelper = mAppAccessHelper.get();
        supertype.injectMembers(object);
    }

}
