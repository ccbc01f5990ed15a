package de.raltenia.payment.logic.controller.api;

import android.text.TextUtils;

import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;

import java.util.Map;

/**
 * Provides a type safe implementation for create the correct API module depending on the api_version.
 */
public class VersionedApiModuleFactory {

    /**
     * Only three-part versions with major 2, e.g. "2.0.1", get the 2.x builder. Inputs such as
     * "2.0", null or "3.0.0" fall back to 1.x.
     */
    public static ApiResultBuilder createApiResultBuilder(String version) {

        if (!TextUtils.isEmpty(version)) {
            String[] versionSplitted = version.split("\\.");
            if (versionSplitted.length == 3) {
                if ("2".equals(versionSplitted[0])) {
                    // all versions of 2.x
                    return new ApiResultBuilder200();
                }
            }
        }
        // fall back to the 1.x result format
        return new ApiResultBuilder100();
    }

    /**
     * Depending on the version the matching entities will be filled.
     */
    public interface ApiResultBuilder {
        Map<String, String> buildApiResult(TransactionData transactionResult, MerchantData merchant);
    }
}
