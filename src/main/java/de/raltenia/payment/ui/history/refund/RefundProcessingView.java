/*
 * Screen callbacks driven by the refund processing presenter: progress, an error message, success
 * (told whether the transaction came from the register), PIN entry or PIN setup, and the
 * partial-amount screen. NONE ignores every call and is what the presenter holds while no screen
 * is attached.
 */
package de.raltenia.payment.ui.history.refund;

public interface RefundProcessingView
{
    public static final RefundProcessingView NONE = new RefundProcessingView()
    {
        @Override
        public void showRefundProgress()
        {

        }

        @Override
        public void showRefundError(String message)
        {

        }

        @Override
        public void showRefundSuccess(boolean isRegisterTransaction)
        {

        }

        @Override
        public void showPinView()
        {

        }

        @Override
        public void showPinEditorView()
        {

        }

        @Override
        public void showPartialRefundAmountView()
        {

        }
    };
    void showRefundProgress();

    void showRefundError(String message);

    void showRefundSuccess(boolean isRegisterTransaction);

    void showPinView();

    void showPinEditorView();

    void showPartialRefundAmountView();
}
