/*
 * Runs refunds for the logged-in user through a RefundProcessor and stores each refunded
 * transaction in a TransactionRepository. Every public method starts from getCurrentUserId, which
 * either fails with a TransactionError wrapping a NotLoggedIn error or emits the user id. That id
 * is flatMapped into a deferred refund Observable, which calls the processor only on subscription,
 * stores the returned transaction under the user id, and then emits it once before completing.
 * Three forms are offered: a full refund chosen by transaction type, a refund of an amount, and a
 * refund of chosen items.
 */
package de.raltenia.payment.domain.transaction.interactor;

import de.raltenia.payment.domain.transaction.TransactionError;
import de.raltenia.payment.domain.transaction.repository.TransactionRepository;
import de.raltenia.payment.domain.user.UserError;
import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.logic.data.TransactionData;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class TransactionRefundInteractor {

    private final RefundProcessor mRefundProcessor;
    /**
     * Passed only to the item-based refunds; the amount refunds do not use it.
     */
    private final RegisterDeviceId mRegisterDeviceId;
    private final String mUserId;
    private final TransactionRepository mRepo;

    public TransactionRefundInteractor(RefundProcessor refundProcessor,
        RegisterDeviceId registerDeviceId, String userId, TransactionRepository repo) {
        mRefundProcessor = refundProcessor;
        mRegisterDeviceId = registerDeviceId;
        mUserId = userId;
        mRepo = repo;
    }

    /**
     * Subscribing again repeats the refund, because the processor call is made per subscription.
     */
    public Observable<TransactionData> refund(final TransactionData transaction,
        final String pin) {
        return getCurrentUserId().flatMap(new Func1<String, Observable<TransactionData>>() {
            @Override
            public Observable<TransactionData> call(String userId) {
                return buildRefundObservable(userId, transaction, pin);
            }
        });
    }

    /**
     * amount reaches the processor unchanged; its unit and limits are left to the RefundProcessor.
     */
    public Observable<TransactionData> refundAmount(
        final String transactionId,
        final long amount,
        final String pin) {
        return getCurrentUserId().flatMap(new Func1<String, Observable<TransactionData>>() {
            @Override
            public Observable<TransactionData> call(String userId) {
                return buildRefundAmountObservable(userId, transactionId, amount, pin);
            }
        });
    }

    /**
     * items is passed through as given, together with the register device id, to doItemRefund.
     */
    public Observable<TransactionData> refundOrder(
        final String transactionId,
        final Map<String, Integer> items,
        final String pin) {
        return getCurrentUserId().flatMap(new Func1<String, Observable<TransactionData>>() {
            @Override
            public Observable<TransactionData> call(String userId) {
                return buildRefundOrderObservable(userId, transactionId, items, pin);
            }
        });
    }

    /**
     * mUserId is final, so the outcome is fixed for this instance.
     */
    private Observable<String> getCurrentUserId() {
        if (mUserId == null) {
            final UserError.NotLoggedIn userError = new UserError.NotLoggedIn("User id is null");
            TransactionError transactionError = new TransactionError(userError.getMessage(), userError);
            return Observable.error(transactionError);

        } else {
            return Observable.just(mUserId);
        }
    }

    private Observable<TransactionData> buildRefundObservable(
            final String userId,
            final TransactionData transaction,
            final String pin) {
        return Observable.create(new Observable.OnSubscribe<TransactionData>() {
            @Override
            public void call(Subscriber<? super TransactionData> subscriber) {
                final String transactionId = transaction.id();
                TransactionData refundedTransaction;
                // Register transactions are refunded by item with the device id, and every other
                // transaction by its full amount; both forms use the same id and pin.
                if (transaction.isRegisterTransaction()) {
                    refundedTransaction = mRefundProcessor.doFullItemRefund(transactionId,
                        mRegisterDeviceId, pin);

                } else {
                    refundedTransaction =
                        mRefundProcessor.doFullAmountRefund(transactionId, pin);
                }
                // Stored before onNext, so the repository already holds the refunded transaction
                // when subscribers see it; if the processor call throws, nothing is stored or
                // emitted.
                mRepo.storeTransaction(userId, refundedTransaction);
                subscriber.onNext(refundedTransaction);
                subscriber.onCompleted();
            }
        });
    }

    private Observable<TransactionData> buildRefundAmountObservable(
            final String userId,
            final String transactionId,
            final long amount,
            final String pin) {
        return Observable.create(new Observable.OnSubscribe<TransactionData>() {
            @Override
            public void call(Subscriber<? super TransactionData> subscriber) {
                TransactionData refundedTransaction;
                // Unlike the full refund, this path ignores the transaction type and sends no
                // device id.
                refundedTransaction = mRefundProcessor.doAmountRefund(transactionId, amount, pin);
                mRepo.storeTransaction(userId, refundedTransaction);
                subscriber.onNext(refundedTransaction);
                subscriber.onCompleted();
            }
        });
    }

    private Observable<TransactionData> buildRefundOrderObservable(
            final String userId,
            final String transactionId,
            final Map<String, Integer> items,
            final String pin) {
        return Observable.create(new Observable.OnSubscribe<TransactionData>() {
            @Override
            public void call(Subscriber<? super TransactionData> subscriber) {
                TransactionData refundedTransaction;
                // Keeps the same store-then-emit order as the other refund paths.
                refundedTransaction = mRefundProcessor.doItemRefund(transactionId, items,
                        mRegisterDeviceId, pin);
                mRepo.storeTransaction(userId, refundedTransaction);
                subscriber.onNext(refundedTransaction);
                subscriber.onCompleted();
            }
        });
    }

}
