/*
 * Contract for a local transaction store: clearing it, searching by a term within a start and end
 * date, fetching one transaction by id, and storing transaction data under an id.
 */
package de.raltenia.payment.domain.transaction.repository;

import de.raltenia.payment.logic.data.TransactionData;

import java.util.Date;
import java.util.List;

public interface TransactionRepository {

    void clear();

    List<TransactionData> getTransactions(String searchTerm, Date startDate, Date endDate);

    TransactionData getTransactionById(String id);

    void storeTransaction(String idTransaction, TransactionData transactionData);

}
