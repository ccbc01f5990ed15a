/*
 * Holds the single "transaction" object that Gson reads from a backend reply and turns it into
 * TransactionData when asked.
 */
package de.raltenia.payment.communication.beconnector.entity;

import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.TransactionData;

public class SingleTransactionResponseEntity {

    @SerializedName("transaction")
    private HistoryTransactionEntity mTransaction;


    public TransactionData getTransactionData() {
        // The conversion is left to the nested entity, so a reply without a "transaction" field
        // leaves this field null.
        return mTransaction.toTransactionData();
    }

}
