/*
 * Looks up a single transaction by its id in a TransactionRepository and wraps the lookup in a
 * deferred Observable. Nothing is read until subscription. Each subscriber triggers its own
 * repository call and receives the returned transaction as one item, with no null check, followed
 * by completion.
 */
package de.raltenia.payment.domain.transaction.interactor;

import de.raltenia.payment.domain.transaction.repository.TransactionRepository;
import de.raltenia.payment.logic.data.TransactionData;

import rx.Observable;
import rx.Subscriber;

public class DefaultTransactionDetailsInteractor implements TransactionDetailsInteractor {

    private final TransactionRepository mRepository;

    public DefaultTransactionDetailsInteractor(TransactionRepository repository) {
        mRepository = repository;
    }

    @Override
    public Observable<TransactionData> getDetailsById(final String id) {
        return Observable.create(new Observable.OnSubscribe<TransactionData>() {
            @Override
            public void call(Subscriber<? super TransactionData> subscriber) {
                TransactionData transaction = mRepository.getTransactionById(id);
                subscriber.onNext(transaction);
                subscriber.onCompleted();
            }
        });
    }
}
