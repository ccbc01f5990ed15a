/*
 * Updates a transaction on the Conny backend with the purchase's data. The constructor adds the
 * purchase as entity parts, execute tracks the request before delegating to the base command, and
 * JSONParser parses the JSON body into content holding a status and a purchase. createResult lets
 * that status build the Result, so the purchase returned by the backend becomes the result
 * payload.
 */
package de.raltenia.payment.communication.beconnector.command.payment;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
import com.google.gson.stream.JsonReader;

import de.raltenia.payment.communication.beconnector.command.DefaultCommand;
import de.raltenia.payment.communication.beconnector.json.JSONParser;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;

public class PaymentUpdateCommand extends DefaultCommand<Purchase, JSONParser.PaymentCommandResponseContent>
{

    private final Purchase mPurchase;

    private final MerchantData mMerchant;

    public PaymentUpdateCommand(Purchase pParameter, MerchantData pMerchant)
    {
        mPurchase = pParameter;
        mMerchant = pMerchant;

        addPurchase(pParameter);
    }

    @Override
    public Result<Purchase> execute(final Context pContext, final TokenBox pTokenBox,
            final double pCurrentLatitude, final double pCurrentLongitude)
    {
        // The request is tracked before the call, so it is recorded even when the call then fails.
        Tracker.trackApiCallRequest(pContext, mPurchase, mMerchant, getURLEndPoint(pContext));
        return super.execute(pContext, pTokenBox, pCurrentLatitude, pCurrentLongitude);
    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        return getConnyUrl(context) + "/transaction/update";
    }

    @Override
    protected Class<JSONParser.PaymentCommandResponseContent> getResultContentType()
    {
        return JSONParser.PaymentCommandResponseContent.class;
    }

    @Override
    protected Result<Purchase> createResult(Resources resources, JSONParser.PaymentCommandResponseContent parsedResult,
            StatusLine pStatice)
    {
        // The parsed content and its status must be non-null here. The HTTP status line is handed
        // on to the status.
        return parsedResult.getStatus().createResult(parsedResult.getPurchase(), pStatice);
    }

    @Override
    protected JSONParser.PaymentCommandResponseContent parseResponseBody(HttpEntity entity,
            Class<JSONParser.PaymentCommandResponseContent> responseContentType) throws IOException
    {
        // The content type argument is not used. JSONParser decides the shape of the response.
        Preconditions.checkNotNull(entity);

        JSONParser parser = new JSONParser();
        InputStreamReader inputStreamReader = new InputStreamReader(entity.getContent());
        try
        {
            JsonReader reader = new JsonReader(inputStreamReader);
            return parser.parseTransactionUpdateResponse(reader);
        } finally
        {
            // The reader is closed whether parsing succeeds or throws, and an IOException from
            // closing is swallowed.
            Closeables.close(inputStreamReader, true);
        }
    }

    @Override
    protected void trackError(final Context pContext, final Result<Purchase> pResult)
    {
        // Optional.of requires both the merchant and the purchase to be non-null once an error is
        // tracked.
        Optional<MerchantData> merchantOpt = Optional.of(mMerchant);
        Optional<Purchase> purchaseOpt = Optional.of(mPurchase);

        Tracker.trackApiCallResponseError(pContext, pResult, merchantOpt, purchaseOpt,
                Optional.of(getURLEndPoint(pContext)));
    }
}
