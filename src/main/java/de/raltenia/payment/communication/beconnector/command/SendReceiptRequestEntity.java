/*
 * Request body for sending a card receipt by email. Gson serializes the transaction id and the
 * cardholder's email under the keys given in the annotations.
 */
package de.raltenia.payment.communication.beconnector.command;

import com.google.gson.annotations.SerializedName;

public class SendReceiptRequestEntity
{
    @SerializedName("transactionId")
    private String mTransactionId;
    @SerializedName("cardholderEmail")
    private String mEmail;

    public SendReceiptRequestEntity(String transactionId,
                                    String email)
    {
        mTransactionId = transactionId;
        mEmail = email;
    }
}
