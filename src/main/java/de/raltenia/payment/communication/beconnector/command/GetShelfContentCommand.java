/*
 * Fetches the product shelf of one account from the backend with a GET request and turns the reply
 * into a Shelf. Before sending, execute reads the time of the last stored shelf update for the
 * account from the local merchant data source. When one is stored, it is added as a lastUpdate
 * part. The base class then performs the call, parses the JSON into the nested response type and
 * passes it to createResult. Errors are tracked with the merchant, when one was given, and with
 * the endpoint URL.
 */
package de.raltenia.payment.communication.beconnector.command;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.communication.beconnector.domain.Status;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.AccountData;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.Shelf;
import de.raltenia.payment.logic.data.ShelfItem;
import de.raltenia.payment.logic.shelf.MerchantDataSource;

import java.util.List;

import org.apache.http.StatusLine;

/**
 * Shelf is the value a caller receives; the nested response class is the JSON shape the reply is
 * parsed into.
 */
public class GetShelfContentCommand extends DefaultCommand<Shelf, GetShelfContentCommand.GetShelfContentCommandResponseContent>
{
    private static final String LOG_TAG = GetShelfContentCommand.class.getSimpleName();

    private final AccountData mAccountData;
    private final MerchantData mMerchantData;

    public GetShelfContentCommand(AccountData accountData,
                                  MerchantData merchantData)
    {
        mAccountData = accountData;
        mMerchantData = merchantData;
    }

    @Override
    public Result<Shelf> execute(final Context context,
                                 final TokenBox tokenBox,
                                 final double latitude,
                                 final double longitude)
    {
        String lastUpdate = getLastShelfUpdate(context, mAccountData.id());

        // An empty string means no update time is stored for this account, so no lastUpdate part
        // is sent.
        if (!lastUpdate.equals(""))
        {
            addEntityPart("lastUpdate", lastUpdate);
        }

        return super.execute(context, tokenBox, latitude, longitude);
    }

    private String getLastShelfUpdate(Context context, String accountId)
    {
        // The data source is opened for this single read and closed before the value is returned,
        // so no handle stays open between requests.
        MerchantDataSource merchantDs = new MerchantDataSource(context);
        merchantDs.openReadable();

        String lastUpdate = merchantDs.getLastShelfUpdate(accountId);

        merchantDs.close();

        Log.i(LOG_TAG,
                String.format("Querying shelf data (Last new data: %s)",
                        lastUpdate));

        return lastUpdate;
    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        // Master accounts use the shelf path followed by the id; other accounts get "account/"
        // before the id. For example, id "42" on a non-master account gives the base URL plus
        // "fapi/v1/shelf/account/42".
        return getFapiUrl(context) + (mAccountData.isMasterAccount() ? "fapi/v1/shelf/" : "fapi/v1/shelf/account/") + mAccountData.id();
    }

    @Override
    protected Result<Shelf> createResult(Resources resources,
                                         GetShelfContentCommandResponseContent responseContent,
                                         StatusLine statusLine)
    {
        Preconditions.checkNotNull(responseContent);
        /**
         * Create the result status.
         */
        final Status status = new Status();
        status.setErrorCode(responseContent.getErrorCode());

        Result<Shelf> result = null;
        // Code 0 in the body counts as success, and the status code is then rewritten to the Ok
        // code of CommandResultStatus so the result reads as Ok. Any other code keeps the server's
        // value, and the result carries no shelf.
        if (responseContent.getErrorCode() == 0)
        {
            status.setErrorCode(Result.CommandResultStatus.Ok.getCode());

            final Shelf shelf = new Shelf(responseContent.getShelfItems());

            result = status.createResult(shelf, statusLine);
        }
        else
        {
            result = status.createResult(null, statusLine);
        }

        return result;
    }

    @Override
    protected Class<GetShelfContentCommandResponseContent> getResultContentType()
    {
        return GetShelfContentCommandResponseContent.class;
    }

    @Override
    protected boolean useGetMethod()
    {
        return true;
    }

    @Override
    protected void trackError(Context context,
                              Result<Shelf> result)
    {
        // The merchant may be null, so it is wrapped with fromNullable; a shelf query has no
        // purchase to report.
        Optional<MerchantData> m = Optional.fromNullable(mMerchantData);
        Optional<Purchase> p = Optional.absent();
        Tracker.trackApiCallResponseError(context, result, m, p, Optional.of(getURLEndPoint(context)));
    }

    static class GetShelfContentCommandResponseContent
    {
        /**
         * Gson fills these from the "code" and "products" keys. A key missing in the JSON leaves
         * the int at 0 and the list null.
         */
        @SerializedName("code")
        private int mErrorCode;
        @SerializedName("products")
        private List<ShelfItem> mShelfItems;

        int getErrorCode()
        {
            return mErrorCode;
        }

        List<ShelfItem> getShelfItems()
        {
            return mShelfItems;
        }
    }
}
