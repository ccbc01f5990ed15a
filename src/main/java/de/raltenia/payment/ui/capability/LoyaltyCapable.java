/*
 * Loyalty operations a component exposes, taking a customer id string or integer counts.
 */
package de.raltenia.payment.ui.capability;

public interface LoyaltyCapable {
    void doGetLoyaltyCustomer(String customerManufacturerIdNumber);

    void doRedeem(int rewardId);

    void doAcceptTermsAndConditions();

    void addStamp(int stampCount);

    void finishLoyalty();
}
