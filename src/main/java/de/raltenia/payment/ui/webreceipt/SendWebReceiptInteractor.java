/*
 * Wraps the backend call that emails a receipt. Each send pairs the transaction id fixed at
 * construction with the given address in a request entity and returns the backend's observable,
 * which the presenter subscribes to.
 */
package de.raltenia.payment.ui.webreceipt;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.beconnector.command.SendReceiptRequestEntity;

import rx.Observable;

public class SendWebReceiptInteractor {

    private final String mTransactionId;
    private JavaTalnetecBackendApi mBackendApi;

    public SendWebReceiptInteractor(String transactionId, JavaTalnetecBackendApi backendApi) {
        mTransactionId = transactionId;
        mBackendApi = backendApi;
    }

    public Observable<Void> send(String emailAddress) {
        SendReceiptRequestEntity requestEntity = new SendReceiptRequestEntity(mTransactionId, emailAddress);
        return mBackendApi.sendReceiptEmail(requestEntity);
    }

}
