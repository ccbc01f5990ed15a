/*
 * Dagger binding that builds AccountActivationController through constructor injection. attach
 * resolves the backend API factory and response converter bindings by their key strings.
 * getDependencies reports those two bindings to the graph, and get() asks both for instances to
 * call the constructor. attach must run before get(), because the binding fields stay null until
 * it does.
 */
package de.raltenia.payment.logic.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.api.TalnetecBackendApiFactory;
import de.raltenia.payment.communication.api.PhpResponseConverter;

import java.util.Set;

import javax.inject.Provider;

public final class AccountActivationController$$InjectAdapter extends Binding<AccountActivationController> implements Provider<AccountActivationController> {
    private Binding<TalnetecBackendApiFactory> backendApiFactory;
    private Binding<PhpResponseConverter> responseConverter;

    public AccountActivationController$$InjectAdapter() {
        // The first two arguments are the provide key and the members-injection key, and both use
        // the fully qualified class name. false marks the binding as not a singleton, so each
        // get() yields a fresh controller.
        super("de.raltenia.payment.logic.controller.AccountActivationController", "members/de.raltenia.payment.logic.controller.AccountActivationController", false, AccountActivationController.class);
    }

    @Override
    public void attach(Linker linker) {
        // The key string must equal the dependency's fully qualified name, or the linker cannot
        // match it to a provider.
        backendApiFactory = (Binding<TalnetecBackendApiFactory>)linker.requestBinding("de.raltenia.payment.communication.api.TalnetecBackendApiFactory", AccountActivationController.class, AccountActivationController$$InjectAdapter.class.getClassLoader());
        responseConverter = (Binding<PhpResponseConverter>)linker.requestBinding("de.raltenia.payment.communication.api.PhpResponseConverter", AccountActivationController.class, AccountActivationController$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both dependencies go only into getBindings, because they are needed at construction time
        // and the class has no field injection.
        getBindings.add(backendApiFactory);
        getBindings.add(responseConverter);
    }

    @Override
    public AccountActivationController get() {
        AccountActivationController result = new AccountActivationController(backendApiFactory.get(), responseConverter.get());
        return result;
    }

}
