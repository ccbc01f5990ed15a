/*
 * Feeds the partial-refund amount screen with the refundable amount and payment country of the
 * held transaction. start() attaches the view and subscribes to the holder, fetching on an IO
 * thread and delivering on the main thread. stop() cancels that subscription and swaps in the
 * no-op view. An empty holder reports a not-found error at once, while a failing stream is only
 * logged.
 */
package de.raltenia.payment.ui.history.refund;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.history.TransactionDataHolder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * This presenter controls the flow of information between the View and the Model
 */
public class PartialRefundPresenter  {

    private static final String LOG_TAG = PartialRefundPresenter.class.getSimpleName();

    private PartialRefundAmountView mView;
    private final TransactionDataHolder mDataHolder;
    private Subscription mTransactionSubscription;

    public PartialRefundPresenter(TransactionDataHolder dataHolder) {
        mDataHolder = dataHolder;
    }

    public void start(PartialRefundAmountView view) {
        mView = view;
        mTransactionSubscription = fetchTransactionData();
    }

    public void stop() {
        if (mTransactionSubscription != null) {
            mTransactionSubscription.unsubscribe();
        }
        // NONE absorbs any callbacks that arrive after stop(), so a detached screen is not
        // touched.
        mView = PartialRefundAmountView.NONE;
    }

    private void reactOnTransactionData(TransactionData transactionData) {
        mView.updateViews(transactionData.refundableAmountInteger(), transactionData.paymentCountry());
    }

    private void reactOnError(Throwable error) {
        Log.e(LOG_TAG, "Failed to get transaction.", error);
    }

    private Subscription fetchTransactionData() {
        if (mDataHolder.isEmpty()) {
            // This is called synchronously from start(), so mView must already be set. The empty
            // Subscription lets stop() unsubscribe the same way in both branches.
            mView.showTransactionNotFoundError();
            return Subscriptions.empty();

        } else {
            return mDataHolder.get()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NextObserver<TransactionData>() {
                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged, and the view shows nothing for them.
                            reactOnError(e);
                        }

                        @Override
                        public void onNext(TransactionData transactionData) {
                            reactOnTransactionData(transactionData);
                        }
                    });
        }
    }
}
