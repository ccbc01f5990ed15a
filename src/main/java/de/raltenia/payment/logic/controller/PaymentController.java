/*
 * Runs one payment at a time through a single shared instance. initiatePayment stores the context,
 * input data, transaction engine and status listener, records a purchase attempt and hands the
 * transaction to the engine. onGoBack later reads that stored state to decide whether a back
 * action may go ahead, asking the user through the listener before it cancels a running,
 * cancellable transaction. After release drops the engine, onGoBack lets every back action through
 * without acting. The nested interfaces define what the stored listener must answer: UI requests,
 * completion with a purchase, and support errors.
 */
package de.raltenia.payment.logic.controller;

import android.content.Context;

import de.raltenia.payment.ErrorKind;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.transaction.TransactionEngine;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.requests.ConfirmationRequest;
import de.raltenia.payment.ui.requests.ErrorRequest;
import de.raltenia.payment.ui.requests.Request;
import de.talnetec.androidphone.R;

public class PaymentController {

    /**
     * Created in the static block when the class loads, so getInstance never returns null and all
     * callers share the state set by the latest initiatePayment.
     */
    private static PaymentController sInstance;

    static {
        sInstance = new PaymentController();
    }

    private Context context;

    private PaymentStatusListener listener;

    private TransactionEngine transactionEngine;

    private PaymentInputData data;

    public static PaymentController getInstance() {
        return sInstance;
    }

    private PaymentController() {

    }

    /**
     * Returns the input of the most recent initiatePayment call, or null if none has been made
     * yet.
     */
    public PaymentInputData getLastPaymentInputData() {
        return data;
    }

    /**
     * Must run before onGoBack can show a dialog, since onGoBack reads the context, engine and
     * listener stored here; each call replaces the state of the previous payment.
     */
    public void initiatePayment(final AccountData account, final MerchantData merchant,
                                final CardReaderType cardReaderType, final Context context, final PaymentInputData data,
										final TransactionEngine transactionEngine, final PaymentStatusListener listener) {

        this.context = context;

        this.data = data;
        this.transactionEngine = transactionEngine;
        this.listener = listener;

        final Purchase purchase = new Purchase(merchant, data, null); // the PaymentResponse is not known yet
        // The attempt is tracked before the engine starts, so it is recorded even if
        // startTransaction throws.
        Tracker.trackPurchaseAttempt(merchant, purchase, context);

        this.transactionEngine.startTransaction(account, merchant, cardReaderType, context, data,
                listener);
    }

    /**
     * Returns true when the back action may go ahead and false when it must be held. A null engine
     * or one waiting for UI gives true with no action. A running, cancellable transaction shows a
     * confirmation and gives false. A running, non-cancellable one shows a message and gives
     * false. When nothing is running, the engine is cancelled if possible and true is returned.
     */
    public boolean onGoBack() {
        boolean result = true;

        if (transactionEngine != null && !transactionEngine.isWaitingForUi()) {

            final boolean isSomeThingExecuting = transactionEngine.isTransactionRunning();
            if (isSomeThingExecuting) {
                // there is a operation that is currently executing
                // so ask the user for permission to terminate the current operation

                if (transactionEngine.canCancel()) {

                    final String title = context.getString(R.string.alert_title_abort_transaction_title);
                    final String message = context.getString(R.string.alert_title_abort_transaction_message);
                    final String confirmButtonTitle = context
                            .getString(R.string.alert_title_abort_transaction_yes_button);
                    final String cancelButtonTitle = context
                            .getString(R.string.alert_title_abort_transaction_no_button);

                    final ConfirmationRequest confirmationRequest = new ConfirmationRequest(title, message,
                            confirmButtonTitle, cancelButtonTitle, new ConfirmationRequest.ConfirmationListener() {
                        @Override
                        public void onConfirm() {
                            // canCancel is checked again because the engine's state can change
                            // while the dialog is open; if cancelling is no longer possible, the
                            // user gets an error request instead.
                            if (transactionEngine.canCancel()) {
                                transactionEngine.cancelPayment();
                            } else {
                                final String title = context.getString(R.string.toast_can_not_go_back);
                                listener.onUiRequest(new ErrorRequest(title, null));
                            }
                        }

                        @Override
                        public void onCancel() {
                            // nothing to do here
                        }
                    });
                    this.listener.onUiRequest(confirmationRequest);
                    result = false;

                } else {
                    // we can't cancel this process
                    final String title = context.getString(R.string.toast_can_not_go_back);
                    final Request request = new MessageRequest(title);
                    this.listener.onUiRequest(request);

                    // we want to prevent the activity from finishing if the operation is not cancelable
                    result = false;
                }

            } else {
                // Nothing is running, so cancelling needs no confirmation and the back action
                // proceeds.
                if (transactionEngine.canCancel()) {
                    transactionEngine.cancelPayment();
                }
            }
        }

        return result;
    }

    /**
     * From now on onGoBack returns true at once; the context, data and listener stay stored.
     */
    public void release() {
        transactionEngine = null;
    }

    public interface UIRequestInterface {
        void onUiRequest(Request request);
    }

    public interface PaymentStatusListener extends UIRequestInterface {

        void onCompleted(Purchase purchase);

        void onContactSupportError(final ErrorKind errorKind);
    }

}
