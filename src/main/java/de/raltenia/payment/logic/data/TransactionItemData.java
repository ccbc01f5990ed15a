/*
 * Immutable, parcelable value describing one sold or refunded product variant: name, currency,
 * VAT, gross price, origin, optional catalog identifiers, a to-go VAT override and the lists of
 * added and voided actions. Instances come only from create, which wraps each nullable String or
 * Integer argument in a Guava Optional and rejects catalog items that have no variant ID. The
 * AutoParcel-generated subclass holds the values and implements Parcelable.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Currency;
import java.util.List;

import auto.parcel.AutoParcel;

import static com.google.common.base.Optional.fromNullable;

@AutoParcel
public abstract class TransactionItemData implements Parcelable {

    public enum TransactionItemOrigin {
        CUSTOM_ITEM, CATALOG_ITEM;

        /**
         * Never returns normally; the AssertionError return type lets a switch default branch
         * write "throw origin.throwIfUnknownInSwitch()", so the compiler sees no missing return.
         */
        public AssertionError throwIfUnknownInSwitch() {
            throw new AssertionError("Trying to use unknown value " + this.name());
        }
    }

    public abstract String variantName();

    public abstract Optional<String> variantId();

    public abstract Currency currency();

    /**
     * @return Vat of the product
     */
    public abstract Vat vat();

    public abstract long grossPriceInteger();

    public abstract TransactionItemOrigin origin();

    public abstract Optional<String> ean();

    public abstract Optional<String> productId();

    public abstract Optional<String> sku();

    public abstract Optional<String> productName();

    public abstract List<ActionData> addedItems();

    public abstract List<ActionData> voidedItems();

    public abstract Optional<String> name();

    public abstract Optional<Integer> toGoVat();

    public abstract Optional<String> toGoVatId();

    /**
     * Package-private, so only classes in this package, such as the generated subclass, can extend
     * it.
     */
    TransactionItemData() {
    }

    public static TransactionItemData create(String variantName, String variantId, final Currency currency,
                                             final Vat vat, long grossPriceInteger, TransactionItemOrigin origin,
                                             String ean, String productId, String sku, String productName,
                                             final List<ActionData> addedItems, final List<ActionData> voidedItems,
                                             final String name, final Integer toGoVat, final String toGoVatId) {
        // CATALOG_ITEM with a null variantId throws IllegalArgumentException here; CUSTOM_ITEM
        // with a null variantId passes and stores Optional.absent().
        Preconditions.checkArgument(origin != TransactionItemOrigin.CATALOG_ITEM || variantId != null,
                "null variant ID for a catalog item, this shouldn't happen");
        return new AutoParcel_TransactionItemData(variantName, fromNullable(variantId), currency, vat,
                grossPriceInteger, origin, fromNullable(ean), fromNullable(productId), fromNullable(sku),
                fromNullable(productName), addedItems, voidedItems, fromNullable(name), fromNullable(toGoVat),
                fromNullable(toGoVatId));
    }

}
