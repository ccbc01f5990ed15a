package de.raltenia.payment.ui.history.refund;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;

import de.raltenia.payment.logic.data.TransactionOrderData;
import de.raltenia.payment.logic.data.TransactionRefundOrderData;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Item-level refund selection for one transaction. Every change notifies the observers. The
 * copy-on-write set lets an observer unregister during notification, and adding the same observer
 * twice keeps it only once.
 */
public class ItemRefundState {

    private final Set<ItemRefundStateObserver> mStateObservers = Sets.newCopyOnWriteArraySet();
    /**
     * A multiset which contains the quantities for each product that have been chosen for a refund.
     */
    private Multiset<String> mRefundCandidates = HashMultiset.create();
    /**
     * The product list from the purchase order.
     */
    private List<TransactionOrderData.TransactionOrderItemView> mOriginalOrderItems = Collections.emptyList();
    /**
     * The items we have already refunded.
     */
    private Multimap<String, TransactionRefundOrderData.TransactionRefundOrderItemData> mRefundedItems = ImmutableListMultimap.of();

    public interface ItemRefundStateObserver {
        void onRefundItemsStateChange();
    }


    /**
     * Initialize the Refund item list state for a given transaction.
     *
     * @param updatedTransactionOrder The Transaction model which contains the finalized purchase & refund orders.
     */
    public void initStateFromTransaction(TransactionOrderData updatedTransactionOrder) {
        Preconditions.checkNotNull(updatedTransactionOrder, "Can not update transaction to null");

        updatedTransactionOrder.purchaseOrderData();

        mOriginalOrderItems = updatedTransactionOrder.asOrderItemCollection();
        // A reference may have several refund entries. For example, two refunds of one unit of "A"
        // give two values under "A", kept in insertion order.
        mRefundedItems = buildRefundededItemsMap(updatedTransactionOrder);
        // Old candidates are dropped because they belonged to the previous order state.
        mRefundCandidates.clear();

        notifyObservers();
    }

    /**
     * Construct the multimap which contains the already refunded items.
     *
     * @param orderData The current order data.
     * @return May be empty but never null.
     */
    private Multimap<String, TransactionRefundOrderData.TransactionRefundOrderItemData> buildRefundededItemsMap(TransactionOrderData orderData) {
        Multimap<String, TransactionRefundOrderData.TransactionRefundOrderItemData> refunds = LinkedListMultimap.create();
        for (TransactionRefundOrderData refundData : orderData.refundOrderData()) {
            for (TransactionRefundOrderData.TransactionRefundOrderItemData refundItem : refundData.items()) {
                refunds.put(refundItem.itemReference(), refundItem);
            }
        }
        return refunds;
    }

    public void observe(ItemRefundStateObserver observer) {
        mStateObservers.add(observer);
    }

    public void stopObserving(ItemRefundStateObserver observer) {
        mStateObservers.remove(observer);
    }

    private void notifyObservers() {
        for (ItemRefundStateObserver observer : mStateObservers) {
            observer.onRefundItemsStateChange();
        }
    }

    /**
     * Add enough candidates to the refund list so that all items can be refunded.
     */
    public void selectAll() {
        mRefundCandidates.clear();
        for (TransactionOrderData.TransactionOrderItemView itemView : mOriginalOrderItems) {
            // Each item is set to what is still refundable. Guava's setCount throws on a negative
            // count, and a count of 0 leaves the item out.
            mRefundCandidates.setCount(itemView.reference(), getMaxRefundableQuantity(itemView.reference()));
        }
        notifyObservers();
    }

    /**
     * Remove all candidates from the refund list.
     */
    public void clearRefundCandidates() {
        mRefundCandidates.clear();
        notifyObservers();
    }

    /**
     * Get the maximum possible refund quantity for a product.
     *
     * @param productReference The reference (search key) of the product.
     * @return 0 if no such product is known.
     */
    public int getMaxRefundableQuantity(final String productReference) {
        // Linear search on every call; null items are skipped and the first match wins.
        TransactionOrderData.TransactionOrderItemView item =
                Iterables.find(mOriginalOrderItems, new Predicate<TransactionOrderData.TransactionOrderItemView>() {
                    @Override
                    public boolean apply(TransactionOrderData.TransactionOrderItemView input) {
                        return input != null && input.reference().equals(productReference);
                    }
                }, null);

        // For example, added 5, voided 1 and refunded 2 gives 2 refundable.
        return item != null ? (item.addedQuantity() - item.voidedQuantity() - item.refundedQuantity()) : 0;
    }

    /**
     * @return The refund candidates.
     */
    public ImmutableMultiset<String> getRefundCandidates() {
        // Returns a copy, so callers cannot change the selection without notifying observers.
        return ImmutableMultiset.copyOf(mRefundCandidates);
    }

    /**
     * @return The original items from the purchase order.
     */
    public ImmutableList<TransactionOrderData.TransactionOrderItemView> getOriginalItems() {
        return ImmutableList.copyOf(mOriginalOrderItems);
    }

    /**
     * @return May be empty but never null. Represents the refund order for a transaction.
     */
    public ImmutableListMultimap<String, TransactionRefundOrderData.TransactionRefundOrderItemData> getRefundedItems() {
        return ImmutableListMultimap.copyOf(mRefundedItems);
    }

    /**
     * Set the quantity for a refund candidate. Note that this will overwrite any previous refund count.
     *
     * @param itemReference The unique identifier of the item involved.
     * @param quantity      The number of items to be refunded.
     */
    public void setQuantityForProduct(String itemReference, int quantity) {
        // Not clamped to getMaxRefundableQuantity. A quantity of 0 removes the entry, and a
        // negative one throws.
        mRefundCandidates.setCount(itemReference, quantity);
        notifyObservers();
    }

    /**
     * Check if we have selected everything that can be refunded.
     *
     * @return true if no refundable item remains unselected, otherwise false.
     */
    public boolean areAllRefundableItemsSelected() {
        for (TransactionOrderData.TransactionOrderItemView item : mOriginalOrderItems) {
            String itemReference = item.reference();
            int maxRefundable = getMaxRefundableQuantity(itemReference);
            int productRefundCandidateQuantity = mRefundCandidates.count(itemReference);

            // Items with nothing left to refund are ignored; otherwise the count must match
            // exactly, so both fewer and more give false. An empty order gives true.
            if (maxRefundable == 0 || maxRefundable == productRefundCandidateQuantity) {
                continue;
            }

            return false;
        }
        return true;
    }

    /**
     * @return The number of refund candidates.
     */
    public int getRefundCandidatesQuantity() {
        // Counts units, not products: A×2 plus B×1 gives 3.
        return mRefundCandidates.size();
    }
}
