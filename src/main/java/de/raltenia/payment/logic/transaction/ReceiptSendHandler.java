/*
 * Runs the receipt step of a payment: it shows a receipt screen for the purchase's status and,
 * when the customer enters an email address, sends the receipt through a command and reports the
 * outcome. The caller learns the result through ReceiptSendListener, with onComplete after a
 * successful send or a skip and onRetry when the customer chooses to try again after a failure.
 * Each handler works on one Purchase instance built in its constructor; the receipt-printed flag
 * is set on that instance, and onComplete receives it.
 */
package de.raltenia.payment.logic.transaction;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.widget.Toast;

import de.raltenia.payment.communication.beconnector.command.payment.SendReceiptCommand;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.controller.PaymentController;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.requests.ConfirmationRequest;
import de.raltenia.payment.ui.requests.ProgressRequest;
import de.raltenia.payment.ui.requests.ReceiptRequest;
import de.talnetec.androidphone.R;

/**
 * Encapsulates the common use case of sending a receipt to the user.
 */
public class ReceiptSendHandler {

    /**
     * A new instance constructed from the caller's purchase; this object, not the caller's, is
     * handed back through onComplete.
     */
    private final Purchase purchase;
    private final Context context;
    private final MerchantData merchant;
    /**
     * Receives the receipt screen, the progress dialog and the failure dialog requests.
     */
    private final PaymentController.PaymentStatusListener listener;
    private final CommandExecutor mCommandExecutor;

    public ReceiptSendHandler(
            CommandExecutor commandExecutor,
            Purchase purchase,
            MerchantData merchant,
            Context context,
            PaymentController.PaymentStatusListener listener
    ) {
        mCommandExecutor = commandExecutor;
        this.purchase = new Purchase(purchase);
        this.context = context;
        this.merchant = merchant;
        this.listener = listener;
    }

    /**
     * Reads the completed status, the loyalty flag and the card token (null when absent) from the
     * purchase and opens the receipt screen; nothing is sent until the customer asks for a
     * receipt. isRetrySend is only forwarded to the screen.
     */
    public void doSendReceipt(
            final TransactionData transactionData,
            LoyaltyData loyaltyData,
            boolean isRetrySend,
            final ReceiptSendListener sendListener
    ) {
        PaymentResult status = purchase.getFirstPayment().getCompletedStatus();
        boolean isLoyaltyActivated = purchase.getFirstPayment().isLoyaltyActivated();

        String cardToken = purchase.getCardToken().orNull();

        // Receipt Handling
        listener.onUiRequest(
            new ReceiptRequest(
                    status,
                    transactionData,
                    cardToken,
                    true,
                    loyaltyData,
                    isLoyaltyActivated,
                    isRetrySend,
                    new ReceiptRequest.ReceiptListener() {
                        @Override
                        public void onReceiptRequested(final String email) {
                            // Shows a progress dialog, then sends the receipt for the purchase's
                            // transaction stub to the given address under the merchant's master
                            // account id.
                            Resources resources = context.getResources();
                            String message = resources.getString(R.string.payment_alert_please_wait);
                            String title = resources.getString(R.string.send_receipt_email_sending);

                            final ProgressRequest.ProgressEventHandler receiptProgressHandler =
                                    new ProgressRequest.ProgressEventHandler();

                            listener.onUiRequest(
                                    new ProgressRequest(title, message, receiptProgressHandler)
                            );

                            CommandResultListener<Void> commandResultHandler =
                                    new CommandResultListener<Void>() {
                                        @Override
                                        public void onCommandFail(
                                                Result<Void> result,
                                                Command<?> command
                                        ) {
                                            // On failure the progress dialog stops, the error is
                                            // tracked together with the address, and a dialog lets
                                            // the customer retry or skip.
                                            receiptProgressHandler.stopProgress();

                                            // Tracking
                                            Tracker.trackReceiptError(purchase,
                                                    merchant, context, result, email);

                                            String title = context.getString(
                                                    R.string.dialog_text_resend_receipt_failure);
                                            String backButton =
                                                    context.getString(R.string.back_button);
                                            String skipButton =
                                                    context.getString(R.string.receipt_skip_button);
                                            // The server error text is parsed as HTML and reduced
                                            // to plain text; without a message the dialog text is
                                            // empty.
                                            String errorMessage
                                                    = Html.fromHtml(result.getErrorMessage().or("")).toString();
                                            ConfirmationRequest confRequest =
                                                    new ConfirmationRequest(
                                                            title,
                                                            errorMessage,
                                                            backButton,
                                                            skipButton,
                                                            new ConfirmationRequest.ConfirmationListener() {
                                                                // The dialog's cancel action skips the receipt,
                                                                // while its confirm action asks the caller to retry,
                                                                // and the caller then builds a new handler and
                                                                // receipt screen.
                                                                @Override
                                                                public void onCancel() {
                                                                    onReceiptSkipped();
                                                                }

                                                                @Override
                                                                public void onConfirm() {
                                                                    sendListener.onRetry();
                                                                }
                                                            }
                                                    );

                                            listener.onUiRequest(confRequest);
                                        }

                                        @Override
                                        public void onCommandSuccess(
                                                Result<Void> result,
                                                Command<?> command
                                        ) {
                                            // Marks the receipt as printed on this handler's
                                            // purchase before completion is reported with that
                                            // same object.
                                            purchase.getFirstPayment()
                                                    .setReceiptHasBeenPrinted(true);

                                            // Tracking
                                            Tracker.trackReceiptSent(merchant, context, email);

                                            receiptProgressHandler.stopProgress();
                                            Toast.makeText(
                                                    context, R.string
                                                            .dialog_text_resend_receipt_success,
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                            sendListener.onComplete(purchase);
                                        }
                                    };

                            String transactionId = purchase.getTransactionStub();
                            String merchantId = merchant.masterAccountData().id();
                            Command command =
                                    new SendReceiptCommand(
                                            merchantId,
                                            transactionId,
                                            email
                                    );

                            mCommandExecutor.executeAsync(command, commandResultHandler);

                            // Tracked right after the asynchronous command is started, so it
                            // records the request before its result is known.
                            Tracker.trackReceiptRequestSent(purchase, merchant, context, email);
                        }

                        @Override
                        public void onReceiptSkipped() {
                            // Reached both from the receipt screen and from the failure dialog;
                            // the flow completes with the purchase unchanged.
                            Tracker.trackReceiptSkipped(purchase, merchant, context);
                            sendListener.onComplete(purchase);
                        }
                    }
            )
        );
    }

    /**
     * Callbacks to the code that created the handler; onRetry leaves it to the caller to run the
     * receipt step again.
     */
    interface ReceiptSendListener {
        void onComplete(Purchase purchase);

        void onRetry();
    }
}
