/*
 * Combines one transaction's purchase order with its refund orders and turns them into per-item
 * views for display. asOrderItemCollection first scans every refund order item, summing refunded
 * quantities and collecting the refund orders under each item reference string. It then maps each
 * purchase item to a TransactionOrderItemView joined on that same reference. Refund items whose
 * reference matches no purchase item are counted but never appear in the result. Both order
 * collections are copied into ImmutableLists at creation, so later changes to the caller's
 * collections do not reach this object.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import auto.parcel.AutoParcel;
import de.raltenia.payment.logic.data.TransactionOrderData.TransactionOrderItemView.TransactionOrderItemRefundData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData.TransactionPurchaseOrderItemData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData.TransactionRefundOrderItemData;

/**
 * Holds information about all orders for a single transaction
 */
@AutoParcel
public abstract class TransactionOrderData implements Parcelable {

    /**
     * Holds all data that is needed to display a single order item
     * and it's related refund information
     */
    @AutoParcel
    public static abstract class TransactionOrderItemView implements Parcelable {

        /**
         * Receipt, device and date of one refund order that refunded some quantity of the
         * enclosing item.
         */
        @AutoParcel
        public static abstract class TransactionOrderItemRefundData implements Parcelable {

            public abstract String receiptId();

            public abstract String deviceId();

            public abstract Date date();

            public static TransactionOrderItemRefundData create(final String receiptId,
                                                                final String deviceId,
                                                                final Date date) {
                return new AutoParcel_TransactionOrderData_TransactionOrderItemView_TransactionOrderItemRefundData(
                        receiptId, deviceId, date);
            }

        }

        public abstract TransactionItemData itemData();

        public abstract int addedQuantity();

        public abstract int voidedQuantity();

        public abstract int refundedQuantity();

        public abstract ImmutableList<TransactionOrderItemRefundData> refundData();

        public abstract String reference();

        TransactionOrderItemView() {
        }

        /**
         * A null refunds collection becomes an empty list; otherwise it is copied, which also
         * evaluates the lazy view built in asOrderItemCollection.
         */
        public static TransactionOrderItemView create(final TransactionItemData item,
                                                      final String reference,
                                                      final int addedQuantity,
                                                      final int voidedQuantity,
                                                      final int refundedQuantity,
                                                      final Collection<TransactionOrderItemRefundData> refunds) {
            return new AutoParcel_TransactionOrderData_TransactionOrderItemView(
                    item, reference, addedQuantity, voidedQuantity, refundedQuantity,
                    refunds != null ? ImmutableList.copyOf(refunds) : ImmutableList.<TransactionOrderItemRefundData>of()
            );
        }

    }

    /**
     * Stored as a Collection for the generated class; callers read it through refundOrderData,
     * which exposes it as an ImmutableList.
     */
    abstract Collection<TransactionRefundOrderData> collectionRefundOrderData();

    public abstract TransactionPurchaseOrderData purchaseOrderData();

    public ImmutableList<TransactionRefundOrderData> refundOrderData() {
        return ImmutableList.copyOf(collectionRefundOrderData());
    }

    TransactionOrderData() {
    }

    public static TransactionOrderData create(final TransactionPurchaseOrderData purchaseOrderData,
                                              final Collection<TransactionRefundOrderData> refundOrderData) {
        // Guava's copyOf throws NullPointerException if refundOrderData is null or holds a null
        // element, so pass an empty collection when there are no refunds.
        return new AutoParcel_TransactionOrderData(purchaseOrderData, ImmutableList.copyOf(refundOrderData));
    }

    /**
     * Groups an item, its amount, additions, voids and refund information together
     *
     * @return Full list of item-centric orders
     */
    public List<TransactionOrderItemView> asOrderItemCollection() {
        final List<TransactionPurchaseOrderItemData> items = purchaseOrderData().items();
        // Total refunded quantity per item reference, across all refund orders.
        final Map<String, Integer> refundItemQuantities = Maps.newHashMap();
        // ArrayListMultimap keeps duplicates, so a refund order with two items sharing one
        // reference is listed twice under it.
        final Multimap<String, TransactionRefundOrderData> refundOrdersByReference =
                ArrayListMultimap.create();
        for (TransactionRefundOrderData refundOrderData : refundOrderData()) {
            for (TransactionRefundOrderItemData refundOrderItemData : refundOrderData.items()) {
                final String reference = refundOrderItemData.itemReference();
                // Example: refund orders refunding 1 and then 2 of reference "A" leave 3 under "A"
                // and both orders in refundOrdersByReference.
                final int previousRefundQuantity = refundItemQuantities.containsKey(reference) ?
                        refundItemQuantities.get(reference) : 0;
                refundItemQuantities.put(reference, previousRefundQuantity
                        + refundOrderItemData.refundedQuantity());
                refundOrdersByReference.put(reference, refundOrderData);
            }
        }

        // Lists.transform returns a lazy view: apply runs again on every get or iteration and
        // builds new view objects each time. The result keeps the order of the purchase items.
        return Lists.transform(items, new Function<TransactionPurchaseOrderItemData, TransactionOrderItemView>() {
            @Override
            public TransactionOrderItemView apply(TransactionPurchaseOrderItemData input) {
                if (input == null) {
                    return null;
                }
                final String itemReference = input.itemReference();
                // Collections2.transform is lazy too, but TransactionOrderItemView.create copies
                // it into an ImmutableList right away. Multimap get returns an empty collection
                // for an unknown key, so an item without refunds gets an empty refundData.
                Collection<TransactionOrderItemRefundData> itemRefunds = Collections2.transform(
                        refundOrdersByReference.get(itemReference),
                        new Function<TransactionRefundOrderData, TransactionOrderItemRefundData>() {
                            @Override
                            public TransactionOrderItemRefundData apply(final TransactionRefundOrderData input) {
                                if (input == null) {
                                    return null;
                                }

                                return TransactionOrderItemRefundData.create(
                                        input.receiptId(), input.deviceId(), input.date());
                            }
                        }
                );

                // A purchase item with no refund entry gets refunded quantity 0 instead of a null
                // lookup result.
                return TransactionOrderItemView.create(input.item(), itemReference, input.addedQuantity(),
                        input.voidedQuantity(),
                        refundItemQuantities.containsKey(itemReference) ?
                                refundItemQuantities.get(itemReference) : 0, itemRefunds);
            }
        });
    }

}
