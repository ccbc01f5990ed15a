package de.raltenia.payment.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.common.base.Optional;

import dagger.ObjectGraph;

import de.raltenia.payment.ApplicationEventHandler;
import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.event.FatalErrorEvent;
import de.raltenia.payment.event.handler.SimpleAlertHandler;
import de.raltenia.payment.event.logout.AppFinishEvent;
import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.injection.TalnetecApplicationProvider;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.AppAccessHelper;
import de.raltenia.payment.logic.controller.ApplicationController;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.controller.location.DefaultLocationProvider;
import de.raltenia.payment.logic.controller.location.LocationChangeAdapter;
import de.raltenia.payment.logic.controller.location.LocationChangeListener;
import de.raltenia.payment.logic.controller.location.LocationMethod;
import de.raltenia.payment.logic.controller.location.SimpleLocation;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.ui.capability.LocalUiControllerCapable;
import de.raltenia.payment.ui.controller.LocalUiController;
import de.raltenia.payment.ui.controller.LocalUiControllerFactory;
import de.raltenia.payment.ui.general.NotificationFragment;
import de.raltenia.payment.ui.general.dialog.SimpleDialogFragment;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.requests.ReusableRequest;
import de.raltenia.payment.ui.util.SettingsUtils;
import de.greenrobot.event.EventBus;
import de.talnetec.androidphone.R;

import java.util.Collection;

import javax.inject.Inject;

/**
 * Abstract class for managing basic app activities which relate mainly to screens with user interactions.<br>
 * It takes care of injecting dependencies to derived activities as well as providing the possibility to inject derived
 * activities them self. It implements the {@link InjectCapable} interface so that it can be
 * used for injecting children.<br>
 * This class also provides the possibility to check if a specific activity is allowed to be finished in case of
 * finish event intent is broadcast.<br>
 * Event handling is also taken care of.
 */
public abstract class ToplevelActivity extends AppCompatActivity implements InjectCapable,
        LocalUiControllerCapable,
        SimpleDialogFragment.DialogFragmentTwoButtonListener {

    protected FinishReceiver mFinishReceiver;

    @Inject EventBus mEventBus;
    @Inject LogoutController mLogoutController;
    @Inject SessionDataController mSessionDataController;
    @Inject AppAccessHelper mAppAccessHelper;

    private ErrorCatcher mErrorCatcher;
    private boolean mWillBeRecreated = false;
    private LocationChangeListener mLocationChangeListener = new LocationChangeAdapter();

    private boolean mIsRetainRequestsRequired;

    private DefaultLocationProvider mLocationProvider;
    private LocalUiControllerFactory mLocalUiControllerFactory;

    private boolean mForcePortrait;

    private static final String LOCATION_SPOOFING_DIALOG_TAG = "location_spoofing";
    private static final String LOCATION_SERVICE_UNAVAILABLE_DIALOG_TAG = "location_service_unavailable_error";
    private static final String ACCESS_DENIED_DIALOG_TAG = "access_denied_fragment";

    private static int sRequestedOrientation=-1;


    /**
     * Shared by every ToplevelActivity, so a temporary landscape request made in one screen still
     * holds in the next screen it opens. -1 means no temporary landscape is in effect; 0 means
     * landscape was forced.
     */
    private static int getOrientation (){
        return sRequestedOrientation;
    }

    private static void setOrientation(int val){
        sRequestedOrientation = val;
    }


    /**
     * Defines if the activity can be finished by event intent, according to the derived implementation.<br>
     * If this method is overwritten to always return false than it is not possible to close an activity by intent.
     *
     * @return true if activity can be finished by event, false otherwise.
     */
    protected boolean allowActivityToBeFinishedByIntent() {
        // Read again in onCreate, onPause and onDestroy. An override must return the same value
        // for the whole lifetime of the activity. Otherwise onDestroy may unregister a receiver
        // that was never registered, which throws.
        return true;
    }

    /**
     * Changes the current reader type.
     *
     * @param nextCardReader                     The reader type which should be used next
     * @param cardReaderChangeCompletionListener A listener which will be called on completion of invoking the change.
     */
    public final void changeReaderType(CardReaderType nextCardReader,
            ApplicationEventHandler.CardReaderChangeCompletionListener cardReaderChangeCompletionListener) {
        // mReaderRequestHandler must be set through setReaderRequestHandler before any reader
        // method is called.
        mReaderRequestHandler.changeReader(nextCardReader, cardReaderChangeCompletionListener);
    }

    private void showLocationSpoofingDialog() {
        Resources res = getResources();
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                res.getString(R.string.dialog_fake_location_detected_title),
                res.getString(R.string.dialog_fake_location_detected_message),
                res.getString(R.string.finish_button),
                false);
        // Not cancelable, so the dialog can only be left through its button, which logs out in
        // onPositiveButtonClicked.
        dialog.setCancelable(false);
        dialog.setListeningActivity(this);

        dialog.show(getSupportFragmentManager(), LOCATION_SPOOFING_DIALOG_TAG);
    }

    private void showLocationServiceErrorDialog() {
        SimpleDialogFragment dialog = SimpleDialogFragment
                .newInstance(getString(R.string.geolocation_error_title), getString(R.string.no_position_text),
                        getString(R.string.button_settings), getString(R.string.finish_button),
                        false);
        // Not cancelable: the user must either open the location settings or finish the app.
        dialog.setCancelable(false);
        dialog.setListeningActivity(this);
        dialog.show(getSupportFragmentManager(), LOCATION_SERVICE_UNAVAILABLE_DIALOG_TAG);
    }

    private void hideErrorDialogs() {
        hideDialogFragment(LOCATION_SPOOFING_DIALOG_TAG);
        hideDialogFragment(LOCATION_SERVICE_UNAVAILABLE_DIALOG_TAG);
        hideDialogFragment(ACCESS_DENIED_DIALOG_TAG);
    }

    /**
     * Does nothing when no fragment has the tag or the fragment is not a DialogFragment.
     */
    private void hideDialogFragment(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f instanceof DialogFragment) {
            ((DialogFragment)f).dismiss();
        }
    }

    /**
     * Determine if the app should be forced to portrait mode.
     * This is done via the merchant configuration for screen orientation.
     * The data required for the decision is taken from the current session data.
     */
    protected void determineOrientation() {
        // get the current merchant ID from the session
        Optional<SessionData> sessionData = getCurrentSessionData();
        Optional<String> merchantIdOptional;
        if (sessionData.isPresent()) {
            // A null id at the end of this chain becomes absent rather than failing.
            String merchantId = sessionData.get().merchantData().masterAccountData().id();
            merchantIdOptional = Optional.fromNullable(merchantId);
        } else {
            merchantIdOptional = Optional.absent();
        }

        // determine if we need to stay in portrait mode:
        // 0 landscape, 1 portrait
        mForcePortrait = 1 == getLocalUiController().getPreferredOrientation(merchantIdOptional);

        // Example: a preference of 1 with the shared value at -1 gives portrait. After
        // forceLandscapeModeIfNecessary stores 0, every screen resolves to landscape until
        // restorePortraitModeIfNecessary stores -1 again.
        int currentOrientation=getOrientation();
        // 0 equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
        int requiredOrientation=0; // landscape by default
        if(mForcePortrait && (currentOrientation==-1)){
            // portrait is forced and landscape has not been requested temporarily
            requiredOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        setRequestedOrientation(requiredOrientation);
    }

    /**
     * if the currently relevant merchant requires portrait mode, set to landscape
     */
    public void forceLandscapeModeIfNecessary(){
        // Does nothing unless the last determineOrientation call found a portrait preference.
        if(mForcePortrait){
            setOrientation(0);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void restorePortraitModeIfNecessary(){
        if(mForcePortrait){
            setOrientation(-1);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected Collection<CardReaderType> getAvailableReader() {
        return mReaderRequestHandler.getAvailableReader();
    }

    public final CardReaderType getCurrentReader() {
        return mReaderRequestHandler.getCurrentReader();
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    public CardReaderType getLastReaderType() {
        return mReaderRequestHandler.getLastReaderType();
    }

    @Override
    public LocalUiController getLocalUiController() {
        // Asks the factory on every call. Callers get no instance cached here.
        return mLocalUiControllerFactory.createLocalUiController(this);
    }

    /**
     * Created once and cached, so the instance unregistered in onDestroy is the one registered in
     * onPostCreate.
     */
    protected ActivityLogoutCatcher getLogoutCatcher() {
        if (mLogoutCatcher == null) {
            mLogoutCatcher = new ActivityLogoutCatcher(this, mEventBus, getLocalUiController(), mLogoutController);
        }
        return mLogoutCatcher;
    }

    public final Optional<SessionData> getCurrentSessionData() {
        return mSessionDataController.getCurrentSessionData();
    }

    /**
     * Return a FragmentTransaction with the custom animations for the given animation type
     */
    public FragmentTransaction getTransactionWithAnimation(AnimationType animationType) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        // get a transaction to do the replace the fragment (body)
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

        // The four-argument form also sets the back-stack pop animations. The "Reversable"
        // variants mirror enter and exit on pop. The two-argument forms leave pop animations at
        // their defaults. A null or unlisted type returns the transaction without custom
        // animations.
        if (AnimationType.SlideRightToLeftReversable.equals(animationType)) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                    R.anim.slide_out_right);
        } else if (AnimationType.SlideLeftToRightReversable.equals(animationType)) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (AnimationType.NoneSlideRightToLeftReversable.equals(animationType)) {
            fragmentTransaction.setCustomAnimations(R.anim.empty_anim, R.anim.empty_anim, R.anim.slide_in_left,
                    R.anim.slide_out_right);
        } else if (AnimationType.SlideRightToLeft.equals(animationType)) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else if (AnimationType.SlideLeftToRight.equals(animationType)) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left,
                    R.anim.slide_out_right);
        } else if (AnimationType.FadeIn.equals(animationType)) {
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (AnimationType.FadeIn_NoOutAnimation.equals(animationType)) {
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, R.anim.empty_anim);
        } else if (AnimationType.None.equals(animationType)) {
            fragmentTransaction.setCustomAnimations(R.anim.empty_anim, R.anim.empty_anim);
        }
        return fragmentTransaction;
    }

    /**
     * Can be overwritten to provide a default for handling startup from external intents
     */
    protected void handleDefaultStartup() {

    }

    @Override public void inject(Object object) {
        TalnetecApplication talnetec = (TalnetecApplication)getApplicationContext();
        talnetec.inject(object);
    }

    /**
     * Injects this object using the current application graph.
     */
    protected void buildGraphAndInjectSelf() {
        ObjectGraph objectGraph = getApplicationGraph();
        objectGraph.inject(this);
    }

    /**
     * Returns the current application graph for injecting purposes.
     *
     * @return The current application graph
     */
    public ObjectGraph getApplicationGraph() {
        TalnetecApplication talnetec = (TalnetecApplication)getApplicationContext();
        return talnetec.getApplicationGraph();
    }

    /**
     * Needs to be called from each derived class on onCreate with super.onCreate(savedInstanceState).
     *
     * @param savedInstanceState if the activity is re-initialized after previously being shut down then this Bundle
     * contains the data it most recently supplied
     * {@link android.app.Activity#onSaveInstanceState(android.os.Bundle)}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TalnetecApplicationProvider applicationProvider = new TalnetecApplicationProvider();
        TalnetecApplication application = applicationProvider.get();

        ApplicationController applicationController = application.getApplicationController();
        mLocationProvider = applicationController.getLocationProvider();

        mLocalUiControllerFactory = applicationController.getLocalUicontrollerFactory();

        // Injected before super.onCreate, so the fields are already set when fragments restored
        // inside super.onCreate reach the activity.
        buildGraphAndInjectSelf();

        super.onCreate(savedInstanceState);

        // all requests that have been retained before the activity restart need to be restored
        mIsRetainRequestsRequired = savedInstanceState != null;

        // Registered under the same condition that onDestroy uses to unregister.
        if(allowActivityToBeFinishedByIntent()) {
            mFinishReceiver = new FinishReceiver();
            registerReceiver(mFinishReceiver, new IntentFilter("de.raltenia.FINISH_ACTIVITIES"));
        }
    }

    /**
     * Needs to be called from each derived class on onPostCreate with super.onPostCreate(savedInstanceState).
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mErrorCatcher = new ErrorCatcher();
        // Sticky registration delivers a FatalErrorEvent posted before this activity existed.
        // ErrorCatcher removes the event after showing it, so it is shown only once.
        mEventBus.registerSticky(mErrorCatcher);
        if (getLogoutCatcher() != null) {
            mEventBus.register(getLogoutCatcher());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Retained requests survive only when onSaveInstanceState ran first, so that a recreated
        // activity can restore them.
        if(!mWillBeRecreated && mRetainedRequestStore != null) {
            mRetainedRequestStore.clear(this);
        }

        if(allowActivityToBeFinishedByIntent()) {
            unregisterReceiver(mFinishReceiver);
        }

        if (mErrorCatcher != null) {
            mEventBus.unregister(mErrorCatcher);
        }
        if (getLogoutCatcher() != null) {
            mEventBus.unregister(getLogoutCatcher());
        }
    }

    @Override public void onNegativeButtonClicked(DialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the location service dialog has a negative button.
        if (LOCATION_SERVICE_UNAVAILABLE_DIALOG_TAG.equals(tag)) {
            mEventBus.post(new AppFinishEvent());
        }
    }

    @Override public void onPositiveButtonClicked(DialogFragment dialog) {
        String tag = dialog.getTag();
        if (LOCATION_SERVICE_UNAVAILABLE_DIALOG_TAG.equals(tag)) {
            SettingsUtils.openLocationSettings(ToplevelActivity.this);
        }
        else if (LOCATION_SPOOFING_DIALOG_TAG.equals(tag)) {
            // The spoofing dialog's single button logs out.
            mLogoutController.silentLogout();
        }
    }

    /**
     * Handles a request which is dispatched by the UI and makes sure it is retained if it is a retainable request,
     * then passes it on to {@link #handleRequest(de.raltenia.payment.ui.requests.Request)}.
     *
     * @param request The request to handle
     */
     public final boolean onHandleRequest(Request request) {
        // Retained before handling so the request can be restored if the activity is recreated.
        // mRetainedRequestStore must be set before the first ReusableRequest arrives.
        if (request instanceof ReusableRequest) {
            ReusableRequest reusableRequest = (ReusableRequest)request;
            mRetainedRequestStore.retain(reusableRequest);
        }

        return handleRequest(request);
    }

    public abstract boolean handleRequest(Request request);

    @Override
    protected void onStart() {
        super.onStart();
        // Without the fine location permission, no updates are requested.
        if (hasLocationPermission()) {
            startListeningToLocationUpdates();
        }
    }

    @Override
    protected void onResume() {
        ((TalnetecApplication)getApplicationContext()).preRegisterCurrentActivity(this);
        // The activity is pre-registered with the application before super.onResume.
        super.onResume();
        determineOrientation();
        // display a specific icon
        int logo = provideActionBarIcon();
        // -1 keeps the default logo.
        if (logo > -1) {
            getSupportActionBar().setLogo(logo);
        }

        checkActivityOnResumeRequirements();
    }

    /**
     * The activity is fully registered only when app access is allowed, the location service is
     * available and no spoofing is detected. Below M, spoofing is checked through the settings.
     * From M on, the current location must be present and not a mock; with no location yet, the
     * activity is not registered.
     */
    protected void checkActivityOnResumeRequirements() {
        if (!getLocalUiController().isAppAccessAllowed(mAppAccessHelper)) {
            return;
        }
        if (!SettingsUtils.isLocationServiceAvailable(this)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !SettingsUtils.isLocationSpoofing(this)) {
            ((TalnetecApplication)getApplicationContext()).registerCurrentActivity(this);
        }
        if (   Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && mLocationProvider.getCurrentLocation().isPresent()
            && !((SimpleLocation) mLocationProvider.getCurrentLocation().get()).isMockLocation()) {

            ((TalnetecApplication)getApplicationContext()).registerCurrentActivity(this);
        }
    }

    /**
     * At most one dialog is shown, in this priority: access denied, spoofing (below M only), then
     * location service unavailable (only with permission granted).
     */
    protected void displayDialogIfRequired() {
        if (!getLocalUiController().isAppAccessAllowed(mAppAccessHelper)) {
            showAccessDeniedDialog();
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && SettingsUtils.isLocationSpoofing(this)) {
            showLocationSpoofingDialog();
        }
        else if (hasLocationPermission() && !SettingsUtils.isLocationServiceAvailable(this)) {
            showLocationServiceErrorDialog();
        }
    }

    private void showAccessDeniedDialog() {
        NotificationFragment fragment = getLocalUiController().getNotificationForAccessDenial(mAppAccessHelper);
        fragment.show(getSupportFragmentManager(), ACCESS_DENIED_DIALOG_TAG);
    }

    @Override protected void onResumeFragments() {
        super.onResumeFragments();

        // next handle any pending requests
        ((TalnetecApplication)getApplicationContext()).executePendingUiRequests(mIsRetainRequestsRequired);

        // Dismissing first keeps the dialogs from stacking. It also removes any dialog whose
        // condition no longer holds before the current state is checked again.
        hideErrorDialogs();
        displayDialogIfRequired();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the unconditional pre-registration in onResume.
        ((TalnetecApplication)getApplicationContext()).unregisterCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopListeningToLocationUpdates();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Tells onDestroy to keep the retained requests.
        mWillBeRecreated = true;
        // keeps the saved state non-empty as a workaround for platform issue 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public int provideActionBarIcon() {
        // Override to return a drawable resource id for the action bar logo.
        return -1;
    }

    public enum AnimationType {
        FadeIn,
        FadeIn_NoOutAnimation,
        None,
        NoneSlideRightToLeftReversable,
        SlideLeftToRight,
        SlideLeftToRightReversable,
        SlideRightToLeft,
        SlideRightToLeftReversable
    }


    public void setReaderRequestHandler(ReaderRequestHandler readerRequestHandler) {
        mReaderRequestHandler = readerRequestHandler;
    }




    /**
     * Shows a simple alert dialog with the given title and message.
     *
     * @param title   The dialog title
     * @param message The dialog message
     */
    public void showAlertDialog(String title, String message) {
        // Defaults are used only when both are null; a single null is passed through unchanged.
        if ((title == null) && (message == null)) {
            title = getString(R.string.app_name);
            message = getString(R.string.dialog_no_message);
        }

        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(title, message, getString(R.string.ok),
                false);
        dialog.show(getSupportFragmentManager(), SimpleDialogFragment.TAG);
    }



    void setRetainedRequestStore(RetainedRequestStore retainedRequestStore) {
        mRetainedRequestStore = retainedRequestStore;
    }

    @Override
    public void startActivity(final Intent intent) {
        // add some data to the intent
        Intent modIntent = getLocalUiController().prepareActivityIntent(intent);

        super.startActivity(modIntent);
    }

    /**
     * This is a copy of the standard activity method, but with the possibility to set additional flags to the outgoing
     * intent
     */
    public void startActivity(final Intent intent, final int flags) {
        // add some data to the intent
        Intent modIntent = getLocalUiController().prepareActivityIntent(intent);
        // setFlags replaces all flags on the intent, including any that prepareActivityIntent
        // added.
        modIntent.setFlags(flags);

        super.startActivity(modIntent);
    }

    private void startListeningToLocationUpdates() {
        LocationMethod locationMethod = getLocalUiController().getLocationMethod();
        // The location method chosen by the local UI controller replaces the provider's method
        // before updates are requested.
        mLocationProvider.overrideLocationMethod(locationMethod);
        mLocationProvider.requestLocationUpdatesForListener(mLocationChangeListener);
    }

    private void stopListeningToLocationUpdates() {
        // Removes the same listener instance that was added in onStart.
        mLocationProvider.removeLocationUpdateListener(mLocationChangeListener);
    }



    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    private class ErrorCatcher {
        /**
         * Wraps the event in a copy whose positive action logs out silently, then removes the
         * sticky original so it is not delivered again.
         */
        @SuppressWarnings("unused") public void onEventMainThread(FatalErrorEvent event) {
            FatalErrorEvent logoutEvent = new FatalErrorEvent(event);
            logoutEvent.setAlertListener(new AlertEvent.AlertListener() {
                @Override public void onPositiveAction() {
                    mLogoutController.silentLogout();
                }
            });

            SimpleAlertHandler alertHandler = new SimpleAlertHandler(ToplevelActivity.this, logoutEvent);
            alertHandler.showAlert();
            mEventBus.removeStickyEvent(event);
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    private ReaderRequestHandler mReaderRequestHandler;
    private RetainedRequestStore mRetainedRequestStore;

    private ActivityLogoutCatcher mLogoutCatcher;

}
