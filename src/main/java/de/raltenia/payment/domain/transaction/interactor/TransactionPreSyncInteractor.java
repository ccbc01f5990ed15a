package de.raltenia.payment.domain.transaction.interactor;

import de.raltenia.payment.data.transaction.repository.TransactionSynchronizer;

import rx.Observable;
import rx.Subscriber;

public class TransactionPreSyncInteractor {

    private final TransactionSynchronizer mSynchronizer;
    private final int mSyncLimit;

    public TransactionPreSyncInteractor(TransactionSynchronizer synchronizer, int syncLimit) {
        mSynchronizer = synchronizer;
        mSyncLimit = syncLimit;
    }

    /**
     * Syncs the latest transactions of the user.
     *
     * @return Returns an observable that emits no result and finishes once the sync is done
     */
    public Observable<Void> sync(final String userId) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    mSynchronizer.syncHead(userId, mSyncLimit);
                    subscriber.onNext(null);
                    subscriber.onCompleted();

                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                }
            }
        });
    }
}
