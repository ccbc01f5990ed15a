/*
 * Drives a cash payment screen. It holds the sale amount, tip, received cash and the derived total
 * and change, pushes each change to a CashPaymentView, and hands the final figures to the
 * CashReceiveListener. The interactor supplies the limits, the tip switch and the total and change
 * arithmetic. start attaches a view and replays the whole state into it through initView, while
 * stop swaps in CashPaymentView.NONE so later calls land on a no-op view. Tip and received-amount
 * updates both end in totalAmountUpdated, which recomputes the change and whether payment is
 * allowed.
 */
package de.raltenia.payment.ui.payment.cash;

import de.raltenia.payment.ui.requests.CashInputRequest;

/**
 * Presenter for cash payment.
 */
class CashPaymentPresenter {

    private CashPaymentView mCashPaymentView;
    private CashPaymentInteractor mCashPaymentInteractor;

    // data:
    private long mPaymentAmount;
    private int mSurchargeRate;
    private long mSurchargeAmount;
    private String mPaymentCountryCode;
    private CashInputRequest.CashReceiveListener mCashReceiveListener;
    private Long mTotalAmount;
    private long mReceivedAmount;
    private Long mChangeAmount;
    private Long mTipAmount;

    /**
     * Create a presenter with view, interactor and initial state.
     */
    public CashPaymentPresenter(CashPaymentView cashPaymentView, CashPaymentInteractor cashPaymentInteractor,
                                long paymentAmount, int surchargeRate, long surchargeAmount, String paymentCountryCode,
                                CashInputRequest.CashReceiveListener listener) {
        mCashPaymentView = cashPaymentView;
        mCashPaymentInteractor = cashPaymentInteractor;
        mPaymentAmount = paymentAmount;
        mSurchargeRate = surchargeRate;
        mSurchargeAmount = surchargeAmount;
        mPaymentCountryCode = paymentCountryCode;
        mCashReceiveListener = listener;

        // The total is only recomputed, as payment plus tip, in tipAmountUpdated, so until a tip
        // is entered it equals the payment amount.
        mTotalAmount = mPaymentAmount; // will be updated after initializing a tip value

        mReceivedAmount = 0;
        mChangeAmount = 0L;
        mTipAmount = 0L;
    }

    /**
     * Replaces whatever view was held, including NONE after stop, and redraws every field from the
     * retained state, so a recreated screen shows the same values.
     */
    public void start(CashPaymentView view) {
        mCashPaymentView = view;
        initView();
    }

    public void stop() {
        mCashPaymentView = CashPaymentView.NONE;
    }

    // #####  PRESENTER API  #####

    /**
     * Initialize a view with retaining the state from the interactor.
     */
    public void initView() {
        mCashPaymentView.displaySaleAmount(mPaymentAmount);

        // The tip row is shown only when tips are enabled, and the surcharge row only for a
        // non-zero rate.
        if (mCashPaymentInteractor.isTipEnabled()) {
            mCashPaymentView.displayTip(mTipAmount, mCashPaymentInteractor.getMaxTipAmount());
        }

        if (mSurchargeRate != 0) {
            mCashPaymentView.displaySurcharge(mSurchargeRate, mSurchargeAmount, mPaymentCountryCode);
        }

        mCashPaymentView.updateTotalAmount(mTotalAmount);

        mCashPaymentView.displayReceivedAmount(mReceivedAmount, mCashPaymentInteractor.getMaxPaymentAmount(), mPaymentCountryCode);

        // Ends by asking the view for the received amount, so each start opens that input again.
        receivedAmountRequested(); // just open an edit dialog
    }

    /**
     * Update received amount.
     *
     * @param receivedAmount received amount
     */
    public void receivedAmountUpdated(long receivedAmount) {
        mReceivedAmount = receivedAmount;
        mCashPaymentView.updateReceivedAmount(mReceivedAmount);

        // A new received amount changes the change and the enough check but not the total, so the
        // stored total is reused.
        totalAmountUpdated();
    }

    public void tipAmountUpdated(long tipAmount) {
        mTipAmount = tipAmount;
        mCashPaymentView.updateTipAmount(mTipAmount);

        mTotalAmount = mCashPaymentInteractor.getTotalAmount(mPaymentAmount, mTipAmount);
        totalAmountUpdated();
    }

    private void totalAmountUpdated() {
        mCashPaymentView.updateTotalAmount(mTotalAmount);

        // Change is received minus total and can be negative. Received 500 with total 700 gives
        // -200 and disables payment, while received 700 gives change 0 and enables it.
        boolean isReceivedEnough = mReceivedAmount >= mTotalAmount;
        mCashPaymentView.allowToMakePayment(isReceivedEnough);

        mChangeAmount = mCashPaymentInteractor.getChangeAmount(mReceivedAmount, mTotalAmount);
        mCashPaymentView.updateChangeAmount(mChangeAmount, mReceivedAmount, mTotalAmount);
    }

    public void tipRequested() {
        mCashPaymentView.enterTip(mTipAmount);
    }

    public void receivedAmountRequested() {
        mCashPaymentView.enterReceivedAmount(mReceivedAmount);
    }

    public void makeCashPayment() {
        if (mCashPaymentInteractor.isTipEnabled()) {
            Long tipOrNull;
            // A zero tip is reported as null, the same as when tips are disabled, so the listener
            // cannot tell the two apart. The change passed is the one from the latest
            // totalAmountUpdated, which is 0 before any input.
            if (mTipAmount == 0L) {
                tipOrNull = null;
            } else {
                tipOrNull = mTipAmount;
            }

            mCashReceiveListener.onCashReceived(mChangeAmount, tipOrNull, mTotalAmount);
        } else {
            mCashReceiveListener.onCashReceived(mChangeAmount, null, mTotalAmount);
        }
    }

}
