/*
 * Builds the 2.x result map, with uppercase keys, from a transaction and its merchant, using
 * ApiResultHelper for formatting and mapping. Unlike the 1.x layout, it leaves out every card
 * field for cash transactions and adds the card scheme. It writes the expiry year only when
 * positive and the entry mode only when present. As in 1.x, a null transaction or one without
 * payment data yields an empty map.
 */
package de.raltenia.payment.logic.controller.api;

import de.raltenia.payment.logic.controller.ApiController;
import de.raltenia.payment.logic.data.MerchantData;
import de.raltenia.payment.logic.data.Payment;
import de.raltenia.payment.logic.data.Psp;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionData.TransactionCardData;
import de.raltenia.payment.util.GeneralUtilities;

import java.util.HashMap;
import java.util.Map;

public class ApiResultBuilder200 implements VersionedApiModuleFactory.ApiResultBuilder {

    private final ApiResultHelper mHelper = new ApiResultHelper();

    @Override
    public Map<String, String> buildApiResult(TransactionData transactionData, MerchantData merchant) {
        HashMap<String, String> td = new HashMap<>();
        if (transactionData != null && transactionData.paymentData().isPresent()) {
            // Used only for the verification-method lookup, which yields null when this sale
            // payment failed.
            Payment transactionSalePayment = transactionData.paymentData().get().salePayment();

            // card entities are skipped for cash transactions
            if (transactionData.psp() != Psp.CASH) {
                if (transactionData.cardData().isPresent()) {
                    TransactionCardData cardData = transactionData.cardData().get();
                    // expire date
                    if (cardData.expiryDate().isPresent()) {
                        GeneralUtilities.putIfNotNull(td, "CARD_EXPIRY_MONTH", mHelper.formatDateMonthElement(cardData.expiryDate().get().month()));
                        // A year of 0 or less is skipped, so an expiry with month 12 and year 0
                        // gives only CARD_EXPIRY_MONTH = "12".
                        if (cardData.expiryDate().get().year() > 0) {
                            GeneralUtilities.putIfNotNull(td, "CARD_EXPIRY_YEAR", mHelper.formatDateYearElement(cardData.expiryDate().get().year()));
                        }
                    }
                    // effective date
                    if (cardData.issueDate().isPresent()) {
                        GeneralUtilities.putIfNotNull(td, "CARD_EFFECTIVE_MONTH", mHelper.formatDateMonthElement(cardData.issueDate().get().month()));
                        int effectiveYear  = cardData.issueDate().get().year();
                        if (effectiveYear > 0) {
                            GeneralUtilities.putIfNotNull(td, "CARD_EFFECTIVE_YEAR", mHelper.formatDateYearElement(effectiveYear));
                        }
                    }

                    if (cardData.brand().isPresent()) {
                        // The value is the mapped scheme constant's name, e.g. AMEX gives
                        // "AMERICAN_EXPRESS" and MAESTRO gives "MASTERCARD_MAESTRO".
                        GeneralUtilities.putIfNotNull(td, "CARD_SCHEME", mHelper.cardBrandToApiSchemeString(cardData.brand().get()));
                    }

                    GeneralUtilities.putIfNotNull(td, "EMV_AID", cardData.aid().orNull());
                    GeneralUtilities.putIfNotNull(td, "CARD_MASKED_PAN", cardData.panVisiblePart().orNull());
                    GeneralUtilities.putIfNotNull(td, "CARD_PAN_SEQUENCE_NUMBER", cardData.panSequence().orNull());

                    // Checked here so the helper only receives a present mode; a mode it does not
                    // list still comes back as null.
                    if (cardData.posEntryMode().isPresent()) {
                        GeneralUtilities.putIfNotNull(td, "CARD_ENTRY_MODE", mHelper.getPosEntryModeString(cardData.posEntryMode().get()));
                    }

                    if (cardData.cvm().isPresent()) {
                        // getCvmString checks the PSP again and also requires that the transaction
                        // is neither cancelled nor failed, so other card keys may be present while
                        // this one is absent.
                        String cvmString = mHelper.getCvmString(transactionData.baseData(), transactionSalePayment, cardData.cvm().get());
                        GeneralUtilities.putIfNotNull(td, "EMV_CARDHOLDER_VERIFICATION_METHOD", cvmString);
                    }
                }
            }

            // Merchant, time and amount keys are written for cash and card alike; merchant must be
            // non-null once payment data exists.
            GeneralUtilities.putIfNotNull(td, "MASKED_MERCHANT_ID", ApiController.generateMaskedMerchantId(merchant.masterAccountData().id()));
            GeneralUtilities.putIfNotNull(td, "TIMESTAMP", mHelper.formatDate(transactionData.createdDate()));
            GeneralUtilities.putIfNotNull(td, "TERMINAL_ID", transactionData.terminalId().orNull());
            GeneralUtilities.putIfNotNull(td, "CURRENCY", transactionData.currency().getCurrencyCode());
            // Amounts are the long values as decimal strings, e.g. a tip of 0 gives TIP_AMOUNT =
            // "0" rather than no key.
            GeneralUtilities.putIfNotNull(td, "AMOUNT", Long.toString(transactionData.amountInteger()));
            GeneralUtilities.putIfNotNull(td, "TIP_AMOUNT", Long.toString(transactionData.tipAmountInteger()));
            GeneralUtilities.putIfNotNull(td, "EMV_AUTH_CODE", transactionData.authCode().orNull());

        }
        return td;
    }
}
