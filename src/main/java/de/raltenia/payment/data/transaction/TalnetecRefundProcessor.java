/*
 * Sends four kinds of refund to the backend API: a partial amount, chosen items, the full amount
 * and all items. It returns the resulting transaction data. Each public method builds a
 * RefundRequestEntity through a factory and passes it to one shared call that performs the
 * request. Any RetrofitError from that call becomes a TransactionError, and the thrown error
 * replaces the Retrofit error. A specific subtype is chosen from the backend's error code where
 * the code is known.
 */
package de.raltenia.payment.data.transaction;

import com.google.common.collect.Lists;

import de.raltenia.payment.communication.api.JavaBackendErrorResponseEntity;
import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.beconnector.entity.RefundOrderRequestEntity;
import de.raltenia.payment.communication.beconnector.entity.RefundRequestEntity;
import de.raltenia.payment.communication.beconnector.entity.SingleTransactionResponseEntity;
import de.raltenia.payment.domain.transaction.TransactionError;
import de.raltenia.payment.domain.transaction.interactor.RefundProcessor;
import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.logic.data.TransactionData;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TalnetecRefundProcessor implements RefundProcessor {

    private final JavaTalnetecBackendApi mBackendApi;

    public TalnetecRefundProcessor(JavaTalnetecBackendApi backendApi) {
        mBackendApi = backendApi;
    }

    @Override
    public TransactionData doAmountRefund(String txnId, long amount, String pin) {
        RefundRequestEntity request = RefundRequestEntity.createAmountRefund(txnId, pin, amount);
        return doRefundOrThrow(txnId, request);
    }

    @Override
    public TransactionData doItemRefund(String txnId, Map<String, Integer> items, RegisterDeviceId deviceId, String pin) {
        RefundRequestEntity request = createItemRefundRequest(txnId, items, deviceId, pin);
        return doRefundOrThrow(txnId, request);
    }

    @Override
    public TransactionData doFullAmountRefund(String txnId, String pin) {
        RefundRequestEntity request = RefundRequestEntity.createFullAmountRefund(txnId, pin);
        return doRefundOrThrow(txnId, request);
    }

    @Override
    public TransactionData doFullItemRefund(String txnId, RegisterDeviceId deviceId, String pin) {
        RefundRequestEntity request = RefundRequestEntity.createFullItemRefund(txnId, pin, deviceId);
        return doRefundOrThrow(txnId, request);
    }

    /**
     * The API returns the response entity directly, so this blocks the calling thread until the
     * backend answers. TransactionError must be unchecked, since it is thrown here without a
     * throws clause.
     */
    private TransactionData doRefundOrThrow(String txnId, RefundRequestEntity request) {
        try {
            SingleTransactionResponseEntity response = mBackendApi.refund(request);
            return response.getTransactionData();
        } catch (RetrofitError error) {
            throw processRefundError(txnId, error);
        }
    }

    /**
     * Turns the map of item reference to quantity into order items in the map's iteration order.
     * For example {A=2, B=1} gives item A with quantity 2 and item B with quantity 1. Each
     * quantity is unboxed to int, so a null value throws NullPointerException. An empty map yields
     * an order with no items.
     */
    private RefundRequestEntity createItemRefundRequest(String transactionId, Map<String, Integer> refundCandidates, RegisterDeviceId deviceId, String pin) {
        List<RefundOrderRequestEntity.Item> refundItems = Lists.newArrayList();
        for (Map.Entry<String, Integer> entry : refundCandidates.entrySet()) {
            String reference = entry.getKey();
            int quantity = entry.getValue();
            refundItems.add(new RefundOrderRequestEntity.Item(reference, quantity));
        }

        RefundOrderRequestEntity refundOrder = new RefundOrderRequestEntity(deviceId, refundItems);
        return RefundRequestEntity.createItemRefund(transactionId, pin, refundOrder);
    }

    private TransactionError processRefundError(String transactionId, RetrofitError error) {
        TransactionError e;
        // Only HTTP errors carry a backend body worth reading; network, conversion and unexpected
        // failures go straight to the generic error at the end.
        if (error.getKind() == RetrofitError.Kind.HTTP) {
            JavaBackendErrorResponseEntity response;
            // A body that fails conversion is treated like a missing body, and both yield the
            // generic error with the Retrofit message as its text.
            try {
                response = (JavaBackendErrorResponseEntity) error.getBodyAs(JavaBackendErrorResponseEntity.class);
            } catch (RuntimeException conversionError) {
                response = null;
            }
            if (response == null) {
                return new TransactionError(transactionId, error.getMessage(), error);
            }
            int errorCode = response.getErrorCode();
            // Known codes map to dedicated subtypes: 1204 means already refunded, 2001 a wrong
            // refund pin, and 1203 an earlier refund still pending. These subtypes are built
            // without the Retrofit error as cause. Any other code falls back to the generic error.
            switch (errorCode) {
                case 1204:
                    e = new TransactionError.AlreadyRefunded(transactionId, "Payment " + transactionId + " is already refunded.");
                    break;
                case 2001:
                    e = new TransactionError.RefundPinInvalid(transactionId, "Payment " + transactionId + ". Invalid pin was used in refund attempt");
                    break;
                case 1203:
                    e = new TransactionError.RefundPending(transactionId, "Payment " + transactionId + ". Previous refund is not processed yet.");
                    break;
                default:
                    e = new TransactionError(transactionId, error.getMessage(), error);
                    break;
            }
        } else {
            e = new TransactionError(transactionId, error.getMessage(), error);
        }
        return e;
    }

}
