/*
 * Builds a new DrawerNavigationActivityPresenter for DrawerNavigationActivity from the event
 * tracker, logout controller and Resources, inside a graph extended from one built with
 * ActivityModule.
 */
package de.raltenia.payment.injection;

import android.content.res.Resources;

import dagger.Provides;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.DrawerNavigationActivity;
import de.raltenia.payment.ui.DrawerNavigationActivityPresenter;

@dagger.Module(
        addsTo = ActivityModule.class,
        injects = {
                DrawerNavigationActivity.class
        }
)
public class NavigatableTopLevelActivityModule {

    // Without @Singleton, every request creates a new presenter; its three parameters must be
    // bound in the parent graph, since this module binds nothing else.
    @Provides DrawerNavigationActivityPresenter provideNavigatableTopLevelActivityPresenter(
            final EventTracker eventTracker, final LogoutController logoutController,
            final Resources resources) {
        return new DrawerNavigationActivityPresenter(eventTracker, logoutController, resources);
    }
}
