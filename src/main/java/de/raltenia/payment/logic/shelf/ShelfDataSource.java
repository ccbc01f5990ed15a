/*
 * Stores shelf items per account in the shelf table and reads them back as a Shelf sorted newest
 * first by their updated stamp. saveShelf writes a whole shelf in one transaction through
 * addShelfItem. getShelfForMerchant loads, converts, sorts and trims the rows. markWithoutImage
 * and updateImageForShelfItem each change one column of a single item, found by id. Every method
 * uses the base class's database field, so the caller opens it beforehand (writeable for the
 * writing methods) and closes it afterwards.
 */
package de.raltenia.payment.logic.shelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import de.raltenia.payment.logic.data.Shelf;
import de.raltenia.payment.logic.data.ShelfItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ShelfDataSource extends DataSource {

    /**
     * Both formatters use the device's default locale and are used only by sortByUpdated, to parse
     * the two halves of a stored updated stamp.
     */
    private static final SimpleDateFormat DAY_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private static final String LOG_TAG = ShelfDataSource.class.getSimpleName();

    public ShelfDataSource(Context context) {
        super(new ShelfDatabaseHandler(context));
    }

    /**
     * Rows are keyed by item id alone, so with CONFLICT_REPLACE, saving an item whose id already
     * exists replaces the whole row. That includes its merchant id, cached image and noImage flag.
     */
    private void addShelfItem(String uniqueAccountId, ShelfItem shelfItem) {
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, shelfItem.getId());
        values.put(ShelfTableDescription.COL_NAME_MERCHANT_ID, uniqueAccountId);
        values.put(ShelfTableDescription.COL_NAME_TITLE, shelfItem.getTitle());
        values.put(ShelfTableDescription.COL_NAME_AMOUNT, shelfItem.getAmount());
        values.put(ShelfTableDescription.COL_NAME_CURRENCY, shelfItem.getCurrency());
        values.put(ShelfTableDescription.COL_NAME_IMAGE_PATH, shelfItem.getImagePath());
        values.put(ShelfTableDescription.COL_NAME_IMAGE_URL, shelfItem.getImageUrl());
        values.put(ShelfTableDescription.COL_NAME_TRANSACTION_COUNT, shelfItem.getTransactionCount());
        values.put(ShelfTableDescription.COL_NAME_LAST_UPDATE, shelfItem.getUpdated());
        values.put(ShelfTableDescription.COL_NAME_IMAGE, shelfItem.getImage());
        values.put(ShelfTableDescription.COL_NAME_NO_IMAGE, shelfItem.hasNoImage());

        database.insertWithOnConflict(ShelfTableDescription.TABLE_SHELF, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads columns by position, so the indexes must follow ShelfTableDescription.ALL_COLUMS: 0 is
     * the id, 1 the merchant id, 9 the image blob and 10 the noImage integer. Reordering that
     * array shifts every value read here.
     */
    private ShelfItem convert(Cursor cursor) {
        return new ShelfItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                cursor.getString(7), cursor.getString(8), cursor.getBlob(9), getBooleanValue(cursor.getInt(10)));
    }

    /**
     * SQLite has no boolean type, so the flag is stored as an integer and any nonzero value reads
     * as true.
     */
    private boolean getBooleanValue(int db) {
        return db != 0;
    }

    /**
     * Loads all items of the account, sorts them, then copies at most maxEntries into a new Shelf;
     * zero or a negative maxEntries means no limit. For example, with five rows and maxEntries 3,
     * the three newest items are returned.
     */
    public Shelf getShelfForMerchant(String uniqueAccountId, int maxEntries) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(ShelfTableDescription.TABLE_SHELF);
        sqLiteQueryBuilder.appendWhere(ShelfTableDescription.COL_NAME_MERCHANT_ID + "=?");
        Cursor cursor = sqLiteQueryBuilder.query(database, ShelfTableDescription.ALL_COLUMS, null,
                new String[]{String.valueOf(uniqueAccountId)}, null, null, null);

        // On an empty result, isAfterLast is already true, so the loop adds nothing and an empty
        // Shelf is returned.
        cursor.moveToFirst();
        List<ShelfItem> shelfItems = new LinkedList<>();
        while (!cursor.isAfterLast()) {
            shelfItems.add(convert(cursor));
            cursor.moveToNext();
        }
        // Sorting happens before trimming so that the limit keeps the most recently updated items.
        sortByUpdated(shelfItems);
        Shelf shelf = new Shelf();
        if (maxEntries > 0) {
            for (int i = 0; i < shelfItems.size(); i++) {
                if (i == maxEntries) {
                    break;
                }
                shelf.add(shelfItems.get(i));
            }
        } else {
            for (ShelfItem sortedShelfItem : shelfItems) {
                shelf.add(sortedShelfItem);
            }
        }
        cursor.close();
        return shelf;
    }

    /**
     * Sets noImage to 1 on the row with this item's id and leaves every other column unchanged. If
     * no row has that id, nothing changes.
     */
    public void markWithoutImage(ShelfItem shelfItem) {
        ContentValues values = new ContentValues();
        values.put(ShelfTableDescription.COL_NAME_NO_IMAGE, 1);
        database.beginTransaction();
        database.update(ShelfTableDescription.TABLE_SHELF, values, BaseColumns._ID + "=?", new String[]{shelfItem.getId()});
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Only ids present in the given shelf are inserted or replaced. Rows already stored for the
     * account but missing from it stay in the table.
     */
    public void saveShelf(String uniqueAccountId, Shelf shelf) {
        Log.i(LOG_TAG, "Saving shelf with " + shelf.size() + " items");
        database.beginTransaction();
        for (ShelfItem shelfItem : shelf) {
            addShelfItem(uniqueAccountId, shelfItem);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Sorts newest first by the "updated" string, split at "T" into a "yyyy-MM-dd" day and an
     * "HH:mm:ss" time. Items with a null stamp go last.
     */
    private void sortByUpdated(List<ShelfItem> shelfItems) {
        Collections.sort(shelfItems, new Comparator<ShelfItem>() {
            @Override
            public int compare(ShelfItem lhs, ShelfItem rhs) {
                String date1 = lhs.getUpdated();
                String date2 = rhs.getUpdated();

                if (date1 == null) {
                    return date2 == null ? 0 : 1;
                } else if (date2 == null) {
                    return -1;
                } else {
                    try {
                        // The day part is the text before the first T, parsed with the yyyy-MM-dd
                        // pattern.
                        Date lhsDate = DAY_FORMATTER.parse(date1.substring(0, date1.indexOf("T")));
                        Date rhsDate = DAY_FORMATTER.parse(date2.substring(0, date2.indexOf("T")));
                        // Times are compared only when the days match. A later day or time returns
                        // -1, which places that item earlier in the list.
                        if (lhsDate.getTime() == rhsDate.getTime()) {
                            // The time part is the text after the first T. Any trailing text after
                            // HH:mm:ss is ignored, because DateFormat.parse does not need to
                            // consume the whole string.
                            Date lhsTime = TIME_FORMATTER.parse(date1.substring(date1.indexOf("T") + 1, date1.length()));
                            Date rhsTime = TIME_FORMATTER.parse(date2.substring(date2.indexOf("T") + 1, date2.length()));
                            if (lhsTime.getTime() == rhsTime.getTime()) {
                                return 0;
                            } else if (lhsTime.getTime() > rhsTime.getTime()) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else if (lhsDate.getTime() > rhsDate.getTime()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } catch (ParseException e) {
                        Log.e(LOG_TAG, "An error while parsing the updated date of a shelf item occoured", e);
                    }
                }
                // Reached only after a parse failure has been logged; -1 places lhs before rhs.
                return -1;
            }
        });
    }

    /**
     * Stores the bytes in the cachedImage column of the row with this item's id; the other
     * columns, including noImage, keep their values.
     */
    public void updateImageForShelfItem(ShelfItem shelfItem, byte[] bytes) {
        ContentValues values = new ContentValues();
        values.put(ShelfTableDescription.COL_NAME_IMAGE, bytes);
        database.beginTransaction();
        database.update(ShelfTableDescription.TABLE_SHELF, values, BaseColumns._ID + "=?", new String[]{shelfItem.getId()});
        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
