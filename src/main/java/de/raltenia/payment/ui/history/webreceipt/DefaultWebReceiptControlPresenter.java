/*
 * Presenter for a transaction id fixed at construction: sendWebReceipt hands that id straight to
 * the attached view. start and stop switch between the given view and the no-op NONE view.
 */
package de.raltenia.payment.ui.history.webreceipt;

public class DefaultWebReceiptControlPresenter implements WebReceiptControlPresenter {

    private final String mTransactionId;

    private WebReceiptControlView mView;

    public DefaultWebReceiptControlPresenter(String transactionId) {
        // NONE until start is called, so an early sendWebReceipt is silently ignored.
        mView = WebReceiptControlView.NONE;
        mTransactionId = transactionId;

    }

    @Override
    public void start(final WebReceiptControlView view) {
        mView = view;
    }

    @Override
    public void stop() {
        mView = WebReceiptControlView.NONE;
    }

    @Override
    public void sendWebReceipt() {
        mView.showWebReceiptView(mTransactionId);
    }
}
