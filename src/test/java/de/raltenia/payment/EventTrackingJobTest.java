/*
 * Drives the whole app under Robolectric, then checks the backend stub's records: tracked events
 * and a crash that happen while offline reach the logs endpoint in one batch once connectivity
 * returns. AccountManagerService stands in for the system's account manager. Its addAccount posts
 * work to the main looper, finds the app's authenticator service through manifest meta-data, binds
 * it and completes a Result future that the caller blocks on. start() waits for the tracking
 * account that the app's start-up creates this way. The first test then drives the app's sync
 * adapter through sync(), which poses as the system uid and waits on a latch. The second test
 * calls TrackUncaughtExceptionHandler directly to show the crash is handed on, both with the app's
 * tracker and with a null one.
 */
package de.raltenia.payment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.raltenia.payment.communication.tracking.TrackUncaughtExceptionHandler;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.talnetec.androidphone.R;
import stubs.backend.BackendStub;
import stubs.backend.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tracked events start the upload service, which sends them in batches to fapi's logs and
 * waits for the network when it is off; an uncaught exception is tracked and handed on; the
 * tracking account comes from the app's authenticator service and syncs through its sync adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EventTrackingJobTest.AccountManagerService.class)
public class EventTrackingJobTest {

    /**
     * Built fresh in start() for each test; backend's state() is where requests, sessions and
     * uploaded log events are read back.
     */
    private BackendStub backend;
    private AppDriver phone;
    private String accountType;
    private String authority;
    private Account account;

    @Before
    public void start() {
        backend = AppDriver.backend();
        phone = new AppDriver().hostReady().androidId("9774d56d682e549c");
        // Account type and sync authority come from the app's own string resources, so the test
        // follows whatever the app is configured with.
        accountType = phone.app.getString(R.string.tracking_api_account_type);
        authority = phone.app.getString(R.string.tracking_provider_authority);
        // the app's start-up task waits for the account manager, which runs on the main thread
        account = phone.waitFor("tracking account", 10000, () -> {
            Account[] accounts = AccountManager.get(phone.app).getAccountsByType(accountType);
            // Null while no account, or more than one, of the type exists, so a duplicate account
            // makes the wait time out instead of passing.
            return accounts.length == 1 ? accounts[0] : null;
        });
    }

    @Test
    public void eventsAndACrashAreUploadedOnceTheNetworkIsBack() throws Exception {
        phone.launch();
        phone.logIn("demo@example.com", "secret123");
        phone.waitForActivity(PaymentActivity.class, 30000);

        // the start-up task made the tracking account through the app's authenticator and
        // switched its sync on
        assertEquals("logfrontend", account.name);
        // Automatic sync is switched on after the account appears, so the flag is waited for
        // rather than asserted at once.
        phone.waitFor("sync on", 10000, () -> ContentResolver.getSyncAutomatically(account, authority));

        // login's events are gathered for a later batch; the network goes away
        assertTrue(phone.runStartedServices() > 0);
        ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so the same object can be restored later; setting null
        // makes getActiveNetworkInfo report no network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // a background thread of the app crashes while offline
        Thread crashing = new Thread(() -> {
            // Thrown on a thread of its own so it reaches the default uncaught exception handler
            // the app installed; join() makes sure that handler has finished before the started
            // services are run.
            throw new IllegalStateException("printer thread broke");
        });
        crashing.start();
        crashing.join();
        // Tracking the crash started the upload service again; running it while offline must leave
        // the backend's logs empty even after 500 ms of pumping.
        assertTrue(phone.runStartedServices() > 0);
        phone.pump(500);
        assertTrue(backend.state().logs().isEmpty());

        // the network is back: everything waiting goes out in one batch
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the NetworkInfo is followed by the connectivity broadcast that the system
        // would send, so the app notices the network is back.
        phone.systemBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The crash event is the last one expected, so its arrival marks the end of the upload.
        phone.waitFor("upload", 10000, () -> names().contains("UncaughtException"));
        List<String> names = names();
        assertTrue(names.toString(), names.contains("TurnAroundTime"));
        assertTrue(names.toString(), names.contains("Login"));
        // Exactly one UncaughtException event: a crash seen by two handlers, or sent twice, would
        // show up here.
        assertEquals(names.toString(), 1, java.util.Collections.frequency(names, "UncaughtException"));
        // Counts every request to the logs path; one means the login events and the crash went out
        // together.
        int posts = 0;
        for (Model.RequestRecord request : backend.state().requests()) {
            posts += request.path.equals("/fapi/v1/logs") ? 1 : 0;
        }
        assertEquals(1, posts);
        // names() is built in the order of the logs list, so its index picks the matching log
        // event.
        JsonObject crash = backend.state().logs().get(names.indexOf("UncaughtException")).event;
        assertEquals("M1000", crash.get("merchantId").getAsString());
        JsonObject data = crash.getAsJsonObject("data");
        assertEquals("java.lang.IllegalStateException: printer thread broke", data.get("exception_name_msg").getAsString());
        // The throw site is the lambda inside this test class, so the tracked line names it.
        assertTrue(data.get("exception_line").getAsString().contains("EventTrackingJobTest"));

        // the sync manager's part: the first sync of the new account initializes it, a later one
        // runs the adapter against the authority's provider (no events are kept for it)
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(bind("de.raltenia.payment.communication.tracking.EventTrackingSyncService",
                new Intent("android.content.SyncAdapter")));
        Bundle initialize = new Bundle();
        // SYNC_EXTRAS_INITIALIZE marks the first sync of a new account; the adapter must answer it
        // by making the account syncable (1) for the authority.
        initialize.putBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, true);
        assertFalse(sync(adapter, account, initialize).hasError());
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        // A plain sync after the upload must not add log events, since the provider keeps none.
        int uploaded = backend.state().logs().size();
        assertFalse(sync(adapter, account, new Bundle()).hasError());
        assertEquals(uploaded, backend.state().logs().size());
    }

    @Test
    public void aCrashIsHandedOnEvenWhenTrackingItFails() {
        // The app installs its tracking handler as the default at start-up.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof TrackUncaughtExceptionHandler);
        List<Throwable> handedOn = new ArrayList<>();
        IllegalStateException crash = new IllegalStateException("boom");

        // A new handler wraps a lambda as the previous handler plus the app's tracker, and is
        // called on the current thread so no thread has to die.
        new TrackUncaughtExceptionHandler((thread, e) -> handedOn.add(e),
                ((TalnetecApplication) phone.app).mUncaughtExceptionTracker).uncaughtException(Thread.currentThread(), crash);
        // The previous handler receives the very same Throwable instance.
        assertSame(crash, handedOn.get(0));
        String tracked = "";
        Intent started;
        // Tracking starts a service carrying the serialized events; the services are not run here,
        // so their intents are drained and the extras joined.
        while ((started = shadowOf(phone.app).getNextStartedService()) != null) {
            tracked += started.getStringExtra("serializedEvents");
        }
        assertTrue(tracked, tracked.contains("java.lang.IllegalStateException: boom"));

        // a tracker that fails does not keep the crash from the handler before it
        new TrackUncaughtExceptionHandler((thread, e) -> handedOn.add(e), null).uncaughtException(Thread.currentThread(), crash);
        // With a null tracker the crash still reaches the previous handler, once more.
        assertEquals(2, handedOn.size());
        assertSame(crash, handedOn.get(1));
    }

    /**
     * Event names of all uploaded log events, in upload order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Model.LogEvent event : backend.state().logs()) {
            names.add(event.eventName);
        }
        return names;
    }

    /** The system binds a service of the app, as for a bound service of the manifest. */
    private static IBinder bind(String service, Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service);
        // create() runs the service's onCreate before onBind, and the binding intent is handed to
        // onBind unchanged.
        return Robolectric.buildService(cls, intent).create().get().onBind(intent);
    }

    /** One sync of the adapter, as the sync manager runs it; waits for its result. */
    private SyncResult sync(ISyncAdapter adapter, Account account, Bundle extras) throws Exception {
        // One-element array so the anonymous callback can store the result the method returns.
        final SyncResult[] result = new SyncResult[1];
        final CountDownLatch finished = new CountDownLatch(1);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager runs in the system server
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                finished.countDown();
            }
        }, authority, account, extras);
        // The real uid is restored right after startSync, so only that call is seen as coming from
        // the system; the sync may end later, hence the latch wait.
        ShadowBinder.setCallingUid(Process.myUid());
        phone.waitFor("sync finished", 10000, () -> finished.getCount() == 0);
        return result[0];
    }

    /**
     * The system's part of AccountManager.addAccount: the account manager service binds the
     * authenticator service the manifest names for the account type (meta-data
     * android.accounts.AccountAuthenticator) and asks it for the account, on the app's main
     * thread, while the caller waits for the result.
     */
    @Implements(AccountManager.class)
    public static class AccountManagerService extends ShadowAccountManager {

        /**
         * Returns the future at once and ignores activity, callback and handler. Calling getResult
         * on the main looper's thread would wait forever, because the posted authenticate could
         * then never run.
         */
        @Implementation
        protected AccountManagerFuture<Bundle> addAccount(final String accountType, final String authTokenType,
                final String[] requiredFeatures, final Bundle options, Activity activity,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            final Result future = new Result();
            new Handler(Looper.getMainLooper()).post(() -> future.set(authenticate(accountType, authTokenType, requiredFeatures, options)));
            return future;
        }

        /**
         * Returns the authenticator's answer bundle, or null when no service of the app declares
         * this account type; Result.getResult turns null into an AuthenticatorException.
         */
        private static Bundle authenticate(String accountType, String authTokenType, String[] features, Bundle options) {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
            try {
                // GET_META_DATA is needed for loadXmlMetaData to find the authenticator XML on
                // each resolved service.
                for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
                    XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(app.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
                    // Skips to the first start tag, the root element whose attributes are read
                    // next.
                    while (xml.next() != XmlResourceParser.START_TAG) {
                        // the authenticator element
                    }
                    // Resource id of the accountType attribute; 0 when it is missing or not a
                    // reference, and such a service is skipped.
                    int type = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "accountType", 0);
                    if (type != 0 && accountType.equals(app.getString(type))) {
                        // Granted before binding, so a check in the authenticator's binder that
                        // its caller holds ACCOUNT_MANAGER passes.
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
                        final Bundle[] answer = new Bundle[1];
                        // The answer is read right after the call returns, so only an
                        // authenticator that answers during addAccount gives a result;
                        // onRequestContinued or a later answer leaves null.
                        IAccountAuthenticator.Stub.asInterface(bind(info.serviceInfo.name, intent)).addAccount(new IAccountAuthenticatorResponse.Stub() {
                            @Override
                            public void onResult(Bundle result) {
                                answer[0] = result;
                            }

                            @Override
                            public void onRequestContinued() {
                            }

                            @Override
                            public void onError(int code, String message) {
                                // An error is passed back as a bundle with error code and message,
                                // in the keys AccountManager uses for errors.
                                answer[0] = new Bundle();
                                answer[0].putInt(AccountManager.KEY_ERROR_CODE, code);
                                answer[0].putString(AccountManager.KEY_ERROR_MESSAGE, message);
                            }
                        }, accountType, authTokenType, features, options);
                        return answer[0];
                    }
                }
            } catch (Exception e) {
                // Parsing, binding and remote failures are rethrown unchecked; this runs on the
                // main looper, not on the waiting caller.
                throw new IllegalStateException(e);
            }
            return null;
        }

        /** The caller's future: getResult waits for the authenticator's answer. */
        static final class Result implements AccountManagerFuture<Bundle> {
            /**
             * Counted down once by set(); isDone and getResult both depend on it.
             */
            private final CountDownLatch done = new CountDownLatch(1);
            /**
             * Written on the main looper thread and read by the thread blocked in getResult.
             */
            private volatile Bundle result;

            void set(Bundle bundle) {
                result = bundle;
                done.countDown();
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                // Cancelling is not supported; the future always runs to the authenticator's
                // answer.
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return done.getCount() == 0;
            }

            @Override
            public Bundle getResult() throws AuthenticatorException {
                try {
                    done.await();
                } catch (InterruptedException e) {
                    throw new AuthenticatorException(e);
                }
                // Null means authenticate found no matching service.
                if (result == null) {
                    throw new AuthenticatorException("No authenticator for this account type");
                }
                return result;
            }

            @Override
            public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
                // The timeout is ignored; the call waits as long as the untimed getResult.
                return getResult();
            }
        }
    }
}
