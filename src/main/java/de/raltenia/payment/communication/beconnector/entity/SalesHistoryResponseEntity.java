/*
 * Gson mapping of a sales history response; getTransactionData converts each history transaction
 * into TransactionData.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.util.GsonSerializable;

import java.util.List;

@GsonSerializable
public class SalesHistoryResponseEntity {

  @SerializedName("transactions")
  private List<HistoryTransactionEntity> mTransactions = Lists.newArrayList();


  private SalesHistoryResponseEntity() {}

  /**
   * ImmutableList.copyOf takes a snapshot of the lazy transform, so toTransactionData runs once
   * per transaction during this call.
   */
  public List<TransactionData> getTransactionData() {
    return ImmutableList.copyOf(Lists.transform(mTransactions,
        new Function<HistoryTransactionEntity, TransactionData>() {
          @Override
          public TransactionData apply(HistoryTransactionEntity transaction) {
            return transaction != null ? transaction.toTransactionData() : null;
          }
        }));
  }
}
