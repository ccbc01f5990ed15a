/*
 * Looks up the data of a single transaction from a remote source by its external identifier.
 */
package de.raltenia.payment.domain.transaction.repository;

import de.raltenia.payment.logic.data.TransactionData;

public interface TransactionRemoteRepository {

    TransactionData getTransactionByExternalId(String externalId);

}
