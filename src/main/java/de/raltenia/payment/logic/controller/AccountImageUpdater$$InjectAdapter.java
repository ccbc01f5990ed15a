/*
 * Dagger binding that constructs AccountImageUpdater from a SessionDataController and a
 * PhpTalnetecBackendApiFacade. attach looks both up by fully qualified key and must run before
 * get(), since the fields start out null. getDependencies hands the two bindings to the graph for
 * validation, and get() passes their current instances to the constructor.
 */
package de.raltenia.payment.logic.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;

import java.util.Set;

import javax.inject.Provider;

public final class AccountImageUpdater$$InjectAdapter extends Binding<AccountImageUpdater> implements Provider<AccountImageUpdater> {
    private Binding<SessionDataController> sessionDataController;
    private Binding<PhpTalnetecBackendApiFacade> backendApi;

    public AccountImageUpdater$$InjectAdapter() {
        // false marks this as a non-singleton binding, so every get() creates a new updater. Any
        // scoping of its two dependencies is decided by their own bindings.
        super("de.raltenia.payment.logic.controller.AccountImageUpdater", "members/de.raltenia.payment.logic.controller.AccountImageUpdater", false, AccountImageUpdater.class);
    }

    @Override
    public void attach(Linker linker) {
        sessionDataController = (Binding<SessionDataController>)linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", AccountImageUpdater.class, AccountImageUpdater$$InjectAdapter.class.getClassLoader());
        backendApi = (Binding<PhpTalnetecBackendApiFacade>)linker.requestBinding("de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade", AccountImageUpdater.class, AccountImageUpdater$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both dependencies are constructor arguments, so injectMembersBindings stays empty.
        getBindings.add(sessionDataController);
        getBindings.add(backendApi);
    }

    @Override
    public AccountImageUpdater get() {
        AccountImageUpdater result = new AccountImageUpdater(sessionDataController.get(), backendApi.get());
        return result;
    }

}
