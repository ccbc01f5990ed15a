/*
 * Registers a stamp for a transaction on a loyalty stamp card. The transaction id, stamp card id
 * and numeric stamp id are written into one JSON string body for the FAPI register-transaction
 * endpoint, and the response goes through the shared loyalty result logic.
 */
package de.raltenia.payment.communication.beconnector.command.loyalty;

import android.content.Context;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.ui.data.LoyaltyData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyRegisterTransactionCommand extends LoyaltyCommand
{

    public LoyaltyRegisterTransactionCommand(String pTransactionId, String pStampCardId, int pStampId)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("stampcardId", pStampCardId);
            // The stamp id is stored as a JSON number, not a string, e.g. 3 is sent as
            // "stampId":3.
            jsonObject.put("stampId", pStampId);
            jsonObject.put("transactionId", pTransactionId);
            setStringEntity(jsonObject.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    protected boolean useGetMethod()
    {
        // Unlike the customer lookup, this request carries a JSON body, and useGetMethod is set to
        // false explicitly.
        return false;
    }

    @Override
    protected String getURLEndPoint(Context pContext)
    {
        return getFapiUrl(pContext) + "fapi/v1/loyalty/register-transaction";
    }

    @Override
    protected void trackError(final Context pContext, final Result<LoyaltyData> pResult)
    {
        Optional<MerchantData> merchantOpt = Optional.absent();
        Optional<Purchase> purchaseOpt = Optional.absent();

        Tracker.trackApiCallResponseError(pContext, pResult, merchantOpt, purchaseOpt,
                Optional.of(getURLEndPoint(pContext)));
    }

}
