/*
 * Asks the FAPI backend to send a transaction receipt to an email address. The constructor uses
 * Gson to serialise the transaction id and email into a JSON string body. execute tracks the
 * request by merchant and transaction id before delegating, and createResult maps the response
 * code to a Result without payload. The merchant id is used only for tracking.
 */
package de.raltenia.payment.communication.beconnector.command.payment;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.communication.beconnector.command.DefaultCommand;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.injection.ParseModule;

import org.apache.http.StatusLine;

public class SendReceiptCommand extends DefaultCommand<Void, SendReceiptCommand.SendReceiptCommandResponseContent>
{

    private String mMerchantId;

    private String mTransactionId;

    public SendReceiptCommand(String pMerchantId, String pTransactionId, String pEmail)
    {
        mMerchantId = pMerchantId;
        mTransactionId = pTransactionId;

        SendReceiptCommandRequest request = new SendReceiptCommandRequest(pTransactionId, pEmail);
        // The Gson instance comes from ParseModule's default builder, so its settings decide how
        // the request is written.
        Gson gson = new ParseModule().createDefaultGsonBuilder().create();
        String json = gson.toJson(request);
        setStringEntity(json);
    }

    /**
     * Request body shape. The annotations give the JSON keys "transactionId" and
     * "cardholderEmail".
     */
    static class SendReceiptCommandRequest
    {
        @SerializedName("transactionId")
        private String mTransactionId;

        @SerializedName("cardholderEmail")
        private String mEmail;

        SendReceiptCommandRequest(String pTransactionId, String pEmail)
        {
            mTransactionId = pTransactionId;
            mEmail = pEmail;
        }
    }

    /**
     * Response body shape, filled by Gson from the "code" and "message" keys.
     */
    static class SendReceiptCommandResponseContent
    {
        @SerializedName("code")
        private int mCode;

        @SerializedName("message")
        private String mMessage;
    }

    @Override
    public Result<Void> execute(final Context pContext, final TokenBox pTokenBox,
            final double pCurrentLatitude, final double pCurrentLongitude)
    {
        Tracker.trackApiCallRequest(pContext, mMerchantId, mTransactionId, getURLEndPoint(pContext));
        return super.execute(pContext, pTokenBox, pCurrentLatitude, pCurrentLongitude);
    }

    @Override
    protected Class<SendReceiptCommandResponseContent> getResultContentType()
    {
        return SendReceiptCommandResponseContent.class;
    }

    @Override
    protected Result<Void> createResult(Resources resources, SendReceiptCommandResponseContent pContent,
            StatusLine pHttpStatus)
    {
        Preconditions.checkNotNull(pContent);

        Result<Void> result;
        // Code 0 is success. Any other code becomes an error whose message includes the server
        // text when present: code 12 with message x gives "12:x", and with no message it gives
        // "Error code: 12".
        switch (pContent.mCode)
        {
            case 0:
                result = Result.createOk(null);
                break;
            default:
                String message = Strings.isNullOrEmpty(pContent.mMessage) ? "Error code: " + pContent.mCode
                        : pContent.mCode + ":" + pContent.mMessage;
                result = Result.createError(message, null, pHttpStatus, null);
                // The numeric code is kept on the error result besides the message text.
                result.code = pContent.mCode;
        }

        return result;
    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        return getFapiUrl(context) + "fapi/v1/transaction/send-receipt";
    }

    @Override
    protected void trackError(final Context pContext, final Result<Void> pResult)
    {
        // Errors are tracked with the plain merchant and transaction ids rather than Optional
        // objects.
        Tracker.trackApiCallResponseError(pContext, pResult, mMerchantId, mTransactionId,
                getURLEndPoint(pContext));
    }

}
