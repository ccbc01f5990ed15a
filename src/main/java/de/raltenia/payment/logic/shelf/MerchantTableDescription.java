/*
 * Names the merchant table and its columns; the order of ALL_COLUMNS fixes the cursor indexes
 * MerchantDataSource reads.
 */
package de.raltenia.payment.logic.shelf;

import android.provider.BaseColumns;

public final class MerchantTableDescription {
    static final String TABLE_MERCHANT = "merchant";

    static final String COL_NAME_SHELF_UPDATE_TIMESTAMP = "shelfUpdated";

    public static final String[] ALL_COLUMNS = {BaseColumns._ID, COL_NAME_SHELF_UPDATE_TIMESTAMP};
}
