/*
 * Fetches the list of staff accounts with a GET request to account/list and converts each entry
 * into AccountData. The status in the reply decides the outcome. With the Ok code the "response"
 * list is mapped. With any other code the result carries no data, and with no status at all
 * createResult returns null.
 */
package de.raltenia.payment.communication.beconnector.command;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.beconnector.domain.Status;
import de.raltenia.payment.communication.beconnector.entity.KeyAccountEntity;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;

import java.net.MalformedURLException;
import java.util.List;

import org.apache.http.StatusLine;

public class KeyAccountListCommand extends DefaultCommand<List<AccountData>, KeyAccountListCommand.KeyAccountListCommandResponseContent>
{
    @Override
    protected String getURLEndPoint(Context context)
    {
        return getConnyUrl(context) + "/account/list";
    }

    @Override
    protected Class<KeyAccountListCommandResponseContent> getResultContentType()
    {
        return KeyAccountListCommandResponseContent.class;
    }

    @Override
    protected Result<List<AccountData>> createResult(Resources resources,
                                                     KeyAccountListCommandResponseContent responseContent,
                                                     StatusLine statusLine)
    {
        Result<List<AccountData>> result = null;

        final Status status = responseContent.getStatus();

        if (null != status)
        {
            if (status.getErrorCode() == Result.CommandResultStatus.Ok.getCode())
            {
                List<AccountData> accounts;

                final List<KeyAccountEntity> accountList = responseContent.getKeyAccounts();

                // Lists.transform returns a lazy view rather than a copy. Each entry is converted
                // when it is read, so the conversion, and any logging from it, runs again on every
                // access to the same element.
                accounts = Lists.transform(accountList, new Function<KeyAccountEntity, AccountData>()
                {
                    @Override
                    public AccountData apply(final KeyAccountEntity input)
                    {
                        AccountData accountData = null;

                        // A null entry, or one whose conversion throws MalformedURLException,
                        // becomes a null element. The mapped list keeps the size of the response,
                        // so callers must allow null elements.
                        if (null != input)
                        {
                            try
                            {
                                accountData = input.toAccountData();
                            }
                            catch (final MalformedURLException e)
                            {
                                // The tag comes from DefaultCommand because this class declares
                                // none of its own.
                                Log.e(DefaultCommand.LOG_TAG, "Malformed data received: " + e);
                            }
                        }

                        return accountData;
                    }
                });

                result = status.createResult(accounts, statusLine);
            }
            else
            {
                result = status.createResult(null, statusLine);
            }
        }

        return result;
    }

    @Override
    protected boolean useGetMethod()
    {
        return true;
    }

    @Override
    protected void trackError(Context context,
                              Result<List<AccountData>> result)
    {
        Optional<MerchantData> m = Optional.absent();
        Optional<Purchase> p = Optional.absent();
        Tracker.trackApiCallResponseError(context, result, m, p, Optional.of(getURLEndPoint(context)));
    }

    /**
     * JSON shape of the reply: a "status" object and a "response" array of account entities.
     */
    static class KeyAccountListCommandResponseContent
    {
        @SerializedName("status")
        private Status mStatus;

        @SerializedName("response")
        private List<KeyAccountEntity> mKeyAccounts;

        public List<KeyAccountEntity> getKeyAccounts()
        {
            return mKeyAccounts;
        }

        public Status getStatus()
        {
            return mStatus;
        }
    }
}
