/*
 * Changes or disables the PIN code of a staff account through account/update. The constructor
 * picks the body parts from PinCodeParams and the changing flag. The reply holds only a status, so
 * the AccountData result carries no value.
 */
package de.raltenia.payment.communication.beconnector.command;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.raltenia.payment.communication.beconnector.domain.ResponseStatusStructure;
import de.raltenia.payment.communication.beconnector.domain.Status;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;

import org.apache.http.StatusLine;

public class KeyAccountUpdateCommand extends DefaultCommand<AccountData, ResponseStatusStructure>
{
    protected static final String LOG_TAG = KeyAccountUpdateCommand.class.getCanonicalName();

    public KeyAccountUpdateCommand(final PinCodeParams pinCodeParams, boolean changing)
    {
        final String currentPin = pinCodeParams.getCurrentPinCode();
        final String newPin = pinCodeParams.getNewPinCode();
        // The Boolean is unboxed here; PinCodeParams always stores it from a primitive, so it is
        // never null.
        final boolean disableRequired = pinCodeParams.getDisableRequired();

        // Both modes send the current PIN as account_pincode. Changing adds the new PIN, while
        // disabling adds the disable flag as "1" or "0".
        if (changing)
        {
            addEntityPartIfNotEmpty("account_pincode", currentPin);
            addEntityPartIfNotEmpty("account_new_pincode", newPin);
        }
        else
        {
            addEntityPartIfNotEmpty("account_pincode", currentPin);
            addEntityPartIfNotEmpty("disable_pincode", disableRequired ? "1" : "0");
        }
    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        return getConnyUrl(context) + "/account/update";
    }

    @Override
    protected Class<ResponseStatusStructure> getResultContentType()
    {
        return ResponseStatusStructure.class;
    }

    @Override
    protected Result<AccountData> createResult(Resources resources, ResponseStatusStructure responseContent, StatusLine statusLine)
    {
        Preconditions.checkNotNull(responseContent);

        final Status status = responseContent.getStatus();

        // A reply without a status gives a null result rather than a Result.
        return null != status ? status.createResult(null, statusLine) : null;
    }

    @Override
    protected void trackError(Context context,
                              Result<AccountData> result)
    {
        Optional<MerchantData> m = Optional.absent();
        Optional<Purchase> p = Optional.absent();
        Tracker.trackApiCallResponseError(context, result, m, p, Optional.of(getURLEndPoint(context)));
    }
}
