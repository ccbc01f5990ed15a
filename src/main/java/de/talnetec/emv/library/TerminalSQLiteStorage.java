/*
 * Keeps terminals as rows of one SQLite table keyed by address, and keeps the default terminal's
 * address separately in SharedPreferences. All writes of rows go through addTerminal, which
 * replaces any row with the same address. Reads turn cursor rows into Terminal objects via convert
 * and set the default flag only on the returned objects, by comparing addresses with the saved
 * preference; the flag is never written to the table.
 */
package de.talnetec.emv.library;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the terminal storage using a SQLLite Database for the extended information about the
 * terminals and a preference to store the address of the current default terminal
 */
public class TerminalSQLiteStorage extends SQLiteOpenHelper implements TerminalStorage {

    private static final String KEY_TERMINAL_ADRESS = "terminal_adress";
    private static final String KEY_TERMINAL_VERSION_OS = "terminal_version_os";
    private static final String KEY_TERMINAL_VERSION_MPI = "terminal_version_mpi";
    private static final String KEY_TERMINAL_NAME = "terminal_name";
    private static final String KEY_TERMINAL_ID = "terminal_id";
    /**
     * Serves both as the database name given to the helper and as the SharedPreferences file name;
     * these are two separate stores sharing one name.
     */
    private static final String PREF_STORAGE = "terminal_storage";
    private static final String TERMINALS = "terminals";
    private static final String INTEGER_PRIMARY_KEY = " PRIMARY KEY";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Five TEXT columns, where only the address column is the primary key, so each address has at
     * most one row; addTerminal relies on this to replace instead of duplicate.
     */
    private static final String CREATE_TABLE_TERMINALS = "CREATE TABLE "
            + TERMINALS + " (" +
            KEY_TERMINAL_ID +
            TEXT_TYPE + ", " +
            KEY_TERMINAL_NAME +
            TEXT_TYPE + ", " +
            KEY_TERMINAL_ADRESS +
            TEXT_TYPE +
            INTEGER_PRIMARY_KEY + ", " +
            KEY_TERMINAL_VERSION_MPI +
            TEXT_TYPE + ", " +
            KEY_TERMINAL_VERSION_OS +
            TEXT_TYPE +
            ");";
    private static final int DB_VERSION_1 = 1;
    private final Context context;


    /**
     * Constructor of the SQLLite storage
     *
     * @param context the context of the application which should store the terminals
     */
    public TerminalSQLiteStorage(Context context) {
        super(context, PREF_STORAGE, null, DB_VERSION_1);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TERMINALS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored terminal; the default address in SharedPreferences
        // stays, so getDefaultTerminal then finds no row and returns null.
        db.execSQL("DROP TABLE IF EXISTS '" + TERMINALS + "'");
        onCreate(db);
    }

    @Override
    public void setDefaultTerminal(Terminal terminal) {
        // The row is written before the preference so the saved address points to a stored
        // terminal; an existing row with that address is overwritten.
        addTerminal(terminal);
        saveDefaultTerminalAddress(terminal.getAddress());
    }

    private void saveDefaultTerminalAddress(String terminal) {
        SharedPreferences sharedprefs = context.getSharedPreferences(PREF_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedprefs.edit();
        // Removing the key makes getDefaultTerminalAddress fall back to null, so no terminal
        // counts as default.
        if (terminal == null) {
            edit.remove(KEY_TERMINAL_ADRESS);
        } else {
            edit.putString(KEY_TERMINAL_ADRESS, terminal);
        }
        edit.apply();
    }

    @Override
    public Terminal getDefaultTerminal() {
        String terminalId = getDefaultTerminalAddress();
        Terminal terminal = null;
        // Null is returned both when no default is saved and when the saved address has no row,
        // for example after onUpgrade rebuilt the table.
        if (null != terminalId) {
            terminal = getTerminalByAddress(terminalId);
            if (null != terminal) {
                terminal.setDefault(true);
            }
        }
        return terminal;
    }

    private String getDefaultTerminalAddress() {
        SharedPreferences sharedprefs = context.getSharedPreferences(PREF_STORAGE, Context.MODE_PRIVATE);
        return sharedprefs.getString(KEY_TERMINAL_ADRESS, null);
    }

    private Terminal getTerminalByAddress(String terminalId) {
        Terminal terminal;
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TERMINALS);
        // The address is bound as an argument; with the address as primary key the query yields
        // zero or one row.
        Cursor cursor = builder.query(db, null, KEY_TERMINAL_ADRESS + "=?", new String[]{terminalId},
                null, null, null);
        // no stored terminal with this address
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        terminal = convert(cursor);
        cursor.close();
        return terminal;
    }

    private Terminal convert(Cursor cursor) {
        // Columns are looked up by name, so their order in the table does not matter; a missing
        // column throws IllegalArgumentException.
        int colName = cursor.getColumnIndexOrThrow(KEY_TERMINAL_NAME);
        String name = cursor.getString(colName);
        colName = cursor.getColumnIndexOrThrow(KEY_TERMINAL_ADRESS);
        String address = cursor.getString(colName);
        colName = cursor.getColumnIndexOrThrow(KEY_TERMINAL_ID);
        String id = cursor.getString(colName);
        colName = cursor.getColumnIndexOrThrow(KEY_TERMINAL_VERSION_MPI);
        String mpiVersion = cursor.getString(colName);
        colName = cursor.getColumnIndexOrThrow(KEY_TERMINAL_VERSION_OS);
        String osVersion = cursor.getString(colName);
        Terminal t = new Terminal(name, address);
        t.setTerminalId(id);
        t.setMpiVersion(mpiVersion);
        t.setOsVersion(osVersion);
        return t;
    }


    @Override
    public List<Terminal> getTerminals() {
        Terminal terminal;
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TERMINALS);
        Cursor cursor = builder.query(db, null, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        List<Terminal> terminals = new ArrayList<>();
        String defaultTerminal = getDefaultTerminalAddress();
        while (cursor.isAfterLast() == false) {
            terminal = convert(cursor);
            // At most one row can match the saved address; when no default is saved the comparison
            // with null is false for every row.
            if (terminal.getAddress().equals(defaultTerminal)) {
                terminal.setDefault(true);
            }
            terminals.add(terminal);
            cursor.moveToNext();
        }
        cursor.close();
        return terminals;
    }

    /**
     * removes the given terminal from the storage. If the terminal is also the current default terminal, no default
     * terminal is set until a terminal has been set as default again.
     *
     * @param terminal the terminal which is removed from the storage
     */
    @Override
    public void removeTerminal(Terminal terminal) {
        SQLiteDatabase db = getWritableDatabase();
        // Rows are matched by address only, so any Terminal with the same address removes the
        // stored row; an unknown address deletes nothing.
        db.delete(TERMINALS, KEY_TERMINAL_ADRESS + "= ?", new String[]{terminal.getAddress()});
        db.close();
        String defaultTerminalAdress = getDefaultTerminalAddress();
        // The preference is cleared only when the removed terminal was the default.
        if (terminal.getAddress().equals(defaultTerminalAdress)) {
            saveDefaultTerminalAddress(null);
        }
    }

    @Override
    public void addTerminal(Terminal terminal) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(KEY_TERMINAL_ID, terminal.getTerminalId());
        cv.put(KEY_TERMINAL_ADRESS, terminal.getAddress());
        cv.put(KEY_TERMINAL_NAME, terminal.getName());
        cv.put(KEY_TERMINAL_VERSION_MPI, terminal.getMpiVersion());
        cv.put(KEY_TERMINAL_VERSION_OS, terminal.getOsVersion());
        // CONFLICT_REPLACE drops an existing row with the same address before inserting, e.g.
        // adding address A with a new OS version also overwrites A's old name, id and MPI version.
        db.insertWithOnConflict(TERMINALS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
