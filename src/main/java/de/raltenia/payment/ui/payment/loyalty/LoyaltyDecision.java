/*
 * Decides whether the loyalty flow is skipped, must ask for an email, or can add a stamp straight
 * away. The decision rests on four values fixed at construction, and startLoyalty combines the two
 * private checks into one of the three Decision values.
 */
package de.raltenia.payment.ui.payment.loyalty;

import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.ui.data.LoyaltyData;

public class LoyaltyDecision {

    private boolean mIsLoyaltyActivated;
    private PaymentResult mPaymentStatus;
    private boolean mForcePortraitLayout;
    private LoyaltyData mLoyaltyData;

    public LoyaltyDecision(boolean isLoyaltyActivated,
                           PaymentResult paymentStatus,
                           boolean forcePortraitLayout,
                           LoyaltyData loyaltyData) {
        mIsLoyaltyActivated = isLoyaltyActivated;
        mPaymentStatus = paymentStatus;
        mForcePortraitLayout = forcePortraitLayout;
        mLoyaltyData = loyaltyData;
    }

    public Decision startLoyalty() {

        // Example: activated, APPROVED and not forced portrait, with loyalty data whose customer
        // is null, yields REQUEST_EMAIL; any failed gate yields SKIP_LOYALTY whatever the customer
        // data.
        return canStartLoyalty() ? hasValidCustomerData() ? Decision.ADD_STAMP : Decision.REQUEST_EMAIL : Decision.SKIP_LOYALTY;
    }

    private boolean canStartLoyalty() {
        // Calling equals on the constant means a null payment status simply counts as not
        // approved.
        return mIsLoyaltyActivated && PaymentResult.APPROVED.equals(mPaymentStatus) && !mForcePortraitLayout;
    }

    private boolean hasValidCustomerData() {
        return mLoyaltyData != null && mLoyaltyData.getCustomer() != null;
    }

    public enum Decision {
        REQUEST_EMAIL,
        ADD_STAMP,
        SKIP_LOYALTY
    }
}
