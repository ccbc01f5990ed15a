/*
 * Wraps an SQLiteOpenHelper so that each subclass holds at most one open database at a time.
 * openReadable or openWriteable sets the shared protected database field, which subclasses then
 * query. close must run before the next open, because opening while a handle is still held throws
 * IllegalStateException.
 */
package de.raltenia.payment.logic.shelf;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DataSource {

    private final SQLiteOpenHelper sqLiteOpenHelper;
    protected SQLiteDatabase database;

    public DataSource(SQLiteOpenHelper sqLiteOpenHelper) {
        this.sqLiteOpenHelper = sqLiteOpenHelper;
    }

    private void assertOpenedDb() {
        if (database != null) {
            throw new IllegalStateException("Close previous database instance first");
        }
    }

    public final void close() {
        if (database != null) {
            database.close();
        }
        database = null;
    }

    public final void openReadable() {
        assertOpenedDb();
        database = sqLiteOpenHelper.getReadableDatabase();
    }

    public final void openWriteable() {
        assertOpenedDb();
        database = sqLiteOpenHelper.getWritableDatabase();
    }
}
