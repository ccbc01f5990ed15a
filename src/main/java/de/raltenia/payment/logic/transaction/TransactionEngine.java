/*
 * The contract shared by the payment engines that TransactionEngineFactory builds. A caller starts
 * a transaction with account, merchant, reader type, context, input data and a status listener. It
 * can cancel the transaction and ask whether it is started, running, waiting for the UI or
 * cancellable, and which purchase is in progress.
 */
package de.raltenia.payment.logic.transaction;

import android.content.Context;

import com.google.common.base.Optional;

import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.controller.PaymentController;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.ui.data.PaymentInputData;

@SuppressWarnings("SameReturnValue")
public interface TransactionEngine {

    void startTransaction(AccountData accountData, MerchantData merchant,
                          CardReaderType cardReaderType, Context applicationContext,
                          PaymentInputData inputData,
                          PaymentController.PaymentStatusListener statusListener);

    void cancelPayment();

    boolean isTransactionRunning();

    boolean isWaitingForUi();

    boolean isTransactionStarted();

    Optional<Purchase> getRunningTransaction();

    boolean canCancel();
}
