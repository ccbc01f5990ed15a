/*
 * Builds the 1.x result map, with lowercase keys, from a transaction and its merchant. Card fields
 * come from the card data, and ApiResultHelper formats the dates, entry mode and verification
 * method. Keys are added only when a transaction with payment data is given; otherwise an empty
 * map comes back, so callers never receive null.
 */
package de.raltenia.payment.logic.controller.api;

import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Payment;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionData.TransactionCardData;
import de.raltenia.payment.util.GeneralUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a {@link TransactionData} to the {@link Map} used in {@code FinishApiCallRequests}.
 */
public class ApiResultBuilder100 implements VersionedApiModuleFactory.ApiResultBuilder {

    private final ApiResultHelper mHelper = new ApiResultHelper();

    @Override
    public Map<String, String> buildApiResult(TransactionData transactionData, MerchantData merchant) {
        HashMap<String, String> td = new HashMap<>();
        if (transactionData != null && transactionData.paymentData().isPresent()) {
            // The sale payment is read only to feed the verification-method lookup below, which
            // yields null when this payment failed.
            Payment transactionSalePayment = transactionData.paymentData().get().salePayment();

            if (transactionData.cardData().isPresent()) {
                TransactionCardData cardData = transactionData.cardData().get();

                // expire date
                if (cardData.expiryDate().isPresent()) {
                    // The month passes a 0–99 check and is padded to two digits, so 3 becomes "03"
                    // and 123 throws IllegalArgumentException; the year is padded to four digits,
                    // so 2027 stays "2027".
                    GeneralUtilities.putIfNotNull(td, "expire_month", mHelper.formatDateMonthElement(cardData.expiryDate().get().month()));
                    GeneralUtilities.putIfNotNull(td, "expire_year", mHelper.formatDateYearElement(cardData.expiryDate().get().year()));
                }

                // effective date
                if (cardData.issueDate().isPresent()) {
                    GeneralUtilities.putIfNotNull(td, "effective_month", mHelper.formatDateMonthElement(cardData.issueDate().get().month()));

                    int effectiveYear = cardData.issueDate().get().year();
                    // The year is written only when positive, so an issue date with year 0 still
                    // yields effective_month but no effective_year key.
                    if (effectiveYear > 0) {
                        GeneralUtilities.putIfNotNull(td, "effective_year", mHelper.formatDateYearElement(effectiveYear));
                    }
                }
                GeneralUtilities.putIfNotNull(td, "aid", cardData.aid().orNull());
                GeneralUtilities.putIfNotNull(td, "pan", cardData.panVisiblePart().orNull());
                GeneralUtilities.putIfNotNull(td, "pan_seq", cardData.panSequence().orNull());
                // The entry mode is passed even when absent; the helper turns null, or any mode it
                // does not list, into null.
                GeneralUtilities.putIfNotNull(td, "pos_entry_mode", mHelper.getPosEntryModeString(cardData.posEntryMode().orNull()));

                if (cardData.cvm().isPresent()) {
                    String cvmString = mHelper.getCvmString(transactionData.baseData(), transactionSalePayment, cardData.cvm().get());
                    GeneralUtilities.putIfNotNull(td, "cardholder_verification_method", cvmString);
                }
            }

            GeneralUtilities.putIfNotNull(td, "auth_code", transactionData.authCode().orNull());
            // merchant must be non-null here, because its master account id is read whenever
            // payment data exists.
            GeneralUtilities.putIfNotNull(td, "masked_merchant_id", ApiController.generateMaskedMerchantId(merchant.masterAccountData().id()));
            GeneralUtilities.putIfNotNull(td, "timestamp", mHelper.formatDate(transactionData.createdDate()));
            GeneralUtilities.putIfNotNull(td, "terminal_id", transactionData.terminalId().orNull());
            GeneralUtilities.putIfNotNull(td, "currency", transactionData.currency().getCurrencyCode());
            // Amounts are the long values written as decimal strings, e.g. 1250 gives "1250", so
            // they appear in every non-empty map.
            GeneralUtilities.putIfNotNull(td, "amount", Long.toString(transactionData.amountInteger()));
            GeneralUtilities.putIfNotNull(td, "tipAmount", Long.toString(transactionData.tipAmountInteger()));
        }
        return td;
    }
}
