/*
 * Four display states the control presenter can put the refund area into. NONE is a do-nothing
 * implementation that the presenter holds after stop, so calls made then change nothing on screen.
 */
package de.raltenia.payment.ui.history.refund;

public interface RefundControlView
{
    public static final RefundControlView NONE = new RefundControlView()
    {
        @Override
        public void setupPartialRefundView()
        {

        }

        @Override
        public void setupFullRefundView()
        {

        }

        @Override
        public void hideRefundDetailViews()
        {

        }

        @Override
        public void disableRefundViews()
        {

        }
    };

    void setupPartialRefundView();

    void setupFullRefundView();

    void hideRefundDetailViews();

    void disableRefundViews();
}
