/*
 * OnTimeRequest carrying an order id, a user email and a refund-only flag for a sales history
 * detail lookup. All three are set once in the constructor and only read back.
 */
package de.raltenia.payment.ui.requests;

public class ApiSalesHistoryDetailRequest extends OnTimeRequest {

    private final String mOrderId;
    private final String mUserEmail;
    private final boolean mIsRefundOnly;

    public ApiSalesHistoryDetailRequest(String orderId, String useremail, boolean isRefundsOnly) {

        mOrderId = orderId;
        mUserEmail = useremail;
        mIsRefundOnly = isRefundsOnly;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public boolean isRefundOnly() {
        return mIsRefundOnly;
    }
}
