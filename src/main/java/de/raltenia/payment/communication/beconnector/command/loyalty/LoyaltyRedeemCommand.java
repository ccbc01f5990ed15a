/*
 * Builds a loyalty redeem request: the profile id and the list of stamp card ids are packed into
 * one JSON object, which becomes the string body sent to the FAPI redeem endpoint. The response is
 * handled by the shared loyalty result logic.
 */
package de.raltenia.payment.communication.beconnector.command.loyalty;

import android.content.Context;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.ui.data.LoyaltyData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyRedeemCommand extends LoyaltyCommand
{

    public LoyaltyRedeemCommand(String pProfileId, List<String> pStampCardId)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("profileId", pProfileId);

            // Each list element becomes one array entry in list order, so ids a and b are sent as
            // "stampcardIds":["a","b"].
            JSONArray array = new JSONArray(pStampCardId);
            jsonObject.put("stampcardIds", array);

            setStringEntity(jsonObject.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    protected String getURLEndPoint(Context pContext)
    {
        return getFapiUrl(pContext) + "fapi/v1/loyalty/redeem";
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
