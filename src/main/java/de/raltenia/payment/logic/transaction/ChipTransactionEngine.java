/*
 * Base class that drives the state of a chip card payment and reports it to the PaymentController
 * through its status listener. startTransaction must come first: it stores the context and
 * listener and moves the status from NOT_RUNNING to RUNNING. Cancel and update calls send
 * PaymentCancelCommand or PaymentUpdateCommand asynchronously through the CommandExecutor.
 * Depending on the result, the flow then either moves to the receipt step, which sets
 * RECEIPT_SCREEN, or ends with or without a confirmation dialog. Subclasses report the signature
 * state, which decides whether cancelling is still allowed.
 */
package de.raltenia.payment.logic.transaction;

import android.content.Context;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.communication.beconnector.command.payment.PaymentCancelCommand;
import de.raltenia.payment.communication.beconnector.command.payment.PaymentUpdateCommand;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.PaymentController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.payment.TerminalType;
import de.raltenia.payment.ui.requests.CancelConfirmationRequest;
import de.raltenia.payment.ui.requests.CardRequest;
import de.raltenia.payment.ui.requests.ConfirmationRequest;
import de.raltenia.payment.ui.requests.ProgressRequest;
import de.raltenia.payment.ui.requests.Request;
import de.talnetec.androidphone.R;

/**
 * This class is responsible for executing the flow of EMV transactions - managing the state of the current transaction
 * and issuing events and {@link Request}s to the PaymentController.
 */
public abstract class ChipTransactionEngine implements TransactionEngine {

    /**
     * Shared transaction state, read and written under the instance lock by the synchronized
     * methods; NOT_RUNNING is the idle state that lets startTransaction accept a new payment.
     */
    protected TransactionStatus mTransactionStatus = TransactionStatus.NOT_RUNNING;
    /**
     * Stays null until startTransaction stores it. Only issueUiRequest checks for null; the other
     * callers assume startTransaction ran first.
     */
    protected PaymentController.PaymentStatusListener paymentStatusListener;
    private CommandExecutor mCommandExecutor;
    /**
     * Set while a card input screen is shown; showCardInput creates it and finishCardInput clears
     * it again.
     */
    private CardRequest.CardRequestErrorHandler cardRequestErrorHandler;
    private Context context;

    protected ChipTransactionEngine(CommandExecutor commandExecutor) {
        mCommandExecutor = commandExecutor;
    }

    @Override
    public synchronized boolean canCancel() {
        // Cancelling is refused once a signature is requested or done, when idle, on the receipt
        // screen or when already cancelled. For example, RUNNING with no signature request yields
        // true.
        return !(isSignatureRequestActive() || isSignatureRequestComplete() || !isTransactionRunning() ||
                mTransactionStatus == TransactionStatus.RECEIPT_SCREEN || mTransactionStatus == TransactionStatus.CANCELLED);
    }

    /**
     * Loads the default localized title and message, then uses the general overload.
     */
    protected synchronized void cancelWithMessage(Purchase purchase) {

        Context context = getContext();
        String title = context.getString(R.string.payment_alert_cancelled);
        String message = context.getString(R.string.payment_alert_cancelled_message);
        cancelWithMessage(title, message, purchase);
    }

    /**
     * Both listener callbacks do the same thing, so however the dialog is closed, the hook runs
     * and completion is reported exactly once per answer.
     */
    protected synchronized void cancelWithMessage(String title, String message, final Purchase purchase) {
        String cancelAction = null;
        String confirmAction = getContext().getString(R.string.ok);

        ConfirmationRequest.ConfirmationListener listener = new ConfirmationRequest.ConfirmationListener() {

            @Override
            public void onCancel() {
                onTransactionCompleted();
                paymentStatusListener.onCompleted(purchase);
            }

            @Override
            public void onConfirm() {
                onTransactionCompleted();
                paymentStatusListener.onCompleted(purchase);
            }
        };

        // The status is reset before the dialog appears, so isTransactionRunning is already false
        // while the user reads it.
        mTransactionStatus = TransactionStatus.NOT_RUNNING;
        paymentStatusListener.onUiRequest(new ConfirmationRequest(title, message, confirmAction, cancelAction, listener));
    }

    protected synchronized void cancelWithoutMessage(Purchase purchase) {
        mTransactionStatus = TransactionStatus.NOT_RUNNING;
        onTransactionCompleted();
        paymentStatusListener.onCompleted(purchase);
    }

    /**
     * Receipt step, reached after a cancel or update; isRetrySend is true only when the handler
     * asks to retry.
     */
    protected void doSendReceipt(final Purchase purchase, final MerchantData merchant, boolean isRetrySend) {
        //hide cancel button before showing the receipt screen
        issueUiRequest(new CancelConfirmationRequest());
        // RECEIPT_SCREEN makes canCancel return false from here on, matching the hidden cancel
        // button.
        mTransactionStatus = TransactionStatus.RECEIPT_SCREEN;

        Context context = getContext();
        TransactionData transactionData = purchase.toTransactionData();
        LoyaltyData loyaltyData = purchase.getLoyaltyData().orNull();
        // A fresh handler is built on every attempt, including retries, and it gets the status
        // listener so it can issue its own UI requests.
        ReceiptSendHandler receiptSendHandler = new ReceiptSendHandler(mCommandExecutor, purchase, merchant, context, paymentStatusListener);
        receiptSendHandler.doSendReceipt(transactionData, loyaltyData, isRetrySend, new ReceiptSendHandler.ReceiptSendListener() {
            @Override
            public void onComplete(Purchase purchase) {
                transactionCompleted(purchase);
            }

            @Override
            public void onRetry() {
                // Retry re-enters this method, so the cancel button is hidden and the status is
                // set again before resending.
                doSendReceipt(purchase, merchant, true);
            }
        });

    }

    /**
     * Cancel the ongoing transaction
     */
    protected void doTransactionCancel(final MerchantData merchant, final Purchase purchase, boolean isMke, String errorMessage, final boolean showReceiptScreen) {
        // isMke is not read here; errorMessage becomes the progress title.
        String description = getContext().getString(R.string.payment_alert_please_wait);

        final ProgressRequest.ProgressEventHandler cancelProgressHandler = new ProgressRequest.ProgressEventHandler();
        // Closes any open card screen and its error handler before the progress dialog replaces
        // it.
        finishCardInput();
        paymentStatusListener.onUiRequest(new ProgressRequest(errorMessage, description, cancelProgressHandler));

        // Failure and success take the same path: stop progress, then either show the receipt or
        // end with the cancellation dialog, so a failed cancel command never blocks the user.
        final CommandResultListener<Void> resultListener = new CommandResultListener<Void>() {
            @Override
            public void onCommandFail(Result<Void> result, Command<?> command) {
                cancelProgressHandler.stopProgress();
                if (showReceiptScreen) {
                    doSendReceipt(purchase, merchant, false);
                } else {
                    cancelWithMessage(purchase);
                }
            }

            @Override
            public void onCommandSuccess(Result<Void> result, Command<?> command) {
                cancelProgressHandler.stopProgress();
                if (showReceiptScreen) {
                    doSendReceipt(purchase, merchant, false);
                } else {
                    cancelWithMessage(purchase);
                }
            }
        };

        Command<Void> command = new PaymentCancelCommand(purchase, merchant);
        mCommandExecutor.executeAsync(command, resultListener);
    }

    protected void doTransactionUpdate(final Purchase p, boolean isMke, String message, final MerchantData merchant) {
        final Context context = getContext();
        String description = context.getString(R.string.payment_alert_please_wait);

        final ProgressRequest.ProgressEventHandler updateProgressHandler = new ProgressRequest.ProgressEventHandler();
        issueUiRequest(new ProgressRequest(message, description, updateProgressHandler));


        // A new listener per update call, so the retry counter starts at zero for each update
        // flow.
        final CommandResultListener<Purchase> resultListener = new TransactionCommandResultListener(context, merchant, p) {
            int retries = 0;

            @Override
            public void onCommandFail(Result<Purchase> result, Command<?> command) {
                // Trace: first failure makes retries 1, so the command is sent again; the second
                // failure makes it 2 and sends again; the third makes it 3 and gives up. That is
                // three sends in total.
                ++retries;
                if (retries > 2) {
                    Tracker.trackPurchaseErrorUpdate(merchant, p, context, result);
                    updateProgressHandler.stopProgress();
                    // On giving up, support is asked to be contacted, the first payment is marked
                    // ERROR and the flow ends without a receipt.
                    issueContactSupportErrorRequest(ErrorKind.IncompletePayment);
                    p.getFirstPayment().setCompletedStatus(PaymentResult.ERROR);
                    cancelWithoutMessage(p);
                } else {
                    Command<Purchase> retryCommand = new PaymentUpdateCommand(p, merchant);
                    // The retry reuses this listener so the counter carries over.
                    mCommandExecutor.executeAsync(retryCommand, this);
                }
            }

            @Override
            public void onCommandSuccess(Result<Purchase> result, Command<?> command) {
                updateProgressHandler.stopProgress();
                // Copies loyalty data from the server's returned purchase onto the local one
                // before the receipt uses it; get() expects the result to carry data.
                p.setLoyaltyData(result.getData().get().getLoyaltyData().orNull());
                // Only a final status of APPROVED, CANCELLED, DECLINED or ERROR leads to a
                // receipt; any other status ends the transaction silently.
                switch (p.getFirstPayment().getCompletedStatus()) {
                    case APPROVED:
                    case CANCELLED:
                    case DECLINED:
                    case ERROR:
                        doSendReceipt(p, merchant, false);
                        break;

                    default:
                        cancelWithoutMessage(p);
                        break;
                }
            }
        };

        Command<Purchase> command = new PaymentUpdateCommand(p, merchant);
        mCommandExecutor.executeAsync(command, resultListener);
    }

    /**
     * Safe to call repeatedly: the handler is notified at most once, but the cancel button is
     * hidden on every call.
     */
    protected void finishCardInput() {
        if (cardRequestErrorHandler != null) {
            cardRequestErrorHandler.onCardInputCompleted();
            cardRequestErrorHandler = null;
        }
        issueUiRequest(new CancelConfirmationRequest());
    }

    /**
     * Null until the first accepted startTransaction.
     */
    Context getContext() {
        return context;
    }

    protected abstract boolean isSignatureRequestActive();

    protected abstract boolean isSignatureRequestComplete();

    protected void issueContactSupportErrorRequest(ErrorKind error) {
        // Unlike issueUiRequest, this does not check the listener for null.
        paymentStatusListener.onContactSupportError(error);
    }

    protected void issueUiRequest(final Request request) {
        if (paymentStatusListener != null) {
            paymentStatusListener.onUiRequest(request);
        }
    }

    @Override
    public synchronized boolean isTransactionRunning() {
        return mTransactionStatus != TransactionStatus.NOT_RUNNING;
    }

    @Override
    public boolean isTransactionStarted() {
        // Same test as isTransactionRunning, but without taking the lock.
        return mTransactionStatus != TransactionStatus.NOT_RUNNING;
    }

    @Override
    public synchronized boolean isWaitingForUi() {
        // Only a pending signature request counts as waiting for the UI.
        return isSignatureRequestActive();
    }

    /**
     * Empty hook for subclasses. The shown callers run it before listener.onCompleted.
     */
    protected void onTransactionCompleted() {
    }

    protected void showCardInput(final CardRequest.CardAction action, final TerminalType terminalType) {
        // Closes the previous card input first, so at most one card error handler is outstanding.
        finishCardInput();
        cardRequestErrorHandler = new CardRequest.CardRequestErrorHandler();
        issueUiRequest(new CardRequest(action, terminalType, cardRequestErrorHandler));
    }

    @Override
    public synchronized void startTransaction(AccountData account, MerchantData merchant, CardReaderType readerType,
                                              Context context, PaymentInputData inputData, PaymentController.PaymentStatusListener listener) {

        // A second start while a transaction is active is only tracked. The first call's context
        // and listener stay in place, and getContext still returns them.
        if (mTransactionStatus != TransactionStatus.NOT_RUNNING) {
            Tracker.trackParallelPaymentAttempt(merchant, readerType, getContext());
        } else {
            this.context = context;
            paymentStatusListener = listener;
            mTransactionStatus = TransactionStatus.RUNNING;
        }
    }

    /**
     * Reached only when the receipt handler reports completion; the hook runs before the status
     * reset and the listener call.
     */
    private synchronized void transactionCompleted(Purchase p) {
        onTransactionCompleted();
        mTransactionStatus = TransactionStatus.NOT_RUNNING;
        paymentStatusListener.onCompleted(p);
    }

    /**
     * CANCELLED and RUNNING both count as running; only NOT_RUNNING means idle.
     */
    enum TransactionStatus {
        CANCELLED,
        NOT_RUNNING,
        RECEIPT_SCREEN, RUNNING
    }

}
