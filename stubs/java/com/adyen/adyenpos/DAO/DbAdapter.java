// Stand-in for the payment terminal SDK's DbAdapter (com.adyen.adyenpos.DAO), an SDK no registry
// serves: the SDK's own SQLite database (its staff table), opened with the context that
// LibraryReal.registerLib was given.
package com.adyen.adyenpos.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.adyen.adyenpos.DAO.util.ColumnNames;
import com.adyen.adyenpos.DAO.util.TableNames;

public class DbAdapter {

    private static final String DATABASE_NAME = "adyen_library_stub.db";
    private static final int DATABASE_VERSION = 1;

    private static DbAdapter instance;

    private final SQLiteOpenHelper helper;

    private DbAdapter(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TableNames.KEY_DATABASE_TABLE_STAFF_MANAGEMENT.getTableName() + " ("
                        + ColumnNames.KEY_PID.getColumnName() + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ColumnNames.KEY_STAFF_MANAGEMENT_PIN.getColumnName() + " INTEGER NOT NULL, "
                        + ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName() + " TEXT NOT NULL, "
                        + ColumnNames.KEY_STAFF_MANAGEMENT_PICTURE.getColumnName() + " BLOB, "
                        + ColumnNames.KEY_STAFF_MANAGEMENT_MKE.getColumnName() + " INTEGER, "
                        + ColumnNames.KEY_STAFF_MANAGEMENT_MOTO.getColumnName() + " INTEGER, "
                        + ColumnNames.KEY_STAFF_MANAGEMENT_REFUND.getColumnName() + " INTEGER, "
                        + ColumnNames.KEY_STAFF_MANAGEMENT_ADMIN.getColumnName() + " INTEGER, "
                        + "UNIQUE (" + ColumnNames.KEY_STAFF_MANAGEMENT_PIN.getColumnName() + ", "
                        + ColumnNames.KEY_STAFF_MANAGEMENT_NAME.getColumnName() + "))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Called by LibraryReal.registerLib with the app's context. */
    public static synchronized void init(Context context) {
        instance = new DbAdapter(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** The database for the given DatabaseOperationsEnum operation name ("read" or "write"). */
    public static synchronized DbAdapter database(String operation) {
        if (instance == null) {
            throw new IllegalStateException("The terminal library is not registered (LibraryReal.registerLib)");
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db().insertOrThrow(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return db().query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db().rawQuery(sql, selectionArgs);
    }

    public void close() {
        helper.close();
    }

    public void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        helper.close();
    }
}
