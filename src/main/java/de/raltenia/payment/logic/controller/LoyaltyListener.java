package de.raltenia.payment.logic.controller;

import de.raltenia.payment.event.notification.AlertEvent;
import de.raltenia.payment.ui.data.LoyaltyData;

/**
 * LoyaltyController calls these on the UI thread, except onTermsAccepted, which runs on whatever
 * thread calls acceptTermsAndConditions. Each result is delivered once and then removed from the
 * bus.
 */
public interface LoyaltyListener {

  /**
   * Called when error is occurred during Loyalty requests.
   *
   * @param errorEvent {@link AlertEvent} describing error.
   */
  void onError(AlertEvent errorEvent);

  /**
   * Called when customer is obtained after get customer or register customer requests.
   *
   * @param loyaltyData {@link LoyaltyData} object of the customer.
   */
  void onGetCustomerCompleted(LoyaltyData loyaltyData);

  /**
   * Called when error is occurred during stamp add request.
   *
   * @param errorEvent {@link AlertEvent} describing error.
   */
  void onAddStampError(AlertEvent errorEvent);

  /**
   * Called when stamp is successfully added to the stamp card after stamp add request.
   *
   * @param loyaltyData Updated {@link LoyaltyData} object.
   */
  void onStampAddCompleted(LoyaltyData loyaltyData);

  /**
   * Called when Terms and Conditions are accepted.
   */
  void onTermsAccepted();

  /**
   * Called when error occurred during redeem request.
   *
   * @param errorEvent {@link AlertEvent} describing error.
   */
  void onRedeemError(AlertEvent errorEvent);

  /**
   * Called when cards were redeemed.
   *
   * @param loyaltyData Updated {@link LoyaltyData} object.
   * @param numberOfRedeemedCards Number of redeemed cards.
   */
  void onRedeemCompleted(LoyaltyData loyaltyData, int numberOfRedeemedCards);
}
