/*
 * Immutable, parcelable refund order: receipt ID, device ID, date and the refunded item entries.
 * Each entry carries the refunded item, its refunded quantity and the item reference of the
 * purchase entry it refers to. TransactionOrderData sums refunded quantities per reference.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Currency;
import java.util.Date;

import auto.parcel.AutoParcel;
import de.raltenia.payment.logic.data.TransactionItemData.TransactionItemOrigin;

/**
 * Holds information about a refund order, typically of one of the parts of a single transaction
 */
@AutoParcel
public abstract class TransactionRefundOrderData implements Parcelable {

    @AutoParcel
    public static abstract class TransactionRefundOrderItemData implements Parcelable {

        public abstract TransactionItemData item();

        /**
         * Summed across all refund orders per reference by
         * TransactionOrderData.asOrderItemCollection.
         */
        public abstract int refundedQuantity();

        public abstract String itemReference();

        TransactionRefundOrderItemData() {
        }

        /**
         * Refund entries carry no added or voided actions and no to-go VAT. Nulls go in for those,
         * so the optional to-go fields become absent. The catalog variant ID check still applies,
         * and productName and sku come in a different order than TransactionItemData.create
         * expects.
         */
        public static TransactionRefundOrderItemData create(String variantName, String variantId,
                                                            final Currency currency, final Vat vat, long grossPriceInteger, TransactionItemOrigin origin,
                                                            String ean, String itemReference, int refundedQuantity,
                                                            String productId, String productName, String sku, final String name) {

            return create(TransactionItemData.create(variantName, variantId, currency, vat, grossPriceInteger,
                    origin, ean, productId, sku, productName, null, null, name, null, null), itemReference, refundedQuantity);
        }

        public static TransactionRefundOrderItemData create(TransactionItemData item,
                                                            final String itemReference,
                                                            final int refundedQuantity) {
            return new AutoParcel_TransactionRefundOrderData_TransactionRefundOrderItemData(
                    item, itemReference, refundedQuantity);
        }

    }

    abstract Collection<TransactionRefundOrderItemData> collectionItems();

    /**
     * create copied the entries, so this returns an unmodifiable list.
     */
    public ImmutableList<TransactionRefundOrderItemData> items() {
        return ImmutableList.copyOf(collectionItems());
    }

    public abstract String receiptId();

    public abstract String deviceId();

    public abstract Date date();

    TransactionRefundOrderData() {
    }

    public static TransactionRefundOrderData create(final String receiptId, final String deviceId,
                                                    final Date date, final Collection<TransactionRefundOrderItemData> items) {
        // A null items collection or a null entry makes copyOf throw NullPointerException.
        return new AutoParcel_TransactionRefundOrderData(
                receiptId, deviceId, date, ImmutableList.copyOf(items));
    }

}
