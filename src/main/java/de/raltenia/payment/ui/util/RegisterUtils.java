package de.raltenia.payment.ui.util;

import android.text.TextUtils;

import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.data.TransactionItemData;

public class RegisterUtils {
    /**
     * Returns a {@link String} suitable for description based on the names
     * of associated data.
     *
     * @param variant {@link TransactionItemData} containing the data to be used.
     * @return a non-null {@link String} suitable for display.
     */
    public static String getVariantDescription(TransactionItemData variant) {
        // A null variant throws IllegalArgumentException.
        Preconditions.checkArgument(variant != null);

        String dataDescription;

        switch (variant.origin()) {
            case CUSTOM_ITEM:
                dataDescription = variant.productName().isPresent()
                        ? variant.productName().get() : "";
                break;
            default:
                // When the variant name equals the product name it is shown once rather than
                // twice.
                if (variant.variantName() != null && variant.variantName().equals(variant.productName().or(""))) {
                    dataDescription = variant.variantName();
                } else {
                    String variantNameText = variant.variantName() != null ? variant.variantName() : "";
                    // A missing name on either side leaves a stray space; product "Tea" alone
                    // gives "Tea ".
                    dataDescription = variant.productName().or("") + " " + variantNameText;
                }
        }

        // When product-name and value-name are blank ("   "), we need to use name of transactionItem
        // that is added during renaming (also contains only blanks). In this case - show blank String in view
        if (TextUtils.isEmpty(dataDescription.replace(" ", ""))) {
            // An absent item name falls back to an empty string.
            dataDescription = variant.name().or("");
        }

        return dataDescription;
    }

}
