/*
 * Fetches a transaction by external id from the backend API and returns its transaction data. An
 * HTTP 404 becomes a domain not-found error; every other Retrofit failure is rethrown unchanged.
 */
package de.raltenia.payment.data.transaction.repository;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.domain.transaction.TransactionError;
import de.raltenia.payment.domain.transaction.repository.TransactionRemoteRepository;
import de.raltenia.payment.logic.data.TransactionData;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

public class TalnetecTransactionRemoteRepository implements TransactionRemoteRepository {

    private final JavaTalnetecBackendApi mBackendApi;

    public TalnetecTransactionRemoteRepository(JavaTalnetecBackendApi backendApi) {
        mBackendApi = backendApi;
    }

    @Override public TransactionData getTransactionByExternalId(String transactionExternalId) {
        try {
            return mBackendApi.getTransactionByExternalId(transactionExternalId).getTransactionData();
        } catch (RetrofitError error) {
            // The kind is checked first so that getResponse() is only read for HTTP errors.
            // Network and conversion failures skip it through the short-circuiting &&.
            if(error.getKind() == RetrofitError.Kind.HTTP && error.getResponse().getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new TransactionError.NotFound(transactionExternalId, error.getMessage(), error);
            } else {
                throw error;
            }
        }
    }
}
