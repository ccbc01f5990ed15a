/*
 * ReusableRequest holding the payment amount, maximum amount, country, surcharge rate and
 * surcharge amount for cash entry, plus a listener for the outcome. The listener given to the
 * constructor is kept only inside a wrapper, and getCashListener returns that wrapper. On cancel
 * or on received cash, the wrapper marks this request Complete and then forwards the call
 * unchanged.
 */
package de.raltenia.payment.ui.requests;

import com.google.common.base.Optional;

public class CashInputRequest extends ReusableRequest {
    private final long mPaymentAmount;
    private final long mMaxPaymentAmount;
    private final CashInputRequest.CashReceiveListener mCashListener;
    private final String mPaymentCountryCode;
    private final int mSurchargeRate;
    private final long mSurchargeAmount;

    public CashInputRequest(long paymentAmount, long mMaxPaymentAmount, String paymentCountryCode, int surchargeRate, long surchargeMoney, CashInputRequest.CashReceiveListener cashlistener) {
        mPaymentAmount = paymentAmount;
        this.mMaxPaymentAmount = mMaxPaymentAmount;
        mCashListener = proxy(cashlistener);
        mPaymentCountryCode = paymentCountryCode;
        mSurchargeRate = surchargeRate;
        mSurchargeAmount = surchargeMoney;
    }

    public CashInputRequest.CashReceiveListener getCashListener() {
           return mCashListener;
    }

    public long getMaxPaymentAmount() {
        return mMaxPaymentAmount;
    }

    public long getPaymentAmount() {
        return mPaymentAmount;
    }
    public Optional<String> getPaymentCountryCode() {
        // A null country code is returned as absent rather than null.
        return Optional.fromNullable(mPaymentCountryCode);
    }

    /**
     * The anonymous class writes the outer request's status field. The wrapped listener is not
     * checked here; a null one fails only when a callback fires.
     */
    private CashInputRequest.CashReceiveListener proxy(final CashInputRequest.CashReceiveListener cashlistener) {
        return new CashInputRequest.CashReceiveListener() {
            @Override
            public void onCancel() {
                // Status is set before forwarding, so the request already reads Complete while the
                // caller's listener runs.
                status = Status.Complete;
                cashlistener.onCancel();
            }

            @Override
            public void onCashReceived(Long paidCash, Long paidAmount, Long tipAmount) {
                status = Status.Complete;
                cashlistener.onCashReceived(paidCash, paidAmount, tipAmount);
            }
        };
    }

    public int getSurchargeRate() {
        return mSurchargeRate;
    }
    public long getSurchargeAmount() {
        return mSurchargeAmount;
    }


   public interface CashReceiveListener {
        void onCashReceived(Long paidCash,Long paidAmount,Long tipAmount);
        void onCancel();
    }

}
