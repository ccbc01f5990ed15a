/*
 * Looks up one transaction by an identifier and delivers it through an Observable.
 */
package de.raltenia.payment.domain.transaction.interactor;

import de.raltenia.payment.logic.data.TransactionData;

import rx.Observable;

public interface TransactionDetailsInteractor {

    Observable<TransactionData> getDetailsById(String id);
}
