/*
 * Converts the back-end order document, a purchase order plus any purchase returns, into
 * TransactionOrderData. Purchase order items are indexed by their item reference, so each refund
 * order can resolve the items it refers to while it is converted.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData;
import de.raltenia.payment.util.GsonSerializable;

import java.util.List;
import java.util.Map;

@GsonSerializable
public class OrdersEntity {
    
    @SerializedName("purchaseOrder")
    private PurchaseOrderEntity mPurchaseOrder;
    
    /**
     * Keeps an empty list when the JSON has no returns, because Gson leaves absent fields at their
     * initial value.
     */
    @SerializedName("purchaseReturns")
    private List<RefundOrderEntity> mPurchaseReturns = Lists.newArrayList();
    
    /**
     * Requires mPurchaseOrder to be set. Maps.uniqueIndex throws IllegalArgumentException when two
     * items share a reference, and NullPointerException for a null reference.
     */
    public TransactionOrderData toTransactionOrderData() {
        final TransactionPurchaseOrderData purchaseOrderData = mPurchaseOrder.toTransactionPurchaseOrderData();
        Map<String, TransactionPurchaseOrderData.TransactionPurchaseOrderItemData> purchaseOrderItemDataByReference = Maps.uniqueIndex(
                purchaseOrderData.items(),
                new Function<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData, String>() {
                    @Override
                    public String apply(TransactionPurchaseOrderData.TransactionPurchaseOrderItemData input) {
                        return input != null ? input.itemReference() : null;
                    }
                });
        // transformValues returns a lazy view that reads item() on each lookup instead of copying.
        Map<String, TransactionItemData> itemDataByReference = Maps.transformValues(
                purchaseOrderItemDataByReference,
                new Function<TransactionPurchaseOrderData.TransactionPurchaseOrderItemData, TransactionItemData>() {
                    @Override
                    public TransactionItemData apply(TransactionPurchaseOrderData.TransactionPurchaseOrderItemData input) {
                        return input != null ? input.item() : null;
                    }
                });
        // Lists.transform is also a lazy view: each refund is converted again every time an
        // element of the returned list is read, not once here.
        List<TransactionRefundOrderData> refundOrderData = Lists.transform(
                mPurchaseReturns,
                new Function<RefundOrderEntity, TransactionRefundOrderData>() {
                    @Override
                    public TransactionRefundOrderData apply(RefundOrderEntity input) {
                        return input != null ? input.toTransactionRefundOrderData(itemDataByReference) : null;
                    }
                });
        return TransactionOrderData.create(purchaseOrderData, refundOrderData);
    }

}
