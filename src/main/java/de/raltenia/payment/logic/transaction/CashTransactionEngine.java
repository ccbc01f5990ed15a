/*
 * Runs a cash payment from start to finish. It asks the UI for the cash received, builds an
 * approved purchase locally and registers it with the PHP backend. When there is a pre-order, it
 * also saves the order through the Java backend. It then copies the server-assigned fields into
 * the local purchase and sends a receipt before reporting completion to the listener.
 * startTransaction must run first, because it sets the context and listener that every later step
 * and dialog relies on. Any failure ends in a confirmation dialog, and both of its buttons
 * complete the purchase with the aborted status already set on it.
 */
package de.raltenia.payment.logic.transaction;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import de.raltenia.payment.communication.api.DefaultRegisterConfirmErrorHandler;
import de.raltenia.payment.communication.api.DefaultRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.GenericRetrofitCommunicationErrorHandler;
import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.api.PhpResponseStatusEntity;
import de.raltenia.payment.communication.api.RetrofitErrorDispatcher;
import de.raltenia.payment.communication.beconnector.command.payment.PhpPayCode;
import de.raltenia.payment.communication.beconnector.command.payment.PhpRegisterConfirmType;
import de.raltenia.payment.communication.beconnector.entity.OrderSaveRequestEntity;
import de.raltenia.payment.communication.beconnector.entity.PhpRegisterConfirmResponseEntity;
import de.raltenia.payment.communication.command.CommandExecutor;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.cards.DebitCard;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.PaymentController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.payment.OldPsp;
import de.raltenia.payment.logic.data.payment.PspType;
import de.raltenia.payment.logic.shelf.extended.PreOrder;
import de.raltenia.payment.logic.shelf.extended.data.ProductVat;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.requests.CashInputRequest;
import de.raltenia.payment.ui.requests.ConfirmationRequest;
import de.raltenia.payment.ui.requests.ProgressRequest;
import de.raltenia.payment.util.WorkflowWorkarounds;
import de.talnetec.androidphone.R;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own save-order listener: saveOrder hands this instance to SaveOrderSubscriber, which
 * calls back into onSaveOrderCompleted or onSaveOrderError.
 */
public class CashTransactionEngine implements SaveOrderSubscriber.SaveOrderListener, TransactionEngine {

  private static final String LOG_TAG = CashTransactionEngine.class.getSimpleName();
  private final PhpTalnetecBackendApiFacade mPhpTalnetecBackendApiFacade;
  private final Resources mResources;
  private final LogoutController mLogoutController;
  /**
   * Set anew on each startTransaction and used for string lookups in dialogs; it is null until the
   * first start.
   */
  private Context mContext;
  private PaymentController.PaymentStatusListener mPaymentStatusListener;
  /**
   * True from startTransaction until the cash dialog reports cancel or cash received, covering the
   * gap before mRunningTransaction is set.
   */
  private boolean mWasStartInitiated;
  /**
   * Non-null from the start of registration until transactionCompleted or a session timeout clears
   * it; it is read and written only through synchronized methods.
   */
  private Purchase mRunningTransaction = null;
  private final EventTracker mEventTracker;
  private CommandExecutor mCommandExecutor;
  private final JavaTalnetecBackendApi mJavaTalnetecBackendApi;
  /**
   * Holds the subscription from the most recent order save; it is only assigned here.
   */
  private Subscription mOrderSaveSubscription;
  private final SessionDataController mSessionDataController;

  public CashTransactionEngine(
      PhpTalnetecBackendApiFacade phpTalnetecBackendApiFacade,
      Resources resources,
      LogoutController logoutController,
      EventTracker eventTracker,
      CommandExecutor commandExecutor,
      JavaTalnetecBackendApi javaTalnetecBackendApi,
      SessionDataController sessionDataController) {

    mPhpTalnetecBackendApiFacade = phpTalnetecBackendApiFacade;
    mResources = resources;
    mLogoutController = logoutController;
    mEventTracker = eventTracker;
    mCommandExecutor = commandExecutor;
    mJavaTalnetecBackendApi = javaTalnetecBackendApi;
    mSessionDataController = sessionDataController;
  }

  @Override
  public boolean canCancel() {
    // Only the registered purchase blocks cancelling; mWasStartInitiated is not checked, so
    // canCancel is true while the cash input dialog is still open.
    return !isTransactionRunning();
  }

  // nothing to do here
  @Override
  public void cancelPayment() {
  }

  /**
   * Shows a dialog with only an OK label, since the second label is null. Dismissing and
   * confirming both route to transactionCompleted, which delivers the purchase with whatever
   * status the caller set and clears the running transaction.
   */
  private synchronized void cancelWithMessage(String title, String message, final Purchase purchase) {
    String okButtonLabel = mContext.getString(R.string.ok);
    mPaymentStatusListener.onUiRequest(
        new ConfirmationRequest(title, message, okButtonLabel, null, new ConfirmationRequest.ConfirmationListener() {
          @Override
          public void onCancel() {
            transactionCompleted(purchase);
          }

          @Override
          public void onConfirm() {
            // OK behaves exactly like dismissing the dialog.
            onCancel();
          }
        })
    );
  }

  /**
   * Registers the locally approved cash purchase with the backend, then branches either to the
   * order save or straight to receipt sending.
   */
  private void doRegisterConfirm(final MerchantData merchant, final Purchase initialPurchase,
                                 final PaymentInputData paymentInputData) {

    // Marked running before the network call, so canCancel returns false throughout registration
    // and any later order save or receipt step.
    setRunningTransaction(initialPurchase);
    initialPurchase.getFirstPayment().setOldPsp(OldPsp.Cash);
    // A null pre-order here means the order-save step in onNext is skipped.
    final PreOrder preOrder = paymentInputData.getPreOrder().orNull();

    String confirmDialogTitle = mContext.getString(R.string.payment_alert_authorising);
    String confirmDialogMessage = mContext.getString(R.string.payment_alert_please_wait);
    final ProgressRequest.ProgressEventHandler confirmProgressHandler = new ProgressRequest.ProgressEventHandler();
    // The same progress handler is stopped on completion or error, and is also passed into the
    // order-save subscriber.
    mPaymentStatusListener.onUiRequest(new ProgressRequest(confirmDialogTitle, confirmDialogMessage, confirmProgressHandler));

    OldPayment payment = initialPurchase.getFirstPayment();

    Observable<PhpRegisterConfirmResponseEntity> registerConfirmObservable =
        mPhpTalnetecBackendApiFacade.registerConfirm(
            payment.getBaseAmount(),
            payment.getCurrency(),
            PhpRegisterConfirmType.PC,
            PspType.CASH,
            new PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters.Builder()
                .product(initialPurchase.getItem().orNull())
                .totalAmount(payment.getTotalAmount().orNull())
                .surchargeAmount(payment.getAmountSurcharge().orNull())
                .tipAmount(payment.getAmountTip().orNull())
                .externalId(initialPurchase.getExternalId())
                .payCode(PhpPayCode.cashCode())
                .create());

    // The request runs on an I/O thread, and the trampoline scheduler keeps the callbacks on the
    // emitting thread instead of moving them to the main thread.
    registerConfirmObservable
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.trampoline())
        .subscribe(new Observer<PhpRegisterConfirmResponseEntity>() {
          @Override
          public void onCompleted() {
            // Under the Rx contract onCompleted follows onNext, so the dialog stops only after the
            // follow-up step has already been started.
            confirmProgressHandler.stopProgress();
          }

          @Override
          public void onError(Throwable e) {
            confirmProgressHandler.stopProgress();
            handleErrorAndCancelPayment(initialPurchase, e);
          }

          @Override
          public void onNext(PhpRegisterConfirmResponseEntity responseEntity) {
            // The server reply becomes a separate purchase. The local purchase keeps its own
            // amounts and later receives only the server-assigned fields.
            Purchase responsePurchase = responseEntity.toPurchase();
            setPurchaseImage(responsePurchase, paymentInputData);

            // The order is saved only when a pre-order exists and session data is present. A
            // pre-order without session data falls through to the receipt directly.
            if (preOrder != null && mSessionDataController.getCurrentSessionData().isPresent()) {
              ImmutableSet<ProductVat> vats = mSessionDataController.getCurrentSessionData().get().vatData().vats();
              mOrderSaveSubscription = saveOrder(responsePurchase, preOrder, initialPurchase, merchant, vats, confirmProgressHandler);

            } else {
              fillInitialPurchaseAndSendReceipt(initialPurchase, responsePurchase, merchant);
            }
          }
        });
  }

  /**
   * Copies the input product's picture onto the response purchase's item. Nothing happens if there
   * is no input product, the picture is null, or the response has no item.
   */
  private void setPurchaseImage(Purchase responsePurchase, PaymentInputData payment) {
    if (payment.getProduct().isPresent()) {
      Product product = payment.getProduct().get();
      byte[] productImage = product.getDescriptionPicture();
      if (productImage != null && responsePurchase.getItem().isPresent()) {
        responsePurchase.getItem().get().setDescriptionPicture(productImage);
      }
    }
  }

  /**
   * The first call passes retry=false. Each onRetry builds a fresh ReceiptSendHandler by calling
   * this method again with retry=true, with no limit on attempts. onComplete finishes the
   * transaction with the purchase the handler returns.
   */
  private void doSendReceipt(final Purchase purchase, final MerchantData merchant, boolean retry) {

    TransactionData transactionData = purchase.toTransactionData();
    LoyaltyData loyaltyData = purchase.getLoyaltyData().orNull();

    ReceiptSendHandler receiptSendHandler = new ReceiptSendHandler(
        mCommandExecutor, purchase, merchant, mContext, mPaymentStatusListener);

    receiptSendHandler.doSendReceipt(transactionData, loyaltyData, retry, new ReceiptSendHandler.ReceiptSendListener() {
      @Override
      public void onComplete(Purchase purchase) {
        transactionCompleted(purchase);
      }

      @Override
      public void onRetry() {
        doSendReceipt(purchase, merchant, true);
      }
    });
  }

  @Override
  public synchronized boolean isTransactionRunning() {
    return mRunningTransaction != null;
  }

  @Override
  public boolean isTransactionStarted() {
    // Also true during the cash input phase, before any purchase is registered.
    return mWasStartInitiated || isTransactionRunning();
  }

  @Override
  public boolean isWaitingForUi() {
    // The engine never waits on UI in this sense, so this always returns false.
    return false;
  }

  @Override
  public synchronized Optional<Purchase> getRunningTransaction() {
    return Optional.fromNullable(mRunningTransaction);
  }

  @Override
  public void startTransaction(AccountData accountData, final MerchantData merchant, CardReaderType readerType,
                               Context ctx, final PaymentInputData data, PaymentController.PaymentStatusListener listener) {
    mPaymentStatusListener = listener;
    mContext = ctx;
    mWasStartInitiated = true;

    // The upper bound for the amount entered in the cash dialog comes from the merchant product
    // for the given reader type.
    long maxPaymentAmount = WorkflowWorkarounds.getMerchantProduct(readerType).getMaxPaymentAmount();

    int surchargeRate;
    long surchargeAmount;
    // Surcharge applies only when the register is disabled. With the register enabled, rate and
    // amount are forced to 0. With it disabled and no surcharge in the input, the merchant rate is
    // used with amount 0.
    if (!merchant.isRegisterEnabled()) {
      surchargeRate = merchant.surchargeRate();
      surchargeAmount = data.getAmountSurcharge().or(0L);
    } else {
      surchargeRate = 0;
      surchargeAmount = 0;
    }

    CashInputRequest.CashReceiveListener progressHandler = new CashInputRequest.CashReceiveListener() {
      @Override
      public void onCancel() {
        // The user cancelled before any registration, so an empty aborted purchase is reported and
        // mRunningTransaction is left untouched.
        mWasStartInitiated = false;
        PaymentResult status = PaymentResult.generateAbortedStatus(PaymentResult.Detail.CANCELLED_BY_USER);
        Purchase purchase = Purchase.generateEmptyPurchaseWithStatus(status);
        mPaymentStatusListener.onCompleted(purchase);
      }

      @Override
      public void onCashReceived(Long change, Long tipAmount, Long totalAmount) {
        mWasStartInitiated = false;
        // Purchase is built from a card object. Here it is a debit card with an unknown entry mode
        // and the scheme string "unknown".
        CardData cardData = new DebitCard(CardData.PosEntryMode.UNKNOWN);
        cardData.setCardScheme("unknown");
        Purchase p = new Purchase(merchant, data, cardData);
        // Change, tip and total come from the cash dialog and overwrite the amounts taken from the
        // input data.
        p.getFirstPayment().setAmountChange(change);
        p.getFirstPayment().setTotalAmount(totalAmount);
        p.getFirstPayment().setAmountTip(tipAmount);
        // Marked approved before registration. Error handlers later overwrite this with an aborted
        // status.
        p.getFirstPayment().setCompletedStatus(PaymentResult.APPROVED);
        p.getFirstPayment().setCardHolderVerificationMethod(OldPayment.CardHolderVerificationMethod.NO_CVM);
        doRegisterConfirm(merchant, p, data);
      }
    };

    mPaymentStatusListener.onUiRequest(
        new CashInputRequest(data.getAmount(), maxPaymentAmount, merchant.paymentCountry(), surchargeRate, surchargeAmount, progressHandler));
  }

  /**
   * The running transaction is cleared before the listener is notified, so code reacting to
   * onCompleted already sees no running transaction.
   */
  private synchronized void transactionCompleted(Purchase p) {
    setRunningTransaction(null);
    mPaymentStatusListener.onCompleted(p);
  }

  private synchronized void setRunningTransaction(Purchase purchase) {
    mRunningTransaction = purchase;
  }

  /**
   * Builds the order-save request from the server reply, the pre-order, the session VAT set and
   * the initial purchase's currency, and tracks the request event first. Results arrive on the
   * main thread, in contrast to registration.
   */
  private Subscription saveOrder(final Purchase responsePurchase, PreOrder preOrder,
                                 final Purchase initialPurchase, final MerchantData merchant,
                                 ImmutableSet<ProductVat> vats,
                                 ProgressRequest.ProgressEventHandler confirmProgressHandler) {

    OrderSaveRequestEntity sendRequest = OrderSaveRequestEntity.createOrderSaveRequestEntity(
        responsePurchase, preOrder, vats, initialPurchase.getPaymentCurrency());

    mEventTracker.trackTransactionEvent("OrderSaveRequested", initialPurchase.getTransactionStub());

    // The subscriber gets this engine as its listener, and its remaining arguments are null or
    // false.
    return mJavaTalnetecBackendApi.saveOrder(sendRequest)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new SaveOrderSubscriber(responsePurchase, initialPurchase, merchant, preOrder, confirmProgressHandler, this, null, false, null));
  }

  /**
   * Transfers IDs, stubs, dates, country, loyalty flag, receipt ID and purchase-order data from
   * the server reply into the local purchase. The local amounts and status are kept, and the
   * receipt is sent for that merged purchase.
   */
  private void fillInitialPurchaseAndSendReceipt(Purchase initialPurchase, Purchase responsePurchase, MerchantData merchant) {
    initialPurchase.setIntpayId(responsePurchase.getIntpayId());
    initialPurchase.setTransactionStub(responsePurchase.getTransactionStub());
    initialPurchase.setCreationDate(responsePurchase.getCreationDate());
    initialPurchase.setUpdatedDate(responsePurchase.getUpdatedDate());
    initialPurchase.getFirstPayment().setCreationDate(responsePurchase.getFirstPayment().getCreationDate());
    initialPurchase.getFirstPayment().setPaymentStub(responsePurchase.getFirstPayment().getPaymentStub());
    initialPurchase.getFirstPayment().setCountry(responsePurchase.getFirstPayment().getCountry());
    initialPurchase.getFirstPayment().setLoyaltyActivated(responsePurchase.getFirstPayment().isLoyaltyActivated());
    initialPurchase.setReceiptId(responsePurchase.getReceiptId());
    // Absent purchase-order data is stored as null.
    TransactionPurchaseOrderData purchaseOrderData = responsePurchase.getPurchaseOrderData().orNull();
    initialPurchase.setPurchaseOrderData(purchaseOrderData);

    doSendReceipt(initialPurchase, merchant, false);
  }

  /**
   * Maps a registration error to a purchase outcome. Duplicate IDs and default errors end in an
   * aborted dialog, while a session timeout uses the base handling and only clears the running
   * transaction.
   */
  private void handleErrorAndCancelPayment(final Purchase initialPurchase, Throwable t) {
    new RetrofitErrorDispatcher().dispatchRetrofitError(t, new DefaultRegisterConfirmErrorHandler(mResources, mLogoutController, mEventTracker) {

      @Override
      public void handleTransactionDuplicateId(RetrofitError retrofitError, PhpResponseStatusEntity responseStatus) {
        String title = mResources.getString(R.string.payment_alert_declined);
        String message = responseStatus.getMessage().or(mResources.getString(R.string.default_unexpected_error_message));
        PaymentResult status = PaymentResult.generateAbortedStatus(PaymentResult.Detail.ERROR_ALREADY_EXISTS);
        initialPurchase.getFirstPayment().setCompletedStatus(status);
        cancelWithMessage(title, message, initialPurchase);
      }

      @Override
      public void handleSessionTimeout(RetrofitError retrofitError) {
        // No dialog is shown and the listener is not notified by this engine here; only the
        // running transaction is cleared after the base handling.
        super.handleSessionTimeout(retrofitError);
        setRunningTransaction(null);
      }

      @Override
      protected void handleErrorDefault(DefaultRetrofitCommunicationErrorHandler.UiErrorData uiErrorData, Throwable throwable) {
        // The explanation prepared by the base handler becomes the dialog message.
        initialPurchase.getFirstPayment().setCompletedStatus(PaymentResult.ABORTED);
        String title = mContext.getString(R.string.payment_alert_declined);
        cancelWithMessage(title, uiErrorData.explanation, initialPurchase);
      }

      @Override
      protected String getLogTag() {
        return CashTransactionEngine.LOG_TAG;
      }
    });
  }

  /**
   * The terminal data, MKE flag and input data are not used on the cash path; only the tracking
   * event and the receipt step follow.
   */
  @Override
  public void onSaveOrderCompleted(Purchase initialPurchase, Purchase responsePurchase, MerchantData merchant, AdyenTerminalData terminalData,
                                   boolean isMke, PaymentInputData inputData) {

    mEventTracker.trackTransactionEvent("OrderSaveSuccess", initialPurchase.getTransactionStub());
    fillInitialPurchaseAndSendReceipt(initialPurchase, responsePurchase, merchant);
  }

  @Override
  public void onSaveOrderError(final Purchase initialPurchase, Throwable error) {
    new RetrofitErrorDispatcher().dispatchRetrofitError(error, new GenericRetrofitCommunicationErrorHandler() {
      @Override
      protected void trackError(RetrofitError retrofitError) {
        mEventTracker.trackTransactionEvent("OrderSaveError", initialPurchase.getTransactionStub());
        initialPurchase.getFirstPayment().setCompletedStatus(PaymentResult.ABORTED);

        String title = mContext.getString(R.string.payment_alert_declined);
        String message = mResources.getString(R.string.default_unexpected_error_message);
        cancelWithMessage(title, message, initialPurchase);
      }

      @Override
      public void handleSessionTimeout(RetrofitError retrofitError) {
        // As with registration, a timeout during the order save only clears the running
        // transaction after the base handling.
        super.handleSessionTimeout(retrofitError);
        setRunningTransaction(null);
      }

      @Override
      protected String getLogTag() {
        return CashTransactionEngine.LOG_TAG;
      }
    });
  }
}
