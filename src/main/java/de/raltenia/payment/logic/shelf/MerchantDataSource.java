/*
 * Stores and reads one shelf update timestamp per account in the merchant table, with the account
 * id as the row key. The database must already be open through the base class, since both methods
 * use its database field.
 */
package de.raltenia.payment.logic.shelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

public class MerchantDataSource extends DataSource {

    public MerchantDataSource(Context context) {
        super(new ShelfDatabaseHandler(context));
    }

    public String getLastShelfUpdate(String uniqueAccountId) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(MerchantTableDescription.TABLE_MERCHANT);
        sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=?");
        Cursor cursor = sqLiteQueryBuilder.query(database, MerchantTableDescription.ALL_COLUMNS, null,
                new String[]{String.valueOf(uniqueAccountId)}, null, null, null);

        // An unknown account gives an empty string, not null.
        if (cursor.getCount() == 0) {
            cursor.close();
            return "";
        } else {
            cursor.moveToFirst();
            // Index 1 is the timestamp column, following the order of
            // MerchantTableDescription.ALL_COLUMNS.
            String lastSyncDate = cursor.getString(1);
            cursor.close();
            return lastSyncDate;
        }
    }

    public void putLastShelfUpdate(String uniqueAccountId, String date) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BaseColumns._ID, uniqueAccountId);
        contentValues.put(MerchantTableDescription.COL_NAME_SHELF_UPDATE_TIMESTAMP, date);

        // CONFLICT_REPLACE makes a second put for the same account overwrite the earlier row
        // instead of failing on the primary key.
        database.insertWithOnConflict(MerchantTableDescription.TABLE_MERCHANT, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
