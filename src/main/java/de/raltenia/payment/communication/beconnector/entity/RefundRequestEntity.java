/*
 * Body of a refund request. The static factories choose its form: an amount alone, neither amount
 * nor order, a list of items, or an empty item list.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.RegisterDeviceId;

import java.util.Collections;

public class RefundRequestEntity {
  @SerializedName("transactionId")
  private String mTransactionId;

  @SerializedName("pin")
  private String mPin;

  // Order specification version sent to the server
  @SerializedName("orderVersion")
  private final String mOrderVersion = "V2";

  /**
   * Boxed so that it can be null in every form except createAmountRefund.
   */
  @SerializedName("amount")
  private Long mAmount;

  @SerializedName("purchaseReturn")
  private RefundOrderRequestEntity mOrder;

  private RefundRequestEntity(String transactionId, String pin, Long amount, RefundOrderRequestEntity order) {
    this.mTransactionId = transactionId;
    this.mPin = pin;
    this.mAmount = amount;
    this.mOrder = order;
  }

  /**
   * Only this form sets an amount; the order stays null.
   */
  public static RefundRequestEntity createAmountRefund(String transactionId, String pin, long amount) {
    return new RefundRequestEntity(transactionId, pin, amount, null);
  }

  /**
   * Sets neither amount nor order.
   */
  public static RefundRequestEntity createFullAmountRefund(String transactionId, String pin) {
    return new RefundRequestEntity(transactionId, pin, null, null);
  }

  public static RefundRequestEntity createItemRefund(String transactionId, String pin, RefundOrderRequestEntity order) {
    return new RefundRequestEntity(transactionId, pin, null, order);
  }

  /**
   * Differs from createItemRefund only in sending an empty item list for the given device.
   */
  public static RefundRequestEntity createFullItemRefund(String transactionId, String pin, RegisterDeviceId deviceId) {
    RefundOrderRequestEntity order = new RefundOrderRequestEntity(deviceId, Collections.<RefundOrderRequestEntity.Item>emptyList());
    return new RefundRequestEntity(transactionId, pin, null, order);
  }
}
