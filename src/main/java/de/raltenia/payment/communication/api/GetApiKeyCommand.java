/*
 * Fetches an API key from the backend with a GET request whose path ends in the SHA-1 hex digest
 * of the given bundle hash, using API-key credentials instead of merchant token credentials. The
 * base command class drives the call through the overridden hooks: it takes the URL from
 * getURLEndPoint, parses the body with parseResponseBody, and turns the parsed content into a
 * Result in createResult. Parsing reads the same JSON body twice: once as a Status and, only when
 * its error code is 0, again as an ApiKey. The digest is computed once in the constructor, so the
 * path never changes for one command.
 */
package de.raltenia.payment.communication.api;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.payment.api.Hex;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.beconnector.command.DefaultCommand;
import de.raltenia.payment.communication.beconnector.credentials.FapiApiKeyCredentials;
import de.raltenia.payment.communication.beconnector.credentials.MerchantTokenCredentials;
import de.raltenia.payment.communication.beconnector.domain.Status;
import de.raltenia.payment.communication.command.Result;
import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.injection.ParseModule;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;

public class GetApiKeyCommand extends DefaultCommand<ApiKey, GetApiKeyCommand.GetApiKeyCommandResponseContent> {

    private static final String LOG_TAG = GetApiKeyCommand.class.getSimpleName();

    private final String bundleHash;

    /**
     * Built once per command in injectMembers, before any response is parsed.
     */
    private Gson mGson;

    private void injectMembers() {
        GsonBuilder gsonBuilder = new ParseModule().createDefaultGsonBuilder();
        mGson = gsonBuilder.create();
    }

    public GetApiKeyCommand(String bundleHash) {
        super(new FapiApiKeyCredentials());
        injectMembers();
        // The raw value is not kept; only its digest goes into the URL.
        this.bundleHash = sha1(bundleHash);
    }

    @Override
    protected MerchantTokenCredentials getTokenCredentialsProvider(TokenBox tokenBox) {
        // Returning null means no merchant token credentials are supplied for this call; only the
        // FapiApiKeyCredentials passed to the base constructor apply.
        return null;
    }

    @Override
    protected String getURLEndPoint(Context context) {
        // The path is the FAPI base URL, then "fapi/v1/apikey/", then the hex digest; if hashing
        // failed, the path ends right after "apikey/".
        return getFapiUrl(context) + "fapi/v1/apikey/" + bundleHash;
    }

    @Override
    protected Class<GetApiKeyCommandResponseContent> getResultContentType() {
        return GetApiKeyCommandResponseContent.class;
    }

    @Override
    protected Result<ApiKey> createResult(Resources resources, GetApiKeyCommandResponseContent responseContent,
            StatusLine httpStatus) {
        // Fails fast with NullPointerException when parsing produced no content.
        Preconditions.checkNotNull(responseContent);

        Status status = responseContent.getStatus();
        Optional<ApiKey> apiKey = responseContent.getApiKey();

        // An absent key reaches Status.createResult as null, which happens for every non-zero
        // backend error code.
        return status.createResult(apiKey.orNull(), httpStatus);
    }

    @Override
    protected GetApiKeyCommandResponseContent parseResponseBody(HttpEntity responseEntity,
            Class<GetApiKeyCommandResponseContent> responseContentType) throws IOException {
        Preconditions.checkNotNull(responseEntity);

        String responseContent = NetworkUtils.asString(responseEntity);
        // A body that is not valid JSON makes Gson throw here, before any key is read.
        Status status = mGson.fromJson(responseContent, Status.class);
        ApiKey apiKey = null;

        // the backend reports success with error code 0
        if (status.getErrorCode() == 0) {
            // Rewrites the backend's 0 into the shared Ok code, so Status.createResult sees the
            // app's own success value.
            status.setErrorCode(Result.CommandResultStatus.Ok.getCode());
            apiKey = mGson.fromJson(responseContent, ApiKey.class);
        }

        return new GetApiKeyCommandResponseContent(status, apiKey);
    }

    /**
     * Returns the hex-encoded SHA-1 of the UTF-8 bytes, or logs and returns an empty string when
     * the algorithm or charset is unavailable; a null argument throws NullPointerException.
     */
    private String sha1(String bundleHash) {

        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(bundleHash.getBytes("UTF-8"));
            sha1 = new String(Hex.encodeHex(crypt.digest()));
        } catch (NoSuchAlgorithmException algorithmException) {
            Log.e(LOG_TAG, algorithmException.getMessage());
        } catch (UnsupportedEncodingException encodingException) {
            Log.e(LOG_TAG, encodingException.getMessage());
        }

        return sha1;
    }

    @Override
    protected boolean useGetMethod() {
        return true;
    }

    @Override
    protected void trackError(Context context, Result<ApiKey> result) {
        // No merchant or purchase applies to this call, so both are passed as absent and only the
        // endpoint URL identifies the failing request.
        Optional<MerchantData> m = Optional.absent();
        Optional<Purchase> p = Optional.absent();
        Tracker.trackApiCallResponseError(context, result, m, p,
                Optional.of(getURLEndPoint(context)));
    }

    /**
     * Pairs the parsed Status with the optional ApiKey, so createResult gets both from one value.
     */
    static class GetApiKeyCommandResponseContent {

        private final Status mStatus;
        private final ApiKey mApiKey;

        public GetApiKeyCommandResponseContent(Status status, ApiKey apiKey) {
            mStatus = status;
            mApiKey = apiKey;
        }

        Optional<ApiKey> getApiKey() {
            return Optional.fromNullable(mApiKey);
        }

        Status getStatus() {
            return mStatus;
        }
    }

}
