/*
 * Defines what the presenter writes into the payment detail screen: preformatted strings, drawable
 * resource ids, and show, hide or disable commands for each section. NONE implements every method
 * as a no-op. stop installs it so that subscription results arriving later have no effect and the
 * real view is no longer referenced.
 */
package de.raltenia.payment.ui.history.paymentinfo;

import android.net.Uri;

import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionState;

import java.util.List;

public interface PaymentInfoView {

    void updateMerchantData(String merchantName, MerchantData merchantData);

    void updateTransactionState(TransactionState state, boolean isPartiallyRefunded);

    /**
     * description and imageUri may be null when the transaction has none.
     */
    void updateProductDescription(String description, Uri imageUri, boolean isDhlOrder, boolean registerEnabled);

    void updatePaymentDate(String paymentDate);

    void updateTotalAmount(String amount);

    /**
     * Receives the refundable amount plus surcharge and tip, formatted, once refunds exist.
     */
    void updateTotalAmountForRefund(String amount);

    /**
     * paymentId is null when there is no sale payment.
     */
    void updatePaymentIdData(String transactionId, String paymentId);

    /**
     * totalAmount is the summed VAT. The rows run from the highest-sorting rate down.
     */
    void updateVatData(String totalAmount, List<VatInfo> vatInfos);

    /**
     * imageResourceId is a drawable id. It may be a transparent drawable when the card brand is
     * unknown.
     */
    void setPspData(String info, int imageResourceId);

    void hidePspData();

    void setTransactionTypeData(String info, int imageResourceId);

    /**
     * Amounts arrive already negated, and refunds come in reverse of the payment order.
     */
    void updateRefundsData(String originialAmount, String refundedAmount, List<RefundInfo> refunds);

    void hideRefundsData();

    void showError(String error);

    void updateSurchargeData(String originalAmount, String surchargeAmount, String surchargeRate);

    void disablePrintButton();

    void showRefundData();

    void updateTipData(String originalAmount, String tipAmount);

    void show();

    void hide();

    /**
     * Every method ignores its arguments, so it can stand in for a view after stop.
     */
    PaymentInfoView NONE = new PaymentInfoView() {
        @Override
        public void updateMerchantData(String merchantName, MerchantData merchantData) {/*empty*/}

        @Override
        public void updateTransactionState(TransactionState state, boolean isPartiallyRefunded) {/*empty*/}

        @Override
        public void updateProductDescription(String description, Uri imageUri, boolean isDhlOrder, boolean registerEnabled) {/*empty*/}

        @Override
        public void updatePaymentDate(String paymentDate) {/*empty*/}

        @Override
        public void updateTotalAmountForRefund(String amount) {/*empty*/}

        @Override
        public void updateTotalAmount(String amount) {/*empty*/}

        @Override
        public void updatePaymentIdData(String transactionId, String paymentId) {/*empty*/}

        @Override
        public void updateVatData(String totalAmount, List<VatInfo> vatInfos) {/*empty*/}

        @Override
        public void setPspData(String info, int imageResourceId) {/*empty*/}

        @Override
        public void hidePspData() {/*empty*/}

        @Override
        public void setTransactionTypeData(String info, int imageResourceId) {/*empty*/}

        @Override
        public void updateRefundsData(String originialAmount, String refundedAmount, List<RefundInfo> refunds) {/*empty*/}

        @Override
        public void hideRefundsData() {/*empty*/}

        @Override
        public void showError(String error) {/*empty*/}

        @Override
        public void updateSurchargeData(String originalAmount, String surchargeAmount, String surchargeRate) {/*empty*/}

        @Override
        public void disablePrintButton() {/*empty*/}

        @Override
        public void showRefundData() {/*empty*/}

        @Override
        public void updateTipData(String originalAmount, String tipAmount) {/*empty*/}

        @Override
        public void show() {/* empty */}

        @Override
        public void hide() {/* empty */}
    };
}
