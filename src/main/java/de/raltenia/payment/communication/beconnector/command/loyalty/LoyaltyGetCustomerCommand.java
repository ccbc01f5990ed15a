/*
 * Looks up a loyalty customer by email. The email is added as the only entity part, useGetMethod
 * reports true, and the request goes to the FAPI loyalty customer endpoint. Failures are tracked
 * with only the endpoint URL, since the command holds no merchant or purchase.
 */
package de.raltenia.payment.communication.beconnector.command.loyalty;

import android.content.Context;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.ui.data.LoyaltyData;

public class LoyaltyGetCustomerCommand extends LoyaltyCommand
{
    public LoyaltyGetCustomerCommand(String pEmail)
    {
        addEntityPart("email", pEmail);
    }

    @Override
    protected boolean useGetMethod()
    {
        return true;
    }

    @Override
    protected String getURLEndPoint(Context pContext)
    {
        return getFapiUrl(pContext) + "fapi/v1/loyalty/customer";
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
