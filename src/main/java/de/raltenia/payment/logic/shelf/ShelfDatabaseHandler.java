/*
 * Creates the merchantShelf SQLite database with two tables: a shelf table of items and a merchant
 * table of per-account update stamps. Both use the names from the two description classes.
 * Android's SQLiteOpenHelper calls onCreate when no database exists yet, and onUpgrade when
 * DATABASE_VERSION is higher than the stored version.
 */
package de.raltenia.payment.logic.shelf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ShelfDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "merchantShelf";
    /**
     * Raising this number makes the next open run onUpgrade, which discards all stored rows.
     */
    private static final int DATABASE_VERSION = 2;

    public ShelfDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The TEXT primary key on the item id is what lets CONFLICT_REPLACE inserts in
        // ShelfDataSource overwrite by id. Column order here does not need to match ALL_COLUMS,
        // because queries name their columns.
        String createShelfTableQuery = "CREATE TABLE " + ShelfTableDescription.TABLE_SHELF + "("
                + BaseColumns._ID + " TEXT PRIMARY KEY,"
                + ShelfTableDescription.COL_NAME_TITLE + " TEXT,"
                + ShelfTableDescription.COL_NAME_MERCHANT_ID + " TEXT,"
                + ShelfTableDescription.COL_NAME_AMOUNT + " INTEGER,"
                + ShelfTableDescription.COL_NAME_CURRENCY + " TEXT,"
                + ShelfTableDescription.COL_NAME_IMAGE_PATH + " TEXT,"
                + ShelfTableDescription.COL_NAME_IMAGE_URL + " TEXT,"
                + ShelfTableDescription.COL_NAME_TRANSACTION_COUNT + " TEXT,"
                + ShelfTableDescription.COL_NAME_LAST_UPDATE + " TEXT,"
                + " " + ShelfTableDescription.COL_NAME_IMAGE + " BLOB,"
                + ShelfTableDescription.COL_NAME_NO_IMAGE + " INTEGER"
                + ")";
        sqLiteDatabase.execSQL(createShelfTableQuery);

        String createMerchantTableQuery = "CREATE TABLE " + MerchantTableDescription.TABLE_MERCHANT + "("
                + BaseColumns._ID + " TEXT PRIMARY KEY,"
                + MerchantTableDescription.COL_NAME_SHELF_UPDATE_TIMESTAMP + " TEXT"
                + ")";
        sqLiteDatabase.execSQL(createMerchantTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String dropShelfTableQuery = "DROP TABLE IF EXISTS " + ShelfTableDescription.TABLE_SHELF;
        sqLiteDatabase.execSQL(dropShelfTableQuery);

        String dropMerchantTableQuery = "DROP TABLE IF EXISTS " + MerchantTableDescription.TABLE_MERCHANT;
        sqLiteDatabase.execSQL(dropMerchantTableQuery);

        onCreate(sqLiteDatabase);
    }
}
