/*
 * Shows or hides the send-receipt and print controls; NONE is the do-nothing view that presenters
 * hold while unbound.
 */
package de.raltenia.payment.ui.history.paymentinfo;

public interface PaymentControlView {

    void showSendReceiptControl();
    void hideSendReceiptControl();
    void showPrintControl();
    void hidePrintControl();

    /**
     * Every method is empty, so callers need no null check.
     */
    PaymentControlView NONE = new PaymentControlView() {

        @Override
        public void showSendReceiptControl() {

        }

        @Override
        public void hideSendReceiptControl() {

        }

        @Override
        public void showPrintControl() {

        }

        @Override
        public void hidePrintControl() {

        }
    };
}
