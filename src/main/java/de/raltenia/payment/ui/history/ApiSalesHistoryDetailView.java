/*
 * Wraps DefaultSalesHistoryDetailView for detail screens opened through the API. It reads one
 * TransactionData from the holder before passing control to the default view, and in refund-only
 * mode it stops transactions that cannot be refunded. Every error path shows an ApiAlertDialog
 * that carries a result Intent built by ApiController, and then calls resetState on the
 * controller. Dialog titles come from the wrapped view, so both views show the same title.
 */
package de.raltenia.payment.ui.history;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.talnetec.payment.api.ApiTransactionDetailsCompletedStatus;

import de.raltenia.payment.commons.rx.NextObserver;
import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.history.refund.ApiAlertDialog;
import de.talnetec.androidphone.R;

import rx.functions.Action1;

public class ApiSalesHistoryDetailView implements SalesHistoryDetailView {
    private final DefaultSalesHistoryDetailView mDelegateView;
    private final ApiController mApiController;
    private final TransactionDataHolder mDataHolder;
    private final FragmentManager mFragmentManager;
    private final Resources mResources;
    private final ApiSalesHistoryDetailInfo mInfo;

    public ApiSalesHistoryDetailView(DefaultSalesHistoryDetailView delegateView, ApiController apiController,
                                     TransactionDataHolder dataHolder, FragmentManager fragmentManager,
                                     Resources resources, ApiSalesHistoryDetailInfo info) {
        mDelegateView = delegateView;
        mApiController = apiController;
        mDataHolder = dataHolder;
        mFragmentManager = fragmentManager;
        mResources = resources;
        mInfo = info;
    }

    @Override
    public void showTransaction() {
        getTransaction(new Action1<TransactionData>() {
            @Override
            public void call(TransactionData transaction) {
                // The check applies only when the request is refund-only. Example: isRefundOnly
                // true with a non-refundable transaction shows the ALREADY_REFUNDED dialog. With
                // isRefundOnly false, the default view is shown even for a non-refundable
                // transaction.
                boolean isRefundPossible = isTransactionRefundable(transaction);

                if (mInfo.isRefundOnly() && !isRefundPossible) {
                    showNonRefundableError(transaction);
                } else {
                    mDelegateView.showTransaction();
                }
            }
        });
    }

    @Override
    public void showTransactionWithBasketView() {
        // Same refund gate as showTransaction, but on success it delegates to the basket variant
        // of the default view.
        getTransaction(new Action1<TransactionData>() {
            @Override
            public void call(TransactionData transaction) {
                boolean isRefundPossible = isTransactionRefundable(transaction);

                if (mInfo.isRefundOnly() && !isRefundPossible) {
                    showNonRefundableError(transaction);
                } else {
                    mDelegateView.showTransactionWithBasketView();
                }
            }
        });
    }

    @Override
    public void showTransactionNotFound(String error) {
        // The result Intent reports NOT_FOUND to the API caller and is handed to the dialog along
        // with the message.
        Intent intent = mApiController.buildResultIntent(ApiTransactionDetailsCompletedStatus.NOT_FOUND);
        String title = mDelegateView.getDialogTitle();
        ApiAlertDialog.newInstance(title, error, intent).show(mFragmentManager, null);
        // The controller is reset only after its result Intent has been built.
        mApiController.resetState();
    }

    @Override
    public void showError(String error) {
        // Same flow as showTransactionNotFound, except that the status reported to the caller is
        // ERROR.
        Intent intent = mApiController.buildResultIntent(ApiTransactionDetailsCompletedStatus.ERROR);
        String title = mDelegateView.getDialogTitle();
        ApiAlertDialog.newInstance(title, error, intent).show(mFragmentManager, null);
        mApiController.resetState();
    }

    private boolean isTransactionRefundable(TransactionData transaction) {
        return transaction.isRefundable();
    }

    private void showNonRefundableError(TransactionData transaction) {
        // Unlike the other error paths, this result Intent also includes the transaction itself.
        Intent intent = mApiController.buildResultIntent(transaction, ApiTransactionDetailsCompletedStatus.ALREADY_REFUNDED);
        String title = mDelegateView.getDialogTitle();
        String error = mResources.getString(R.string.refund_error_already_refunded);
        ApiAlertDialog.newInstance(title, error, intent).show(mFragmentManager, null);
        mApiController.resetState();
    }

    private void getTransaction(final Action1<TransactionData> successAction) {
        // first() takes one emission. If the holder already has data, the cached value arrives at
        // once; otherwise it waits for the next update. If the stream ends without a value,
        // first() signals an error, which reaches onError.
        mDataHolder.get().first()
                .subscribe(new NextObserver<TransactionData>() {
                    @Override
                    public void onError(Throwable e) {
                        // Failures while reading the transaction go through the same ERROR dialog
                        // path as the other errors.
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(TransactionData transaction) {
                        successAction.call(transaction);
                    }
                });
    }

}
