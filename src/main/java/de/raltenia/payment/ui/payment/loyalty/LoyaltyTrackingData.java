/*
 * Carries what loyalty tracking needs: merchant id, amount, payment country and an optional
 * transaction stub. All four are set once in the constructor and only read through getters, and no
 * field is reassigned afterwards.
 */
package de.raltenia.payment.ui.payment.loyalty;

import com.google.common.base.Optional;

public class LoyaltyTrackingData {

    private String mMerchantId;
    private final Optional<String> mTransactionStub;
    private long mAmount;
    private String mPaymentCountry;


    public LoyaltyTrackingData(final String merchantId, final Optional<String> transactionStub,
            final long amount, final String paymentCountry) {
        mMerchantId = merchantId;
        mTransactionStub = transactionStub;
        mAmount = amount;
        mPaymentCountry = paymentCountry;
    }

    public long getAmount() {
        return mAmount;
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    public String getPaymentCountry() {
        return mPaymentCountry;
    }

    public Optional<String> getTransactionStub() {
        return mTransactionStub;
    }
}
