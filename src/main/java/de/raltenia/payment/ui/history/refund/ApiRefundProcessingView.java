/*
 * Wraps DefaultRefundProcessingView for refunds started by an external caller. Progress, PIN entry
 * and partial-amount screens go straight to the wrapped view. Error and success are shown in an
 * ApiAlertDialog that carries a result Intent built by ApiController, with the status set to ERROR
 * or SUCCESS. The wrapped view also supplies the host activity, the alert title and the success
 * text. Tapping OK in that dialog finishes the host and hands the Intent on, so each outcome ends
 * the screen.
 */
package de.raltenia.payment.ui.history.refund;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.talnetec.payment.api.ApiTransactionDetailsCompletedStatus;

import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.history.TransactionDataHolder;
import de.raltenia.payment.ui.pincode.PincodeActivity;

import rx.Observable;
import rx.functions.Action1;

public class ApiRefundProcessingView implements RefundProcessingView {

    private final DefaultRefundProcessingView mDelegateView;
    private final ApiController mApiController;
    private final FragmentManager mFragmentManager;
    private final TransactionDataHolder mDataHolder;

    public ApiRefundProcessingView(DefaultRefundProcessingView delegateView,
                                   ApiController apiController,
                                   TransactionDataHolder dataHolder,
                                   FragmentManager fragmentManager) {
        mDelegateView = delegateView;
        mApiController = apiController;
        mDataHolder = dataHolder;
        mFragmentManager = fragmentManager;
    }

    @Override
    public void showRefundProgress() {
        mDelegateView.showRefundProgress();
    }

    @Override
    public void showRefundError(final String errorMessage) {
        // Reads one transaction to put into the result Intent. If the holder fails, a null
        // transaction is passed on, so the error dialog still appears. If the holder completes
        // without emitting, no dialog is shown.
        mDataHolder.get()
                .take(1)
                .onErrorResumeNext(Observable.<TransactionData>just(null))
                .subscribe(new Action1<TransactionData>() {
                    @Override
                    public void call(TransactionData transaction) {
                        Intent resultIntent = mApiController.buildResultIntent(
                                transaction,
                                ApiTransactionDetailsCompletedStatus.ERROR);
                        String title = mDelegateView.getRefundAlertTitle();
                        ApiAlertDialog
                                .newInstance(title, errorMessage, resultIntent)
                                .show(mFragmentManager, null);
                    }
                });
    }

    @Override
    public void showRefundSuccess(final boolean registerTransaction) {
        // resetState() runs before the holder is read, whether or not a transaction later arrives.
        mApiController.resetState();

        // Works the same way as the error path, but the Intent is marked SUCCESS and the message
        // comes from the wrapped view.
        mDataHolder.get()
                .take(1)
                .onErrorResumeNext(Observable.<TransactionData>just(null))
                .subscribe(new Action1<TransactionData>() {
                    @Override
                    public void call(TransactionData transaction) {

                        Intent resultIntent = mApiController.buildResultIntent(
                                transaction,
                                ApiTransactionDetailsCompletedStatus.SUCCESS);

                        String title = mDelegateView.getRefundAlertTitle();
                        String message = mDelegateView.getRefundSuccessMessage();
                        ApiAlertDialog
                                .newInstance(title, message, resultIntent)
                                .show(mFragmentManager, null);
                    }
                });

    }

    @Override
    public void showPinView() {
        mDelegateView.showPinView();
    }

    @Override
    public void showPinEditorView() {

        Activity hostActivity = mDelegateView.getHostActivity();

        Intent i = new Intent(hostActivity, PincodeActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT makes PincodeActivity reply to whoever started the host
        // activity, so the host does not have to relay the result itself.
        i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        mDelegateView.startActivityByIntent(i);
    }

    @Override
    public void showPartialRefundAmountView() {
        mDelegateView.showPartialRefundAmountView();
    }
}
