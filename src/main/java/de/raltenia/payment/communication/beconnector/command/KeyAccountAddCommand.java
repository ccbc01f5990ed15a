/*
 * Creates a new staff account on the backend. The constructor fills the request body with the
 * account's details and an optional avatar. The base class sends it to account/add and parses the
 * reply as a ResponseStatusStructure, and createResult turns its status into a result that carries
 * no data.
 */
package de.raltenia.payment.communication.beconnector.command;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;

import de.raltenia.payment.communication.api.TypedNamedByteArray;
import de.raltenia.payment.communication.beconnector.domain.ResponseStatusStructure;
import de.raltenia.payment.communication.beconnector.domain.Status;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;

import org.apache.http.StatusLine;

public class KeyAccountAddCommand extends DefaultCommand<Void, ResponseStatusStructure>
{
    protected static final String LOG_TAG = KeyAccountAddCommand.class.getCanonicalName();

    public KeyAccountAddCommand(final String email,
                                final String firstName,
                                final String lastName,
                                final String externalStaffId,
                                final Boolean canRefund,
                                final boolean isOtpEnabled,
                                final TypedNamedByteArray avatar)
    {
        addEntityPartIfNotEmpty("account_email", email);
        addEntityPartIfNotEmpty("account_firstname", firstName);
        addEntityPartIfNotEmpty("account_lastname", lastName);
        addEntityPartIfNotEmpty("account_external_id", externalStaffId);
        // A null canRefund is sent as "0", the same as false, and true gives "1". Both flag values
        // are therefore never empty strings.
        addEntityPartIfNotEmpty("account_can_refund", Integer.toString((null != canRefund && canRefund) ? 1 : 0));
        addEntityPartIfNotEmpty("account_otp_enabled", Integer.toString(isOtpEnabled ? 1 : 0));

        // Without an avatar no avatar part is sent at all. With one, it goes as a binary part
        // carrying its own MIME type and file name.
        if (null != avatar)
        {
            addEntityPart("account_avatar", avatar.getBytes(), avatar.mimeType(), avatar.fileName());
        }
    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        return getConnyUrl(context) + "/account/add";
    }

    @Override
    protected Class<ResponseStatusStructure> getResultContentType()
    {
        return ResponseStatusStructure.class;
    }

    @Override
    protected Result<Void> createResult(Resources resources,
                                        ResponseStatusStructure responseContent,
                                        StatusLine statusLine)
    {
        Result<Void> result = null;

        // When the reply holds no status, createResult returns null instead of a Result.
        final Status status = responseContent.getStatus();

        if (null != status)
        {
            result = status.getErrorCode() == Result.CommandResultStatus.Ok.getCode() ?
                     status.createResult(null, statusLine) :
                     status.createResult(null, statusLine);
        }

        return result;
    }

    @Override
    protected void trackError(Context context,
                              Result<Void> result)
    {
        // Account creation has no merchant or purchase to report, so only the endpoint URL goes
        // with the error.
        Optional<MerchantData> m = Optional.absent();
        Optional<Purchase> p = Optional.absent();
        Tracker.trackApiCallResponseError(context, result, m, p, Optional.of(getURLEndPoint(context)));
    }
}
