/*
 * The contract a presenter uses to push basket data and error messages to the screen. NONE is a
 * do-nothing implementation that can stand in once the real view is gone.
 */
package de.raltenia.payment.ui.history.order;

import de.raltenia.payment.logic.data.SessionData;
import de.raltenia.payment.logic.data.TransactionData;

public interface OrderRefundView {

    void updateBasket(TransactionData transactionData, SessionData.SessionVatData vatData, boolean partialRefundsEnabled);
    void showError(String error);

    /**
     * Assigned by OrderRefundPresenter.stop, so later calls are silently ignored.
     */
    public static final OrderRefundView NONE = new OrderRefundView() {

        @Override
        public void updateBasket(TransactionData transactionData, SessionData.SessionVatData vatData, boolean partialRefundsEnabled) {
            //NO-OP
        }

        @Override
        public void showError(String error) {
            //NO-OP
        }
    };
}
