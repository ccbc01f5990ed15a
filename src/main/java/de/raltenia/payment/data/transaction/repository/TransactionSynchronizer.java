package de.raltenia.payment.data.transaction.repository;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.beconnector.entity.SalesHistoryResponseEntity;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.util.gson.JavaBackendDateSerializer;

import java.util.Date;
import java.util.List;

/**
 * Provides functionality to synchronize transactions from the backend to the local database
 * and keeps track of the synchronized dates and transactions.
 *
 */
public class TransactionSynchronizer {

  private final TransactionSyncDataKeeper mMetaDataKeeper;
  private final JavaTalnetecBackendApi mBackendApi;
  private final JavaBackendDateSerializer mDateSerializer;
  private final TransactionDbReadAdapter mDbReader;
  private final TransactionDbWriteAdapter mDbWriter;

  public TransactionSynchronizer(JavaTalnetecBackendApi backendApi, JavaBackendDateSerializer dateSerializer, TransactionSyncDataKeeper metaDataKeeper,
                                 TransactionDbReadAdapter dbReader,
                                 TransactionDbWriteAdapter dbWriter) {
    mBackendApi = backendApi;
    mDateSerializer = dateSerializer;
    mMetaDataKeeper = metaDataKeeper;
    mDbReader = dbReader;
    mDbWriter = dbWriter;
  }

  /**
   * Synchronizes the transactions from the backend that have been updated since the date of the
   * latest update in the local database.
   * If there are no dates available from the local database because no transactions have been
   * synchronized so far the most recent transactions are fetched.
   *
   * @return a result of the synced transactions
   */
  public Result syncHead(String merchantId, int chunkSize) {
    Result result;
    // Head sync needs both stored dates; if either is missing, only the first page of the latest
    // transactions is fetched.
    Date latestUpdate = mMetaDataKeeper.getLatestUpdateDate();
    Date oldestCreated = mMetaDataKeeper.getOldestCreatedDate();
    if (latestUpdate != null && oldestCreated != null) {
      result = syncHead(merchantId, chunkSize, latestUpdate, oldestCreated);
    } else {
      result = syncInitialTransactions(merchantId, chunkSize, 1);
    }
    return result;
  }

  /**
   * Synchronizes transactions created before the oldest created date, up to the given number of
   * pages. If there are no dates available from the local database because no transactions have been
   * synchronized so far the most recent transactions are fetched.
   *
   * @return a result of the synced transactions
   */
  public Result syncTail(String merchantId, int pageSize, int maxPage) {
    Result result;
    Date oldestCreated = mMetaDataKeeper.getOldestCreatedDate();
    if (oldestCreated == null) {
      result = syncInitialTransactions(merchantId, pageSize, maxPage);
    } else {
      result = syncTail(merchantId, pageSize, maxPage, oldestCreated);
    }
    return result;
  }

  /**
   * Resets the stored sync metadata.
   */
  public void resetMetaData() {
    mMetaDataKeeper.reset();
  }

  /**
   * Synchronizes transactions so that the specified date is covered. If the date is after the
   * latest update, both head and one tail page are synced. If the date lies between the oldest
   * created date and the latest update, one tail page is synced. Otherwise tail pages are synced
   * until the specified date is reached or no older transactions are left.
   *
   * @return a result of the synced transactions
   */
  public Result syncForDateAndWait(String merchantId, Date date, int pageSize) {
    Result result;
    Date latestUpdate = mMetaDataKeeper.getLatestUpdateDate();
    Date oldestCreated = mMetaDataKeeper.getOldestCreatedDate();
    // The combined result takes its dates from the tail sync because it runs last, after the head
    // sync has stored its transactions; the counts of both are added.
    if (latestUpdate != null && date.after(latestUpdate)) {
      Result headResult = syncHead(merchantId, pageSize);
      Result tailResult = syncTail(merchantId, pageSize, 1);
      result = new Result(tailResult.mLatestUpdate, tailResult.mOldestCreated,
          headResult.mTotalSynced + tailResult.mTotalSynced);
    } else if (oldestCreated != null && latestUpdate != null
        && date.after(oldestCreated) && date.before(latestUpdate)) {
      result = syncTail(merchantId, pageSize, 1);
    } else {
      int totalSynced = 0;
      Result tailResult;
      Date firstTransaction;
      // Each pass fetches one page older than the stored oldest created date. It stops when the
      // first transaction date is known, when nothing is stored locally, or once the oldest
      // created date is no later than the requested date.
      do {
        tailResult = syncTail(merchantId, pageSize, 1);
        totalSynced += tailResult.mTotalSynced;
        firstTransaction = mMetaDataKeeper.getFirstTransactionDate();
      } while (firstTransaction == null && tailResult.mOldestCreated != null
          && date.before(tailResult.mOldestCreated));
      result = new Result(tailResult.mLatestUpdate, tailResult.mOldestCreated, totalSynced);
    }
    return result;
  }

  /**
   * Retrieves the creation date of the oldest transaction that has been synced with the device.
   */
  public Optional<Date> getOldestSyncedDate() {
    return Optional.fromNullable(mMetaDataKeeper.getOldestCreatedDate());
  }

  /**
   * Retrieves the date of the first transaction that has been synced from the backend.
   */
  public Optional<Date> getFirstTransactionDate() {
    return Optional.fromNullable(mMetaDataKeeper.getFirstTransactionDate());
  }

  private Result syncHead(String merchantId, int pageSize, Date lastSyncedDate, Date oldestCreatedDate) {
    int page = 0;
    int totalSyncCount = 0;

    int lastSyncCount = syncHeadPage(merchantId, lastSyncedDate, oldestCreatedDate, pageSize, page);
    totalSyncCount += lastSyncCount;

    // A full page means more updates may follow; a shorter page ends the loop.
    while (lastSyncCount >= pageSize) {
      page++;
      lastSyncCount = syncHeadPage(merchantId, lastSyncedDate, oldestCreatedDate, pageSize, page);
      totalSyncCount += lastSyncCount;
    }
    // Metadata is recomputed from the local database rather than from the responses, so it covers
    // everything stored, including earlier syncs.
    Date latestUpdatedDate = queryLatestUpdatedTransaction(merchantId);
    Date oldestSyncedDate = queryOldestCreatedTransaction(merchantId);
    mMetaDataKeeper.setLatestUpdateDate(latestUpdatedDate);
    mMetaDataKeeper.setOldestCreatedDate(oldestSyncedDate);
    return new Result(latestUpdatedDate, oldestSyncedDate, totalSyncCount);
  }

  private Result syncInitialTransactions(String merchantId, int pageSize, int maxPage) {
    int totalSynced = 0;
    for (int currentPage = 0; currentPage < maxPage; currentPage++) {
      SalesHistoryResponseEntity response = mBackendApi.getLatestTransactions(pageSize, currentPage, "V2");
      List<TransactionData> transactions = response.getTransactionData();
      totalSynced += transactions.size();
      // An empty page means the backend has nothing more, so the oldest stored creation date is
      // recorded as the first transaction date and the remaining pages are not requested.
      if (transactions.isEmpty()) {
        mMetaDataKeeper.setFirstTransactionDate(queryOldestCreatedTransaction(merchantId));
        break;
      }
      mDbWriter.storeTransactionCollection(merchantId, transactions);
    }
    Date latestUpdatedDate = queryLatestUpdatedTransaction(merchantId);
    Date oldestSyncedDate = queryOldestCreatedTransaction(merchantId);
    mMetaDataKeeper.setLatestUpdateDate(latestUpdatedDate);
    mMetaDataKeeper.setOldestCreatedDate(oldestSyncedDate);
    return new Result(latestUpdatedDate, oldestSyncedDate, totalSynced);
  }

  private Result syncTail(String merchantId, int pageSize, int maxPage, Date oldestSyncedDate) {
    int totalSynced = 0;
    for (int page = 0; page < maxPage; page++) {
      int syncedCount = syncTailPage(merchantId, oldestSyncedDate, pageSize, page);
      // An empty page ends the loop and the remaining pages are not requested.
      if (syncedCount == 0) {
        break;
      } else {
        totalSynced += syncedCount;
      }
    }
    Date newLatestUpdatedDate = queryLatestUpdatedTransaction(merchantId);
    Date newOldestCreatedDate = queryOldestCreatedTransaction(merchantId);
    // Only the oldest created date is stored here; the latest update date is returned but left
    // unchanged in the metadata.
    mMetaDataKeeper.setOldestCreatedDate(newOldestCreatedDate);
    // Must run after the new oldest date is stored, because checkAllTransactionsSynced reads it
    // back from the metadata.
    checkAllTransactionsSynced(merchantId, pageSize, maxPage, totalSynced);
    return new Result(newLatestUpdatedDate, newOldestCreatedDate, totalSynced);
  }

  // if fewer transactions than requested were synced, one more page before the oldest created date
  // is fetched; if it is empty, the oldest created date is stored as the first transaction date
  private void checkAllTransactionsSynced(String merchantId, int pageSizeRequested, int pageCountRequest,
                                          int totalSynced) {
    // Example: page size 20 and 3 pages requested; fewer than 60 synced triggers one more request.
    if (totalSynced < pageSizeRequested * pageCountRequest) {
      Date oldestCreatedDate = mMetaDataKeeper.getOldestCreatedDate();
      // Page 0 before the newly stored oldest date, so it asks for anything older than what was
      // just synced. Whatever it returns is stored but not added to the total.
      int syncedCount = syncTailPage(merchantId, oldestCreatedDate, pageSizeRequested, 0);
      if (syncedCount == 0) {
        mMetaDataKeeper.setFirstTransactionDate(oldestCreatedDate);
      }
    }
  }

  private int syncHeadPage(String merchantId, Date latestUpdate, Date oldestCreated, int pageSize, int page) {
    SalesHistoryResponseEntity response = mBackendApi.getSalesHistory(mDateSerializer.serialize(latestUpdate), mDateSerializer.serialize(oldestCreated),
        pageSize, page, "V2");
    List<TransactionData> transactions = response.getTransactionData();
    mDbWriter.storeTransactionCollection(merchantId, transactions);
    return transactions.size();
  }

  private int syncTailPage(String merchantId, Date oldestDate, int pageSize, int page) {
    SalesHistoryResponseEntity response = mBackendApi.getTransactionsUntil(mDateSerializer.serialize(oldestDate), pageSize,
        page, "V2");
    List<TransactionData> transactions = response.getTransactionData();
    mDbWriter.storeTransactionCollection(merchantId, transactions);
    return transactions.size();
  }

  private Date queryLatestUpdatedTransaction(String merchantId) {
    TransactionData latest = mDbReader.queryLatestUpdatedTransaction(merchantId);
    // Null when no transaction is stored for the merchant; callers pass this null straight to the
    // metadata keeper.
    return latest != null ? latest.updatedDate() : null;
  }

  private Date queryOldestCreatedTransaction(String merchantId) {
    TransactionData oldest = mDbReader.queryOldestCreatedTransaction(merchantId);
    return oldest != null ? oldest.createdDate() : null;
  }

  /**
   * Snapshot of the stored dates after a sync and the number of transactions fetched. Either date
   * is null when nothing is stored.
   */
  public static final class Result {

    private final Date mLatestUpdate;
    private final Date mOldestCreated;
    private final int mTotalSynced;

    private Result(Date latestUpdate, Date oldestCreated, int totalSynced) {
      mLatestUpdate = latestUpdate;
      mOldestCreated = oldestCreated;
      mTotalSynced = totalSynced;
    }
  }

}
