/*
 * Sends staff sub-account commands (create, list, update permissions) through the injected
 * CommandExecutor and relays each outcome to an RxJava Subscriber. Every method builds a
 * CommandResultListener that turns a failed Result into onError with a StaffManagementException
 * holding the result's error message, or null when there is none. A successful Result becomes
 * onNext and/or onCompleted. The listener and command go to executeAsync and the method returns at
 * once; the subscriber hears back only when the executor invokes the listener.
 */
package de.raltenia.payment.logic.controller;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.api.TypedNamedByteArray;
import de.raltenia.payment.communication.beconnector.command.KeyAccountAddCommand;
import de.raltenia.payment.communication.beconnector.command.KeyAccountListCommand;
import de.raltenia.payment.communication.beconnector.command.KeyAccountPermissionsCommand;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.ui.staff.StaffManagementException;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SubAccountController {

    private CommandExecutor mCommandExecutor;

    public SubAccountController(CommandExecutor commandExecutor) {
        mCommandExecutor = commandExecutor;
    }

    /**
     * Sends out a command to create a new sub account
     *
     * @param email the email address of the sub account
     * Errors are reported to the subscriber as {@link StaffManagementException}.
     */
    public void addSubAccount(final String email, final String firstName, final String lastName,
        final String externalStaffId, final Boolean isRefundEnabled, final boolean isOtpAccountEnabled,
                              final TypedNamedByteArray uploadPhotoRequestTypedRequest, final Subscriber<? super Void> subscriber) {

        // The command's result type is Void, so a successful create emits no item and only
        // completes the subscriber.
        CommandResultListener<Void> resultListener = new CommandResultListener<Void>() {

            @Override
            public void onCommandFail(final Result<Void> result, final Command<?> command) {
                Optional<String> errorMessage = result.getErrorMessage();
                subscriber.onError(new StaffManagementException(errorMessage.orNull()));
            }

            @Override
            public void onCommandSuccess(final Result<Void> result, final Command<?> command) {
                subscriber.onCompleted();
            }
        };

        // Every argument, including the photo upload payload and the nullable Boolean refund flag,
        // is handed to the command unchanged; nothing is validated here.
        KeyAccountAddCommand command = new KeyAccountAddCommand(
        		email, firstName, lastName, externalStaffId, isRefundEnabled, isOtpAccountEnabled, uploadPhotoRequestTypedRequest);
        mCommandExecutor.executeAsync(command, resultListener);
    }

    /**
     * Sends out a command to get a fresh list of sub account data.
     * Errors are reported to the subscriber as {@link StaffManagementException}.
     */
    public void refreshKeyAccounts(final Subscriber<? super List<AccountData>> subscriber) {

        CommandResultListener<List<AccountData>> resultListener =
                new CommandResultListener<List<AccountData>>() {

                    @Override
                    public void onCommandFail(final Result<List<AccountData>> result,
                        final Command<?> command) {
                        Optional<String> errorMessage = result.getErrorMessage();
                        subscriber.onError(new StaffManagementException(errorMessage.orNull()));
                    }

                    @Override
                    public void onCommandSuccess(final Result<List<AccountData>> result,
                        final Command<?> command) {
                        // An absent data payload becomes an empty list, and the data is copied
                        // into a new ArrayList, so the subscriber gets a list separate from the
                        // Result's. Example: a successful response with no data emits [] and then
                        // completes.
                        List<AccountData> accountList = new ArrayList<>(result.getData()
                                .or(new ArrayList<AccountData>()));
                        subscriber.onNext(accountList);
                        subscriber.onCompleted();
                    }
                };

        KeyAccountListCommand command = new KeyAccountListCommand();
        mCommandExecutor.executeAsync(command, resultListener);
    }

    /**
     * Sends out a command to update an existing sub accounts permissions.
     *
     * @param staffData the sub account data to be updated
     * Errors are reported to the subscriber as {@link StaffManagementException}.
     */
    public void updateKeyAccountPermissions(final AccountData staffData, final Subscriber<? super AccountData> subscriber) {

        // The permissions command takes a list, so the single account is wrapped in a one-element
        // list.
        List<AccountData> accounts = new ArrayList<>();
        accounts.add(staffData);

        CommandResultListener<Void> resultListener = new CommandResultListener<Void>() {

            @Override
            public void onCommandFail(final Result<Void> result, final Command<?> command) {
                Optional<String> errorMessage = result.getErrorMessage();
                subscriber.onError(new StaffManagementException(errorMessage.orNull()));
            }

            @Override
            public void onCommandSuccess(final Result<Void> result, final Command<?> command) {
                // The response carries no data, so the account passed in is emitted back as the
                // item, unchanged.
                subscriber.onNext(staffData);
                subscriber.onCompleted();
            }
        };

        KeyAccountPermissionsCommand command = new KeyAccountPermissionsCommand(accounts);
        mCommandExecutor.executeAsync(command, resultListener);
    }

}
