/*
 * Android service that collects tracking events from start intents into the shared mUploadEvents
 * list and uploads them in batches with a TrackingCommand on one background thread. For each
 * start, onStartCommand deserializes the events and then does one of three things: it schedules an
 * upload 10 seconds out, runs one at once, or waits for connectivity through a one-time broadcast
 * receiver. An EventsUploadTask takes all pending events on its first run and counts itself in
 * mRunningUploads. It then finishes, retries or hands its events back, depending on the result.
 * The service stops itself only when the list is empty and no upload is running, and both of these
 * values are touched only under EVENT_LIST_LOCK.
 */
package de.raltenia.payment.communication.tracking;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import de.raltenia.payment.TalnetecApplication;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.NetworkHelper;
import de.raltenia.payment.communication.beconnector.domain.LogStatus;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.injection.ParseModule;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.http.StatusLine;

public class EventTrackingUploadService
        extends Service
{
    private final static String                     LOG_TAG                         = EventTrackingUploadService.class.getSimpleName();
    
    /**
     * Matches connectivity change broadcasts. The receiver is registered with it only while events
     * wait for a network.
     */
    private final static IntentFilter               CONNECTIVITY_CHANGE_INTENT_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    
    /**
     * Static lock shared by the main thread, which runs onStartCommand and the receiver, and the
     * executor thread, which runs upload tasks.
     */
    private static final Object                     EVENT_LIST_LOCK                 = new Object();
    
    /**
     * Used by the intent helpers and by onStartCommand, so events serialize and deserialize with
     * the same settings.
     */
    private static final Gson                       GSON                            = new ParseModule().createDefaultGsonBuilder().create();
    
    /**
     * Package visible so the Dagger adapter can assign it. It is set in onCreate, before any
     * upload task is built.
     */
    @Inject
    CommandExecutor                                 mCommandExecutor;
    
    /**
     * Built from the system ConnectivityManager in injectMembers. It is consulted before every
     * upload decision and every retry.
     */
    private NetworkHelper                           mNetworkHelper;
    
    /**
     * Holds only the most recently scheduled task that has not yet taken events;
     * cancelScheduledUpload can only reach this one.
     */
    private volatile ScheduledFuture<?>             mLastScheduledUpload            = null;
    
    /**
     * A single worker thread, so uploads and retries run one after another and never in parallel.
     */
    private final ScheduledExecutorService          mExecutor                       = Executors.newSingleThreadScheduledExecutor();
    
    /**
     * Events received but not yet taken by an upload task. A failed upload with no network puts
     * its events back here.
     */
    private final List<Event>                       mUploadEvents                    = Lists.newArrayList();
    
    /**
     * Start id of the newest request, passed to stopSelf. Android then stops the service only if
     * no later start has arrived.
     */
    private int                                     mLastStartedId                  = -1;
    
    /**
     * Tasks that have taken events and not yet finished. A task counts from its first run until
     * uploadDone runs or its events are handed back for the network wait.
     */
    private int                                     mRunningUploads                 = 0;
    
    private final NetworkAvailabilityChangeOneTimeListener
                                                    mNetworkAvailabilityChangeListener =
                                                                                           new NetworkAvailabilityChangeOneTimeListener();
    
    public static Intent createUploadEventStartIntent(Context aContext, Event aEventToUpload)
    {
        return EventTrackingUploadService.createUploadEventsStartIntent(aContext, ImmutableList.of(aEventToUpload));
    }
    
    /**
     * Writes the events as JSON into the serializedEvents extra, which onStartCommand reads back
     * as a List. A null context fails the precondition.
     */
    public static Intent createUploadEventsStartIntent(Context aContext, Collection<Event> aEventsToUpload)
    {
        Preconditions.checkNotNull(aContext);
        String serializedEvents = GSON.toJson(aEventsToUpload, new TypeToken<Collection<Event>>()
        {
        }.getType());
        Intent intent = new Intent(aContext, EventTrackingUploadService.class);
        intent.putExtra("serializedEvents", serializedEvents);
        return intent;
    }
    
    /**
     * Must run before any start command, since onStartCommand uses mNetworkHelper and upload tasks
     * need mCommandExecutor.
     */
    private void injectMembers()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkHelper = new NetworkHelper(connectivityManager);
        // Inject members
        ((TalnetecApplication)getApplication()).inject(this);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        injectMembers();
    }
    
    @Override
    public void onDestroy()
    {
        // shutdown refuses new tasks but does not cancel ones already submitted.
        mExecutor.shutdown();
        try
        {
            // unregisterReceiver throws IllegalArgumentException unless the service was waiting
            // for a network, so that exception is the usual case.
            unregisterReceiver(mNetworkAvailabilityChangeListener);
        }
        catch (IllegalArgumentException e)
        {
            // The receiver was not registered
        }
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent anIntent)
    {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Drops the pending delayed task that has not yet taken events, so those events join this
        // request's batch under a new delay. Example: 3 events arrive, then 4 more within 10
        // seconds; the first task is cancelled and one task later uploads all 7.
        cancelScheduledUpload();
        
        List<Event> events;
        // A null intent, or one without the extra, adds no events but still records the start id
        // and may stop the service.
        if (intent != null && intent.hasExtra("serializedEvents"))
        {
            String serializedEvents = intent.getStringExtra("serializedEvents");
            events = GSON.fromJson(serializedEvents, new TypeToken<List<Event>>()
            {
            }.getType());
        }
        else
        {
            events = Lists.newArrayList();
        }
        int nbEventUploadRequests;
        
        synchronized (EVENT_LIST_LOCK)
        {
            mUploadEvents.addAll(events);
            nbEventUploadRequests = mUploadEvents.size();
            mLastStartedId = startId;
        }
        if (nbEventUploadRequests > 0)
        {
            if (mNetworkHelper.isNetworkConnectedOrConnecting())
            {
                // Small batches are delayed to gather more events, big ones go out right away
                if (nbEventUploadRequests < 25)
                {
                    // Example: 24 pending events wait 10 seconds for more, while 25 or more go
                    // straight to uploadEventsNow.
                    scheduleEventsUpload();
                }
                else
                {
                    uploadEventsNow();
                }
            }
            else
            {
                // Events stay queued; the receiver starts an immediate upload once a connection
                // appears.
                listenToNextNetworkAvailabilityChange();
            }
        }
        else
        {
            stopIfDone();
        }
        
        // START_REDELIVER_INTENT makes Android redeliver the last intent if the process is killed
        // before stopSelf.
        return START_REDELIVER_INTENT;
    }
    
    private synchronized void cancelScheduledUpload()
    {
        if (mLastScheduledUpload != null)
        {
            // With false, a task that is already running is not interrupted; only a task still
            // waiting for its delay is dropped.
            mLastScheduledUpload.cancel(false);
        }
    }
    
    private synchronized void scheduleEventsUpload()
    {
        EventsUploadTask uploadTask = new EventsUploadTask(mCommandExecutor);
        scheduleUpload(uploadTask);
    }
    
    private synchronized void uploadEventsNow()
    {
        EventsUploadTask uploadTask = new EventsUploadTask(mCommandExecutor);
        uploadNow(uploadTask);
    }
    
    private synchronized void scheduleUpload(EventsUploadTask aEventsUploadTask)
    {
        // Serves both first uploads and retries, each with the same 10 second delay.
        ScheduledFuture<?> future = mExecutor.schedule(aEventsUploadTask, 10, TimeUnit.SECONDS);
        // A retry already holds its events, so a new start request must not cancel it.
        if (aEventsUploadTask.mEvents == null)
        {
            mLastScheduledUpload = future;
        }
    }
    
    private synchronized void uploadNow(EventsUploadTask aEventsUploadTask)
    {
        mExecutor.execute(aEventsUploadTask);
    }
    
    private void listenToNextNetworkAvailabilityChange()
    {
        registerReceiver(mNetworkAvailabilityChangeListener, CONNECTIVITY_CHANGE_INTENT_FILTER);
    }
    
    private void stopIfDone()
    {
        synchronized (EVENT_LIST_LOCK)
        {
            // Both checks are needed, because an empty list can coexist with a task still
            // uploading the events it took.
            if (mUploadEvents.isEmpty() && mRunningUploads == 0)
            {
                stopSelf(mLastStartedId);
            }
        }
    }
    
    /**
     * Listens for connectivity changes while events wait for a network. It ignores changes that
     * find no connection, and on the first one that does, it unregisters itself and starts an
     * immediate upload.
     */
    private class NetworkAvailabilityChangeOneTimeListener
            extends BroadcastReceiver
    {
        private NetworkHelper mNetworkHelper;
        
        /**
         * Builds a fresh NetworkHelper from the broadcast's context on every call.
         */
        private void injectMember(Context aContext)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetworkHelper = new NetworkHelper(connectivityManager);
        }
        
        @Override
        public synchronized void onReceive(Context aContext, Intent aIntent)
        {
            injectMember(aContext);
            Preconditions.checkNotNull(mNetworkHelper);
            
            if (mNetworkHelper.isNetworkConnectedOrConnecting())
            {
                // If we're connected now, we won't need this receiver anymore
                aContext.unregisterReceiver(this);
                
                uploadEventsNow();
            }
        }
    }
    
    /**
     * Uploads one batch. The same instance is rescheduled on retry and keeps its mEvents and retry
     * count, so events are taken from the shared list only on the first run.
     */
    private class EventsUploadTask
            implements Runnable
    {
        private int                          retries  = 0;
        private ImmutableList<Event>         mEvents = null;
        private final CommandExecutor        mCommandExecutor;
        
        private EventsUploadTask(CommandExecutor aCommandExecutor)
        {
            Preconditions.checkNotNull(aCommandExecutor);
            mCommandExecutor = aCommandExecutor;
        }
        
        @Override
        public void run()
        {
            // Take over the pending events on the first run only
            if (mEvents == null)
            {
                synchronized (EVENT_LIST_LOCK)
                {
                    mEvents = ImmutableList.copyOf(mUploadEvents);
                    mUploadEvents.clear();
                    ++mRunningUploads;
                }
            }
            
            performUploadFromRequests(mEvents);
        }
        
        private void performUploadFromRequests(ImmutableList<Event> aTrackingEvents)
        {
            if (!aTrackingEvents.isEmpty())
            {
                TrackingCommand trackingCommand = new TrackingCommand(aTrackingEvents);
                
                Result<LogStatus> result = mCommandExecutor.executeSync(trackingCommand);
                
                if (result.status == Result.CommandResultStatus.Ok)
                {
                    // We can check our events still match if we want to be sound about this
                    ImmutableList<Event> commandEvents = ImmutableList.copyOf(trackingCommand.getEvents());
                    // The command must still hold as many events as were sent; a mismatch throws
                    // IllegalStateException on the worker thread.
                    Preconditions.checkState(commandEvents.size() == aTrackingEvents.size());
                    
                    // Everything went fine
                    Log.v(LOG_TAG, "Uploaded " + commandEvents.size() + " events");
                    uploadDone();
                }
                else
                {
                    // We had an error, we may want to retry
                    Log.d(LOG_TAG, "Tracking events upload failed: " + result);
                    // We should now retry if possible, or stop
                    Optional<StatusLine> resultHttpStatusOptional = result.getHttpStatus();
                    // A 4xx status ends the task and discards the batch. Other status codes, and
                    // results without an HTTP status, go to retryOrWaitOrStop.
                    if (resultHttpStatusOptional.isPresent())
                    {
                        StatusLine resultHttpStatus = resultHttpStatusOptional.get();
                        if (isClientError(resultHttpStatus.getStatusCode()))
                        {
                            Log.v(LOG_TAG,
                                    "Seems like our last request was rejected as "
                                            + resultHttpStatus.getReasonPhrase()
                                            + " by the server ; wipe out data that was in the request");
                            uploadDone();
                        }
                        else
                        {
                            retryOrWaitOrStop();
                        }
                    }
                    else
                    {
                        retryOrWaitOrStop();
                    }
                }
            }
            else
            {
                // Our task was empty - so ... we're done!
                uploadDone();
            }
        }
        
        // True for 4xx status codes
        private boolean isClientError(int httpStatusCode)
        {
            // Takes the first decimal digit: 404 becomes "404", then "4", then 4, so true; 503
            // gives 5, so false.
            return (Integer.parseInt(Integer.toString(httpStatusCode).substring(0, 1)) == 4);
        }
        
        /**
         * Without a network the batch goes back to the shared list. With a network it is retried
         * up to three times, 10 seconds apart, so there are at most four attempts before the
         * events are dropped.
         */
        private void retryOrWaitOrStop()
        {
            if (!mNetworkHelper.isNetworkConnectedOrConnecting())
            {
                rescheduleUploadWhenNetworkAvailable();
            }
            else if (retries < 3)
            {
                // If we have retries pending,  try again
                ++retries;
                scheduleUpload(this);
            }
            else
            {
                // We won't retry anymore, so we stop
                uploadDone();
            }
        }
        
        /**
         * Stops counting this task as running and leaves its events in the list, where the next
         * task started by the receiver picks them up.
         */
        private void rescheduleUploadWhenNetworkAvailable()
        {
            synchronized (EVENT_LIST_LOCK)
            {
                if (mEvents != null)
                {
                    mUploadEvents.addAll(mEvents);
                }
                --mRunningUploads;
            }
            listenToNextNetworkAvailabilityChange();
        }
        
        /**
         * Ends this task's count, then stops the service if nothing is pending. For an empty batch
         * this balances the increment made in run.
         */
        private void uploadDone()
        {
            synchronized (EVENT_LIST_LOCK)
            {
                --mRunningUploads;
            }
            stopIfDone();
        }
    }
}
