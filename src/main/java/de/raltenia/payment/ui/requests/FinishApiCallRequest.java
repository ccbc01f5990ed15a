/*
 * Builds the result Intent sent back once an API payment, refund or sales history call ends. Each
 * public constructor puts its status into only one of three slots and leaves the other two null.
 * toIntent writes that status's enum name under "status", the original request's extras under
 * "original_request" and the transaction map under "transaction_data". getCancelledResultForAction
 * maps the action of an incoming Intent to a cancelled or closed status and returns the built
 * Intent. It returns absent for any other action.
 */
package de.raltenia.payment.ui.requests;

import android.content.Intent;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talnetec.payment.api.ApiPaymentCompletedStatus;
import com.talnetec.payment.api.ApiSalesHistoryCompletedStatus;
import com.talnetec.payment.api.ApiTransactionDetailsCompletedStatus;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class FinishApiCallRequest extends OnTimeRequest {

    private final Intent originalApiRequest;
    private final Map<String, String> transactionData;
    private final Enum paymentStatus;
    private final Enum refundStatus;
    private final Enum salesHistoryStatus;

    public static Optional<Intent> getCancelledResultForAction(Intent currentIntent) {
        Optional<Intent> newIntent = Optional.absent();
        String action = currentIntent.getAction();
        // Stays null for an unrecognised action, which makes the method return absent.
        FinishApiCallRequest apiRequest = null;


        if ("payment.ACTION_PAYMENT_REQUEST".equals(action)) {
            // A null map with a typed status picks the most specific overload, so this status
            // lands in the payment slot. The refund branch below lands in the refund slot the same
            // way.
            apiRequest = new FinishApiCallRequest(
                    currentIntent,
                    null,
                    ApiPaymentCompletedStatus.CANCELLED);
        } else if ("payment.ACTION_REFUND".equals(action)) {
            apiRequest = new FinishApiCallRequest(
                    currentIntent,
                    null,
                    ApiTransactionDetailsCompletedStatus.CANCELLED);
        } else if ("payment.ACTION_SALES_HISTORY".equals(action)) {
            // The two-argument form stores the status in the sales history slot and has no
            // transaction data.
            apiRequest = new FinishApiCallRequest(
                    currentIntent,
                    ApiSalesHistoryCompletedStatus.HISTORY_CLOSED);
        }

        if (apiRequest != null) {
            newIntent = Optional.of(apiRequest.toIntent());
        }

        return newIntent;
    }

    public FinishApiCallRequest(Intent originalApiRequest, Enum status) {
        this(originalApiRequest, null, null, null, status);
    }

    // A status of any enum type other than the two typed ones goes to the payment slot.
    public FinishApiCallRequest(Intent originalApiRequest, Map<String, String> transactionData, Enum status) {
        this(originalApiRequest, transactionData, status, null, null);
    }

    public FinishApiCallRequest(Intent originalApiRequest, Map<String, String> transactionData, ApiPaymentCompletedStatus paymentStatus) {
        this(originalApiRequest, transactionData, paymentStatus, null, null);
    }

    public FinishApiCallRequest(Intent originalApiRequest, Map<String, String> transactionData, ApiTransactionDetailsCompletedStatus refundStatus) {
        this(originalApiRequest, transactionData, null, refundStatus, null);
    }


    private FinishApiCallRequest(Intent originalApiRequest, Map<String,
            String> transactionData, Enum paymentStatus,
                                 Enum refundStatus,
                                 Enum salesHisotryStatus) {
        this.originalApiRequest = originalApiRequest;
        // A null map becomes an empty HashMap, so "transaction_data" always carries a map,
        // possibly an empty one.
        this.transactionData = transactionData == null ? Maps.<String, String>newHashMap()
                : transactionData;

        this.paymentStatus = paymentStatus;
        this.refundStatus = refundStatus;
        this.salesHistoryStatus = salesHisotryStatus;
    }

    public Intent toIntent() {
        Intent i = new Intent();
        // Checked in the order payment, refund, sales history. If the chosen slot holds null, no
        // "status" extra is written.
        if (paymentStatus != null) {
            i.putExtra("status", paymentStatus.name());
        } else if (refundStatus != null) {
            i.putExtra("status", refundStatus.name());
        } else if (salesHistoryStatus != null) {
            i.putExtra("status", salesHistoryStatus.name());
        }
        // originalApiRequest must be non-null, or this call throws.
        i.putExtra("original_request", originalApiRequest.getExtras());
        if (transactionData != null) {
            // A caller-supplied map that is not Serializable makes this cast throw
            // ClassCastException.
            i.putExtra("transaction_data", (Serializable) transactionData);
        }
        return i;
    }
}
