/*
 * Subscribes a drawer navigation activity to merchant data update notifications and turns their
 * outcome into UI changes. Each emitted item dismisses progress and refreshes merchant views,
 * completion resets the activity's update observable, and an error goes through a default error
 * handler that dismisses progress and shows a toast. The activity is held only weakly, so every
 * callback skips the UI work once it has been collected. Both subscribe methods store the new
 * subscription in one field, which destroy cancels.
 */
package de.raltenia.payment.ui;

import android.content.res.Resources;
import android.widget.Toast;

import de.raltenia.payment.communication.api.DefaultRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.talnetec.androidphone.R;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class DrawerNavigationActivityPresenter {

    private final EventTracker mEventTracker;
    private final LogoutController mLogoutController;
    private final Resources mResources;

    /**
     * Null until one of the subscribe methods runs; each call overwrites it.
     */
    private Subscription mMerchantProfileImageSubscription;

    @Inject
    public DrawerNavigationActivityPresenter(EventTracker eventTracker, LogoutController logoutController,
            Resources resources) {

        mEventTracker = eventTracker;
        mLogoutController = logoutController;
        mResources = resources;
    }

    /**
     * Takes the observable from the retained fragment instead of a fresh one, so a recreated
     * activity is subscribed to the same update already in flight.
     */
    public void reattachProfileImageSubscriber(DrawerNavigationActivity.RetainedFragment dataFragment,
            DrawerNavigationActivity activity) {
        mMerchantProfileImageSubscription = dataFragment.getMerchantUpdateObservable().subscribe(
                new MerchantDataUpdateSubscriber(activity, mResources, mEventTracker, mLogoutController));
    }

    /**
     * Does nothing when no subscription has been stored yet.
     */
    public void destroy() {
        if (mMerchantProfileImageSubscription != null) {
            mMerchantProfileImageSubscription.unsubscribe();
        }
    }

    public void subscribeToProfileImageUpdate(Observable<Void> merchantUpdateObservable,
            DrawerNavigationActivity activity) {

        mMerchantProfileImageSubscription = merchantUpdateObservable.subscribe(
                new MerchantDataUpdateSubscriber(activity, mResources, mEventTracker, mLogoutController));
    }

    private static final class MerchantDataUpdateSubscriber implements Observer<Void> {

        /**
         * A weak reference lets the subscription outlive the activity without keeping it in
         * memory; each callback checks it for null.
         */
        private final WeakReference<DrawerNavigationActivity> mActivityReference;
        private final Resources mResources;
        private final EventTracker mEventTracker;
        private final LogoutController mLogoutController;

        private MerchantDataUpdateSubscriber(DrawerNavigationActivity activity, Resources resources,
                EventTracker eventTracker, LogoutController logoutController) {

            mActivityReference = new WeakReference<>(activity);
            mResources = resources;
            mEventTracker = eventTracker;
            mLogoutController = logoutController;
        }

        @Override
        public void onCompleted() {

            // After completion the activity drops its observable, so the next update starts from a
            // new one.
            DrawerNavigationActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.resetMerchantUpdateObservable();
            }
        }

        @Override
        public void onError(Throwable error) {

            // Only the default case is overridden here; other error kinds are handled by the
            // inherited logic of the default handler.
            RetrofitErrorDispatcher errorDispatcher = new RetrofitErrorDispatcher();
            errorDispatcher.dispatchRetrofitError(error,
                    new DefaultRetrofitCommunicationErrorHandler(mResources, mLogoutController, mEventTracker) {

                        @Override
                        protected void handleErrorDefault(UiErrorData uiErrorData, Throwable throwable) {

                            // Reads the outer subscriber's fields, because this anonymous handler
                            // is nested inside it.
                            DrawerNavigationActivity activity = MerchantDataUpdateSubscriber.this.mActivityReference.get();
                            if (activity != null) {
                                activity.dismissProgress();
                                Toast.makeText(activity,
                                        MerchantDataUpdateSubscriber.this.mResources.getString(R.string.merchant_update_failed),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    });
        }

        @Override
        public void onNext(Void aVoid) {

            // A Void item carries no data, so it only signals that the merchant data changed.
            DrawerNavigationActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.dismissProgress();
                activity.updateMerchantViewsIfLoggedIn();
            }
        }
    }
}
