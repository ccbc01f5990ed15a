/*
 * Builds a loyalty customer registration: the email and, when present, a card token go into one
 * JSON object that becomes the string body for the FAPI register-customer endpoint.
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

public class LoyaltyRegisterCustomerCommand extends LoyaltyCommand
{
    public LoyaltyRegisterCustomerCommand(String pEmail, String pCreditCardToken)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("email", pEmail);
            // A null token leaves the "piHash" key out entirely, so the body then holds only the
            // email.
            if (pCreditCardToken != null)
            {
                jsonObject.put("piHash", pCreditCardToken);
            }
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
        return getFapiUrl(pContext) + "fapi/v1/loyalty/register-customer";
    }

    @Override
    protected void trackError(final Context pContext, final Result<LoyaltyData> pResult)
    {
        // The command holds no merchant or purchase, so errors are tracked with both absent and
        // only the endpoint URL given.
        Optional<MerchantData> merchantOpt = Optional.absent();
        Optional<Purchase> purchaseOpt = Optional.absent();

        Tracker.trackApiCallResponseError(pContext, pResult, merchantOpt, purchaseOpt,
                Optional.of(getURLEndPoint(pContext)));
    }

}
