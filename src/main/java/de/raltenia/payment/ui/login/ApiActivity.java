/*
 * Entry activity for intents sent by other apps. On creation it checks API access, location
 * spoofing (below Android M only), the location service and the network, in that order, and shows
 * the first failing error or else starts location identification. When a location arrives, a
 * logged-in merchant's request goes to ApplicationController. Otherwise the request is registered
 * with ApiController and ApiLoginActivity is opened. A FinishApiCallRequest later returns its
 * intent to the caller as RESULT_OK and closes the activity.
 */
package de.raltenia.payment.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.common.collect.Maps;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.controller.AppAccessHelper;
import de.raltenia.payment.logic.controller.ApplicationController;
import de.raltenia.payment.logic.controller.location.DefaultLocationProvider;
import de.raltenia.payment.logic.controller.location.FixedLocationMethod;
import de.raltenia.payment.logic.controller.location.LocationMethod;
import de.raltenia.payment.logic.controller.location.SimpleLocation;
import de.raltenia.payment.ui.requests.FinishApiCallRequest;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.util.SettingsUtils;
import de.talnetec.androidphone.R;

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;

/**
 * {@link ApiActivity} class is responsible for handling API issued intents. It either starts
 * the login screen or, in case the merchant is already logged in, issues the API request.
 * The result is returned to the calling application.
 */
public class ApiActivity extends GenericStartUpActivity {

    @Inject
    ApiController mApiController;
    @Inject
    ApplicationController mApplicationController;
    @Inject
    AppAccessHelper mAppAccessHelper;
    @Inject
    DefaultLocationProvider mLocationProvider;
    @Inject
    EventTracker mEventTracker;

    private Subscription mRequirementsSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkStartupRequirements();
    }

    @Override
    protected void checkActivityOnResumeRequirements() {
        // avoid setting up location identification and further logic
        // every time onResume is invoked
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null when onCreate took an error branch and identification never started.
        if (mRequirementsSubscription != null) {
            mRequirementsSubscription.unsubscribe();
        }
    }

    @Override
    protected void onLocationSettingsActivityResult() {
        // Coming back from location settings reruns the whole check chain, since the user may or
        // may not have turned location on.
        checkStartupRequirements();
    }

    private void checkStartupRequirements() {
        // Clears spinner and error state from an earlier run so a rerun shows only the current
        // outcome.
        hideProgress();
        hideStartupErrors();
        mLocationProvider.setLocationOverrideAllowed(true);
        if (mAppAccessHelper.isApiAccessGranted()) {
            ((TalnetecApplication) getApplicationContext()).registerCurrentActivity(this);
            // Only the first failing check is reported, because each later check sits in an else
            // branch.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (SettingsUtils.isLocationSpoofing(this))) {
                showLocationSpoofingError();
            } else if (!SettingsUtils.isLocationServiceAvailable(this)) {
                showLocationServiceError(false);
            } else if (!isNetworkConnected()) {
                showNetworkError();
            } else {
                startLocationIdentification();
            }
        } else {
            // Without API access no location or network checks run, and the activity stays on the
            // access-denied message.
            String accessDeniedMessage = mResources.getString(R.string.concurrent_app_access_app_message);
            showAccessDeniedError(accessDeniedMessage);
        }
    }

    @Override
    public boolean handleRequest(Request request) {
        boolean handled;
        // Only FinishApiCallRequest is handled here; returning false leaves every other request to
        // the caller that dispatched it.
        if (request instanceof FinishApiCallRequest) {
            setResult(RESULT_OK, ((FinishApiCallRequest)request).toIntent());
            finish();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void retryLocationIdentification() {
        startLocationIdentification();
    }

    private void startLocationIdentification() {
        showProgress();
        // The subscription is kept so onDestroy can cancel it.
        mRequirementsSubscription = getLocationIdentifier()
                .subscribe(new LocationChangeSubscriber(this, mEventTracker));
    }

    private void startLoginActivity() {
        // Hands the request to ApiController.onApiRequest before the login screen opens, so the
        // request is registered before login starts.
        Intent intent = getApiRequestIntent();

        String callingPackage = getCallingPackage();
        // True only when the exclude-from-recents bit is set; e.g. flags 0x00800000 masked with
        // that flag give the flag back, while flags without that bit give 0.
        boolean excludeFromRecents = ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) ==
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mApiController.onApiRequest(getApplicationInfo(), intent, callingPackage, excludeFromRecents);

        // The login intent is prepared through the local UI controller rather than used as a plain
        // Intent, and animation is turned off for the switch.
        intent = getLocalUiController().prepareActivityIntent(new Intent(this, ApiLoginActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void startApiRequest() {
        Intent intent = getApiRequestIntent();

        String callingPackage = getCallingPackage();
        boolean excludeFromRecents = ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) ==
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Logged-in path: the request goes straight to ApplicationController with the same caller
        // data the login path uses.
        mApplicationController.makeApiRequest(getApplicationInfo(), intent, callingPackage, excludeFromRecents);
    }

    private Intent getApiRequestIntent() {
        // Changes the launch intent itself: its action is copied into the "action" extra so it
        // travels with the extras.
        Intent intent = getIntent();
        String action = intent.getAction();
        intent.putExtra("action", action);
        return intent;
    }

    private LocationMethod getApiLocationMethod() {
        return getLocalUiController().getLocationMethod();
    }

    private void trackLocationMethod(LocationMethod method, EventTracker eventTracker) {
        Map<String, String> params = Maps.newHashMap();
        // Fixed methods also report coordinates, e.g. latitude 52.5 and longitude 13.4 give
        // "(52.5,13.4)"; any other method is tracked as default.
        if (method instanceof FixedLocationMethod) {
            params.put("location_method", "fixed");
            params.put("location", "("+method.getLatitude() + "," + method.getLongitude() + ")");
        } else {
            params.put("location_method", "default");
        }
        eventTracker.trackEvent("ApiStartup", params);
    }

    /**
     * Waits for the location to be identified on screen startup.
     * Once identified, it is checked if the merchant is logged in.
     * If so, the API request is issued.
     * When not logged in, the login screen is started.
     */
    private static class LocationChangeSubscriber implements Observer<SimpleLocation> {
        /**
         * The weak reference lets the activity be collected while a lookup is pending; callbacks
         * arriving after that do nothing.
         */
        private final WeakReference<ApiActivity> mActivityWeakReference;
        private final EventTracker mEventTracker;

        private LocationChangeSubscriber(ApiActivity activity, EventTracker eventTracker) {
            mActivityWeakReference = new WeakReference<>(activity);
            mEventTracker = eventTracker;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // A failed lookup shows an error and leaves the activity open; the
            // retryLocationIdentification override starts a new lookup.
            ApiActivity activity = mActivityWeakReference.get();
            if (activity != null) {
                activity.hideProgress();
                activity.showLocationNotIdentifiedError();
            }
        }

        @Override
        public void onNext(SimpleLocation location) {
            ApiActivity activity = mActivityWeakReference.get();
            if (activity != null) {
                activity.hideProgress();
                // The startup event is tracked only on the logged-in path, just before the request
                // is issued.
                boolean isLoggedInd = activity.isMerchantLoggedIn();
                if (isLoggedInd) {
                    LocationMethod method = activity.getApiLocationMethod();
                    activity.trackLocationMethod(method, mEventTracker);
                    activity.startApiRequest();
                } else {
                    activity.startLoginActivity();
                }
            }
        }
    }
}
