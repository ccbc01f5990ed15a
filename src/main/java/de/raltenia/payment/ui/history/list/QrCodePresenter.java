/*
 * Handles a scanned QR code in the sales history. The scanned id is looked up through the details
 * interactor off the main thread. Back on the main thread, the presenter either tracks a
 * successful scan and shows the transaction details, or tracks an invalid code and shows a
 * not-found state. Scanning is offered only when both the constructor flag and device support
 * allow it.
 */
package de.raltenia.payment.ui.history.list;

import android.content.Context;

import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.domain.transaction.interactor.TransactionDetailsInteractor;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.util.CodeScannerUtil;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QrCodePresenter {
    
    private final Context mContext;
    private final boolean mQrCodeScanAllowed;
    private final TransactionDetailsInteractor mDetailsInteractor;
    private final QrCodeView mView;
    private final EventTracker mEventTracker;

    public QrCodePresenter(Context context,
                           boolean qrCodeScanAllowed,
                           TransactionDetailsInteractor detailsInteractor,
                           QrCodeView view,
                           EventTracker eventTracker) {
        mContext = context;
        mQrCodeScanAllowed = qrCodeScanAllowed;
        mDetailsInteractor = detailsInteractor;
        mView = view;
        mEventTracker = eventTracker;
    }

    public boolean isQrCodeSupported() {
        return mQrCodeScanAllowed && CodeScannerUtil.isCodeScannerSupported(mContext);
    }

    public void handleScanResult(String transactionId) {
        // The lookup runs on the io scheduler and results arrive on the main thread, because the
        // callbacks update the view.
        mDetailsInteractor
                .getDetailsById(transactionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TransactionDataSubscriber(transactionId));
    }

    /**
     * Keeps the scanned id so that onError can report it, since a failed lookup yields no
     * transaction.
     */
    private class TransactionDataSubscriber extends NextObserver<TransactionData> {

        private final String requestedTransactionId;

        public TransactionDataSubscriber(String txid) {
            requestedTransactionId = txid;
        }

        @Override
        public void onError(Throwable e) {
            // Any failure of the lookup counts as an invalid code, and the raw scanned text is
            // tracked because no transaction was found.
            final Map<String, String> trackingMap = new HashMap<>();
            trackingMap.put("code", requestedTransactionId);
            trackingMap.put("calledFrom", "SalesHistory");

            mEventTracker.trackEvent("InvalidQRCodeScanned", trackingMap);

            mView.showQrDetailsNotFound(requestedTransactionId);
        }

        @Override
        public void onNext(TransactionData transactionData) {
            // The returned transaction's id, not the scanned text, is used for tracking and
            // display.
            final String transactionId = transactionData.id();

            final Map<String, String> trackingMap = new HashMap<>();
            trackingMap.put("calledFrom", "SalesHistory");

            mEventTracker.trackTransactionEvent("QRCodeScanned", transactionId, trackingMap);
            mView.showQrTransactionDetails(transactionId);
        }
    }
}
