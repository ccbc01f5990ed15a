/*
 * Supplies PincodeController instances to a Dagger object graph by looking up its three
 * constructor dependencies by key and passing them to the constructor. attach must run before get
 * or getDependencies, since it fills the three binding fields both of them read.
 */
package de.raltenia.payment.logic.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.command.CommandExecutor;
import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<PincodeController>} implementation which creates instances through the
 * injectable constructor of the target type.
 */
public final class PincodeController$$InjectAdapter extends Binding<PincodeController> implements Provider<PincodeController> {
    private Binding<SessionDataController> sessionDataController;
    private Binding<EventBus> eventBus;
    private Binding<CommandExecutor> commandExecutor;

    /**
     * The keys name the provided type and its members injection; the false flag marks the binding
     * as not a singleton, so each get builds a new controller.
     */
    public PincodeController$$InjectAdapter() {
        super("de.raltenia.payment.logic.controller.PincodeController",
              "members/de.raltenia.payment.logic.controller.PincodeController", false,
              PincodeController.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, resolved with this adapter's
        // class loader.
        sessionDataController = (Binding<SessionDataController>) linker.requestBinding(
                "de.raltenia.payment.logic.controller.SessionDataController", PincodeController.class, getClass()
                        .getClassLoader());
        eventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", PincodeController.class,
                                                             getClass()
                                                                     .getClassLoader());
        commandExecutor = (Binding<CommandExecutor>) linker.requestBinding(
                "de.raltenia.payment.communication.command.CommandExecutor", PincodeController.class, getClass()
                        .getClassLoader());
    }

    /**
     * All three are reported as dependencies of get and none for member injection, since the
     * controller receives everything through its constructor.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(sessionDataController);
        getBindings.add(eventBus);
        getBindings.add(commandExecutor);
    }

    @Override
    public PincodeController get() {
        // Each call builds a new controller from the current values of the three bindings.
        PincodeController result = new PincodeController(sessionDataController.get(), eventBus.get(), commandExecutor.get());
        return result;
    }

}
