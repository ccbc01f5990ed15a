/*
 * Startup gate that runs before the login screen: it requests permissions when started, then walks
 * a chain of checks and opens LoginActivity once the device location has been identified.
 * checkStartupRequirements tests permissions on Android M and later, then app access, location
 * spoofing on older versions, location service availability and network, stopping at the first
 * failure to show its error. When all of these pass, a location subscription starts. Its
 * subscriber holds the activity weakly and either shows a spoofing or not-identified error, or
 * launches login and finishes this activity. The subscription is kept so onDestroy can end it.
 */
package de.raltenia.payment.ui.login;

import android.content.Intent;
import android.os.Build;

import de.raltenia.payment.logic.controller.AppAccessHelper;
import de.raltenia.payment.logic.controller.location.SimpleLocation;
import de.raltenia.payment.ui.util.SettingsUtils;
import de.talnetec.androidphone.R;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;

public class StartUpActivity extends GenericStartUpActivity {

    @Inject
    AppAccessHelper mAppAccessHelper;

    private Subscription mRequirementsSubscription;

    @Override
    protected void onStart() {
        super.onStart();
        // The permissions manager is created on the first start and reused; every start asks for
        // permissions again.
        if (null == mPermissionsManager) {
            mPermissionsManager = new CorePermissionsManager(this);
        }
        mPermissionsManager.requestPermissions();
    }

    @Override
    protected void onDestroy() {
        // Ends a running location lookup so no result arrives for a destroyed activity; the
        // subscriber's weak reference covers any delivery before that.
        super.onDestroy();
        if (null != mRequirementsSubscription) {
            mRequirementsSubscription.unsubscribe();
        }
    }

    @Override
    protected void onLocationSettingsActivityResult() {
        checkStartupRequirements();
    }

    @Override
    protected void checkActivityOnResumeRequirements() {
    }

    private void startLoginActivity() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // The intent is passed through the UI controller, and the intent it returns is the one
        // started.
        loginIntent = getLocalUiController().prepareActivityIntent(loginIntent);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(loginIntent);
    }

    @Override
    protected void retryLocationIdentification() {
        startLocationIdentification();
    }

    private void startLocationIdentification() {
        showProgress();
        // Stored so onDestroy can unsubscribe; a second call replaces the stored subscription.
        mRequirementsSubscription = getLocationIdentifier().subscribe(new LocationChangeSubscriber(this));
    }

    private void checkStartupRequirements() {
        hideProgress();
        hideStartupErrors();
        // Spoofing through settings is checked only below Android M; from M on, onNext checks each
        // delivered location for being a mock one instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions()) {
            requestPermissions();
        } else {
            if (mAppAccessHelper.isMainAccessGranted()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && SettingsUtils.isLocationSpoofing(this)) {
                    showLocationSpoofingError();
                } else {
                    if (!SettingsUtils.isLocationServiceAvailable(this)) {
                        showLocationServiceError(true);
                    } else {
                        if (!isNetworkConnected()) {
                            showNetworkError();
                        } else {
                            startLocationIdentification();
                        }
                    }
                }
            } else {
                final String sharedAccessMessage = mResources.getString(R.string.concurrent_app_access_api_message);
                showAccessDeniedError(sharedAccessMessage);
            }
        }
    }

    /**
     * Static, with a weak reference, so a pending location lookup does not keep a finished
     * activity in memory; if the activity is gone, results are dropped.
     */
    private static class LocationChangeSubscriber implements Observer<SimpleLocation> {

        private final WeakReference<StartUpActivity> mActivityWeakReference;

        private LocationChangeSubscriber(StartUpActivity activity) {
            mActivityWeakReference = new WeakReference<>(activity);
        }

        @Override

        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            final StartUpActivity activity = mActivityWeakReference.get();
            if (activity != null) {
                activity.hideProgress();
                activity.showLocationNotIdentifiedError();
            }
        }

        @Override
        public void onNext(SimpleLocation simpleLocation) {
            final StartUpActivity activity = mActivityWeakReference.get();
            if (activity != null) {
                activity.hideProgress();
                // A mock location shows the spoofing error and leaves this activity open; any
                // other location moves on to login and finishes this screen so Back does not
                // return to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && simpleLocation.isMockLocation()) {
                    activity.showLocationSpoofingError();
                } else {
                    activity.startLoginActivity();
                    activity.finish();
                }
            }
        }
    }
}
