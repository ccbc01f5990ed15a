/*
 * Adapts the event bus lookup to a Provider by asking the ApplicationController for its bus on
 * every get call, so the provider keeps no bus of its own.
 */
package de.raltenia.payment.injection;

import com.google.common.base.Preconditions;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.logic.controller.ApplicationController;
import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Provider for {@link EventBus}. Returns the instance held by {@link ApplicationController}.
 */
public class EventBusProvider implements Provider<EventBus> {

    final ApplicationController mApplicationController;

    @Inject
    public EventBusProvider(ApplicationController applicationController) {
        // Throws NullPointerException on a null controller here, so get never dereferences a null
        // field later.
        Preconditions.checkNotNull(applicationController);

        mApplicationController = applicationController;
    }

    public EventBusProvider(TalnetecApplication application) {
        // A null controller returned by the application fails the same check.
        this(application.getApplicationController());
    }

    @Override public EventBus get() {
        return mApplicationController.getEventBus();
    }
}
