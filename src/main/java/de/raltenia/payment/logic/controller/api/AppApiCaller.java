/*
 * Keeps the integrator's API key and the requested API version, wraps outcomes in
 * FinishApiCallRequest objects, and verifies the secret that came with a purchase intent.
 * buildIntent records the api_version extra, and buildMapFromTransactionData later uses it to
 * choose between the 1.x and 2.x result layouts. buildIntent should therefore run on the incoming
 * intent before results are built. updateApiData must supply the key before checkSecret, which
 * uses it as the cipher key.
 */
package de.raltenia.payment.logic.controller.api;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnetec.payment.api.ApiPaymentCompletedStatus;
import com.talnetec.payment.api.ApiSalesHistoryCompletedStatus;
import com.talnetec.payment.api.ApiTransactionDetailsCompletedStatus;
import com.talnetec.payment.api.Blowfish;

import de.raltenia.payment.communication.api.ApiKey;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.requests.FinishApiCallRequest;
import de.raltenia.payment.ui.requests.Request;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;

public final class AppApiCaller implements ApiCaller {

    /**
     * Set only by updateApiData; it is null until then.
     */
    private String mApiKey;

    /**
     * Default used when buildIntent has not run; it selects the 1.x result layout.
     */
    private String mApiVersion = "1.0.0";

    @Override
    public Request buildFinishCallRequest(Intent intent, ApiSalesHistoryCompletedStatus status) {
        return new FinishApiCallRequest(intent, status);
    }

    @Override
    public Intent buildResultIntent(Intent originalIntent, Enum status) {
        FinishApiCallRequest request = new FinishApiCallRequest(originalIntent, status);
        return request.toIntent();
    }

    @Override
    public Intent buildResultIntent(Intent originalIntent, TransactionData transaction, MerchantData merchant, Enum status) {
        Intent result;
        final FinishApiCallRequest request;
        // Without a transaction the request gets a null map, so only the status is carried back.
        if (transaction != null) {
            Map<String, String> resultMap = buildMapFromTransactionData(transaction, merchant);
            request = new FinishApiCallRequest(originalIntent, resultMap, status);
        } else {
            request = new FinishApiCallRequest(originalIntent, null, status);
        }
        result = request.toIntent();

        return result;
    }

    @Override
    public Request buildFinishCallRequest(Intent purchaseIntent, Map<String, String> purchaseData, ApiPaymentCompletedStatus status) {
        return new FinishApiCallRequest(purchaseIntent, purchaseData, status);
    }

    @Override
    public Request buildFinishCallRequest(Intent intent, Map<String, String> purchaseData, ApiTransactionDetailsCompletedStatus status) {
        return new FinishApiCallRequest(intent, purchaseData, status);
    }

    @Override
    public Intent buildIntent(ApplicationInfo info, Intent intent) {
        // Overwrites the default with the caller's value; when the extra is absent this becomes
        // null, which the factory also treats as 1.x.
        mApiVersion = intent.getStringExtra("api_version");
        return intent;
    }

    @Override
    public Map<String, String> buildMapFromTransactionData(final TransactionData transactionResult, final MerchantData merchant) {
        // The factory picks the 2.x builder only for a three-part version whose first part is "2",
        // e.g. "2.1.0"; "2.1", "3.0.0" or null fall back to 1.x. A new builder is created on each
        // call.
        return VersionedApiModuleFactory.createApiResultBuilder(mApiVersion).buildApiResult(transactionResult, merchant);
    }

    /**
     * Verifies the secret contained in the original request from the integrator.
     *
     * @param purchaseIntent The intent of the original purchase command.
     * @return true if the secret validation succeeded, false otherwise.
     */
    @Override
    public boolean checkSecret(final Intent purchaseIntent, String secret) {
        boolean result = false;
        // An empty or null secret returns false at once, without computing anything.
        if (!TextUtils.isEmpty(secret)) {
            // Get needed data
            Bundle data = purchaseIntent.getExtras();
            // Present fields are appended in a fixed order, each followed by ";", and then the
            // intent action. For example, amount 1000, a currency whose toString is EUR, orderId
            // A1 and action PAY give "1000;EUR;A1;PAY"; with no extras at all, only the action
            // remains.
            StringBuilder sb = new StringBuilder();

            // Elements used for calculation must be concatenated in the following order:
            // INTENT:
            //   "amount"
            //   "currency"
            //   "description"
            //   "orderId"
            //   "user_email"
            //   Action
            if (data == null) {
                // empty string in case of no extras at all
            } else {
                if (data.containsKey("amount")) {
                    // The amount is read as an int, so an amount extra stored as another type
                    // contributes 0.
                    sb.append(data.getInt("amount"));
                    sb.append(";");
                }

                if (data.containsKey("currency")) {
                    sb.append(data.getSerializable("currency").toString());
                    sb.append(";");
                }

                if (data.containsKey("description")) {
                    sb.append(data.getString("description"));
                    sb.append(";");
                }

                if (data.containsKey("orderId")) {
                    sb.append(data.getString("orderId"));
                    sb.append(";");
                }

                if (data.containsKey("user_email")) {
                    sb.append(data.getString("user_email"));
                    sb.append(";");
                }
            }
            sb.append(purchaseIntent.getAction());

            // The concatenation is encrypted with the stored API key and hex-encoded; the caller's
            // secret must match that text byte for byte in UTF-8.
            String apiSecret = Blowfish.encryptAndHex(sb.toString(), mApiKey);
            // A null cipher result gives false; otherwise MessageDigest.isEqual compares the whole
            // arrays instead of stopping at the first differing byte.
            result = apiSecret != null && MessageDigest.isEqual(
                    secret.getBytes(Charset.forName("UTF-8")),
                    apiSecret.getBytes(Charset.forName("UTF-8")));
        }
        return result;
    }

    @Override
    public String getApiKey() {
        return mApiKey;
    }

    @Override
    public void updateApiData(ApiKey data) {
        // Replaces the key used by checkSecret and returned by getApiKey.
        mApiKey = data.getApiKey();
    }
}
