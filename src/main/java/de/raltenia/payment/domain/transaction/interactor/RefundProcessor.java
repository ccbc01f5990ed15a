/*
 * Refund operations on one transaction, each authorised by a PIN and returning the resulting
 * TransactionData: a full or a partial amount refund, and a full or a partial item refund, the
 * item forms also taking a RegisterDeviceId.
 */
package de.raltenia.payment.domain.transaction.interactor;

import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.logic.data.TransactionData;

import java.util.Map;

public interface RefundProcessor {

    TransactionData doFullAmountRefund(String transactionId, String pin);

    TransactionData doAmountRefund(String transactionId, long refundAmount, String pin);

    TransactionData doFullItemRefund(String transactionId, RegisterDeviceId registerDeviceId,
        String pin);

    TransactionData doItemRefund(String transactionId, Map<String, Integer> refundedItems,
        RegisterDeviceId registerDeviceId, String pin);
}
