/*
 * Presenter that, when asked to send a web receipt, takes the first transaction from the shared
 * transaction holder and tells the attached view to show the receipt screen for that transaction's
 * id. It passes the user email along too when one is set. start attaches a view and stop swaps in
 * the no-op NONE view, so a request after stop reaches no screen. An empty holder only produces a
 * Log.wtf entry.
 */
package de.raltenia.payment.ui.history.webreceipt;

import com.google.common.base.Strings;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.history.TransactionDataHolder;

import rx.functions.Action1;

public class ApiWebReceiptControlPresenter implements WebReceiptControlPresenter {
    private static final String LOG_TAG = ApiWebReceiptControlPresenter.class.getSimpleName();

    /**
     * Starts as the no-op view, so sendWebReceipt before start does not dereference null.
     */
    private WebReceiptControlView mView = WebReceiptControlView.NONE;

    private final TransactionDataHolder mDataHolder;
    private final String mUserEmail;

    public ApiWebReceiptControlPresenter(TransactionDataHolder dataHolder, final String userEmail) {
        mDataHolder = dataHolder;
        mUserEmail = userEmail;
    }

    @Override
    public void start(WebReceiptControlView view) {
        mView = view;
    }

    @Override
    public void stop() {
        mView = WebReceiptControlView.NONE;
    }

    @Override
    public void sendWebReceipt() {
        if (!mDataHolder.isEmpty()) {

            // first() takes only the first transaction emitted, so later emissions from the holder
            // do not reopen the receipt screen.
            mDataHolder.get()
                    .first()
                    .subscribe(new Action1<TransactionData>() {
                        @Override
                        public void call(TransactionData transactionData) {
                            showWebReceiptView(transactionData.id());
                        }
                    });

        } else {
            Log.wtf(LOG_TAG, "Trying to send receipt when there is no transaction");
        }
    }

    private void showWebReceiptView(String transactionId) {
        // A null or empty email selects the id-only overload; any other value is passed together
        // with the id.
        if (Strings.isNullOrEmpty(mUserEmail)) {
            mView.showWebReceiptView(transactionId);
        } else {
            mView.showWebReceiptView(mUserEmail, transactionId);
        }
    }
}
