/*
 * Always shows the send-receipt control, and shows the print control unless the account flag given
 * to the constructor is set.
 */
package de.raltenia.payment.ui.history.paymentinfo;

public class DefaultPaymentControlPresenter implements PaymentControlPresenter {
    /**
     * stop swaps in the do-nothing view and drops the reference to the real one.
     */
    private PaymentControlView mView = PaymentControlView.NONE;
    private boolean mIsDHLAccount;

    public DefaultPaymentControlPresenter(boolean isDHLAccount) {
        mIsDHLAccount = isDHLAccount;
    }

    @Override
    public void start(PaymentControlView view) {
        mView = view;
        if (mIsDHLAccount) mView.hidePrintControl();
        else mView.showPrintControl();
        mView.showSendReceiptControl();
    }

    @Override
    public void stop() {
        mView = PaymentControlView.NONE;
    }
}
