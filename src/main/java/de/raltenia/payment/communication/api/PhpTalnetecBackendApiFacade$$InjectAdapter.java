/*
 * Lets Dagger create PhpTalnetecBackendApiFacade through its constructor. attach looks up the
 * bindings for the backend API and the response converter by their class-name keys.
 * getDependencies reports both so the graph can check and link them, and get calls the facade
 * constructor with their current values. attach must run before get, since both binding fields are
 * null until then.
 */
package de.raltenia.payment.communication.api;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>dagger.internal.Binding<PhpTalnetecBackendApiFacade></code> implementation which satisfies
 * Dagger's infrastructure requirements, injecting the appropriate
 * values for all constructor-injected fields in PhpTalnetecBackendApiFacade.
 */
public final class PhpTalnetecBackendApiFacade$$InjectAdapter extends Binding<PhpTalnetecBackendApiFacade> implements Provider<PhpTalnetecBackendApiFacade> {

    private Binding<PhpTalnetecBackendApi> phpTalnetecBackendApi;
    private Binding<PhpResponseConverter> phpResponseConverter;

    public PhpTalnetecBackendApiFacade$$InjectAdapter() {
        super("de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade", "members/de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade",
                NOT_SINGLETON, PhpTalnetecBackendApiFacade.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified class name of the dependency; the facade class is passed
        // as the class requesting it.
        phpTalnetecBackendApi = (Binding<PhpTalnetecBackendApi>) linker.requestBinding("de.raltenia.payment.communication.api.PhpTalnetecBackendApi", PhpTalnetecBackendApiFacade.class, getClass().getClassLoader());
        phpResponseConverter = (Binding<PhpResponseConverter>) linker.requestBinding("de.raltenia.payment.communication.api.PhpResponseConverter", PhpTalnetecBackendApiFacade.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(phpTalnetecBackendApi);
        getBindings.add(phpResponseConverter);
    }

    @Override
    public PhpTalnetecBackendApiFacade get() {
        // NOT_SINGLETON in the constructor means each get builds a new facade, though whether its
        // dependencies are shared is decided by their own bindings.
        PhpTalnetecBackendApiFacade result = new PhpTalnetecBackendApiFacade(phpTalnetecBackendApi.get(), phpResponseConverter.get());
        return result;
    }

}
