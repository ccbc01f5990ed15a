/*
 * Sets up the payment app's process at startup. onCreate starts crash reporting, registers the
 * Adyen library, builds the Dagger graph and injects the controllers, installs a tracking
 * uncaught-exception handler, and then starts account setup and tracker sync in the background.
 * Each step relies on the one before it: the graph needs the library, and the exception handler
 * and the UI controller need injected fields. Activities later attach and detach through the
 * UIController this class holds. A static instance makes the running application reachable through
 * getInstance.
 */
package de.raltenia.payment;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.view.ViewConfiguration;

import com.adyen.library.AdyenBuildConfig;
import com.adyen.library.AdyenLibraryInterface;
import com.adyen.library.exceptions.AlreadyRegisteredException;
import com.adyen.library.exceptions.NotYetRegisteredException;
import com.adyen.library.real.LibraryReal;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import dagger.ObjectGraph;

import de.raltenia.payment.auth.AccountController;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.tracking.TrackUncaughtExceptionHandler;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.communication.tracking.UncaughtExceptionTracker;
import de.raltenia.payment.injection.ActivityModule;
import de.raltenia.payment.injection.ApplicationModule;
import de.raltenia.payment.injection.ControllerModule;
import de.raltenia.payment.injection.LocationModule;
import de.raltenia.payment.logic.controller.ApplicationController;
import de.raltenia.payment.logic.controller.PincodeController;
import de.raltenia.payment.logic.controller.TransactionEngineController;
import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.UIController;
import de.raltenia.payment.ui.capability.InjectCapable;
import de.raltenia.payment.util.GeneralUtilities;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;

public class TalnetecApplication extends MultiDexApplication implements InjectCapable {

    private static final String LOG_TAG = TalnetecApplication.class.getSimpleName();

    /**
     * Stays false until onCreate runs, then becomes the inverse of the release boolean resource: a
     * release build gives false, any other build gives true.
     */
    public static boolean enableLogging = false;

    /**
     * Set in onCreate, so getInstance returns null if called before the application has been
     * created.
     */
    private static TalnetecApplication instance;

    public static TalnetecApplication getInstance() {
        return instance;
    }

    private UIController uiController;

    /**
     * Package-private and null until injectManually creates it. LocationModule reads this field
     * directly.
     */
    ApplicationController applicationController;

    /**
     * A tool that takes care of injections.
     */
    private ObjectGraph applicationGraph;

    @Inject
    PincodeController mPincodeController;
    /**
     * Not injected: onCreate builds it after injection. The background task started from onCreate
     * relies on it being set.
     */
    private AccountController mAccountController;
    @Inject
    Tracker mTracker;
    @Inject
    TransactionEngineController mTransactionEngineController;

    @Inject
    UncaughtExceptionTracker mUncaughtExceptionTracker;

    private void forceOverflowForDevicesWithHardwareButton() {
        // Reflection sets the private permanent-menu-key flag to false so the overflow menu
        // appears even on devices with a hardware menu key. Any failure is swallowed, so startup
        // continues without the change.
        try{
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null){
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }
    }

    public ObjectGraph getApplicationGraph() {
        return applicationGraph;
    }

    /**
     * LocationModule receives the applicationController field, not the appController parameter, so
     * the field must already be assigned when this runs, as injectManually ensures.
     */
    protected List<Object> getModules(ApplicationController appController, AdyenLibraryInterface adyenLibrary) {
        return ImmutableList.of(
                new ApplicationModule(this),
                new ActivityModule(),
                new ControllerModule(appController, adyenLibrary),
                new LocationModule(applicationController));
    }

    public PincodeController getPincodeController() {
        return mPincodeController;
    }


    @Override
    public void inject(Object object) {
        // applicationGraph is null until onCreate has run injectManually, so calling inject
        // earlier throws a NullPointerException.
        applicationGraph.inject(object);
    }

    /**
     * Creates the controllers and the object graph and injects the application controller
     * and this application.
     */
    private void injectManually(AdyenLibraryInterface adyenLibrary) {
        uiController = new UIController();
        applicationController = new ApplicationController(uiController, getApplicationContext());
        // The ApplicationController must exist before the graph is created because
        // ControllerModule takes it as an argument. It is injected before the application itself.
        applicationGraph = ObjectGraph.create(getModules(applicationController, adyenLibrary).toArray());

        applicationGraph.inject(applicationController);

        applicationGraph.inject(this); // this should be at the bottom of the method
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting starts first, so failures in the rest of onCreate can be reported.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        enableLogging = !getResources().getBoolean(de.talnetec.androidphone.R.bool.release);

        instance = this;

        // The library has to be obtained before injectManually, because ControllerModule receives
        // it.
        final AdyenLibraryInterface adyenLibrary = registerAdyenLibrary();

        injectManually(adyenLibrary);

        // register the uncaught exception handler
        Preconditions.checkNotNull(mUncaughtExceptionTracker);
        // Wraps the current default handler. This requires injection to have filled
        // mUncaughtExceptionTracker; checkNotNull throws a NullPointerException if it did not.
        registerUncaughtExceptionHandler(mUncaughtExceptionTracker);

        // onCreate runs on the main thread, which satisfies the UI-thread precondition checked
        // inside this call.
        workaroundBluetoothAdapterInitialization();
        forceOverflowForDevicesWithHardwareButton();

            /*
             * Controllers are the glue between applications UI and the main
             * logic.
             */

        uiController.setControllers(applicationController, mTransactionEngineController);

        // Create account controller
        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        // Built after injection and before the background task below, which uses it through
        // initNonUserAccounts and initSync.
        mAccountController = new AccountController(getResources(), accountManager);


        // Lifecycle logging for debug mode only. The registration method is looked up and invoked
        // by reflection, and any Throwable is logged and ignored, so a failure here never stops
        // startup.
        if (DebugUtil.isDebugMode(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        Log.v(activity.getClass().getSimpleName(), "onActivityCreated");
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        Log.v(activity.getClass().getSimpleName(), "onActivityDestroyed");
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        Log.v(activity.getClass().getSimpleName(), "onActivityPaused");
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        Log.v(activity.getClass().getSimpleName(), "onActivityResumed");
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        Log.v(activity.getClass().getSimpleName(), "onActivitySaveInstanceState");
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        Log.v(activity.getClass().getSimpleName(), "onActivityStarted");
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        Log.v(activity.getClass().getSimpleName(), "onActivityStopped");
                    }
                };

                @SuppressWarnings("PublicMethodNotExposedInInterface")
                Method registerActivityLifecycleCallbacks = getClass().getMethod(
                        "registerActivityLifecycleCallbacks",
                        Class.forName("android.app.Application$ActivityLifecycleCallbacks")
                );

                registerActivityLifecycleCallbacks.invoke(this, activityLifecycleCallbacks);
            } catch (Throwable t) {
                Log.e(LOG_TAG, "couldn't register activity lifecycle callbacks", t);
            }
        }
        // Runs off the main thread. If initNonUserAccounts throws an IOException, initSync is
        // skipped and tracker sync is not enabled for this run. Other exceptions are not caught
        // here.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... noparams) {
                try {
                    initNonUserAccounts();
                    initSync();
                } catch (IOException iOException) {
                    Log.w(LOG_TAG, "Non-user accounts initialization failed");
                    Log.d(LOG_TAG, "Non-user account sync failure", iOException);
                }
                return null;
            }
        }.execute();
    }

    /**
     * An AlreadyRegisteredException is tolerated, and the finally block fetches the library in
     * every case. If getLib still reports it unregistered, a RuntimeException aborts startup. The
     * debug flag is set only after the library has been obtained.
     */
    private AdyenLibraryInterface registerAdyenLibrary() {
        final AdyenLibraryInterface adyenLibrary;
        try {
            LibraryReal.registerLib(getApplicationContext(), "Talnetec");
        } catch (AlreadyRegisteredException e) {
            Log.d(LOG_TAG, "Adyen library is already registered");
        } finally {
            try {
                adyenLibrary = LibraryReal.getLib();
            } catch (NotYetRegisteredException ex) {
                throw new RuntimeException("Adyen library is not registered. LibraryReal.registerLib() failed");
            }
        }
        AdyenBuildConfig.DEBUG = DebugUtil.isDebugMode(getApplicationContext());
        return adyenLibrary;
    }

    /**
     * Returns the {@link ApplicationController} used in the application.
     * @return  {@link ApplicationController}
     */
    public ApplicationController getApplicationController() {
        return applicationController;
    }

    /**
     * Pre-registers the given toplevel activity with the UI controller, if there is one.
     */
    public void preRegisterCurrentActivity(ToplevelActivity activity) {
        // uiController is null before onCreate, so this call is silently skipped in that case.
        if (uiController != null) {
            uiController.preRegisterActivity(activity);
        }
    }

    public void registerCurrentActivity(ToplevelActivity activity) {
        Log.i(LOG_TAG, "registering activity " + activity.toString());
        // No null check here, unlike the pre-register and unregister calls, so this must only be
        // called after onCreate.
        uiController.registerActivity(activity);
    }

    public void executePendingUiRequests(boolean retainRequired) {
        // Also dereferences uiController without a check, so it requires onCreate to have run.
        uiController.executePendingUiRequests(retainRequired);
    }

    /**
     * Call this method when your activity is going to be destroyed. It detaches your toplevelActivity
     * from TalnetecApplication.
     */
    public void unregisterCurrentActivity(ToplevelActivity activity) {
        Log.i(LOG_TAG, "unregistering activity " + activity.toString());
        if (uiController != null) {
            uiController.unregisterActivity(activity);
        }
    }

    private void initNonUserAccounts() throws IOException {
        // No need to create event tracking API system account if it's already present
        if (!mAccountController.getEventTrackingApiAccount().isPresent()) {
            boolean systemAccountCreated = mAccountController.createEventTrackingApiAccount();
            if (!systemAccountCreated) {
                Log.i(LOG_TAG, "System account couldn't be created");
            }
        }
    }

    private void initSync() {
        // Depends on mAccountController being set and on the tracker having been injected.
        mTracker.enableSync(mAccountController);
    }

    private void registerUncaughtExceptionHandler(UncaughtExceptionTracker uncaughtExceptionTracker) {
        // The previous default handler is passed into the tracking handler rather than dropped.
        Thread.UncaughtExceptionHandler currentUncaughtExceptionHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        TrackUncaughtExceptionHandler trackUncaughtExceptionHandler =
                new TrackUncaughtExceptionHandler(
                        currentUncaughtExceptionHandler, uncaughtExceptionTracker);
        Thread.setDefaultUncaughtExceptionHandler(trackUncaughtExceptionHandler);
    }

    /**
     * Initializes the default Bluetooth adapter; must be called on the UI thread.
     */
    private void workaroundBluetoothAdapterInitialization() {
        Preconditions.checkState(
                GeneralUtilities.isCurrentThreadUiThread(),
                "Bluetooth adapter must be initialized on the UI thread");
        // The returned adapter is discarded. The call is made for its effect of initializing the
        // default adapter on the UI thread; checkState throws an IllegalStateException on any
        // other thread.
        BluetoothAdapter.getDefaultAdapter();
    }

}
