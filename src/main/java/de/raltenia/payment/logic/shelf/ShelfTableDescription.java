/*
 * Names the shelf table and its columns, used by ShelfDatabaseHandler for the schema and by
 * ShelfDataSource for reads and writes.
 */
package de.raltenia.payment.logic.shelf;

import android.provider.BaseColumns;

public final class ShelfTableDescription {

    static final String TABLE_SHELF = "shelf";

    static final String COL_NAME_TITLE = "title";
    static final String COL_NAME_MERCHANT_ID = "merchantId";
    static final String COL_NAME_AMOUNT = "amount";
    static final String COL_NAME_CURRENCY = "currency";
    static final String COL_NAME_IMAGE_PATH = "imagePath";
    static final String COL_NAME_IMAGE_URL = "imageUrl";
    static final String COL_NAME_TRANSACTION_COUNT = "transactionCount";
    static final String COL_NAME_LAST_UPDATE = "updated";
    static final String COL_NAME_NO_IMAGE = "noImage";

    static final String COL_NAME_IMAGE = "cachedImage";

    /**
     * ShelfDataSource.convert reads the cursor by position in this order. The image URL is index 5
     * and the image path index 6, the reverse of the schema's column order. Changing this order
     * means changing convert too.
     */
    public static final String[] ALL_COLUMS = {
            BaseColumns._ID,
            COL_NAME_MERCHANT_ID,
            COL_NAME_TITLE,
            COL_NAME_AMOUNT,
            COL_NAME_CURRENCY,
            COL_NAME_IMAGE_URL,
            COL_NAME_IMAGE_PATH,
            COL_NAME_TRANSACTION_COUNT,
            COL_NAME_LAST_UPDATE,
            COL_NAME_IMAGE,
            COL_NAME_NO_IMAGE
    };

}
