/*
 * Converts a purchase order from the server response into TransactionPurchaseOrderData. Items are
 * grouped by reference, and each group is merged into one item data whose added and voided
 * quantities are sums over the group.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.util.GsonSerializable;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * PurchaseOrderEntity contains list of items grouped by reference. This class represents mapping from
 * purchase order entity contained in server response. It provides transformation to
 * {@link de.raltenia.payment.logic.data.TransactionPurchaseOrderData}
 */
@GsonSerializable
public class PurchaseOrderEntity {
  @SerializedName("accountId")
  private String mTransactionId;

  @SerializedName("receiptId")
  private String mReceiptId;

  @SerializedName("deviceId")
  private String mDeviceId;

  @SerializedName("timestamp")
  private Date mTimestamp;

  @SerializedName("toGo")
  private boolean mIsToGo;

  @SerializedName("items")
  private List<PurchaseOrderItemEntity> mItems;

  public TransactionPurchaseOrderData toTransactionPurchaseOrderData() {
    // Groups items by reference, keeping the first-seen order of references and the order of items
    // within each group. mItems must not be null.
    ImmutableListMultimap<String, PurchaseOrderItemEntity> itemsByReference =
        Multimaps.index(mItems, new Function<PurchaseOrderItemEntity, String>() {
          @Override
          public String apply(PurchaseOrderItemEntity itemEntity) {
            return itemEntity == null
                ? null
                : itemEntity.getReference();
          }
        });

    // Maps.transformEntries returns a lazy view, so MergeItemEntryTransformer runs each time a
    // value is read, including when create reads orderItems.values().
    Map<String, TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> orderItems =
        Maps.transformEntries(itemsByReference.asMap(), new MergeItemEntryTransformer());

    return TransactionPurchaseOrderData.create(
        mReceiptId,
        mDeviceId,
        mTimestamp,
        mIsToGo,
        orderItems.values());
  }

  private static class MergeItemEntryTransformer implements
      Maps.EntryTransformer<String, Collection<PurchaseOrderItemEntity>,
          TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> {

    @Override
    public TransactionPurchaseOrderData.TransactionPurchaseOrderItemData transformEntry(String key,
                                                           Collection<PurchaseOrderItemEntity> items) {
      // A null key or group yields a null entry.
      TransactionPurchaseOrderData.TransactionPurchaseOrderItemData dataToReturn = null;
      if (key != null && items != null) {
        int addedSum = 0;
        int removedSum = 0;
        TransactionPurchaseOrderData.TransactionPurchaseOrderItemData data = null;

        // Example: two entries for reference "A" with added 2 and 1 and voided 0 and 1 merge into
        // added 3 and voided 1.
        for (PurchaseOrderItemEntity entity : items) {

          // Throws IllegalArgumentException if an entity's reference differs from its group key.
          Preconditions.checkArgument(
              entity.getReference().equals(key),
              "This mergers expects all items under a given key to have the same reference, "
                  + "but found reference "
                  + entity.getReference()
                  + " which differs from key "
                  + key);

          data = entity.toTransactionPurchaseOrderItemData();
          addedSum += data.addedQuantity();
          removedSum += data.voidedQuantity();
        }

        // Item details come from the last entity in the group; only the quantities are summed.
        if (data != null) {
          dataToReturn = TransactionPurchaseOrderData.TransactionPurchaseOrderItemData.create(
              data.item(), key, addedSum, removedSum);
        }
      }
      return dataToReturn;
    }
  }

}
