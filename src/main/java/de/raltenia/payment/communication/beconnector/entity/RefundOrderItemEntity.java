/*
 * Gson mapping of one refund line, a reference with a quantity, turned into refund item data
 * together with the purchase item data the caller passes in.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData;
import de.raltenia.payment.util.GsonSerializable;

@GsonSerializable
public class RefundOrderItemEntity {
  @SerializedName("reference")
  private String mReference;

  @SerializedName("quantity")
  private int mQuantity;

  /**
   * The caller supplies the purchase item data; this line adds only its own reference and
   * quantity.
   */
  TransactionRefundOrderData.TransactionRefundOrderItemData toTransactionRefundOrderItemData(TransactionItemData data) {
    return TransactionRefundOrderData.TransactionRefundOrderItemData.create(data, mReference, mQuantity);
  }

  String getReference() {
    return mReference;
  }
}
