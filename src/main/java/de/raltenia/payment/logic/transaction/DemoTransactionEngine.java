/*
 * Runs a demo card payment as a chain of UI requests and backend calls, each step started from the
 * callback of the one before. startTransaction stores the context and status listener, then opens
 * manual card entry with fixed prefilled values. The submitted data becomes a Purchase that is
 * registered and confirmed with the backend, and a signature is then requested. A signature leads
 * to a payment update command and an aborted signature to a cancel command; both paths then go
 * through receipt handling in ReceiptSendHandler. Completion is reported through the listener's
 * onCompleted, and mRunningTransaction marks the span from registration to completion for the
 * status queries.
 */
package de.raltenia.payment.logic.transaction;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.api.DefaultRegisterConfirmErrorHandler;
import de.raltenia.payment.communication.api.DefaultRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.api.PhpResponseStatusEntity;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.beconnector.command.payment.PaymentCancelCommand;
import de.raltenia.payment.communication.beconnector.command.payment.PaymentUpdateCommand;
import de.raltenia.payment.communication.beconnector.command.payment.PhpRegisterConfirmType;
import de.raltenia.payment.communication.beconnector.entity.PhpRegisterConfirmResponseEntity;
import de.raltenia.payment.communication.command.Command;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.command.CommandResultListener;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.cards.DebitCard;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.PaymentController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.Customer;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.payment.OldPsp;
import de.raltenia.payment.logic.data.payment.PspType;
import de.raltenia.payment.logic.shelf.extended.PreOrder;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.data.SignatureScreenInfo;
import de.raltenia.payment.ui.payment.TerminalType;
import de.raltenia.payment.ui.requests.ConfirmationRequest;
import de.raltenia.payment.ui.requests.ManualCardInputRequest;
import de.raltenia.payment.ui.requests.ProgressRequest;
import de.raltenia.payment.ui.requests.SignatureRequest;
import de.talnetec.androidphone.R;

import java.util.Date;

import retrofit.RetrofitError;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * At the moment this engine handles the Demo Psp.
 */
public class DemoTransactionEngine implements TransactionEngine {
    /**
     * Returned as the log tag of the register-confirm error handler.
     */
    private static final String LOG_TAG = DemoTransactionEngine.class.getSimpleName();
    /**
     * Set only by startTransaction; the string lookups, dialogs and tracking calls in the flow
     * read it, so the flow methods need startTransaction to have run first.
     */
    private Context mContext;

    private final PhpTalnetecBackendApiFacade mPhpTalnetecBackendApiFacade;
    private final Resources mResources;
    private final LogoutController mLogoutController;
    private final EventTracker mEventTracker;
    private final RetrofitErrorDispatcher mRetrofitErrorDispatcher;
    /**
     * Runs the cancel, update and receipt commands asynchronously, and is passed on to each
     * ReceiptSendHandler.
     */
    private CommandExecutor mCommandExecutor;

    /**
     * Receives the UI requests and the final onCompleted; like mContext, it is assigned only in
     * startTransaction and is null until then.
     */
    private PaymentController.PaymentStatusListener paymentStatusListener;

    /**
     * Non-null from the start of doRegisterConfirm until transactionCompleted clears it; it is
     * read and written only inside synchronized methods.
     */
    private Purchase mRunningTransaction;
    /**
     * True while the manual card entry screen or the signature screen waits for the customer; it
     * drives isWaitingForUi and makes canCancel return false.
     */
    private boolean mIsCustomerInputActive = false;

    /**
     * Only stores the collaborators; the context and status listener arrive later through
     * startTransaction.
     */
    public DemoTransactionEngine(PhpTalnetecBackendApiFacade PhpTalnetecBackendApiFacade,
                                 Resources resources,
                                 LogoutController logoutController,
                                 EventTracker eventTracker,
                                 RetrofitErrorDispatcher retrofitErrorDispatcher,
                                 CommandExecutor commandExecutor) {
        mPhpTalnetecBackendApiFacade = PhpTalnetecBackendApiFacade;
        mResources = resources;
        mLogoutController = logoutController;
        mEventTracker = eventTracker;
        mRetrofitErrorDispatcher = retrofitErrorDispatcher;
        mCommandExecutor = commandExecutor;
    }

    /**
     * Cancelling is allowed only while no customer screen is open and no purchase is registered as
     * running.
     */
    @Override
    public boolean canCancel() {
        return !mIsCustomerInputActive && !isTransactionRunning();
    }

    @Override
    public void cancelPayment() {
        // In Demo Only Cancel with Customer Input
    }

    /**
     * Shows a dialog whose confirm and cancel actions both finish the transaction, so the
     * purchase, with the completed status its caller has already set, is reported only after the
     * user dismisses the dialog.
     */
    private synchronized void cancelWithMessage(String title, String message, Purchase purchase) {
        String button = mContext.getString(R.string.ok);
        paymentStatusListener.onUiRequest(
                new ConfirmationRequest(title, message, button, null,
                        new ConfirmationRequest.ConfirmationListener() {
                    @Override
                    public void onCancel() {
                        transactionCompleted(purchase);
                    }

                    @Override
                    public void onConfirm() {
                        transactionCompleted(purchase);
                    }
                })
        );
    }

    /**
     * Opens manual card entry for the input amount with fixed prefilled values and the merchant's
     * payment country; nothing is sent to the backend until the customer submits the form.
     */
    private void doManualCardInput(
            AccountData accountData,
            final MerchantData merchant,
            final PaymentInputData data
    ) {
        mIsCustomerInputActive = true;
        final PreOrder preOrder = data.getPreOrder().orNull();
        // Use Fake Card Data
        paymentStatusListener.onUiRequest(
                new ManualCardInputRequest(
                        data.getAmount(),
                        "0000046581",
                        "38050000",
                        "Testing Tester",
                        12,
                        2014,
                        merchant.paymentCountry(),
                        new ManualCardInputRequest.ManualCardDataListener() {
                    @Override
                    public void onCancel() {
                        // Aborting at card entry reports an empty purchase with ABORTED status
                        // straight to the listener; mRunningTransaction was never set on this
                        // path, so transactionCompleted is not needed.
                        mIsCustomerInputActive = false;
                        Purchase purchase = Purchase.generateEmptyPurchaseWithStatus(
                                PaymentResult.ABORTED);
                        paymentStatusListener.onCompleted(purchase);
                    }

                    @Override
                    public void onManualCardData(
                            String account,
                            String bankCode,
                            String owner,
                            int expiryMonth,
                            int expiryYear
                    ) {
                        Tracker.trackSwipeFallbackToManual(merchant, mContext);
                        mIsCustomerInputActive = false;

                        // The values the customer submitted, not the prefilled ones, build a debit
                        // card marked as manually entered.
                        DebitCard cardData = new DebitCard(CardData.PosEntryMode.MANUAL_INPUT);

                        cardData.setExpireMonth(expiryMonth);
                        cardData.setExpireYear(expiryYear);
                        cardData.setId(account);
                        cardData.setBankCode(bankCode);
                        cardData.setOwner(owner);

                        Purchase p = new Purchase(merchant, data, cardData);

                        // Verification by signature matches the signature screen that follows a
                        // successful registration.
                        p.getFirstPayment().setCardHolderVerificationMethod(OldPayment.CardHolderVerificationMethod.SIGNATURE);

                        doRegisterConfirm(accountData, merchant, p, preOrder);
                    }
                }
                )
        );

    }

    private void doRegisterConfirm(
            AccountData accountData,
            final MerchantData merchant,
            final Purchase purchase,
            final PreOrder preOrder
    ) {
        // Set before the request so that isTransactionRunning and canCancel already reflect the
        // backend round trip.
        setRunningTransaction(purchase);

        purchase.getFirstPayment().setOldPsp(OldPsp.Demo);

        String title = mContext.getString(R.string.payment_alert_authorising);
        String message = mContext.getString(R.string.payment_alert_please_wait);

        // One handler per progress dialog; each terminal callback below stops it, so the dialog
        // does not stay open once the request has finished.
        final ProgressRequest.ProgressEventHandler confirmProgressHandler =
                new ProgressRequest.ProgressEventHandler();

        paymentStatusListener.onUiRequest(
            new ProgressRequest(title, message, confirmProgressHandler)
        );

        // Registers and confirms the base amount in one call with confirm type UN and the demo
        // provider; absent optional values are passed to the builder as null. The request runs on
        // the io scheduler, and the trampoline scheduler queues results on the thread that emits
        // them instead of moving them to another thread.
        mPhpTalnetecBackendApiFacade
                .registerConfirm(
                        purchase.getFirstPayment().getBaseAmount(),
                        purchase.getFirstPayment().getCurrency(),
                        PhpRegisterConfirmType.UN,
                        PspType.DEMO,
                        new PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters.Builder()
                                .product((Product) purchase.getItem().orNull())
                                .surchargeAmount(purchase.getFirstPayment().getAmountSurcharge().orNull())
                                .externalId(purchase.getExternalId())
                                .create())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribe(new Observer<PhpRegisterConfirmResponseEntity>() {
                    @Override
                    public void onCompleted() {
                        confirmProgressHandler.stopProgress();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The dispatcher routes the error to the handler below; both of its
                        // overrides set an aborted status on the first payment and end the flow
                        // through cancelWithMessage.
                        confirmProgressHandler.stopProgress();
                        mRetrofitErrorDispatcher
                                .dispatchRetrofitError(
                                        error,
                                        new DefaultRegisterConfirmErrorHandler(
                                                mResources,
                                                mLogoutController,
                                                mEventTracker) {

                                    // A duplicate transaction id is shown as declined with the
                                    // server's message, or with the default unexpected-error text
                                    // if the response has none, and is stored as ABORTED with
                                    // detail ERROR_ALREADY_EXISTS.
                                    @Override
                                    public void handleTransactionDuplicateId(
                                            RetrofitError retrofitError,
                                            PhpResponseStatusEntity responseStatus
                                    ) {
                                        String errorTitle =
                                                mResources.getString(R.string.payment_alert_declined);
                                        String errorMessage = responseStatus.getMessage().or(
                                                mResources.getString(R.string.default_unexpected_error_message));

                                        PaymentResult status =
                                                PaymentResult.generateAbortedStatus(
                                                        PaymentResult.Detail.ERROR_ALREADY_EXISTS);

                                        purchase.getFirstPayment().setCompletedStatus(status);
                                        cancelWithMessage(errorTitle, errorMessage, purchase);
                                    }

                                    // Fallback case: declined with the explanation prepared by the
                                    // base handler and a plain ABORTED status.
                                    @Override
                                    protected void handleErrorDefault(
                                            DefaultRetrofitCommunicationErrorHandler.UiErrorData uiErrorData,
                                            Throwable error
                                    ) {
                                        String title =
                                                mContext.getString(R.string.payment_alert_declined);
                                        purchase.getFirstPayment().setCompletedStatus(PaymentResult.ABORTED);
                                        cancelWithMessage(
                                                title,
                                                uiErrorData.explanation,
                                                purchase
                                        );
                                    }


                                    @Override
                                    protected String getLogTag() {
                                        return LOG_TAG;
                                    }
                                });

                    }

                    @Override
                    public void onNext(
                            PhpRegisterConfirmResponseEntity phpRegisterConfirmResponseEntity
                    ) {
                        // Values assigned by the server are merged into the local purchase rather
                        // than replacing it, so the locally entered card data and amounts stay on
                        // it; the update date is set to the current time.
                        Purchase resultPurchase = phpRegisterConfirmResponseEntity.toPurchase();
                        purchase.setTransactionStub(resultPurchase.getTransactionStub());
                        purchase.setCreationDate(resultPurchase.getCreationDate());
                        purchase.setUpdatedDate(new Date());
                        // The payment-level fields, the intpay id and the receipt id are copied
                        // only when the local purchase has payments, while the purchase order data
                        // is copied in either case.
                        if (purchase.hasPayments()) {
                            purchase.getFirstPayment().setCreationDate(
                                    resultPurchase.getFirstPayment().getCreationDate());
                            purchase.getFirstPayment().setUpdateDate(
                                    resultPurchase.getFirstPayment().getUpdateDate());
                            purchase.getFirstPayment().setPaymentStub(
                                    resultPurchase.getFirstPayment().getPaymentStub());
                            purchase.getFirstPayment().setCountry(
                                    resultPurchase.getFirstPayment().getCountry());
                            purchase.setIntpayId(resultPurchase.getIntpayId());
                            purchase.setReceiptId(resultPurchase.getReceiptId());
                            purchase.getFirstPayment().setLoyaltyActivated(
                                    resultPurchase.getFirstPayment().isLoyaltyActivated());
                        }
                        purchase.setPurchaseOrderData(
                                resultPurchase.getPurchaseOrderData().orNull());
                        // The receipt command later reads the transaction stub set above; the
                        // signature screen comes next.
                        requestSignature(purchase, merchant);
                    }
                });
    }

    /**
     * Builds a new ReceiptSendHandler on every call, retries included; a retry re-enters this
     * method with the same purchase and isRetrySend set to true. On completion the handler's own
     * purchase, not the one given here, is passed to transactionCompleted.
     */
    private void doSendReceipt(
            final Purchase purchase,
            final MerchantData merchant,
            boolean isRetrySend
    ) {
        final TransactionData transactionData = purchase.toTransactionData();
        LoyaltyData loyaltyData = purchase.getLoyaltyData().orNull();
        // Receipt Handling
        final ReceiptSendHandler.ReceiptSendListener listener =
                new ReceiptSendHandler.ReceiptSendListener() {
            @Override
            public void onComplete(Purchase purchase) {
                transactionCompleted(purchase);
            }

            @Override
            public void onRetry() {
                doSendReceipt(purchase, merchant, true);
            }
        };

        ReceiptSendHandler receiptSendHandler = new ReceiptSendHandler(
                mCommandExecutor,
                purchase,
                merchant,
                mContext,
                paymentStatusListener
        );
        receiptSendHandler.doSendReceipt(transactionData, loyaltyData, isRetrySend, listener);
    }

    /**
     * Sends the cancel command after an aborted signature; success and failure both stop the
     * progress dialog and continue to receipt handling, so the customer reaches the receipt screen
     * for the CANCELLED payment either way.
     */
    private void doTransactionCancel(final MerchantData merchant, final Purchase purchase) {
        String title = mContext.getString(R.string.payment_alert_cancelled);
        String msg = mContext.getString(R.string.payment_alert_please_wait);

        final ProgressRequest.ProgressEventHandler cancelProgressHandler =
                new ProgressRequest.ProgressEventHandler();

        paymentStatusListener.onUiRequest(
                new ProgressRequest(title, msg, cancelProgressHandler)
        );

        CommandResultListener<Void> resultListener = new CommandResultListener<Void>() {
            @Override
            public void onCommandFail(Result<Void> result, Command<?> command) {
                cancelProgressHandler.stopProgress();
                doSendReceipt(purchase, merchant, false);
            }

            @Override
            public void onCommandSuccess(Result<Void> result, Command<?> command) {
                cancelProgressHandler.stopProgress();
                doSendReceipt(purchase, merchant, false);
            }

            @Override
            public void onSessionTimeout(LogoutController logoutController, Command<?> command) {
                // A session timeout is tracked before the base listener's default handling runs;
                // receipt handling is not started on this path.
                Tracker.trackSessionTimeout(purchase, merchant, mContext);
                super.onSessionTimeout(logoutController, command);
            }
        };

        Command<Void> command = new PaymentCancelCommand(purchase, merchant);
        mCommandExecutor.executeAsync(command, resultListener);
    }

    /**
     * Sends the signed, approved purchase to the backend. Success leads to receipt handling; on
     * failure the status becomes ERROR and the flow ends in a declined dialog showing the
     * command's error text, or null when there is none.
     */
    private void doTransactionUpdate(final Purchase p, final MerchantData merchant) {
        String title = mContext.getString(R.string.payment_alert_authorising);
        String message = mContext.getString(R.string.payment_alert_please_wait);

        final ProgressRequest.ProgressEventHandler updateProgressHandler =
                new ProgressRequest.ProgressEventHandler();

        paymentStatusListener.onUiRequest(
                new ProgressRequest(title, message, updateProgressHandler)
        );

        // TransactionCommandResultListener gets the context, merchant and purchase; only the fail
        // and success callbacks are overridden here.
        CommandResultListener<Purchase> commandListener = new TransactionCommandResultListener(
                mContext, merchant, p) {
            @Override
            public void onCommandFail(Result<Purchase> result, Command<?> command) {
                updateProgressHandler.stopProgress();
                String title = mContext.getString(R.string.payment_alert_declined);
                Optional<String> message = result.getErrorMessage();
                p.getFirstPayment().setCompletedStatus(PaymentResult.ERROR);
                cancelWithMessage(title, message.orNull(), p);
            }

            @Override
            public void onCommandSuccess(Result<Purchase> result, Command<?> command) {
                updateProgressHandler.stopProgress();
                doSendReceipt(p, merchant, false);
            }
        };

        Command<Purchase> command = new PaymentUpdateCommand(p, merchant);
        mCommandExecutor.executeAsync(command, commandListener);
    }

    @Override
    public synchronized boolean isTransactionRunning() {
        return mRunningTransaction != null;
    }

    /**
     * Also counts the card entry and signature screens, so it becomes true as soon as manual input
     * opens, before mRunningTransaction is set.
     */
    @Override
    public boolean isTransactionStarted() {
        return isTransactionRunning() || isWaitingForUi();
    }

    @Override
    public boolean isWaitingForUi() {
        return mIsCustomerInputActive;
    }

    /**
     * Absent when no purchase is registered as running.
     */
    @Override
    public synchronized Optional<Purchase> getRunningTransaction() {
        return Optional.fromNullable(mRunningTransaction);
    }

    /**
     * Opens the signature screen with the first payment's base amount, given for both of the first
     * two arguments, along with its tip, surcharge, the merchant's surcharge rate, card data and
     * item. Abort sets CANCELLED and runs the cancel command; success stores the signature on a
     * new Customer, sets APPROVED and runs the update command.
     */
    private void requestSignature(final Purchase p, final MerchantData merchant) {
        mIsCustomerInputActive = true;
        String paymentCountry = merchant.paymentCountry();
        SignatureScreenInfo sigData = SignatureScreenInfo.create(
                p.getFirstPayment().getBaseAmount(),
                p.getFirstPayment().getBaseAmount(),
                p.getFirstPayment().getAmountTip().orNull(),
                p.getFirstPayment().getAmountSurcharge().orNull(),
                merchant.surchargeRate(),
                paymentCountry,
                p.getFirstPayment().getCardData(),
                p.getItem().orNull(),
                TerminalType.MIURA_M010
        );

        paymentStatusListener.onUiRequest(new SignatureRequest(sigData,
                new SignatureRequest.SignatureListener() {
            @Override
            public void onSignatureAborted() {
                mIsCustomerInputActive = false;
                // The status is set before the cancel command so that the receipt handler created
                // afterwards reads CANCELLED.
                p.getFirstPayment().setCompletedStatus(PaymentResult.CANCELLED);
                doTransactionCancel(merchant, p);
                Tracker.trackSigningViewCancel(merchant, p, mContext);
            }

            @Override
            public void onSignatureSuccess(byte[] signature) {
                mIsCustomerInputActive = false;
                p.setCustomer(new Customer());
                p.getCustomer().setSignature(signature);
                p.getFirstPayment().setCompletedStatus(PaymentResult.APPROVED);
                doTransactionUpdate(p, merchant);
                Tracker.trackSigningViewContinue(merchant, p, mContext);
            }
        }));
    }

    /**
     * Must run first, because it stores the context and listener that the later steps use; it then
     * opens card entry.
     */
    @Override
    public void startTransaction(
            AccountData accountData,
            MerchantData merchant,
            CardReaderType readerType,
            Context context,
            PaymentInputData data,
            PaymentController.PaymentStatusListener listener
    ) {
        mContext = context;
        this.paymentStatusListener = listener;
        doManualCardInput(accountData, merchant, data);
    }

    /**
     * Clears the running transaction before notifying, so isTransactionRunning is already false
     * when the listener receives the result.
     */
    private synchronized void transactionCompleted(Purchase p) {
        setRunningTransaction(null);
        paymentStatusListener.onCompleted(p);
    }

    private synchronized void setRunningTransaction(Purchase purchase) {
        mRunningTransaction = purchase;
    }
}
