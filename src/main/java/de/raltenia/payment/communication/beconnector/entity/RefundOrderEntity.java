/*
 * Converts a refund order from the server into TransactionRefundOrderData. Refund lines are
 * grouped by reference, and each group's quantities are summed. Each group is paired with the
 * purchase item data the caller supplies for that reference.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RefundOrderEntity {
  @SerializedName("receiptId")
  private String mReceiptId;

  @SerializedName("deviceId")
  private String mDeviceId;

  @SerializedName("timestamp")
  private Date mTimestamp;

  @SerializedName("items")
  private List<RefundOrderItemEntity> mItems;

  /**
   * purchaseItemsDataByReference must have an entry for every reference in mItems. Because the
   * transformed map is a lazy view, that requirement is checked while its values are read, not
   * when this method starts.
   */
  public TransactionRefundOrderData toTransactionRefundOrderData(
      final Map<String, TransactionItemData> purchaseItemsDataByReference) {
    ImmutableListMultimap<String, RefundOrderItemEntity> itemsByReference =
        Multimaps.index(mItems, new Function<RefundOrderItemEntity, String>() {
          @Override
          public String apply(RefundOrderItemEntity itemEntity) {
            return itemEntity != null ? itemEntity.getReference() : null;
          }
        });

    Map<String, TransactionRefundOrderData.TransactionRefundOrderItemData> refundItemDataByReference =
        Maps.transformEntries(itemsByReference.asMap(),
            new Maps.EntryTransformer<String, Collection<RefundOrderItemEntity>,
                TransactionRefundOrderData.TransactionRefundOrderItemData>() {
              @Override
              public TransactionRefundOrderData.TransactionRefundOrderItemData transformEntry(String reference,
                                                                   Collection<RefundOrderItemEntity> items) {
                TransactionRefundOrderData.TransactionRefundOrderItemData dataToReturn = null;

                if (reference != null && items != null) {
                  // An unknown reference throws IllegalArgumentException.
                  Preconditions.checkArgument(purchaseItemsDataByReference.containsKey(reference));

                  // Get the corresponding TransactionItemData instance
                  TransactionItemData transactionItemData = purchaseItemsDataByReference.get(reference);

                  int totalRefundedQuantity = 0;
                  TransactionRefundOrderData.TransactionRefundOrderItemData tempTransactionItemData = null;
                  // Example: refund lines for "A" with quantities 1 and 2 give a total of 3.
                  for (RefundOrderItemEntity entity : items) {
                    tempTransactionItemData = entity.toTransactionRefundOrderItemData(transactionItemData);
                    totalRefundedQuantity += tempTransactionItemData.refundedQuantity();
                  }

                  // The per-line result only shows that the group was non-empty. The merged entry
                  // is built from the purchase item data and the summed quantity.
                  if (tempTransactionItemData != null) {
                    dataToReturn = TransactionRefundOrderData.TransactionRefundOrderItemData.create(
                        transactionItemData, reference, totalRefundedQuantity);
                  }
                }
                return dataToReturn;
              }
            });
    return TransactionRefundOrderData.create(
        mReceiptId, mDeviceId, mTimestamp, refundItemDataByReference.values());
  }
}
