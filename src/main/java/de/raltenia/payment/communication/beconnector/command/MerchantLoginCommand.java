/*
 * Logs a merchant in and returns the session token together with merchant, account and terminal
 * data. The constructor hands the credentials provider to the base class and asks it which kind of
 * credentials it holds. For basic-auth or entity credentials it adds create_token=1 to the body;
 * for token credentials it adds nothing. createResult builds the login response from the parsed
 * meta, status and response objects.
 */
package de.raltenia.payment.communication.beconnector.command;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.communication.beconnector.credentials.CredentialsProvider;
import de.raltenia.payment.communication.beconnector.credentials.MerchantTokenCredentials;
import de.raltenia.payment.communication.beconnector.domain.Meta;
import de.raltenia.payment.communication.beconnector.domain.Status;
import de.raltenia.payment.communication.beconnector.entity.MerchantResponseEntity;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.merchant.MerchantLoginCommandResponse;

import java.net.MalformedURLException;
import java.util.Map;

import org.apache.http.StatusLine;

public class MerchantLoginCommand extends DefaultCommand<MerchantLoginCommandResponse, MerchantLoginCommand.LoginCommandResponseContent>
{
    protected static final String LOG_TAG = MerchantLoginCommand.class.getCanonicalName();

    public MerchantLoginCommand(final CredentialsProvider credentialsProvider)
    {
        super(credentialsProvider);

        // The create_token part is added only when the provider calls back through the basic-auth
        // or the entity method. The token callback leaves the body unchanged.
        credentialsProvider.getCredentials(new CredentialsProvider.CredentialsListener()
        {
            @Override
            public void onTokenCredentials(String token)
            {
            }

            @Override
            public void onBasicAuthCredentials(String url, String username, String password)
            {
                addEntityPart("create_token", "1");
            }

            @Override
            public void onEntityCredentials(Map<String, String> params)
            {
                addEntityPart("create_token", "1");
            }
        });
    }

    @Override
    protected MerchantTokenCredentials getTokenCredentialsProvider(final TokenBox tokenBox)
    {
        // No token credentials are used for the login request.
        return null;
    }

    @Override
    protected String getURLEndPoint(Context context)
    {
        return getConnyUrl(context) + "/user/login";
    }

    @Override
    protected Class<LoginCommandResponseContent> getResultContentType()
    {
        return LoginCommandResponseContent.class;
    }

    @Override
    protected Result<MerchantLoginCommandResponse> createResult(Resources resources,
                                                                LoginCommandResponseContent responseContent,
                                                                StatusLine statusLine)
    {
        MerchantLoginCommandResponse merchantLoginResponse = null;

        final Status status = responseContent.mStatus;
        final Meta meta = responseContent.mMeta;
        final MerchantResponseEntity merchantEntity = responseContent.mMerchantApiEntity;

        // Success needs both status code 200 and a response object. Otherwise the result carries a
        // null response with the server's status.
        if (status.getErrorCode() == 200 && null != merchantEntity)
        {
            // The session token is read from the meta block, not from the response object.
            final String tokenValue = meta.getSessionToken().getToken();

            try
            {
                merchantLoginResponse = MerchantLoginCommandResponse.create(tokenValue,
                        merchantEntity.merchantData(), merchantEntity.accountData(),
                        merchantEntity.getMerchantTerminalCollection());
            }
            catch (final MalformedURLException e)
            {
                // A malformed URL in the merchant data is rethrown unchecked, so it escapes
                // createResult instead of becoming an error result.
                throw new RuntimeException(e);
            }
        }

        // Unlike the other commands here, the status line is not passed on to the result.
        return status.createResult(merchantLoginResponse);
    }

    @Override
    protected void trackError(Context context,
                              Result<MerchantLoginCommandResponse> result)
    {
        Optional<MerchantData> m = Optional.absent();
        Optional<Purchase> p = Optional.absent();
        Tracker.trackApiCallResponseError(context, result, m, p, Optional.of(getURLEndPoint(context)));
    }

    /**
     * JSON shape of the login reply. createResult reads these fields directly because the class is
     * nested in the command.
     */
    static class LoginCommandResponseContent
    {
        @SerializedName("meta")
        private Meta mMeta;

        @SerializedName("status")
        private Status mStatus;

        @SerializedName("response")
        private MerchantResponseEntity mMerchantApiEntity;
    }
}
