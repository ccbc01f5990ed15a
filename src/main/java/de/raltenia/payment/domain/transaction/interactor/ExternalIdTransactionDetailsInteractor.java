/*
 * Fetches a transaction from a TransactionRemoteRepository by its external id and delivers it
 * through a deferred Observable. The remote call runs once per subscription, and its result is
 * emitted as one item followed by completion, without being stored locally.
 */
package de.raltenia.payment.domain.transaction.interactor;

import de.raltenia.payment.domain.transaction.repository.TransactionRemoteRepository;
import de.raltenia.payment.logic.data.TransactionData;

import rx.Observable;
import rx.Subscriber;

public class ExternalIdTransactionDetailsInteractor implements TransactionDetailsInteractor {

    private final TransactionRemoteRepository mRemoteRepository;

    public ExternalIdTransactionDetailsInteractor(TransactionRemoteRepository remoteRepository) {
        mRemoteRepository = remoteRepository;
    }

    @Override
    public Observable<TransactionData> getDetailsById(final String externalId) {
        return Observable.create(new Observable.OnSubscribe<TransactionData>() {
            @Override
            public void call(Subscriber<? super TransactionData> subscriber) {
                // Runs synchronously inside call, so it blocks whichever thread subscribes.
                TransactionData transaction = mRemoteRepository.getTransactionByExternalId(externalId);
                subscriber.onNext(transaction);
                subscriber.onCompleted();
            }
        });
    }
}
