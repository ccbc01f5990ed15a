/*
 * Supplies the staff management screens with a presenter and an interactor, and is added on top of
 * the activity-level graph that provides resources, the event tracker and the application
 * controller. The presenter combines those with a new interactor and the activity held by this
 * module, and is cached as a singleton in the graph this module extends.
 */
package de.raltenia.payment.injection;

import android.content.res.Resources;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.ApplicationController;
import de.raltenia.payment.logic.controller.SubAccountController;
import de.raltenia.payment.ui.staff.AddStaffFragment;
import de.raltenia.payment.ui.staff.EditStaffFragment;
import de.raltenia.payment.ui.staff.StaffInvitedFragment;
import de.raltenia.payment.ui.staff.StaffListFragment;
import de.raltenia.payment.ui.staff.StaffManagementActivity;
import de.raltenia.payment.ui.staff.StaffManagementInteractor;
import de.raltenia.payment.ui.staff.StaffManagementPresenter;
import de.raltenia.payment.ui.staff.ViewStaffFragment;

import javax.inject.Singleton;

@Module(addsTo = ActivityModule.class,
        injects = {
                StaffManagementActivity.class,
                StaffListFragment.class,
                AddStaffFragment.class,
                StaffInvitedFragment.class,
                ViewStaffFragment.class,
                EditStaffFragment.class
        })
public class StaffManagementModule {

    // Kept only to pass into the presenter, so the presenter holds this activity reference for as
    // long as the graph caches it.
    private final StaffManagementActivity mActivity;

    public StaffManagementModule(StaffManagementActivity activity) {
        this.mActivity = activity;
    }

    @Provides
    StaffManagementInteractor provideStaffManagementInteractor(ApplicationController controller) {
        // The interactor is built from the controller returned by getKeyAccountController, not
        // from the application controller itself.
        SubAccountController subAccountController = controller.getKeyAccountController();
        return new StaffManagementInteractor(subAccountController);
    }

    @Provides @Singleton
    StaffManagementPresenter provideStaffManagementPresenter(Resources resources, EventTracker eventTracker,
                                                             StaffManagementInteractor interactor) {
        // The activity is passed last, after the three injected dependencies.
        return new StaffManagementPresenter(resources, eventTracker, interactor, mActivity);
    }

}
