/*
 * Abstract Parcelable request reporting the end of a payment. It holds a required PaymentResult
 * and transaction data that may be missing only when the result is ABORTED. create enforces that
 * rule and returns the concrete AutoParcel_ implementation. The package-private constructor keeps
 * classes in other packages from subclassing it.
 */
package de.raltenia.payment.ui.requests;

import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.logic.data.PaymentResult;
import de.raltenia.payment.logic.data.TransactionData;

public abstract class PaymentCompleteRequest extends Request implements Parcelable {

    public static PaymentCompleteRequest create(TransactionData transactionData, PaymentResult paymentResult) {
        // For example, null data with any result other than ABORTED throws
        // IllegalArgumentException.
        Preconditions.checkArgument(transactionData != null || paymentResult == PaymentResult.ABORTED,
                "Transaction data can only be null in case of aborted payment result," +
                        " but it was: "+paymentResult);
        return new AutoParcel_PaymentCompleteRequest(transactionData, paymentResult);
    }

    PaymentCompleteRequest(){}

    /**
     * Wraps the nullable accessor so that public callers get absent instead of null.
     */
    public Optional<TransactionData> transactionData() {
        return Optional.fromNullable(nullableTransactionData());
    }

    abstract TransactionData nullableTransactionData();

    public abstract PaymentResult paymentResult();

}
