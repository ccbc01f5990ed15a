package de.raltenia.payment.communication.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.SparseArrayCompat;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.location.LocationProvider;
import de.raltenia.payment.logic.controller.location.SimpleLocation;
import de.talnetec.androidphone.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * This class helps executing Commands in background and waiting for results.
 * <p/>
 * All commands executed asynchronously are registered until the result is received, so that
 * they can be cancelled and checked for running.
 * <p/>
 * Commands should only be executed if the result if needed in a activity/fragment context. If we
 * only need to put some data to some datasource without results we should not use this method. In
 * this case is highly preferred to use a background scheduler/executor which does not depend on
 * activity/fragment context.
 */
public class CommandExecutor {

    /**
     * Cached pool: each async command takes an idle or a new thread, so concurrent commands never
     * queue behind one another.
     */
    private static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Static registry shared by all executor instances. Access it only through the synchronized
     * helpers below.
     */
    private static final SparseArrayCompat<Command<?>> COMMAND_HOLDER = new SparseArrayCompat<Command<?>>();

    private static final AtomicInteger mIdCounter = new AtomicInteger();

    private final Context mApplicationContext;
    private TokenBox mTokenBox;
    private final LocationProvider mLocationProvider;
    private final LogoutController mLogoutController;

    @Inject
    public CommandExecutor(Context applicationContext, TokenBox tokenBox,
                           LocationProvider locationProvider, LogoutController logoutController) {
        mApplicationContext = applicationContext;
        mTokenBox = tokenBox;
        mLocationProvider = locationProvider;

        this.mLogoutController = logoutController;
    }

    /**
     * The command is registered before it is submitted, so isRequestRunning is already true when
     * the id is returned. Keep the id for cancelRequest.
     */
    public <T> int executeAsync(Command<T> command, CommandResultListener<T> resultListener) {
        final int requestId = createId();
        registerCommand(requestId, command);

        CommandTask<T> commandTask = new CommandTask<T>(command, resultListener, requestId);
        THREAD_POOL_EXECUTOR.execute(commandTask);
        return requestId;
    }

    /**
     * Runs on the calling thread. A missing location becomes 0.0 for both coordinates, as
     * Command.execute expects.
     */
    public <T> Result<T> executeSync(Command<T> command) {
        Optional<SimpleLocation> currentLocationOptional = mLocationProvider.getCurrentLocation();

        double latitude = 0.0;
        if (currentLocationOptional.isPresent()) {
            SimpleLocation currentLocation = currentLocationOptional.get();
            latitude = currentLocation.latitude();
        }
        double longitude = currentLocationOptional.isPresent() ? currentLocationOptional.get().longitude() : 0.0;
        return command.execute(mApplicationContext, mTokenBox, latitude, longitude);
    }

    /**
     * Only unregisters the command. It still runs to the end, but its result is then dropped, with
     * no listener callback and no trackError.
     */
    public void cancelRequest(int id) {
        unregisteredCommand(id);
    }

    /**
     * Generates a unique ID for an request, this id should be saved and used to cancel a request
     */
    private int createId() {
        // getAndIncrement yields 0, 1, 2, and so on across all executors. The value wraps to negative
        // after Integer.MAX_VALUE.
        return mIdCounter.getAndIncrement();
    }

    /**
     * True from executeAsync until the result is delivered on the main thread or cancelRequest is
     * called.
     */
    public boolean isRequestRunning(int id) {
        Command<?> command = findRegisteredCommand(id);
        return (command != null);
    }


    //REGISTER COMMANDS
    private static synchronized void registerCommand(int id, Command<?> command) {
        COMMAND_HOLDER.put(id, command);
    }

    private static synchronized void unregisteredCommand(int id) {
        COMMAND_HOLDER.delete(id);
    }

    /**
     * Synchronized so the lookup and the delete happen atomically. A null return means the request
     * was cancelled or already delivered.
     */
    private static synchronized Command<?> unregisteredCommandAndReturn(int id) {
        Command<?> currentValue = findRegisteredCommand(id);
        unregisteredCommand(id);
        return currentValue;
    }

    private static synchronized Command<?> findRegisteredCommand(int id) {
        return COMMAND_HOLDER.get(id);
    }

    private class CommandTask<T> implements Runnable {
        private final Command<T> localCommand;
        private final CommandResultListener<T> localResultListener;
        private final int localRequestId;

        private CommandTask(Command<T> command, final CommandResultListener<T> resultListener, final int requestId) {
            localCommand = command;
            localResultListener = resultListener;
            localRequestId = requestId;
        }

        @Override
        public void run() {
            // The command runs on the pool thread; only delivery moves to the main thread.
            final Result<T> result = executeSync(localCommand);

            //Post result to the UI thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Unregistering on the main thread decides whether delivery happens. A
                    // cancelled request finds nothing here and is silently dropped.
                    Command<?> removedCommand = unregisteredCommandAndReturn(localRequestId);
                    if (removedCommand != null && localResultListener != null) {
                        // A null status counts as failure. That is the case for every createError
                        // result whose status no caller set.
                        if (result != null && result.status == Result.CommandResultStatus.Ok) {
                            localResultListener.onCommandSuccess(result, localCommand);
                        } else if (result != null && result.status == Result.CommandResultStatus.Unauthorized) {
                            localResultListener.onSessionTimeout(mLogoutController, localCommand);
                        } else if (result == null) {
                            // A null result is replaced by a generic localised error, so
                            // onCommandFail always receives a Result.
                            Result<T> defaultResult = Result.createError(mApplicationContext.getString(R.string.new_reader_confirm_error_title));
                            postCommandFail(defaultResult);
                        } else {
                            postCommandFail(result);
                        }
                    }
                }

                // trackError runs before the listener, so the error is recorded even if the
                // listener then throws.
                private void postCommandFail(Result<T> result) {
                    localCommand.trackError(mApplicationContext, result);
                    localResultListener.onCommandFail(result, localCommand);
                }
            });
        }

    }
}
