/*
 * Declares getters and setters for three dates kept for transaction syncing, the first
 * transaction, latest update and oldest created date, plus a reset.
 */
package de.raltenia.payment.data.transaction.repository;

import java.util.Date;

/** An interface for data management for transaction repository. */
public interface TransactionSyncDataKeeper {

    void reset();

    Date getFirstTransactionDate();

    Date getLatestUpdateDate();

    void setFirstTransactionDate(Date date);

    void setLatestUpdateDate(Date date);

    Date getOldestCreatedDate();

    void setOldestCreatedDate(Date oldestCreatedDate);
}
