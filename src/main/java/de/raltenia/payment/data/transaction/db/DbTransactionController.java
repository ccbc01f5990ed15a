/*
 * Puts plain methods over the ORMLite DAOs of the transaction database for transactions, payments,
 * purchase orders, returns and their items. Each method fetches its DAO from the shared open
 * helper and runs one create, update or query. It rethrows any SQLException as an unchecked
 * DbTransactionError with context in the message. Related rows are looked up through id columns
 * such as transaction_id, order_id and return_id. Orders and returns can be checked for duplicates
 * on transaction and receipt id before insertion. runInTransaction groups several calls so they
 * commit together, and reset wipes every table.
 */
package de.raltenia.payment.data.transaction.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import de.raltenia.payment.data.transaction.db.entity.DbPayment;
import de.raltenia.payment.data.transaction.db.entity.DbPurchaseOrder;
import de.raltenia.payment.data.transaction.db.entity.DbPurchaseOrderItem;
import de.raltenia.payment.data.transaction.db.entity.DbPurchaseReturn;
import de.raltenia.payment.data.transaction.db.entity.DbReturnItem;
import de.raltenia.payment.data.transaction.db.entity.DbTransaction;
import de.raltenia.payment.data.transaction.db.error.DbTransactionError;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class DbTransactionController {

    private final DbTransactionOpenHelper mDbHelper;

    public DbTransactionController(DbTransactionOpenHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * createOrUpdate inserts when no row has this transaction's id and updates that row otherwise;
     * the very object passed in is returned.
     */
    public DbTransaction addOrUpdateTransaction(DbTransaction transaction) {
        Dao<DbTransaction, String> transactionDao = mDbHelper.getTransactionDao();
        try {
            transactionDao.createOrUpdate(transaction);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while inserting transaction " + transaction.toString(), e);
        }
        return transaction;
    }

    /**
     * Returns null rather than throwing when no transaction has this id.
     */
    public DbTransaction findTransactionWithId(String transactionId){
        Dao<DbTransaction, String> transactionDao = mDbHelper.getTransactionDao();
        try {
            return transactionDao.queryForId(transactionId);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while searching for transaction with id " + transactionId, e);
        }
    }

    public List<DbTransaction> findTransactionsWithCreatedDate(Date startDate, Date endDate, String userId, boolean isAsc, Long limit) {
        return findTransactionsWithDate("created", startDate, endDate, userId, isAsc, limit);
    }

    public List<DbTransaction> findTransactionsWithUpdateDate(Date startDate, Date endDate, String userId, boolean isAsc, Long limit) {
        return findTransactionsWithDate("updated", startDate, endDate, userId, isAsc, limit);
    }

    /**
     * Builds a query for one user's transactions ordered by the given date column, with optional
     * inclusive bounds on that same column. For example, startDate alone gives user_id = ? AND
     * created >= ? ORDER BY created, capped at limit rows. A null bound adds no condition.
     */
    private List<DbTransaction> findTransactionsWithDate(String orderByColumn, Date startDate, Date endDate, String userId, boolean isAsc, Long limit) {
        Dao<DbTransaction, String> transactionDao = mDbHelper.getTransactionDao();
        try {
            Dao<DbTransaction, String> transactionDao1 = transactionDao;
            QueryBuilder<DbTransaction, String> queryBuilder = transactionDao1.queryBuilder();
            // limit and orderBy are set on the builder itself, so they apply whichever branch
            // below runs the query.
            queryBuilder.limit(limit).orderBy(orderByColumn, isAsc);
            Where<DbTransaction, String> where = queryBuilder
                    .where()
                    .eq("user_id", userId);
            if (startDate != null) {
                where = where
                        .and()
                        .ge(orderByColumn, startDate);
            }
            // where.query() and queryBuilder.query() run the same statement, because where()
            // attaches its conditions to this builder. Both branches therefore keep the user
            // filter and any start bound.
            if (endDate != null) {
                where = where
                        .and()
                        .le(orderByColumn, endDate);
                return where.query();
            } else {
                return queryBuilder.query();
            }
        } catch (SQLException e) {
            throw new DbTransactionError("Error while searching for transactions.", e);
        }
    }

    /**
     * Insert or update keyed by payment id, returning the argument itself.
     */
    public DbPayment addOrUpdatePayment(DbPayment payment) {
        Dao<DbPayment, String> paymentDao = mDbHelper.getPaymentDao();
        try {
            paymentDao.createOrUpdate(payment);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while inserting payment " + payment, e);
        }
        return payment;
    }

    /**
     * All payments stored under one transaction id; an empty list when none match.
     */
    public List<DbPayment> findPaymentsForTransactionId(String transactionId){
        Dao<DbPayment, String> paymentDao = mDbHelper.getPaymentDao();
        try {
            return paymentDao.queryForEq("transaction_id", transactionId);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while searching for payments for transaction id "+transactionId, e);
        }
    }

    /**
     * createIfNotExists first looks up the order's id. A new id is inserted, while an existing id
     * returns the stored row unchanged, so callers should use the returned object.
     */
    public DbPurchaseOrder addPurchaseOrder(DbPurchaseOrder order) {
        Dao<DbPurchaseOrder, Integer> purchaseOrderDao = mDbHelper.getPurchaseOrderDao();
        try {
            return purchaseOrderDao.createIfNotExists(order);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while inserting order " + order, e);
        }
    }

    public List<DbPurchaseOrder> findPurchaseOrdersForTransactionId(String transactionId) {
        Dao<DbPurchaseOrder, Integer> purchaseOrderDao = mDbHelper.getPurchaseOrderDao();
        try {
            return purchaseOrderDao.queryForEq("transaction_id", transactionId);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while searching for order with id " + transactionId, e);
        }
    }

    /**
     * Same insert-if-absent rule as for orders, applied to a single order item.
     */
    public DbPurchaseOrderItem addPurchaseOrderItem(DbPurchaseOrderItem item) {
        Dao<DbPurchaseOrderItem, Integer> purchaseOrderItemDao = mDbHelper.getPurchaseOrderItemDao();
        try {
            return purchaseOrderItemDao.createIfNotExists(item);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while inserting order item " + item, e);
        }
    }

    /**
     * Matches items on the order_id column; an id with no stored items gives an empty list.
     */
    public List<DbPurchaseOrderItem> findItemsForOrder(Integer orderId) {
        Dao<DbPurchaseOrderItem, Integer> purchaseOrderItemDao = mDbHelper.getPurchaseOrderItemDao();
        try {
            return purchaseOrderItemDao.queryForEq("order_id", orderId);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while searching for order item with id " + orderId, e);
        }
    }

    /**
     * Same insert-if-absent rule, applied to a purchase return.
     */
    public DbPurchaseReturn addPurchaseReturn(DbPurchaseReturn purchaseReturn) {
        Dao<DbPurchaseReturn, Integer> purchaseReturnDao = mDbHelper.getPurchaseReturnDao();
        try {
            return purchaseReturnDao.createIfNotExists(purchaseReturn);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while inserting return " + purchaseReturn, e);
        }
    }

    public List<DbPurchaseReturn> findPurchaseReturnsForTransactionId(String transactionId) {
        Dao<DbPurchaseReturn, Integer> purchaseReturnDao = mDbHelper.getPurchaseReturnDao();
        try {
            return purchaseReturnDao.queryForEq("transaction_id", transactionId);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while searching for items of return with id " + transactionId, e);
        }
    }

    /**
     * Same insert-if-absent rule, applied to a single return item.
     */
    public DbReturnItem addPurchaseReturnItem(DbReturnItem item) {
        Dao<DbReturnItem, Integer> purchaseReturnItemDao = mDbHelper.getPurchaseReturnItemDao();
        try {
            return purchaseReturnItemDao.createIfNotExists(item);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while inserting item " + item, e);
        }
    }

    public List<DbReturnItem> findItemsForPurchaseReturn(Integer returnId) {
        Dao<DbReturnItem, Integer> purchaseReturnItemDao = mDbHelper.getPurchaseReturnItemDao();
        try {
            return purchaseReturnItemDao.queryForEq("return_id", returnId);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while searching for order item with id " + returnId, e);
        }
    }

    /**
     * Detects duplicates by content rather than primary key. It returns true when a stored order
     * has the same transaction id and receipt id. The count statement is rebuilt on every call.
     */
    public boolean checkPurchaseOrderExist(DbPurchaseOrder dbPurchaseOrder) {
        try {
            ExistStatement<DbPurchaseOrder, Integer> statement = new ExistStatement<>(mDbHelper.getPurchaseOrderDao(), "transaction_id", "receipt_id");
            return statement.check(dbPurchaseOrder.getTransactionId(), dbPurchaseOrder.getReceiptId());
        } catch (SQLException e) {
            throw new DbTransactionError("Error", e);
        }
    }

    /**
     * Same content check for returns, on the return table's transaction_id and receipt_id columns.
     */
    public boolean checkPurchaseReturnExist(DbPurchaseReturn dbPurchaseReturn) {
        try {
            ExistStatement<DbPurchaseReturn, Integer> statement = new ExistStatement<>(mDbHelper.getPurchaseReturnDao(), "transaction_id", "receipt_id");
            return statement.check(dbPurchaseReturn.getTransactionId(), dbPurchaseReturn.getReceiptId());
        } catch (SQLException e) {
            throw new DbTransactionError("Error when checking that purchase return exist", e);
        }
    }

    /**
     * Runs the callable inside one database transaction on the helper's connection source. It
     * commits when the callable returns and rolls back when it throws, so several add calls take
     * effect together or not at all. An SQLException from it surfaces as DbTransactionError.
     */
    public <T> T runInTransaction(Callable<T> callable) {
        ConnectionSource connectionSource = mDbHelper.getConnectionSource();
        try {
            return TransactionManager.callInTransaction(connectionSource, callable);
        } catch (SQLException e) {
            throw new DbTransactionError("Error while running a callable in transaction", e);
        }
    }

    /**
     * Helper for database operations that return true if row(s) exist in a table.
     *
     * @param <T> Type to query on
     * @param <ID> Type of primary key of T
     */
    private static class ExistStatement<T, ID> {

        private final Dao<T, ID> mDao;
        /**
         * SQL text with one placeholder per field, built once. check() binds its arguments to
         * these placeholders in the order the fields were given.
         */
        private final String mPreparedQueryString;

        public ExistStatement(Dao<T, ID> dao, String... fields) throws SQLException {
            mDao = dao;
            QueryBuilder<T, ID> qb = mDao.queryBuilder();
            qb.selectRaw("COUNT(*)"); // count matching rows instead of fetching them
            Where<T, ID> where = qb.where();
            // Joins the fields with AND; for example ("transaction_id", "receipt_id") gives WHERE
            // transaction_id = ? AND receipt_id = ?. An empty SelectArg renders as a placeholder,
            // not a value.
            for (int i = 0; i < fields.length; i++) {
                where.eq(fields[i], new SelectArg());
                if (i < fields.length - 1) { //check to avoid ending with .and()
                    where.and();
                }
            }
            mPreparedQueryString = qb.prepareStatementString();
        }

        /**
         * Check if elements with given parameters exist.
         *
         * @param args Parameters that are used in the statement
         * @return true if row(s) with the same arguments exist in the table
         * @throws SQLException
         */
        public boolean check(String... args) throws SQLException {
            // queryRawValue returns the first column of the first result row, here the count. Any
            // non-zero count, including more than one matching row, means the row exists.
            long count = mDao.queryRawValue(mPreparedQueryString, args);
            return count != 0;
        }
    }

    /**
     * Drops and recreates all tables, deleting every stored transaction, payment, order and
     * return.
     */
    public void reset() {
        mDbHelper.recreate();
    }
}
