/*
 * Abstract base for startup screens: it hides the action bar, shows the launch layout, and quits
 * early when a launcher intent reaches an instance that is not the task root. Subclasses drive the
 * flow with its helpers: progress and error dialogs, lazily created permission checks, and an Rx
 * Observable that delivers a single location fix with a timeout. Dialog show and hide actions go
 * through a UiActionBuffer that is opened in onPause and drained in onResumeFragments, so no
 * fragment transaction runs while the activity is paused. Dialog button clicks return by fragment
 * tag and lead to a retry, the location settings or finish. The settings result and the reload
 * flag both end in the subclass's onLocationSettingsActivityResult.
 */
package de.raltenia.payment.ui.login;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import de.raltenia.payment.commons.NetworkHelper;
import de.raltenia.payment.logic.controller.location.DefaultLocationProvider;
import de.raltenia.payment.logic.controller.location.LocationChangeAdapter;
import de.raltenia.payment.logic.controller.location.LocationChangeListener;
import de.raltenia.payment.logic.controller.location.SimpleLocation;
import de.raltenia.payment.ui.ActivityLogoutCatcher;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.general.ProgressDialogFragment;
import de.raltenia.payment.ui.general.action.UiAction;
import de.raltenia.payment.ui.general.action.UiActionBuffer;
import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.raltenia.payment.ui.requests.Request;
import de.talnetec.androidphone.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Base startup activity. Handles permissions, location identification and the
 * startup error dialogs (location, network, access denied, location spoofing).
 */
abstract class GenericStartUpActivity extends ToplevelActivity
        implements SimpleDialogFragment.DialogFragmentTwoButtonListener, CorePermissionsManager.UiActionListener {

    private final static String STARTUP_PROGRESS_TAG = "progress_tag";

    /**
     * Each tag names one error dialog; hideStartupErrors dismisses by these tags and
     * onPositiveButtonClicked branches on them, so their values must stay distinct.
     */
    private final static String SERVICE_UNAVAILABLE_TAG = "location_error_tag";

    private final static String SERVICE_UNAVAILABLE_WITH_SETTINGS_TAG = "startup_location_service_unavailable_error";

    private final static String SERVICE_UNAVAILABLE_WITHOUT_SETTINGS_TAG = "startup_location_service_unavailable_with_settings_error";

    private final static String NETWORK_UNAVAILABLE_TAG = "network_error_tag";

    private final static String ACCESS_DENIED_TAG = "access_denied_tag";

    private final static String LOCATION_SPOOFING_TAG = "startup_location_spoofing";

    /**
     * Matched in onActivityResult to recognise the return from the location settings screen.
     */
    private final static int REQUEST_CODE_LOCATIONSETTINGS = 200;

    /**
     * While open, this buffer queues UI actions instead of running them; it is opened in onPause
     * and closed and drained in onResumeFragments.
     */
    private UiActionBuffer<GenericStartUpActivity> mDialogFragmentBuffer = UiActionBuffer.<GenericStartUpActivity> newActivityBuffer();

    /**
     * Set by reload and consumed once in onPostResume.
     */
    private boolean mRetryLocationIdentification;

    /**
     * Created lazily by hasPermissions or requestPermissions; onRequestPermissionsResult uses it
     * directly and assumes one of those has already run.
     */
    CorePermissionsManager mPermissionsManager;

    /**
     * Per subscriber, registers a one-shot listener with the location provider and emits the first
     * fix it receives.
     */
    private static class LocationIdentifier implements Observable.OnSubscribe<SimpleLocation> {

        private DefaultLocationProvider mLocationProvider;

        private LocationIdentifier(final DefaultLocationProvider locationProvider) {
            mLocationProvider = locationProvider;
        }

        @Override
        public void call(final Subscriber<? super SimpleLocation> observer) {

            // On the first update the listener unregisters itself, emits one SimpleLocation
            // carrying the mock flag, and completes, so each subscription yields at most one
            // value.
            final LocationChangeListener locationChangeListener = new LocationChangeAdapter() {

                @Override
                public void onLocationChanged(final double latitude, final double longitude, final boolean isMockLocation) {

                    mLocationProvider.removeLocationUpdateListener(this);
                    observer.onNext(SimpleLocation.create(latitude, longitude, isMockLocation));
                    observer.onCompleted();
                }

            };

            // Unsubscribing (for example on timeout) removes the listener; this hook is added
            // before the request so it is in place even if a fix arrives during
            // requestLocationUpdatesForListener.
            observer.add(Subscriptions.create(new Action0() {

                @Override
                public void call() {

                    mLocationProvider.removeLocationUpdateListener(locationChangeListener);
                }
            }));
            mLocationProvider.requestLocationUpdatesForListener(locationChangeListener);
        }
    }

    @Inject
    DefaultLocationProvider mLocationProvider;

    @Inject
    Resources mResources;

    @Inject
    NetworkHelper mNetworkHelper;

    @Override
    protected final ActivityLogoutCatcher getLogoutCatcher() {
        // no logout catcher in the startup activity
        return null;
    }

    @Override
    protected void onResumeFragments() {

        super.onResumeFragments();
        // Closing before popAll means actions posted while the queue drains run at once instead of
        // being queued again.
        mDialogFragmentBuffer.close();
        mDialogFragmentBuffer.popAll(this);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Defer execution of dialog fragments to onResumeFragments. After this
        // phase, no UI
        // Actions must be executed!
        mDialogFragmentBuffer.open();
    }

    /**
     * Runs the action now when the activity is active, otherwise queues it for onResumeFragments,
     * which passes the activity in then.
     */
    private void handleUiAction(final UiAction<GenericStartUpActivity> action) {

        if (mDialogFragmentBuffer.isOpen()) {
            mDialogFragmentBuffer.push(action);
        } else {
            action.call(this);
        }
    }

    @Override
    public boolean handleRequest(final Request request) {

        // Always false: no requests are handled on this screen.
        return false;
    }

    @Override
    public void showDeniedPermissionNotification() {
        // The indefinite snackbar stays until acted on; its action opens this app's details page
        // in system settings as a new task so the user can grant the denied permissions.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.generic_startup_view), R.string.permissions_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "de.talnetec.androidphone", null);
                        settingsIntent.setData(uri);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);
                    }
                });
        snackbar.setActionTextColor(getResources().getColor(R.color.talnetec_blue));
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(3);
        snackbar.show();
    }

    @Override
    public void reload() {
        // Only sets a flag; the retry itself happens in onPostResume, once the activity is fully
        // resumed.
        mRetryLocationIdentification = true;
    }

    protected final void showProgress(final String message) {

        // Shown directly on the fragment manager rather than through the action buffer.
        final ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance(message);
        dialogFragment.show(getSupportFragmentManager(), STARTUP_PROGRESS_TAG);
    }

    protected final void showProgress() {

        final String message = mResources.getString(R.string.general_progress);
        showProgress(message);
    }

    protected final void hideProgress() {

        // Dismissal goes through the buffer, so if paused it happens on the next
        // onResumeFragments.
        handleUiAction(new UiAction<GenericStartUpActivity>() {

            @Override
            public void call(final GenericStartUpActivity activity) {

                activity.hideDialogFragment(STARTUP_PROGRESS_TAG);
            }
        });
    }

    protected final void hideStartupErrors() {

        handleUiAction(new UiAction<GenericStartUpActivity>() {

            @Override
            public void call(final GenericStartUpActivity activity) {

                // Dismisses every startup error dialog; tags with no matching fragment are ignored
                // by hideDialogFragment.
                activity.hideDialogFragment(SERVICE_UNAVAILABLE_TAG);
                activity.hideDialogFragment(NETWORK_UNAVAILABLE_TAG);
                activity.hideDialogFragment(ACCESS_DENIED_TAG);
                activity.hideDialogFragment(SERVICE_UNAVAILABLE_WITH_SETTINGS_TAG);
                activity.hideDialogFragment(SERVICE_UNAVAILABLE_WITHOUT_SETTINGS_TAG);
                activity.hideDialogFragment(LOCATION_SPOOFING_TAG);
            }
        });
    }

    protected final void showLocationNotIdentifiedError() {

        // Two messages joined by a newline; the positive "retry" button leads to
        // retryLocationIdentification through the SERVICE_UNAVAILABLE_TAG branch.
        final String message = mResources.getString(R.string.signup_geocoding_failed) + "\n" + mResources.getString(R.string.no_position_text);
        final String title = mResources.getString(R.string.geolocation_error_title);
        final String positiveButton = mResources.getString(R.string.retry_button);
        final String negativeButton = mResources.getString(R.string.finish_button);
        showDialogFragment(title, message, positiveButton, negativeButton, SERVICE_UNAVAILABLE_TAG, false);
    }

    protected final void showNetworkError() {

        final String title = mResources.getString(R.string.network_error);
        final String message = mResources.getString(R.string.toast_network_unavailable);
        // A single OK button; its tag matches no special branch, so clicking it finishes the
        // activity.
        showNonCancelableAlertDialog(title, message, NETWORK_UNAVAILABLE_TAG);
    }

    protected final void showAccessDeniedError(final String message) {

        final String title = mResources.getString(R.string.concurrent_app_access_title);
        showNonCancelableAlertDialog(title, message, ACCESS_DENIED_TAG);
    }

    protected void showLocationSpoofingError() {

        // The only button is a positive "finish", which onPositiveButtonClicked handles through
        // its default branch by finishing.
        showDialogFragment(getString(R.string.dialog_fake_location_detected_title),
                    getString(R.string.dialog_fake_location_detected_message), getString(R.string.finish_button), null, LOCATION_SPOOFING_TAG,
                    false);
    }

    protected void showLocationServiceError(final boolean isSettingsActivityLaunchable) {

        // With a launchable settings screen, the positive button opens location settings and the
        // negative one finishes; otherwise a single positive button finishes.
        if (isSettingsActivityLaunchable) {
            showDialogFragment(getString(R.string.geolocation_error_title), getString(R.string.no_position_text),
                        getString(R.string.button_settings), getString(R.string.finish_button), SERVICE_UNAVAILABLE_WITH_SETTINGS_TAG, false);
        } else {
            showDialogFragment(getString(R.string.geolocation_error_title), getString(R.string.no_position_text),
                        getString(R.string.finish_button), null, SERVICE_UNAVAILABLE_WITHOUT_SETTINGS_TAG, false);
        }
    }

    /**
     * Non-cancelable, so the user must press OK, which finishes the activity.
     */
    protected final void showNonCancelableAlertDialog(final String title, final String message, final String tag) {

        final String positiveButtonText = mResources.getString(R.string.ok);

        showDialogFragment(title, message, positiveButtonText, null, tag, false);
    }

    private void showDialogFragment(final String title, final String message, final String positiveButton, final String negativeButton,
                final String tag, final boolean isCancelable) {

        // The dialog is built inside the action, so while paused even its creation waits; the
        // captured arguments are used as they are when it runs.
        handleUiAction(new UiAction<GenericStartUpActivity>() {

            @Override
            public void call(final GenericStartUpActivity activity) {

                final SimpleDialogFragment locationErrorDialog = SimpleDialogFragment.newInstance(title, message, positiveButton,
                            negativeButton, false);
                locationErrorDialog.setCancelable(isCancelable);
                // Registers the activity passed at run time, which receives the positive and
                // negative button callbacks.
                locationErrorDialog.setListeningActivity(activity);
                locationErrorDialog.show(activity.getSupportFragmentManager(), tag);
            }
        });
    }

    private void hideDialogFragment(final String fragmentTag) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // instanceof is false for null, so a tag with no fragment is a no-op.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    protected boolean isNetworkConnected() {

        return mNetworkHelper.isNetworkConnected();
    }

    /**
     * Check if the merchant is logged in.
     *
     * @return whether a merchant session is present and, thus, the user is
     *         authenticated.
     */
    protected boolean isMerchantLoggedIn() {

        // True only when a session object is present.
        return getCurrentSessionData().isPresent();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        startCrashlytics();

        // A launcher MAIN intent reaching an instance that is not the task root means a task is
        // already running; finishing here returns the user to it, and the early return skips the
        // layout setup.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.launch);
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, leads to the same callback.
        if (requestCode == REQUEST_CODE_LOCATIONSETTINGS) {
            // returning from the location settings: trigger location
            // initialization regardless of the result code
            onLocationSettingsActivityResult();
        }
    }

    /**
     * Callback method that is triggered on an incoming result of the location
     * settings activity. This settings activity is started from the startup
     * activity with {@link #startActivityForResult(android.content.Intent, int)}
     */
    protected abstract void onLocationSettingsActivityResult();

    /**
     * Abstract method: Checks whether the activity is able to resume depending
     * on the given constraint.
     */
    @Override
    protected abstract void checkActivityOnResumeRequirements();

    /**
     * Called from {@link GenericStartUpActivity#onPositiveButtonClicked} in case
     * a positive button click requests to retry the location identification.
     */
    protected abstract void retryLocationIdentification();

    /**
     * Finish the activity if the negative button was clicked. Together with
     * {@link #onPositiveButtonClicked}, these callback methods handle the
     * general actions taken in the startup activity in case of an error.
     */
    @Override
    public void onNegativeButtonClicked(final DialogFragment dialog) {

        finish();
    }

    /**
     * Positive action in case of an error depends on which error occurs: retry
     * location identification or re-direct to location settings.
     */
    @Override
    public void onPositiveButtonClicked(final DialogFragment dialog) {

        // Branches on the dialog's fragment tag: the location error retries, the settings variant
        // opens location settings, and every other dialog finishes the activity.
        final String tag = dialog.getTag();
        if (SERVICE_UNAVAILABLE_TAG.equals(tag)) {
            retryLocationIdentification();
        } else if (SERVICE_UNAVAILABLE_WITH_SETTINGS_TAG.equals(tag)) {
            startLocationSettingsActivityForResult();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the request code and grant results are passed on; the permissions array is not
        // used.
        mPermissionsManager.onRequestPermissionResult(requestCode, grantResults);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The flag is cleared after the callback, so each reload triggers one retry.
        if (mRetryLocationIdentification) {
            onLocationSettingsActivityResult();
            mRetryLocationIdentification = false;
        }
    }

    protected boolean hasPermissions() {
        // Same lazy creation as in requestPermissions, so either may run first.
        if (mPermissionsManager == null) {
            mPermissionsManager = new CorePermissionsManager(this);
        }
        return mPermissionsManager.hasPermissions();
    }

    protected void requestPermissions() {
        if (mPermissionsManager == null) {
            mPermissionsManager = new CorePermissionsManager(this);
        }
        mPermissionsManager.requestPermissions();
    }

    public Observable<SimpleLocation> getLocationIdentifier() {
        // Each subscription registers its own listener on the main thread and delivers on it; if
        // no fix arrives within 15000 ms the timeout emits a TimeoutException and unsubscribes,
        // which removes the listener.
        return Observable.create(new LocationIdentifier(mLocationProvider))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .timeout(15000, TimeUnit.MILLISECONDS);
    }

    /**
     * Start the location settings from the android base activity.
     */
    private void startLocationSettingsActivityForResult() {

        // The result comes back to onActivityResult with REQUEST_CODE_LOCATIONSETTINGS.
        final Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(i, REQUEST_CODE_LOCATIONSETTINGS);
    }

    private void startCrashlytics() {
        // Records the current year from the device's calendar as a Crashlytics key, attached to
        // later reports.
        Crashlytics.setInt("system_year", Calendar.getInstance().get(Calendar.YEAR));
    }
}
