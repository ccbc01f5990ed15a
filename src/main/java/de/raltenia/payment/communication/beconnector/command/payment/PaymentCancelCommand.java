/*
 * Cancels a payment transaction on the Conny backend. The constructor turns the purchase and its
 * first payment into entity parts, execute tracks the request before delegating to the base
 * command, and the response is parsed by hand with a streaming JSON reader into a Status.
 * createResult then maps that Status to a Result without payload, or to a network error when no
 * status was found. The purchase and merchant are kept only for request and error tracking.
 */
package de.raltenia.payment.communication.beconnector.command.payment;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import de.raltenia.payment.communication.beconnector.command.DefaultCommand;
import de.raltenia.payment.communication.beconnector.domain.Status;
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

public class PaymentCancelCommand extends DefaultCommand<Void, Status>
{

    private final Purchase mPurchase;

    private final MerchantData mMerchant;

    public PaymentCancelCommand(Purchase pParameter, MerchantData pMerchant)
    {
        mPurchase = pParameter;
        mMerchant = pMerchant;

        // The purchase must not be null, since its transaction stub is read right away.
        String transactionStub = pParameter.getTransactionStub();

        // Card data and the PSP payment id are sent only when a first payment exists. The
        // transaction stub and purchase parts are always added.
        if (pParameter.getFirstPayment() != null)
        {
            addCardData(pParameter.getFirstPayment().getCardData(), false);
            addEntityPart("psp_payment_id", pParameter.getFirstPayment().getPspPaymentId());
        }

        addEntityPart("transaction_stub", transactionStub);
        addPurchase(pParameter);
    }

    @Override
    public Result<Void> execute(final Context pContext, final TokenBox pTokenBox,
            final double pCurrentLatitude, final double pCurrentLongitude)
    {
        Tracker.trackApiCallRequest(pContext, mPurchase, mMerchant, getURLEndPoint(pContext));
        return super.execute(pContext, pTokenBox, pCurrentLatitude, pCurrentLongitude);
    }

    private Status parseResponseContent(JsonReader reader) throws IOException
    {
        Preconditions.checkNotNull(reader);

        reader.setLenient(true);

        // The outer object is entered only if one starts here, so a reader already positioned
        // inside it also works.
        if (reader.peek().equals(JsonToken.BEGIN_OBJECT))
        {
            reader.beginObject();
        }

        Status status = null;
        JSONParser parser = new JSONParser();
        // Only "status" sets the result, and a later "status" key replaces an earlier one. "meta"
        // is parsed but its value is discarded, and all other keys are skipped. With no "status"
        // key, null is returned.
        while (reader.hasNext())
        {
            String name = reader.nextName();
            if (name.equals("meta"))
            {
                parser.parseMeta(reader);
            } else if (name.equals("status"))
            {
                status = parser.parseStatus(reader);
            } else if (name.equals("response"))
            {
                reader.skipValue();
            } else
            {
                // unknown fields are skipped
                reader.skipValue();
            }
        }
        return status;

    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        return getConnyUrl(context) + "/transaction/cancel";
    }

    @Override
    protected Class<Status> getResultContentType()
    {
        return Status.class;
    }

    @Override
    protected Result<Void> createResult(Resources resources, Status parsedResult, StatusLine pStatice)
    {
        Result<Void> result;
        if (parsedResult != null)
        {
            result = parsedResult.createResult(null, pStatice);
        } else
        {
            // A null status, from a body without a "status" key, is reported as a network error.
            result = Result.createNetworkError(resources, "Invalid response");
        }

        return result;
    }

    @Override
    protected Status parseResponseBody(HttpEntity entity, Class<Status> pClass) throws IOException
    {
        // The content type argument is not used, as this command parses the body itself.
        Preconditions.checkNotNull(entity);

        InputStreamReader inputStreamReader = new InputStreamReader(entity.getContent());
        try
        {
            JsonReader reader = new JsonReader(inputStreamReader);
            return parseResponseContent(reader);
        } finally
        {
            // An IOException from close itself is swallowed, so a close failure never hides the
            // parse result or its exception.
            Closeables.close(inputStreamReader, true);
        }
    }

    @Override
    protected void trackError(final Context pContext, final Result<Void> pResult)
    {
        // Optional.of needs non-null values, so merchant and purchase must be set when an error is
        // tracked.
        Optional<MerchantData> merchantOpt = Optional.of(mMerchant);
        Optional<Purchase> purchaseOpt = Optional.of(mPurchase);

        Tracker.trackApiCallResponseError(pContext, pResult, merchantOpt, purchaseOpt,
                Optional.of(getURLEndPoint(pContext)));
    }
}
