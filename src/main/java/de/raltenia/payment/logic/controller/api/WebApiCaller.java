package de.raltenia.payment.logic.controller.api;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;

import com.talnetec.payment.api.ApiPaymentCompletedStatus;
import com.talnetec.payment.api.ApiSalesHistoryCompletedStatus;
import com.talnetec.payment.api.ApiTransactionDetailsCompletedStatus;

import de.raltenia.payment.communication.api.ApiKey;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.requests.FinishWebApiRequest;
import de.raltenia.payment.ui.requests.Request;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The API caller for requests that come in as a browser link (ACTION_VIEW, BROWSABLE), e.g.
 * <pre>
 * talnetec://api?action=payment.ACTION_PAYMENT_REQUEST&amp;amount=1000&amp;currency=EUR
 *     &amp;description=Coffee&amp;orderId=42&amp;verification=&lt;hex secret&gt;
 *     &amp;callback=https%3A%2F%2Fshop.example%2Fpaid
 * </pre>
 * The query parameters carry the request in the names and meanings of the extras an app caller
 * puts into its intent ({@link AppApiCaller}): "action" (the API action), "amount" (int, minor
 * units), "currency" (ISO 4217 code), "description", "orderId", "user_email", "refund_only"
 * (true/false), "verification", "api_version", "orientation" (ordinal) and "additional_params"
 * ("lat,lon"). "callback" is the URI the result is sent to; its host is the caller's domain,
 * under which the backend keeps the caller's API key.
 *
 * <p>The secret is checked as for app callers. The result opens the callback URI with
 * "status" (the completed status's name), the echoed "orderId" and the transaction fields as
 * query parameters. A link without a callback gets its result as an app caller would.
 */
public final class WebApiCaller implements ApiCaller {

    static final String PARAM_ACTION = "action";
    static final String PARAM_CALLBACK = "callback";
    static final String PARAM_STATUS = "status";

    private static final String[] STRING_PARAMS = {
            "description", "orderId", "user_email", "verification", "api_version"};

    /**
     * Same secret rule, API key and result map as an app caller.
     */
    private final AppApiCaller mAppApiCaller = new AppApiCaller();
    private final String mCallbackUri;
    /**
     * The browser that opened the link, so the callback opens in its window again.
     */
    private final String mBrowserApplicationId;

    public WebApiCaller(Intent intent) {
        mCallbackUri = getQueryParameter(intent.getData(), PARAM_CALLBACK);
        mBrowserApplicationId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
    }

    /**
     * The host of the callback URI, or "" when the link has none.
     */
    public String getDomain() {
        String host = mCallbackUri == null ? null : Uri.parse(mCallbackUri).getHost();
        return host == null ? "" : host;
    }

    /**
     * The order data of a web request link as intent extras of the types an app caller sends.
     * Empty for an intent without a link (a later screen's intent, which already carries them);
     * a value that cannot be read, such as a non-numeric amount, is left out.
     */
    public static Bundle generateOrderBundle(Intent intent) {
        Bundle bundle = new Bundle();
        Uri uri = intent.getData();
        if (uri == null || !uri.isHierarchical()) {
            return bundle;
        }
        for (String name : STRING_PARAMS) {
            String value = uri.getQueryParameter(name);
            if (value != null) {
                bundle.putString(name, value);
            }
        }
        try {
            String amount = uri.getQueryParameter("amount");
            if (amount != null) {
                bundle.putInt("amount", Integer.parseInt(amount.trim()));
            }
        } catch (NumberFormatException ignored) {
            // left out
        }
        try {
            String currency = uri.getQueryParameter("currency");
            if (currency != null) {
                bundle.putSerializable("currency", Currency.getInstance(currency.trim().toUpperCase(Locale.ROOT)));
            }
        } catch (IllegalArgumentException ignored) {
            // not an ISO 4217 code: left out
        }
        String refundOnly = uri.getQueryParameter("refund_only");
        if (refundOnly != null) {
            bundle.putBoolean("refund_only", "true".equalsIgnoreCase(refundOnly) || "1".equals(refundOnly));
        }
        try {
            String orientation = uri.getQueryParameter("orientation");
            if (orientation != null) {
                bundle.putInt("orientation", Integer.parseInt(orientation.trim()));
            }
        } catch (NumberFormatException ignored) {
            // left out
        }
        try {
            String location = uri.getQueryParameter("additional_params");
            if (location != null) {
                String[] parts = location.split(",");
                if (parts.length == 2) {
                    bundle.putDoubleArray("additional_params", new double[]{
                            Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())});
                }
            }
        } catch (NumberFormatException ignored) {
            // left out
        }
        return bundle;
    }

    /**
     * The request as an app caller would have sent it: the link's "action" as the intent action
     * (VIEW when the link names none) and its order data as extras.
     */
    @Override
    public Intent buildIntent(ApplicationInfo info, Intent intent) {
        String action = getQueryParameter(intent.getData(), PARAM_ACTION);
        Intent request = new Intent(TextUtils.isEmpty(action) ? intent.getAction() : action);
        request.putExtras(generateOrderBundle(intent));
        return mAppApiCaller.buildIntent(info, request);
    }

    @Override
    public boolean checkSecret(Intent purchaseIntent, String secret) {
        return mAppApiCaller.checkSecret(purchaseIntent, secret);
    }

    @Override
    public void updateApiData(ApiKey data) {
        mAppApiCaller.updateApiData(data);
    }

    @Override
    public String getApiKey() {
        return mAppApiCaller.getApiKey();
    }

    @Override
    public Map<String, String> buildMapFromTransactionData(TransactionData transactionResult, MerchantData merchant) {
        return mAppApiCaller.buildMapFromTransactionData(transactionResult, merchant);
    }

    @Override
    public Request buildFinishCallRequest(Intent intent, ApiSalesHistoryCompletedStatus status) {
        if (mCallbackUri == null) {
            return mAppApiCaller.buildFinishCallRequest(intent, status);
        }
        return buildFinishWebApiRequest(intent, null, status);
    }

    @Override
    public Request buildFinishCallRequest(Intent purchaseIntent, Map<String, String> purchaseData, ApiPaymentCompletedStatus status) {
        if (mCallbackUri == null) {
            return mAppApiCaller.buildFinishCallRequest(purchaseIntent, purchaseData, status);
        }
        return buildFinishWebApiRequest(purchaseIntent, purchaseData, status);
    }

    @Override
    public Request buildFinishCallRequest(Intent intent, Map<String, String> purchaseData, ApiTransactionDetailsCompletedStatus status) {
        if (mCallbackUri == null) {
            return mAppApiCaller.buildFinishCallRequest(intent, purchaseData, status);
        }
        return buildFinishWebApiRequest(intent, purchaseData, status);
    }

    /**
     * A VIEW intent to the callback URI with the result, so the callers can start it.
     */
    @Override
    public Intent buildResultIntent(Intent originalIntent, Enum status) {
        if (mCallbackUri == null) {
            return mAppApiCaller.buildResultIntent(originalIntent, status);
        }
        return buildFinishWebApiRequest(originalIntent, null, status).toIntent();
    }

    @Override
    public Intent buildResultIntent(Intent originalIntent, TransactionData transactionResult, MerchantData merchant, Enum status) {
        if (mCallbackUri == null) {
            return mAppApiCaller.buildResultIntent(originalIntent, transactionResult, merchant, status);
        }
        Map<String, String> resultMap = transactionResult != null
                ? buildMapFromTransactionData(transactionResult, merchant) : null;
        return buildFinishWebApiRequest(originalIntent, resultMap, status).toIntent();
    }

    private FinishWebApiRequest buildFinishWebApiRequest(Intent originalIntent, Map<String, String> resultData, Enum status) {
        Uri.Builder callback = Uri.parse(mCallbackUri).buildUpon();
        if (status != null) {
            callback.appendQueryParameter(PARAM_STATUS, status.name());
        }
        String orderId = originalIntent == null ? null : originalIntent.getStringExtra("orderId");
        if (orderId != null) {
            callback.appendQueryParameter("orderId", orderId);
        }
        if (resultData != null) {
            // Sorted, so the same result always gives the same URI.
            for (Map.Entry<String, String> entry : new TreeMap<>(resultData).entrySet()) {
                if (entry.getValue() != null) {
                    callback.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return new FinishWebApiRequest(callback.build().toString(), mBrowserApplicationId);
    }

    private static String getQueryParameter(Uri uri, String name) {
        return (uri == null || !uri.isHierarchical()) ? null : uri.getQueryParameter(name);
    }
}
