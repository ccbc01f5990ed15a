/*
 * Immutable value implementation of ProductBasketState.ProductBasketStateItem, holding a product
 * variant with the quantities added and voided; it is compared and hashed by all three.
 */
package de.raltenia.payment.logic.shelf.extended;

import de.raltenia.payment.logic.shelf.extended.data.ProductVariant;

final class AutoParcel_ProductBasketState_ProductBasketStateItem extends ProductBasketState.ProductBasketStateItem {
    private final ProductVariant variant;
    private final int addedQuantity;
    private final int voidedQuantity;

    AutoParcel_ProductBasketState_ProductBasketStateItem(
            ProductVariant variant,
            int addedQuantity,
            int voidedQuantity) {
        // A null variant is rejected here because equals and hashCode call methods on it without
        // checking.
        if (variant == null) {
            throw new NullPointerException("Null variant");
        }
        this.variant = variant;
        this.addedQuantity = addedQuantity;
        this.voidedQuantity = voidedQuantity;
    }

    @Override
    public ProductVariant variant() {
        return variant;
    }

    @Override
    public int addedQuantity() {
        return addedQuantity;
    }

    @Override
    public int voidedQuantity() {
        return voidedQuantity;
    }

    @Override
    public String toString() {
        return "ProductBasketStateItem{"
                + "variant=" + variant + ", "
                + "addedQuantity=" + addedQuantity + ", "
                + "voidedQuantity=" + voidedQuantity
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality holds against any ProductBasketStateItem implementation, read through its
        // accessors. Two items match only when the variant and both quantities are equal.
        if (o instanceof ProductBasketState.ProductBasketStateItem) {
            ProductBasketState.ProductBasketStateItem that = (ProductBasketState.ProductBasketStateItem) o;
            return (this.variant.equals(that.variant()))
                    && (this.addedQuantity == that.addedQuantity())
                    && (this.voidedQuantity == that.voidedQuantity());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // h starts at 1 and for each field becomes (h * 1000003) ^ value. The int quantities are
        // used directly, so equal items always hash alike.
        int h = 1;
        h *= 1000003;
        h ^= variant.hashCode();
        h *= 1000003;
        h ^= addedQuantity;
        h *= 1000003;
        h ^= voidedQuantity;
        return h;
    }
}
