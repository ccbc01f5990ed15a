/*
 * Declares how the transaction interactors are built from repositories, the synchronizer, the
 * session controller, the device id and the backend API. It also binds the RefundProcessor
 * implementation they use. No method is scoped, so each injection runs the method again. The
 * history and refund methods read the current session's account id at that moment and pass null
 * when no session is present.
 */
package de.raltenia.payment.injection.interactors;

import dagger.Module;
import dagger.Provides;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.data.transaction.TalnetecRefundProcessor;
import de.raltenia.payment.data.transaction.repository.TransactionSynchronizer;
import de.raltenia.payment.domain.transaction.interactor.DefaultTransactionDetailsInteractor;
import de.raltenia.payment.domain.transaction.interactor.ExternalIdTransactionDetailsInteractor;
import de.raltenia.payment.domain.transaction.interactor.RefundProcessor;
import de.raltenia.payment.domain.transaction.interactor.TransactionHistoryInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionPreSyncInteractor;
import de.raltenia.payment.domain.transaction.interactor.TransactionRefundInteractor;
import de.raltenia.payment.domain.transaction.repository.TransactionRemoteRepository;
import de.raltenia.payment.domain.transaction.repository.TransactionRepository;
import de.raltenia.payment.injection.DbSyncModule;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.logic.data.RegisterDeviceId;

@Module(
        includes = DbSyncModule.class,
        library = true
)
public class TransactionModule {

    /**
     * Overloaded with the method below. Bindings are keyed by return type, so the ExternalId and
     * Default interactors are two separate bindings despite sharing this name.
     */
    @Provides
    ExternalIdTransactionDetailsInteractor provideTransactionDetailsInteractor(TransactionRemoteRepository transactionRemoteRepository) {
        return new ExternalIdTransactionDetailsInteractor(transactionRemoteRepository);
    }

    @Provides
    DefaultTransactionDetailsInteractor provideTransactionDetailsInteractor(TransactionRepository repository) {
        return new DefaultTransactionDetailsInteractor(repository);
    }

    @Provides
    public TransactionHistoryInteractor provideTransactionHistoryInteractor(TransactionSynchronizer synchronizer, TransactionRepository transactionRepository, SessionDataController sessionDataController) {
        // getCurrentSessionData is called twice, once to test and once to read. The id is null
        // when no session exists; otherwise the interactor keeps the id that was current at
        // injection.
        final String accountId = sessionDataController.getCurrentSessionData().isPresent() ? sessionDataController.getCurrentSessionData().get().accountData().id() : null;
        return new TransactionHistoryInteractor(accountId, transactionRepository, synchronizer, 100);
    }

    @Provides
    public TransactionPreSyncInteractor provideTransactionPreSynInteractor(TransactionSynchronizer synchronizer) {
        // Uses the same literal 100 as the history interactor; the two values are independent, so
        // changing one leaves the other as it is.
        return new TransactionPreSyncInteractor(synchronizer, 100);
    }

    @Provides
    public RefundProcessor provideRefundProcessor(JavaTalnetecBackendApi backendApi) {
        // Binds the RefundProcessor interface to the Talnetec implementation, wrapping the backend
        // API resolved from the graph.
        return new TalnetecRefundProcessor(backendApi);
    }

    @Provides
    public TransactionRefundInteractor provideRefundInteractor(RefundProcessor refundProcessor, RegisterDeviceId deviceId,
                                                               SessionDataController sessionDataController,
                                                               TransactionRepository repository) {
        // Same account lookup as the history interactor: null without a session, and otherwise
        // fixed at the moment of injection.
        final String accountId = sessionDataController.getCurrentSessionData().isPresent() ? sessionDataController.getCurrentSessionData().get().accountData().id() : null;
        return new TransactionRefundInteractor(refundProcessor, deviceId, accountId, repository);
    }
}
