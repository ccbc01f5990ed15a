/*
 * Exposes the location provider held by a given ApplicationController under two keys,
 * LocationProvider and DefaultLocationProvider.
 */
package de.raltenia.payment.injection;

import dagger.Provides;

import de.raltenia.payment.logic.controller.ApplicationController;
import de.raltenia.payment.logic.controller.location.DefaultLocationProvider;
import de.raltenia.payment.logic.controller.location.LocationProvider;

import javax.inject.Singleton;

/**
 * Module that provides a {@link de.raltenia.payment.logic.controller.location.LocationProvider}.
 */
@dagger.Module(
        library = true
)
public class LocationModule {

    private final ApplicationController mApplicationController;

    /**
     * With no no-argument constructor, this module has to be handed to the graph as a ready
     * instance.
     */
    public LocationModule(ApplicationController applicationController) {
        mApplicationController = applicationController;
    }

    /**
     * Unscoped: each request asks the controller again, while the DefaultLocationProvider binding
     * below keeps its first result for the graph's lifetime.
     */
    @Provides LocationProvider provideLocationProvider() {
        return mApplicationController.getLocationProvider();
    }

    @Provides @Singleton
    DefaultLocationProvider provideDefaultLocationProvider() {
        return mApplicationController.getLocationProvider();
    }
}
