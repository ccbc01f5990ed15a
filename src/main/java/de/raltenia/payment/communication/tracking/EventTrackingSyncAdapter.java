/*
 * Uploads the tracking events stored in the local EventModel as a chain of asynchronous
 * TrackingCommands run by a CommandExecutor. The first command sends every stored event. Each
 * result callback then removes the events it sent, or decides to keep them, and may start the next
 * command with the same listener. A static AtomicBoolean shared by all instances makes sure only
 * one such chain runs at a time. The flag is released only by the step that ends the chain,
 * meaning whichever step starts no further command. A 413 response halves the batch size for the
 * rest of the chain, and other 4xx responses drop the rejected batch.
 */
package de.raltenia.payment.communication.tracking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.raltenia.payment.auth.AccountController;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.beconnector.domain.LogStatus;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.logic.controller.location.DefaultLocationProvider;
import de.raltenia.payment.logic.controller.location.FixedLocationMethod;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.StatusLine;

/**
 * Upload tracking events stored in the local event model to our backend API. Only one upload runs
 * at a time; uploaded events are removed from the local model afterwards.
 */
public class EventTrackingSyncAdapter extends AbstractThreadedSyncAdapter {

    private final static String LOG_TAG = EventTrackingSyncAdapter.class.getSimpleName();

    /**
     * Static, so it spans every adapter instance in the process. It is set when a chain starts and
     * cleared by whichever code path starts no follow-up command.
     */
    private final static AtomicBoolean sSyncInProgress = new AtomicBoolean(Boolean.FALSE);

    private AccountController mAccountController;
    private CommandExecutor mCommandExecutor;
    private Context mContext;
    private EventModel mEventModel;
    
    /**
     * Builds all collaborators by hand from the given context, and must run before any sync. The
     * executor gets a fixed location provider; the remaining arguments are passed as null.
     */
    private void injectMembers(Context context) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(context);
        mContext = context;
        
        // Uses a fixed placeholder location.
        mCommandExecutor = new CommandExecutor(mContext, null,
                new DefaultLocationProvider(new FixedLocationMethod(1.0d, 2.0d)), null);
        
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        mAccountController = new AccountController(context.getResources(), accountManager);
        // The local event store that uploadTrackingEvents reads, and that the listener trims after
        // each result.
        mEventModel = new EventModel(context);
    }

    public EventTrackingSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        
        // Runs after super so every field is set before the framework can call onPerformSync.
        injectMembers(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        // An IOException from reading the local events is logged at debug level and not rethrown
        // to the sync framework.
        try {
            uploadTrackingEvents();
        } catch (IOException iOException) {
            Log.d(LOG_TAG, "Error happened while trying to upload the tracking events", iOException);
        }
    }

    // Reading events from the local model may fail with an I/O exception.
    protected void uploadTrackingEvents() throws IOException {
        // compareAndSet lets exactly one caller move the flag from false to true. Every other
        // caller logs and returns until the flag is cleared again.
        if(sSyncInProgress.compareAndSet(false, true)) {
            // Records who owns the flag. Once a command has started, clearing the flag becomes the
            // listener's job, so the finally block must leave it set.
            boolean startedCommand = false;
            try {
                // Uploads need the event tracking API account ; without it nothing is uploaded.
                Optional<Account> eventTrackingApiAccount = mAccountController.getEventTrackingApiAccount();
                if(eventTrackingApiAccount.isPresent()) {
                    
                    // The first batch is every stored event, with no size limit.
                    ImmutableList<Event> events = mEventModel.getAllEvents();
                    if(!events.isEmpty()) {
                        
                        CommandResultListener<LogStatus> trackingCommandResultListener = new CommandResultListener<LogStatus>() {

                            // Whenever one of our requests is rejected for being too large, we cut it in half and
                            // keep sending batches of at most that size.
                            int maxEventsToSend = 0;

                            @Override
                            public void onCommandFail(Result<LogStatus> result, Command<?> command) {
                                // Same handshake as startedCommand: the flag stays set only if
                                // this callback starts another command.
                                boolean startedChainCommand = false;
                                try {
                                    Log.d(LOG_TAG, "Tracking events upload failed: "+result);
                                    
                                    Optional<StatusLine> resultHttpStatusOptional = result.getHttpStatus();
                                    // With no HTTP status nothing is removed, so the events stay
                                    // for a later sync and the chain ends.
                                    if(resultHttpStatusOptional.isPresent()) {
                                        
                                        if(command instanceof TrackingCommand) {
                                            TrackingCommand trackingCommand = (TrackingCommand) command;
                                            
                                            // The executed command tells how many events were sent, so that exactly
                                            // those can be removed from the local model.
                                            ImmutableList<Event> events = ImmutableList.copyOf(trackingCommand.getEvents());
                                            // Batches are always taken from the start of the
                                            // model's list with subList(0, …), and removeEvents is
                                            // given only a count. Removal therefore relies on the
                                            // sent events being the first eventsNumber entries.
                                            int eventsNumber = events.size();
                                            
                                            StatusLine resultHttpStatus = resultHttpStatusOptional.get();
                                            if(resultHttpStatus.getStatusCode() == 413) { // HTTP request entity too large
                                                // Halving goes 100, 50, 25, 12, 6. A batch of 10 or
                                                // fewer that still gets 413 is removed from the
                                                // model instead of being retried.
                                                if(eventsNumber > 10) {
                                                    // eventsNumber never exceeds the current limit, so
                                                    // the limit only ever shrinks within a chain.
                                                    maxEventsToSend = eventsNumber / 2;
                                                    ImmutableList<Event> eventsSubList = events.subList(0, maxEventsToSend);
                                                    
                                                    executeEventTrackingCommand(eventsSubList, this);
                                                    startedChainCommand = true;
                                                } else {
                                                    Log.d(
                                                        LOG_TAG,
                                                        "Got a request entity too large response while only trying to send "
                                                                + eventsNumber + " entries.");
                                                    
                                                    try {
                                                        mEventModel.removeEvents(eventsNumber);
                                                    } catch (IOException iOException) {
                                                        Log.d(LOG_TAG, "Failed to remove events from local model", iOException);
                                                    }
                                                }
                                            } else if(isClientError(resultHttpStatus.getStatusCode())) {
                                                Log.v(LOG_TAG, "Seems like our last request was rejected as " +
                                                        resultHttpStatus.getReasonPhrase()+" by the server"
                                                        + " ; wipe out data that was in the request");
                                                
                                                try {
                                                    mEventModel.removeEvents(eventsNumber);
                                                } catch (IOException iOException) {
                                                    Log.d(LOG_TAG, "Failed to remove events from local model", iOException);
                                                }
                                            }
                                        } else {
                                            Log.d(LOG_TAG, "Removing all events for lack of information about what was"
                                                    + " sent - this shouldn't happen");
                                            // Without the sent list, every stored event is
                                            // dropped, not just the ones that were sent.
                                            clearModel();
                                        }
                                    }
                                    
                                } finally {
                                    if(!startedChainCommand) {
                                        sSyncInProgress.set(false);
                                    }
                                }
                            }

                            @Override
                            public void onCommandSuccess(Result<LogStatus> result, Command<?> command) {
                                boolean startedChainCommand = false;
                                try {
                                    Log.d(LOG_TAG, "Tracking events upload success: " + result);

                                    // Ditto, we have a similar check to above
                                    if (command instanceof TrackingCommand) {
                                        TrackingCommand trackingCommand = (TrackingCommand) command;

                                        ImmutableList<Event> events = ImmutableList.copyOf(trackingCommand.getEvents());
                                        int eventsNumber = events.size();

                                        // Remove exactly the entries that were just uploaded.
                                        boolean errorWhileRemovingEvents = false;
                                        try {
                                            // Removing first ensures the re-read below does not
                                            // include the batch just sent.
                                            mEventModel.removeEvents(eventsNumber);
                                        } catch (IOException iOException) {
                                            errorWhileRemovingEvents = true;
                                            Log.d(LOG_TAG, "Failed to remove events after upload from local model",
                                                    iOException);
                                        }
                                        
                                        // If the uploaded events couldn't be removed, stop here rather than
                                        // sending them again in a loop.
                                        if (!errorWhileRemovingEvents) {
                                            try {
                                                // Re-read the model so that events added meanwhile are uploaded as well.
                                                ImmutableList<Event> remainingEvents = mEventModel.getAllEvents();
                                                if(!remainingEvents.isEmpty()) {

                                                    // With a limit of 50 and 120 events remaining, 50
                                                    // are sent. With no limit, all 120 are sent in one
                                                    // batch.
                                                    int eventsToSend = maxEventsToSend > 0 ?
                                                            Math.min(remainingEvents.size(), maxEventsToSend) : remainingEvents.size();
                                                    
                                                    // Send the next batch, limited to the reduced size if a request
                                                    // was rejected as too large before.
                                                    executeEventTrackingCommand(remainingEvents.subList(0, eventsToSend),
                                                            this);
                                                    startedChainCommand = true;
                                                }
                                            } catch (IOException iOException) {
                                                Log.d(LOG_TAG, "Failed to read events from model", iOException);
                                            }
                                        }
                                    } else {
                                        Log.d(LOG_TAG, "Removing all events for lack of information about what was sent"
                                                + " - this shouldn't happen");
                                        clearModel();
                                    }
                                } finally {
                                    if (!startedChainCommand) {
                                        sSyncInProgress.set(false);
                                    }
                                }
                            }

                            private boolean isClientError(int httpStatusCode) {
                                // Checks the first decimal digit of the code: 404 gives "4" and
                                // true, 500 gives "5" and false.
                                return Integer.parseInt(Integer.toString(httpStatusCode).substring(0, 1)) == 4;
                            }

                            private void clearModel() {
                                try {
                                    // Failures are only logged, so the events may survive and be
                                    // sent again by a later sync.
                                    mEventModel.clear();
                                } catch (IOException iOException) {
                                    Log.d(LOG_TAG, "Failed to clear all events from local model", iOException);
                                }
                            }
                        };

                        // From here on the listener owns the flag and releases it when the chain
                        // ends.
                        executeEventTrackingCommand(events, trackingCommandResultListener);
                        startedCommand = true;
                    }
                } else {
                    // Without the account nothing is read or sent. The finally block releases the
                    // flag because no command was started.
                    Log.i(LOG_TAG, "Account doesn't exist");
                    Log.d(LOG_TAG,
                            "Account to access the event tracking API doesn't exist while we expected it to");
                }
            } finally {
                if (!startedCommand) {
                    sSyncInProgress.set(false);
                }
            }
        } else {
            Log.d(LOG_TAG, "Another event sync is already in progress ; abort");
        }
    }
    
    /**
     * Wraps the batch in a TrackingCommand and runs it asynchronously. The listener is called back
     * later with the result, and the executor's return value is passed through.
     */
    private int executeEventTrackingCommand(List<Event> events, CommandResultListener<LogStatus> listener) {
        TrackingCommand trackingCommand = new TrackingCommand(events);
        
        return mCommandExecutor.executeAsync(trackingCommand, listener);
    }
}
