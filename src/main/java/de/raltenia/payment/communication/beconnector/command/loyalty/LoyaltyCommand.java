/*
 * Shared base for the loyalty commands: each response body is decoded as LoyaltyData and turned
 * into a Result by its response code, while subclasses supply the request body, endpoint and error
 * tracking.
 */
package de.raltenia.payment.communication.beconnector.command.loyalty;

import android.content.res.Resources;

import com.google.common.base.Preconditions;

import de.raltenia.payment.communication.beconnector.command.DefaultCommand;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.ui.data.LoyaltyData;

import org.apache.http.StatusLine;

abstract class LoyaltyCommand extends DefaultCommand<LoyaltyData, LoyaltyData>
{
    @Override
    protected Class<LoyaltyData> getResultContentType()
    {
        return LoyaltyData.class;
    }

    @Override
    protected Result<LoyaltyData> createResult(final Resources pResources, final LoyaltyData pContent,
            final StatusLine pHttpStatus)
    {
        Preconditions.checkNotNull(pContent);

        Result<LoyaltyData> result;
        // Response code 0 means success. Any other code, e.g. 7, gives the error "Error code: 7",
        // which still carries the parsed content and the HTTP status line.
        if (pContent.getResponseCode() == 0)
        {
            result = Result.createOk(pContent);
        } else
        {
            String message = "Error code: " + pContent.getResponseCode();
            result = Result.createError(message, null, pHttpStatus, pContent);
        }
        return result;
    }
}
