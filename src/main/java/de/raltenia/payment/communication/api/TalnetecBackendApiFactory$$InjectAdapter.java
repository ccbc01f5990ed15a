/*
 * Lets Dagger build TalnetecBackendApiFactory through constructor injection. Dagger calls attach
 * first to resolve the three dependency bindings from their keys, reads them through
 * getDependencies, and then calls get. get asks each binding for a value and passes the values to
 * the constructor. get must not run before attach, because the binding fields stay null until
 * then.
 */
package de.raltenia.payment.communication.api;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for {@link TalnetecBackendApiFactory} which supports member injection.
 */
public final class TalnetecBackendApiFactory$$InjectAdapter extends Binding<TalnetecBackendApiFactory>
        implements Provider<TalnetecBackendApiFactory> {
    /**
     * Resolved in attach; each key pairs a qualifier annotation with a type.
     */
    private Binding<Context> applicationContext;
    private Binding<Lazy<TalnetecBackendRestAdapterFactory>> phpRestAdapterFactory;
    private Binding<Lazy<TalnetecBackendRestAdapterFactory>> javaRestAdapterFactory;

    public TalnetecBackendApiFactory$$InjectAdapter() {
        super("de.raltenia.payment.communication.api.TalnetecBackendApiFactory", "members/de.raltenia.payment.communication.api.TalnetecBackendApiFactory", false, TalnetecBackendApiFactory.class);
    }

    /**
     * Used internally to initialize the Binding with data from Dagger.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The qualifier in each key is what tells the two adapter factory bindings apart, since
        // both share the same Lazy type; the PHP and JAVA values select different providers.
        applicationContext = (Binding<Context>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context", TalnetecBackendApiFactory.class, getClass().getClassLoader());
        phpRestAdapterFactory = (Binding<Lazy<TalnetecBackendRestAdapterFactory>>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.Backend(value=PHP)/dagger.Lazy<de.raltenia.payment.communication.api.TalnetecBackendRestAdapterFactory>", TalnetecBackendApiFactory.class, getClass().getClassLoader());
        javaRestAdapterFactory = (Binding<Lazy<TalnetecBackendRestAdapterFactory>>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.Backend(value=JAVA)/dagger.Lazy<de.raltenia.payment.communication.api.TalnetecBackendRestAdapterFactory>", TalnetecBackendApiFactory.class, getClass().getClassLoader());
    }

    /**
     * Used internally to get dependencies from Dagger.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are needed to call the constructor; nothing is added to injectMembersBindings.
        getBindings.add(applicationContext);
        getBindings.add(phpRestAdapterFactory);
        getBindings.add(javaRestAdapterFactory);
    }

    /**
     * Returns a fully-injected instance of this binding.
     */
    @Override
    @SuppressWarnings("unchecked")
    public TalnetecBackendApiFactory get() {
        // Each call creates a new factory; the adapter factories arrive wrapped in Lazy, so they
        // are not built at this point.
        TalnetecBackendApiFactory result = new TalnetecBackendApiFactory(applicationContext.get(), phpRestAdapterFactory.get(), javaRestAdapterFactory.get());
        return result;
    }
}
