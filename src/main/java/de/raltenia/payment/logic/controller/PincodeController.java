/*
 * Runs pin code changes and enable or disable requests for the current session's account as
 * asynchronous commands, and reports the outcomes to one registered listener through sticky bus
 * events. Each public action checks for a session, picks the command type by whether the account
 * is a master account, and keeps the request id in a static field so cancelLatestRequest can
 * target it. Because the events are sticky, a listener that registers later still receives a
 * result. Each handler removes its event after delivery so the result is reported once.
 */
package de.raltenia.payment.logic.controller;

import com.google.common.base.Optional;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.beconnector.command.DefaultCommand;
import de.raltenia.payment.communication.beconnector.command.KeyAccountUpdateCommand;
import de.raltenia.payment.communication.beconnector.command.PinCodeParams;
import de.raltenia.payment.communication.beconnector.command.PincodeCommand;
import de.raltenia.payment.communication.beconnector.domain.ResponseStructure;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.logic.data.SessionData;
import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Controller that encapsulates pin code commands.
 */
public class PincodeController {
    private static final String LOG_TAG = PincodeController.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and holds the id from the most recent executeAsync
     * call made by any of them.
     */
    private static int sLatestPincodeRequest;

    private EventBus mEventBus;
    private final SessionDataController mSessionDataController;
    private CommandExecutor mCommandExecutor;
    private PincodeListener mPincodeListener;

    @Inject
    public PincodeController(SessionDataController sessionDataController, EventBus eventBus, CommandExecutor commandExecutor) {
        mEventBus = eventBus;
        mCommandExecutor = commandExecutor;
        mSessionDataController = sessionDataController;
    }

    /**
     * Cancels latest pin code request. But only the currently executed one, and no further ones.
     */
    public void cancelLatestRequest() {
        // Only the id stored by the latest change, enable or disable call is cancelled; earlier
        // requests are not affected.
        mCommandExecutor.cancelRequest(sLatestPincodeRequest);
    }

    /**
     * Without a session nothing is sent and only a log line is written. On failure, the result's
     * error message, or null when it has none, reaches the listener through a PinErrorEvent;
     * success posts a PinChangedEvent.
     */
    public void changePinCode(final String oldPinCode, final String newPinCode) {
        Optional<SessionData> sessionData = mSessionDataController.getCurrentSessionData();
        if (sessionData.isPresent()) {
            CommandResultListener<ResponseStructure> pinCommandResultListener = new CommandResultListener<ResponseStructure>() {
                @Override
                public void onCommandFail(Result<ResponseStructure> result, Command<?> command) {
                    Optional<String> errorMsg = result.getErrorMessage();
                    mEventBus.postSticky(new PinErrorEvent(errorMsg.orNull()));
                }

                @Override
                public void onCommandSuccess(Result<ResponseStructure> result, Command<?> command) {
                    mEventBus.postSticky(new PinChangedEvent());
                }
            };
            sLatestPincodeRequest = executePinChangeCommand(sessionData.get()
                    .accountData()
                    .isMasterAccount(), oldPinCode, newPinCode, pinCommandResultListener);
        } else {
            Log.i(LOG_TAG, "No current session, this method shouldn't have been called");
        }
    }

    /**
     * Master accounts get a PincodeCommand and other accounts a KeyAccountUpdateCommand, both with
     * true as the second argument, whereas the enable path passes false; the returned request id
     * is what cancelLatestRequest uses.
     */
    private int executePinChangeCommand(final boolean isMasterAccount, final String oldPinCode,
                                        final String newPinCode, final CommandResultListener resultListener) {
        final PinCodeParams params = new PinCodeParams(oldPinCode, newPinCode);
        DefaultCommand pinCommand;
        if (isMasterAccount) {
            pinCommand = new PincodeCommand(params, true);
        } else {
            pinCommand = new KeyAccountUpdateCommand(params, true);
        }
        return mCommandExecutor.executeAsync(pinCommand, resultListener);
    }

    private int executePinEnableCommand(boolean isMasterAccount, String newPinCode, boolean enable, CommandResultListener resultListener) {
        // For example, enablePinCode passes enable true and so sends the params (pin, false),
        // while disablePinCode sends (pin, true).
        boolean disablePinCode = !enable; // the parameters expect whether the pin code is to be disabled

        final PinCodeParams params = new PinCodeParams(newPinCode, disablePinCode);
        Command pinCommand;
        if (isMasterAccount) {
            pinCommand = new PincodeCommand(params, false);
        } else {
            pinCommand = new KeyAccountUpdateCommand(params, false);
        }
        int requestCode = mCommandExecutor.executeAsync(pinCommand, resultListener);

        return requestCode;
    }

    public void disablePinCode(String pinCode) {
        Optional<SessionData> sessionData = mSessionDataController.getCurrentSessionData();
        if (sessionData.isPresent()) {
            CommandResultListener<ResponseStructure> pinCommandResultListener = new CommandResultListener<ResponseStructure>() {
                @Override
                public void onCommandFail(Result<ResponseStructure> result, Command<?> command) {
                    Optional<String> errorMsg = result.getErrorMessage();
                    mEventBus.postSticky(new PinErrorEvent(errorMsg.orNull()));
                }

                @Override
                public void onCommandSuccess(Result<ResponseStructure> result, Command<?> command) {
                    // The session's pin state changes only after the command succeeds, so a failed
                    // request leaves it as it was.
                    mSessionDataController.updateCurrentAccountPinCodeState(false);
                    mEventBus.postSticky(new PinDisabledEvent());
                }
            };

            sLatestPincodeRequest = executePinEnableCommand(sessionData.get().accountData().isMasterAccount(), pinCode, false, pinCommandResultListener);
        } else {
            Log.i(LOG_TAG, "No current session, this method shouldn't have been called");
        }
    }

    public void enablePinCode(String pinCode) {
        Optional<SessionData> sessionData = mSessionDataController.getCurrentSessionData();
        if (sessionData.isPresent()) {
            CommandResultListener<ResponseStructure> pinCommandResultListener = new CommandResultListener<ResponseStructure>() {
                @Override
                public void onCommandFail(Result<ResponseStructure> result, Command<?> command) {
                    Optional<String> errorMsg = result.getErrorMessage();
                    mEventBus.postSticky(new PinErrorEvent(errorMsg.orNull()));
                }

                @Override
                public void onCommandSuccess(Result<ResponseStructure> result, Command<?> command) {
                    // As in the disable path, the state is updated before the event is posted, so
                    // the listener sees the new state when notified.
                    mSessionDataController.updateCurrentAccountPinCodeState(true);
                    mEventBus.postSticky(new PinEnabledEvent());
                }
            };

            sLatestPincodeRequest = executePinEnableCommand(sessionData.get().accountData().isMasterAccount(), pinCode, true, pinCommandResultListener);
        } else {
            Log.i(LOG_TAG, "No current session, this method shouldn't have been called");
        }
    }

    /**
     * The sticky event is removed after delivery, even when no listener is set, so the next
     * registerSticky does not report the same change again.
     */
    public void onEventMainThread(PinChangedEvent event) {
        if (mPincodeListener != null) {
            mPincodeListener.onPinChanged();
        }
        mEventBus.removeStickyEvent(event);
    }

    public void onEventMainThread(PinDisabledEvent event) {
        if (mPincodeListener != null) {
            mPincodeListener.onPinStatusChanged(false);
        }
        mEventBus.removeStickyEvent(event);
    }

    public void onEventMainThread(PinEnabledEvent event) {
        if (mPincodeListener != null) {
            mPincodeListener.onPinStatusChanged(true);
        }
        mEventBus.removeStickyEvent(event);
    }

    public void onEventMainThread(PinErrorEvent event) {
        if (mPincodeListener != null) {
            mPincodeListener.onError(event.mMessage);
        }
        mEventBus.removeStickyEvent(event);
    }

    /**
     * The listener is set before registerSticky because sticky events the bus already holds are
     * delivered during registration.
     */
    public void registerPincodeListener(PincodeListener pincodeListener) {
        mPincodeListener = pincodeListener;
        mEventBus.registerSticky(this);
    }

    /**
     * Results of requests still running stay on the bus as sticky events until the next
     * registration picks them up.
     */
    public void unregisterPincodeListener() {
        mPincodeListener = null;
        mEventBus.unregister(this);
    }

    private static class PinChangedEvent {
    }

    private static class PinEnabledEvent {
    }

    private static class PinDisabledEvent {
    }

    /**
     * Carries the command's error message, which may be null.
     */
    private static class PinErrorEvent {
        private String mMessage;

        private PinErrorEvent(String errorMessage) {
            mMessage = errorMessage;
        }
    }

    public interface PincodeListener {
        void onPinChanged();

        void onPinStatusChanged(boolean enabled);

        void onError(String errorMessage);
    }

}
