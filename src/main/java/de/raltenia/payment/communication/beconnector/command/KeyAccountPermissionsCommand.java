/*
 * Sends permission settings for several staff accounts in one request to account/permission. The
 * constructor writes four indexed parts per account. The reply's status alone decides the result,
 * which carries no data.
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

import java.util.List;

import org.apache.http.StatusLine;

public class KeyAccountPermissionsCommand extends DefaultCommand<Void, ResponseStatusStructure>
{
    protected static final String LOG_TAG = KeyAccountPermissionsCommand.class.getCanonicalName();

    public KeyAccountPermissionsCommand(final List<AccountData> accounts)
    {
        // index counts only the non-null accounts, apart from i, so the indices sent have no gaps.
        // For example, with accounts [A, null, B], A is sent as [0] and B as [1].
        int index = 0;

        final int listSize = accounts.size();
        for (int i = 0; i < listSize; i++)
        {
            final AccountData data = accounts.get(i);

            if (null != data)
            {
                addEntityPart("account_id[" + index + "]", data.id());
                // Each permission flag is sent as "1" for true and "0" for false.
                addEntityPart("account_can_refund[" + index + "]", data.canRefund() ? "1" : "0");
                addEntityPart("account_block[" + index + "]", data.isBlockedByMaster() ? "1" : "0");
                addEntityPart("otp_enabled[" + index + "]", data.isAccountOtpEnabled() ? "1" : "0");

                index++;
            }
        }
    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        return getConnyUrl(context) + "/account/permission";
    }

    @Override
    protected Class<ResponseStatusStructure> getResultContentType()
    {
        return ResponseStatusStructure.class;
    }

    @Override
    protected Result<Void> createResult(Resources resources, ResponseStatusStructure responseContent, StatusLine statusLine)
    {
        // A null responseContent makes checkNotNull throw NullPointerException. A missing status
        // gives a null result rather than a Result.
        Preconditions.checkNotNull(responseContent);

        final Status status = responseContent.getStatus();

        return null != status ? status.createResult((Void) null, statusLine) : null;
    }

    @Override
    protected void trackError(Context context,
                              Result<Void> result)
    {
        Optional<MerchantData> m = Optional.absent();
        Optional<Purchase> p = Optional.absent();
        Tracker.trackApiCallResponseError(context, result, m, p, Optional.of(getURLEndPoint(context)));
    }
}
