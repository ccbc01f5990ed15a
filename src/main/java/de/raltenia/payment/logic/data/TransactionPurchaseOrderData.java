/*
 * Immutable, parcelable purchase order of one transaction: receipt ID, device ID, date, to-go flag
 * and a list of item entries. Each entry pairs a TransactionItemData with added and voided
 * quantities and an item reference string, which TransactionOrderData matches against refund
 * items. The long create overload builds the TransactionItemData itself and delegates to the short
 * one.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import auto.parcel.AutoParcel;
import de.raltenia.payment.logic.data.TransactionItemData.TransactionItemOrigin;

/**
 * Holds information about all purchase items for a single transaction
 */
@AutoParcel
public abstract class TransactionPurchaseOrderData implements Parcelable {

    @AutoParcel
    public static abstract class TransactionPurchaseOrderItemData implements Parcelable {

        public abstract TransactionItemData item();

        public abstract int addedQuantity();

        public abstract int voidedQuantity();

        /**
         * Key that joins refund items to this entry; a refund counts toward it only when its
         * itemReference is equal.
         */
        public abstract String itemReference();

        TransactionPurchaseOrderItemData() {
        }

        /**
         * Parameter order here is productId, productName, sku, while TransactionItemData.create
         * takes productId, sku, productName; the call below reorders them, so positional callers
         * must follow this signature. A catalog item with a null variantId still throws
         * IllegalArgumentException.
         */
        public static TransactionPurchaseOrderItemData create(String variantName, String variantId,
                                                              final Currency currency, final Vat vat, long grossPriceInteger, TransactionItemOrigin origin,
                                                              String ean, String itemReference, int addedQuantity, int voidedQuantity,
                                                              String productId, String productName, String sku, final List<ActionData> addedItems,
                                                              final List<ActionData> voidedItems, final String name, final Integer toGoVatRate,
                                                              final String toGoVatId) {

            // toGoVatRate becomes the item's toGoVat, and null optional fields end up as
            // Optional.absent().
            return create(TransactionItemData.create(variantName, variantId, currency, vat, grossPriceInteger,
                    origin, ean, productId, sku, productName, addedItems, voidedItems, name, toGoVatRate, toGoVatId), itemReference, addedQuantity, voidedQuantity);
        }

        public static TransactionPurchaseOrderItemData create(TransactionItemData item,
                                                              final String itemReference,
                                                              final int addedQuantity,
                                                              final int voidedQuantity) {
            return new AutoParcel_TransactionPurchaseOrderData_TransactionPurchaseOrderItemData(
                    item, itemReference, addedQuantity, voidedQuantity);
        }

    }

    abstract Collection<TransactionPurchaseOrderItemData> collectionItems();

    /**
     * Exposes the stored collection as an ImmutableList; create already copied it.
     */
    public ImmutableList<TransactionPurchaseOrderItemData> items() {
        return ImmutableList.copyOf(collectionItems());
    }

    public abstract String receiptId();

    public abstract String deviceId();

    public abstract Date date();

    public abstract boolean isToGo();

    TransactionPurchaseOrderData() {
    }

    public static TransactionPurchaseOrderData create(final String receiptId, final String deviceId,
                                                      final Date date, final boolean isToGo,
                                                      final Collection<TransactionPurchaseOrderItemData> items) {
        // copyOf throws NullPointerException for a null items collection or a null entry.
        return new AutoParcel_TransactionPurchaseOrderData(receiptId, deviceId, date, isToGo, ImmutableList.copyOf(items));
    }

}
