/*
 * Builds sales-slip variants for items the cashier enters by hand. The id is derived from name,
 * gross price and VAT rate, so identical entries get the same id and count as equal.
 */
package de.raltenia.payment.logic.shelf.extended.data;

import de.raltenia.payment.logic.data.Vat;

/**
 * A {@link ProductVariant} implementation for handling user-defined items in the sales slip.
 *
 */
public class CustomProductVariant extends ProductVariant {

    public static ProductVariant newInstance(String productName, long grossPrice, Vat vat) {
        String id = createId(productName, grossPrice, vat.rate());
        return new CustomProductVariant(id, grossPrice, productName, vat.rate());
    }

    private static String createId(String productName, long grossPrice, int vat) {
        // Example: name "A" (hash 65), gross 100 and rate 19 give 37*(37*(481+65)+100)+19 =
        // 751193; int overflow wraps, so the id can be negative.
        return String.valueOf(37 * (37 * (37 * 13 + productName.hashCode())
                + (int) (grossPrice ^ (grossPrice >>> 32))) + vat);
    }

    private CustomProductVariant(String id, long grossPrice, String productName, int vatRate) {
        super(id, grossPrice, productName, vatRate, true, true);
    }

    @Override
    public String getProductId() {
        // Every custom variant reports this fixed product id, whatever the constructors set.
        return "CUSTOM_PRODUCT_ID";
    }

    @Override
    public boolean isCustomProductVariant() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass() || !super.equals(o)) {
            return false;
        }

        CustomProductVariant that = (CustomProductVariant) o;

        return getId().equals(that.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
