package de.raltenia.payment.communication.command;

import de.raltenia.payment.logic.controller.LogoutController;

/**
 * Listener for responses of executed commands.
 */
public abstract class CommandResultListener<ResultData> {

    /**
     * called when the command returned a Result with CommandResultStatus.Ok
     */
    public abstract void onCommandSuccess(Result<ResultData> result, Command<?> command);

    /**
     * called when the command returned no Result or a Result with a CommandResultStatus other
     * than Ok and Unauthorized.
     */
    public abstract void onCommandFail(Result<ResultData> result, Command<?> command);


    /**
     * called when the command returned a Result with CommandResultStatus.Unauthorized.
     *
     * @param command the executed command if it is needed in the implementation
     */
    public void onSessionTimeout(LogoutController logoutController, Command<?> command) {
        // Default reaction to Unauthorized, using the LogoutController that CommandExecutor passes
        // in. Override to handle a session timeout differently.
        logoutController.logoutWithAlert();
    }

}
