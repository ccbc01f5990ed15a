/*
 * Declares the contract for answering an integrator's intent. An implementation holds an API key
 * set through updateApiData and builds finish-call requests for sales-history, payment and
 * transaction-details outcomes. It also turns a transaction and its merchant into a string map for
 * the result intent and checks the secret the caller sent. Implementations may keep state between
 * calls, such as the key and the version read in buildIntent.
 */
package de.raltenia.payment.logic.controller.api;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.talnetec.payment.api.ApiPaymentCompletedStatus;
import com.talnetec.payment.api.ApiSalesHistoryCompletedStatus;
import com.talnetec.payment.api.ApiTransactionDetailsCompletedStatus;

import de.raltenia.payment.communication.api.ApiKey;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.ui.requests.Request;

import java.util.Map;

public interface ApiCaller {

    void updateApiData(ApiKey data);

    String getApiKey();

    Request buildFinishCallRequest(Intent intent, ApiSalesHistoryCompletedStatus status);

    Request buildFinishCallRequest(Intent purchaseIntent, Map<String, String> purchaseData, ApiPaymentCompletedStatus status);

    Request buildFinishCallRequest(Intent intent, Map<String, String> purchaseData, ApiTransactionDetailsCompletedStatus status);

    Intent buildResultIntent(Intent originalIntent, Enum status);

    Intent buildResultIntent(Intent originalIntent, TransactionData transactionResult, MerchantData data, Enum status);

    Intent buildIntent(ApplicationInfo info, Intent intent);

    Map<String, String> buildMapFromTransactionData(final TransactionData transactionResult, MerchantData merchant);

    boolean checkSecret(Intent purchaseIntent, String secret);
}
