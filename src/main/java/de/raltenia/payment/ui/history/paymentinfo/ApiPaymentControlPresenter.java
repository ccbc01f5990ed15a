/*
 * Decides which payment controls to show for one sales history entry. When the entry is
 * refund-only, the print and send-receipt controls are both hidden; otherwise both are shown.
 */
package de.raltenia.payment.ui.history.paymentinfo;

import de.raltenia.payment.ui.history.ApiSalesHistoryDetailInfo;

public class ApiPaymentControlPresenter implements PaymentControlPresenter {

    /**
     * Holds the do-nothing view outside the span between start and stop.
     */
    private PaymentControlView mView = PaymentControlView.NONE;
    private final ApiSalesHistoryDetailInfo mInfo;

    public ApiPaymentControlPresenter(ApiSalesHistoryDetailInfo info) {
        mInfo = info;
    }

    @Override
    public void start(PaymentControlView view) {
        mView = view;
        if (mInfo.isRefundOnly()) {
            mView.hidePrintControl();
            mView.hideSendReceiptControl();
        } else {
            mView.showPrintControl();
            mView.showSendReceiptControl();
        }
    }

    @Override
    public void stop() {
        mView = PaymentControlView.NONE;
    }
}
