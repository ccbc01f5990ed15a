/*
 * Dagger 1 binding that builds and fills in WebviewMigrationNotificationActivity. The linker calls
 * attach to resolve the terminal-library binding and the members-only binding of ToplevelActivity.
 * getDependencies reports both as member-injection dependencies. get constructs an instance, and
 * injectMembers sets the field, then hands the object to the superclass binding. attach must run
 * before get or injectMembers, because both binding fields stay null until then.
 */
package de.raltenia.payment.ui.login;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.ToplevelActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} of {@link WebviewMigrationNotificationActivity}.
 */
public final class WebviewMigrationNotificationActivity$$InjectAdapter extends Binding<WebviewMigrationNotificationActivity> implements MembersInjector<WebviewMigrationNotificationActivity>, Provider<WebviewMigrationNotificationActivity> {

    private Binding<AdyenTerminalLibrary> mAdyenLibrary;

    private Binding<ToplevelActivity> supertype;

    public WebviewMigrationNotificationActivity$$InjectAdapter() {
        // The first key is used to provide instances and the "members/" key for injecting fields
        // only; false marks the binding as not a singleton.
        super("de.raltenia.payment.ui.login.WebviewMigrationNotificationActivity",
                "members/de.raltenia.payment.ui.login.WebviewMigrationNotificationActivity",
                false, WebviewMigrationNotificationActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        mAdyenLibrary = (Binding<AdyenTerminalLibrary>) linker.requestBinding("de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", WebviewMigrationNotificationActivity.class, getClass().getClassLoader());
        // The superclass is requested by its members key, so only ToplevelActivity's injected
        // fields are filled on the existing object and no new instance is built.
        supertype = (Binding<ToplevelActivity>) linker.requestBinding("members/de.raltenia.payment.ui.ToplevelActivity", WebviewMigrationNotificationActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mAdyenLibrary);
        injectMembersBindings.add(supertype);
    }

    @Override
    public WebviewMigrationNotificationActivity get() {
        WebviewMigrationNotificationActivity result = new WebviewMigrationNotificationActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(WebviewMigrationNotificationActivity object) {
        object.mAdyenLibrary = mAdyenLibrary.get();
        // This class's own field is set first, then the superclass binding injects the fields
        // declared in ToplevelActivity.
        supertype.injectMembers(object);
    }

}
