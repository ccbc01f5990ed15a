/*
 * Opens the SQLite transaction database through ORMLite, with table definitions loaded from a
 * config stream. It creates the six DAOs once so they are shared for the helper's lifetime. Tables
 * are created on first open. Any version change handled by onUpgrade drops every table and builds
 * it again, so stored data does not survive a version bump. Dropping and creating are split into
 * helper methods so that recreate() can also wipe the database on demand.
 */
package de.raltenia.payment.data.transaction.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.raltenia.payment.data.transaction.db.entity.DbPayment;
import de.raltenia.payment.data.transaction.db.entity.DbPurchaseOrder;
import de.raltenia.payment.data.transaction.db.entity.DbPurchaseOrderItem;
import de.raltenia.payment.data.transaction.db.entity.DbPurchaseReturn;
import de.raltenia.payment.data.transaction.db.entity.DbReturnItem;
import de.raltenia.payment.data.transaction.db.entity.DbTransaction;
import de.raltenia.payment.data.transaction.db.error.DbTransactionError;
import de.raltenia.payment.util.io.InputStreamCapsule;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class DbTransactionOpenHelper extends OrmLiteSqliteOpenHelper {

    private final Dao<DbTransaction, String> mTransactionDao;
    private final Dao<DbPayment, String> mPaymentDao;
    private final Dao<DbPurchaseOrder, Integer> mPurchaseOrderDao;
    private final Dao<DbPurchaseOrderItem, Integer> mPurchaseOrderItemDao;
    private final Dao<DbPurchaseReturn, Integer> mPurchaseReturnDao;
    private final Dao<DbReturnItem, Integer> mPurchaseReturnItemDao;

    public DbTransactionOpenHelper(Context context, String databaseName, int databaseVersion, InputStreamCapsule ormliteConfig) {
        // The null is the cursor factory, so the default one is used; the stream supplies
        // ORMLite's table configuration.
        super(context, databaseName, null, databaseVersion, openStreamToFile(ormliteConfig));

        // Any DAO failure aborts construction with DbTransactionError, so a helper never exists
        // with a missing DAO and the getters below never return null.
        try {
            mTransactionDao = getDao(DbTransaction.class);
            mPaymentDao = getDao(DbPayment.class);
            mPurchaseOrderDao = getDao(DbPurchaseOrder.class);
            mPurchaseOrderItemDao = getDao(DbPurchaseOrderItem.class);
            mPurchaseReturnDao = getDao(DbPurchaseReturn.class);
            mPurchaseReturnItemDao = getDao(DbReturnItem.class);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while creating DAOs for transaction", e);
        }
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists; an unreadable
     * config is fatal and ends in IllegalStateException.
     */
    private static InputStream openStreamToFile(InputStreamCapsule ormliteConfig) {
        try {
            return ormliteConfig.open();
        } catch (IOException e) {
            throw new IllegalStateException("Can not read database config from resource.", e);
        }
    }

    /**
     * Called when the database file is first created. A failure is logged and rethrown unchecked,
     * so opening the database fails too.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {
        try {
            createTables(connectionSource);
        } catch (SQLException e) {
            Log.e(DbTransactionOpenHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The drop list below mirrors this list, and both must be kept in step when an entity is added
     * or removed.
     */
    private void createTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, DbPayment.class);

        TableUtils.createTable(connectionSource, DbReturnItem.class);
        TableUtils.createTable(connectionSource, DbPurchaseReturn.class);

        TableUtils.createTable(connectionSource, DbPurchaseOrderItem.class);
        TableUtils.createTable(connectionSource, DbPurchaseOrder.class);

        TableUtils.createTable(connectionSource, DbTransaction.class);
    }

    private void dropTables(ConnectionSource connectionSource) throws SQLException {
        // The true flag ignores errors, so a missing table does not stop the remaining drops.
        TableUtils.dropTable(connectionSource, DbPayment.class, true);

        TableUtils.dropTable(connectionSource, DbReturnItem.class, true);
        TableUtils.dropTable(connectionSource, DbPurchaseReturn.class, true);

        TableUtils.dropTable(connectionSource, DbPurchaseOrderItem.class, true);
        TableUtils.dropTable(connectionSource, DbPurchaseOrder.class, true);

        TableUtils.dropTable(connectionSource, DbTransaction.class, true);
    }

    /**
     * Wipes and rebuilds all tables on the live connection source without touching the database
     * version.
     */
    public void recreate() {
        try {
            dropTables(getConnectionSource());
            createTables(getConnectionSource());
        } catch (SQLException error) {
            throw new DbTransactionError("Error while recreating the tables", error);
        }
    }

    /**
     * Any version change destroys all data: tables are dropped and onCreate rebuilds them empty,
     * without consulting oldVersion or newVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DbTransactionOpenHelper.class.getName(), "onUpgrade");
            dropTables(connectionSource);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DbTransactionOpenHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public Dao<DbTransaction, String> getTransactionDao() {
        return mTransactionDao;
    }

    public Dao<DbPayment, String> getPaymentDao() {
        return mPaymentDao;
    }

    public Dao<DbPurchaseOrder, Integer> getPurchaseOrderDao() {
        return mPurchaseOrderDao;
    }

    public Dao<DbPurchaseOrderItem, Integer> getPurchaseOrderItemDao() {
        return mPurchaseOrderItemDao;
    }

    public Dao<DbPurchaseReturn, Integer> getPurchaseReturnDao() {
        return mPurchaseReturnDao;
    }

    public Dao<DbReturnItem, Integer> getPurchaseReturnItemDao() {
        return mPurchaseReturnItemDao;
    }
}
