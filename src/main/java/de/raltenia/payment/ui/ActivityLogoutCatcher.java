/*
 * Reacts to logout-related events on a greenrobot EventBus by acting on a single FragmentActivity.
 * Once the catcher is registered with the bus, its onEventMainThread methods run on the main
 * thread. An app-finish or logout event finishes the activity. A logout alert shows an OK
 * notification dialog whose positive action is forwarded to the event's listener.
 */
package de.raltenia.payment.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.raltenia.payment.event.logout.AppFinishEvent;
import de.raltenia.payment.event.logout.LogoutAlertEvent;
import de.raltenia.payment.event.logout.LogoutEvent;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.controller.LocalUiController;
import de.raltenia.payment.ui.general.DialogActionListener;
import de.raltenia.payment.ui.general.NotificationFragment;
import de.greenrobot.event.EventBus;

public class ActivityLogoutCatcher {
    private FragmentActivity mActivity;

    private EventBus mEventBus;

    private LocalUiController mLocalUicontroller;

    private LogoutController mLogoutController;
    
    public ActivityLogoutCatcher(FragmentActivity activity, EventBus eventBus,
            LocalUiController localUicontroller, LogoutController LogoutController) {
	mActivity = activity;
	mEventBus = eventBus;
	mLocalUicontroller = localUicontroller;
	mLogoutController = LogoutController;
    }

    
    public void onEventMainThread(AppFinishEvent event) {
	mActivity.finish();
    }

    public void onEventMainThread(final LogoutAlertEvent event) {
	FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
	NotificationFragment sessionLogoutAlertFragment = NotificationFragment
		.newInstance(NotificationFragment.Type.OK, event.getTitle(), event.getMessage());

	sessionLogoutAlertFragment.setPositiveAction(new DialogActionListener() {

	    @Override
	    public void onAction() {
		// The alert listener is optional; without one, the positive action does nothing here.
		if (event.getAlertListener() != null) {
		    event.getAlertListener().onPositiveAction();
		}
	    }

	});

	// A dialog already shown under the same tag is removed in this same transaction, so a second
	// alert replaces the first instead of stacking on top of it.
	FragmentTransaction ft = mActivity.getSupportFragmentManager()
		.beginTransaction();
	Fragment prev = mActivity.getSupportFragmentManager().findFragmentByTag(
		"logout_dialog");
	if (prev != null) {
	    ft.remove(prev);
	}
	// Putting the transaction on the back stack means a back press reverses it.
	ft.addToBackStack(null);

	sessionLogoutAlertFragment.show(ft, "logout_dialog");
    }

    public void onEventMainThread(LogoutEvent event) {
	mActivity.finish();
    }
}
