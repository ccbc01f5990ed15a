/*
 * ReusableRequest for manual card entry. It carries the amount, prefilled account, bank code,
 * owner, expiry month and year, and an optional payment country. The listener passed in is
 * replaced by a wrapper, and getListener returns that wrapper. The wrapper marks this request
 * Complete, then forwards either the cancel or the entered card data to the original listener
 * unchanged.
 */
package de.raltenia.payment.ui.requests;

import com.google.common.base.Optional;

public class ManualCardInputRequest extends ReusableRequest {

    private final long amount;
    private final String account;
    private final String bankCode;
    private final String owner;
    private final int expiryMonth;
    private final int expiryYear;
    private final String paymentCountry;
    private final ManualCardDataListener listener;

    private final boolean hasDummyData;

    public ManualCardInputRequest(long amount, String account, String bankCode, String owner,
                                  int expiryMonth, int expiryYear, String paymentCountry,
                                  ManualCardDataListener listener
    ) {
        this.amount = amount;
        this.account = account;
        this.bankCode = bankCode;
        this.owner = owner;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.paymentCountry = paymentCountry;
        this.listener = proxy(listener);

        this.hasDummyData = true;

    }

    public String getAccount() {
        return account;
    }

    public long getAmount() {
        return amount;
    }

    public String getBankCode() {
        return bankCode;
    }

    /**
     * Expiry month and year are stored as given, with no range check, so any validation has to
     * happen before construction.
     */
    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public ManualCardDataListener getListener() {
        return listener;
    }

    public String getOwner() {
        return owner;
    }

    public Optional<String> getPaymentCountry() {
        // A null payment country is returned as absent rather than null.
        return Optional.fromNullable(paymentCountry);
    }

    public boolean hasDummyData() {
        return hasDummyData;
    }

    /**
     * Status is updated before forwarding, so the request already reads Complete while the wrapped
     * listener runs. A null listener is not checked here and fails only once a callback fires.
     */
    private ManualCardDataListener proxy(final ManualCardDataListener manualCardDatalistener) {

        return new ManualCardDataListener() {
            @Override
            public void onCancel() {
                status = Status.Complete;
                manualCardDatalistener.onCancel();
            }

            @Override
            public void onManualCardData(String account, String bankCode, String owner, int expiryMonth, int expiryYear) {
                status = Status.Complete;
                manualCardDatalistener.onManualCardData(account, bankCode, owner, expiryMonth, expiryYear);
            }
        };
    }

    public interface ManualCardDataListener {
        void onCancel();

        void onManualCardData(String account, String bankCode, String owner, int expiryMonth, int expiryYear);
    }
}
