/*
 * Lets Dagger create the singleton UncaughtExceptionTracker through its constructor. attach looks
 * up bindings for the application-qualified Context, for SessionDataController and for
 * TransactionEngineController. getDependencies reports all three as get dependencies, and get
 * passes their values to the constructor. attach must run before get, since the binding fields
 * stay null until then.
 */
package de.raltenia.payment.communication.tracking;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.controller.TransactionEngineController;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for UncaughtExceptionTracker
 */
public final class UncaughtExceptionTracker$$InjectAdapter
        extends Binding<UncaughtExceptionTracker>
        implements Provider<UncaughtExceptionTracker>
{
    private Binding<Context>                   applicationContext;
    private Binding<SessionDataController>     sessionDataController;
    private Binding<TransactionEngineController> transactionEngineController;
    
    public UncaughtExceptionTracker$$InjectAdapter()
    {
        // IS_SINGLETON makes Dagger keep the first instance and reuse it for later requests.
        super("de.raltenia.payment.communication.tracking.UncaughtExceptionTracker",
                "members/de.raltenia.payment.communication.tracking.UncaughtExceptionTracker", IS_SINGLETON,
                UncaughtExceptionTracker.class);
    }
    
    @Override
    public void attach(Linker linker)
    {
        // The key carries the ForApplication qualifier, so only a Context bound with that
        // qualifier satisfies it.
        applicationContext = (Binding<Context>)linker.requestBinding(
                "@de.raltenia.payment.injection.qualifier.ForApplication()/android.content.Context",
                UncaughtExceptionTracker.class, getClass().getClassLoader());
        sessionDataController = (Binding<SessionDataController>)linker.requestBinding(
                "de.raltenia.payment.logic.controller.SessionDataController", UncaughtExceptionTracker.class,
                getClass().getClassLoader());
        transactionEngineController = (Binding<TransactionEngineController>)linker.requestBinding(
                "de.raltenia.payment.logic.controller.TransactionEngineController", UncaughtExceptionTracker.class,
                getClass().getClassLoader());
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All three go into getBindings rather than the members set, since they feed the
        // constructor and no fields are injected.
        getBindings.add(applicationContext);
        getBindings.add(sessionDataController);
        getBindings.add(transactionEngineController);
    }
    
    @Override
    public UncaughtExceptionTracker get()
    {
        UncaughtExceptionTracker result = new UncaughtExceptionTracker(applicationContext.get(),
                sessionDataController.get(), transactionEngineController.get());
        return result;
    }
}
