/*
 * Serves transaction reads and writes from the local database by delegating to a read adapter and
 * a write adapter. Their failures are rethrown as TransactionError with the original error kept as
 * the cause. The lookup by id catches only DbTransactionError, while the list read, store and
 * clear catch any Throwable.
 */
package de.raltenia.payment.data.transaction.repository;

import de.raltenia.payment.data.transaction.db.error.DbTransactionError;
import de.raltenia.payment.domain.transaction.TransactionError;
import de.raltenia.payment.domain.transaction.repository.TransactionRepository;
import de.raltenia.payment.logic.data.TransactionData;

import java.util.Date;
import java.util.List;

/**
 * A transaction repository implementation, which uses local database as a data source.
 */
public class TransactionDbRepository implements TransactionRepository {

    private final TransactionDbReadAdapter mDbReader;
    private final TransactionDbWriteAdapter mDbWriter;

    public TransactionDbRepository(
            TransactionDbReadAdapter dbReader,
            TransactionDbWriteAdapter dbWriter) {

        mDbReader = dbReader;
        mDbWriter = dbWriter;
    }

    @Override
    public TransactionData getTransactionById(final String id) {
        try {
            TransactionData transaction = mDbReader.queryTransactionById(id);
            // A missing row is reported as TransactionError.NotFound carrying the requested id, so
            // callers never receive null here.
            if(transaction == null){
                throw new TransactionError.NotFound(id,"Transaction not found");
            }
            return transaction;
        } catch (DbTransactionError error) {
            throw new TransactionError(error.getMessage(), error);
        }
    }

    @Override
    public List<TransactionData> getTransactions(final String merchantId, final Date from, final Date till) {
        try {
            return mDbReader.queryTransactionsSortedByCreated(merchantId, from, till);
        } catch (Throwable error) {
            throw new TransactionError(error.getMessage(), error);
        }
    }

    @Override
    public void storeTransaction(String userId, TransactionData transactionData) {
        try {
            // The writer runs the whole store, including payments and orders, inside one
            // runInTransaction call.
            mDbWriter.storeTransaction(userId,transactionData);
        } catch (Throwable dbError) {
            throw new TransactionError(dbError.getMessage(), dbError);
        }
    }

    @Override
    public void clear() {
        try {
            mDbWriter.clearAll();
        } catch (Throwable error) {
            throw new TransactionError(error.getMessage(), error);
        }
    }
}
