/*
 * Holds the loyalty flow's working state (customer email, transaction data, loyalty data and an
 * optional card token) in a Fragment, so it survives recreation through the instance-state Bundle.
 * Values written in onSaveInstanceState are read back in onCreate only when a saved Bundle exists;
 * otherwise all four fields start as null. Other code reads and replaces the values through the
 * getters and setters, and the card token is handed out as an Optional rather than a nullable
 * string.
 */
package de.raltenia.payment.ui.payment.loyalty;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.data.LoyaltyData;

public class LoyaltyDataFragment extends Fragment {

    private String mCustomerEmail;

    private TransactionData mTransactionData;

    private LoyaltyData mLoyaltyData;

    private String mCardToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first creation the Bundle is null, so the fields keep their null defaults until the
        // setters fill them.
        if (savedInstanceState != null) {
            mCustomerEmail = savedInstanceState.getString("saved_customer_email");
            mTransactionData = savedInstanceState.getParcelable("saved_receipt_data");
            mLoyaltyData = savedInstanceState.getParcelable("saved_loyalty_data");
            mCardToken = savedInstanceState.getString("saved_card_token");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match those read in onCreate.
        outState.putString("saved_customer_email", mCustomerEmail);
        outState.putParcelable("saved_receipt_data", mTransactionData);
        outState.putParcelable("saved_loyalty_data", mLoyaltyData);
        outState.putString("saved_card_token", mCardToken);
    }

    public String getCustomerEmail() {
        return mCustomerEmail;
    }

    public TransactionData getTransactionData() {
        return mTransactionData;
    }

    public LoyaltyData getLoyaltyData() {
        return mLoyaltyData;
    }

    public void setLoyaltyData(final LoyaltyData loyaltyData) {
        mLoyaltyData = loyaltyData;
    }

    public void setCustomerEmail(String customerEmail) {
        mCustomerEmail = customerEmail;
    }

    public void setTransactionData(TransactionData receiptData) {
        mTransactionData = receiptData;
    }

    /**
     * A null token becomes Optional.absent(), so callers test isPresent() instead of checking for
     * null.
     */
    public Optional<String> getCardToken() {
        return Optional.fromNullable(mCardToken);
    }

    public void setCardToken(String cardToken) {
        mCardToken = cardToken;
    }
}
