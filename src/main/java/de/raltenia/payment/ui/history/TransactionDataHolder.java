/*
 * Stores the transaction data currently shown and publishes it as an Observable.
 */
package de.raltenia.payment.ui.history;

import de.raltenia.payment.logic.data.TransactionData;

import rx.Observable;

public interface TransactionDataHolder {

  void update(TransactionData data);

  Observable<TransactionData> get();

  boolean isEmpty();
}
