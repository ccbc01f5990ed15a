/*
 * Drives a single refund button for a RefundProcessingPresenter. Each setup method shows the
 * button and points its click at either a partial-amount refund or a full refund. The other two
 * methods either hide the button or keep it visible but disabled.
 */
package de.raltenia.payment.ui.history.refund;

import android.view.View;

public class DefaultRefundControlView implements RefundControlView {

    private final RefundProcessingPresenter mRefundProcessingPresenter;
    private final View mRefundButton;

    public DefaultRefundControlView(final RefundProcessingPresenter refundProcessingPresenter,
                                    View refundButton) {

        mRefundProcessingPresenter = refundProcessingPresenter;
        mRefundButton = refundButton;
    }

    @Override
    public void setupPartialRefundView() {
        mRefundButton.setVisibility(View.VISIBLE);
        // Setting a listener replaces any earlier one, so the most recent setup call decides which
        // refund a click starts.
        mRefundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefundProcessingPresenter.requestPartialAmountRefund();
            }
        });
    }

    @Override
    public void setupFullRefundView() {
        mRefundButton.setVisibility(View.VISIBLE);
        mRefundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefundProcessingPresenter.refundFull();
            }
        });
    }

    @Override
    public void hideRefundDetailViews() {
        mRefundButton.setVisibility(View.GONE);
    }

    @Override
    public void disableRefundViews() {
        mRefundButton.setVisibility(View.VISIBLE);
        mRefundButton.setEnabled(false);
    }

}
