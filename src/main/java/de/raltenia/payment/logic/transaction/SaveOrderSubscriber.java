/*
 * Relays the back end's reply to an order save. Each emitted response becomes purchase-order data
 * that is attached to the response purchase, and the end of the stream is passed to a
 * SaveOrderListener. RxJava delivers onNext before onCompleted, so if a response was emitted the
 * listener sees the response purchase with its order data already set. On failure the progress
 * display is stopped and only the initial purchase is passed on.
 */
package de.raltenia.payment.logic.transaction;

import com.google.common.base.Preconditions;

import de.raltenia.payment.communication.beconnector.entity.OrderSaveResponseEntity;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.shelf.extended.PreOrder;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.ui.data.PaymentInputData;
import de.raltenia.payment.ui.requests.ProgressRequest;

import rx.Observer;

class SaveOrderSubscriber implements Observer<OrderSaveResponseEntity> {

    private final Purchase mResponsePurchase;
    private final Purchase mInitialPurchase;
    private final MerchantData mMerchant;
    private final PreOrder mPreorder;
    private final ProgressRequest.ProgressEventHandler mProgressHandler;
    private final SaveOrderListener mSaveOrderListener;
    private final AdyenTerminalData mTerminalData;
    private final boolean mIsMke;
    private final PaymentInputData mInputData;

    public SaveOrderSubscriber(Purchase responsePurchase, Purchase initialPurchase,
                               MerchantData merchant, PreOrder preOrder,
                               ProgressRequest.ProgressEventHandler progressEventHandler,
                               SaveOrderListener saveOrderListener,
                               AdyenTerminalData terminalData, boolean isMke, PaymentInputData
                                       inputData) {
        // Only these five are checked; the initial purchase, terminal data and input data may be
        // null and are forwarded unchanged.
        Preconditions.checkNotNull(responsePurchase);
        Preconditions.checkNotNull(merchant);
        Preconditions.checkNotNull(preOrder);
        Preconditions.checkNotNull(progressEventHandler);
        Preconditions.checkNotNull(saveOrderListener);

        mResponsePurchase = responsePurchase;
        mInitialPurchase = initialPurchase;
        mMerchant = merchant;
        mPreorder = preOrder;
        mProgressHandler = progressEventHandler;
        mSaveOrderListener = saveOrderListener;
        mTerminalData = terminalData;
        mIsMke = isMke;
        mInputData = inputData;
    }

    @Override
    public void onCompleted() {
        // Runs after the last response, so the listener gets the purchase that onNext has already
        // filled; if the stream ends without any response, no order data was set.
        mSaveOrderListener.onSaveOrderCompleted(mInitialPurchase, mResponsePurchase, mMerchant,
                mTerminalData, mIsMke, mInputData);
    }

    @Override
    public void onError(Throwable e) {
        // Progress is stopped before the listener is told, so the display is already closed when
        // the error is handled.
        mProgressHandler.stopProgress();
        mSaveOrderListener.onSaveOrderError(mInitialPurchase, e);
    }

    @Override
    public void onNext(OrderSaveResponseEntity orderSaveResponseEntity) {

        // Only the receipt id comes from the response. The device id, to-go flag and items come
        // from the pre-order, and the creation date from the response purchase.
        TransactionPurchaseOrderData purchaseOrderData =
                TransactionPurchaseOrderData.create(orderSaveResponseEntity.getReceiptId(),
                mPreorder.registerDeviceId().value(),
                mResponsePurchase.getCreationDate(), mPreorder.isToGo(), mPreorder.getItems());

        mResponsePurchase.setPurchaseOrderData(purchaseOrderData);
    }

    /**
     * onSaveOrderCompleted receives everything this subscriber was built with except the pre-order
     * and the progress handler.
     */
    protected interface SaveOrderListener {
        void onSaveOrderCompleted(Purchase initialPurchase, Purchase responsePurchase,
                                  MerchantData merchant,
                                  AdyenTerminalData terminalData, boolean isMke,
                                  PaymentInputData inputData);

        void onSaveOrderError(Purchase initialPurchase, Throwable error);
    }
}
