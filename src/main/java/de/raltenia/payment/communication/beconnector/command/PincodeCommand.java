/*
 * Changes or disables the merchant PIN code through merchant/pincode. The parsed ResponseStructure
 * itself is returned as the result value.
 */
package de.raltenia.payment.communication.beconnector.command;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.beconnector.domain.ResponseStructure;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;

import org.apache.http.StatusLine;

public class PincodeCommand extends DefaultCommand<ResponseStructure, ResponseStructure>
{
    public PincodeCommand(final PinCodeParams pinCodeParams,
                          boolean changing)
    {
        final boolean disableRequired = pinCodeParams.getDisableRequired();

        // The "pincode" key carries a different PIN in each mode. When changing, it holds the new
        // PIN, the current PIN goes under "current" and disable is forced to "0". When disabling,
        // it holds the current PIN and is sent with the disable flag.
        if (changing)
        {
            addEntityPartIfNotEmpty("current", pinCodeParams.getCurrentPinCode());
            addEntityPartIfNotEmpty("pincode", pinCodeParams.getNewPinCode());
            addEntityPartIfNotEmpty("disable", "0");
        }
        else
        {
            addEntityPartIfNotEmpty("pincode", pinCodeParams.getCurrentPinCode());
            addEntityPartIfNotEmpty("disable", disableRequired ? "1" : "0");
        }
    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        return getConnyUrl(context) + "/merchant/pincode";
    }

    @Override
    protected Class<ResponseStructure> getResultContentType()
    {
        return ResponseStructure.class;
    }

    @Override
    protected Result<ResponseStructure> createResult(Resources resources,
                                                     ResponseStructure responseContent,
                                                     StatusLine statusLine)
    {
        // The status is read without a null check, so the reply must contain one. The status line
        // is not passed on.
        return responseContent.getStatus().createResult(responseContent);
    }

    @Override
    protected void trackError(Context context,
                              Result<ResponseStructure> result)
    {
        Optional<MerchantData> m = Optional.absent();
        Optional<Purchase> p = Optional.absent();
        Tracker.trackApiCallResponseError(context, result, m, p, Optional.of(getURLEndPoint(context)));
    }
}
