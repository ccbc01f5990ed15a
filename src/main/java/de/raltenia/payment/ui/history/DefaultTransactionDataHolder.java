/*
 * Keeps the latest TransactionData and passes each update on to subscribers. get returns a stream
 * that first replays the stored value, if there is one, and then emits every later update. The
 * three methods are synchronized on the holder, so the stored field is read and written under one
 * lock.
 */
package de.raltenia.payment.ui.history;

import de.raltenia.payment.logic.data.TransactionData;

import rx.Observable;
import rx.subjects.PublishSubject;

public class DefaultTransactionDataHolder implements TransactionDataHolder {
    private TransactionData mTransactionData;
    private PublishSubject<TransactionData> mTrigger = PublishSubject.create();

    @Override
    public synchronized Observable<TransactionData> get() {
        // startWith is built when get() is called. A subscriber therefore first receives the value
        // stored at that moment, even if it subscribes later. When nothing is stored, it receives
        // only future updates.
        return mTrigger.startWith(mTransactionData != null ?
                Observable.just(mTransactionData) : Observable.<TransactionData>empty());
    }

    @Override
    public synchronized void update(TransactionData transactionData) {
        mTransactionData = transactionData;
        // PublishSubject delivers only to current subscribers. A null passed to update is stored
        // and emitted, and isEmpty then returns true again.
        mTrigger.onNext(mTransactionData);
    }

    @Override
    public synchronized boolean isEmpty() {
        return mTransactionData == null;
    }
}
