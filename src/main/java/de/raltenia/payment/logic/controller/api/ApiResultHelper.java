/*
 * Supplies the formatting and enum mapping shared by the versioned result builders: zero-padded
 * date parts, a day-format timestamp, entry-mode and card-scheme names, and a legacy
 * verification-method name. The class has no fields, so one instance per builder serves every
 * call. Several methods return null to mean "no value", and the builders pass that on to
 * putIfNotNull.
 */
package de.raltenia.payment.logic.controller.api;

import com.google.common.base.Preconditions;

import de.raltenia.payment.commons.DateHelper;
import de.raltenia.payment.logic.cards.CardScheme;
import de.raltenia.payment.logic.data.CardBrand;
import de.raltenia.payment.logic.data.CardEntryMode;
import de.raltenia.payment.logic.data.Cvm;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.Payment;
import de.raltenia.payment.logic.data.PaymentState;
import de.raltenia.payment.logic.data.Psp;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ApiResultHelper {

    public String formatDateMonthElement(int twoDigitDateMonthElement) {
        // Rejects anything outside 0–99 with IllegalArgumentException; 0 passes and prints as
        // "00", and 9 becomes "09".
        Preconditions.checkArgument(twoDigitDateMonthElement >= 0 && twoDigitDateMonthElement < 100,
                "Date month element must be a max. 2 digit value, was " + twoDigitDateMonthElement);
        return String.format(Locale.US, "%02d", twoDigitDateMonthElement);
    }

    public String formatDateYearElement(int dateYearElement) {
        // There is no range check: the value is left-padded to four digits, so 2026 stays "2026",
        // 26 becomes "0026" and 12345 prints in full.
        return String.format(Locale.US, "%04d", dateYearElement);
    }

    /**
     * Formats a {@link Date} with the sales history backend day format.
     */
    public String formatDate(Date date) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared; the
        // pattern comes from DateHelper, and the device's default locale and time zone apply.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                DateHelper.SALES_HISTORY_BACKEND_DATE_FORMAT_DAY);
        return dateFormatter.format(date);
    }

    public String getPosEntryModeString(CardEntryMode entryMode) {
        // Stays null for a null mode and for any constant not listed below, so callers can pass
        // the result on without a check.
        String s = null;
        if (entryMode != null) {
            switch (entryMode) {
                case ICC:
                    s = "ICC";
                    break;
                case MAGNETIC_READER:
                    s = "SWIPE";
                    break;
                case MANUAL:
                    s = "KEYED";
                    break;
                case CONTACTLESS:
                    s = "CONTACTLESS";
                    break;
            }
        }
        return s;
    }

    public String cardBrandToApiSchemeString(CardBrand cardBrand) {
        CardScheme.CardSchemeName cardScheme;
        // cardBrand must be non-null, since switching on a null enum throws NullPointerException.
        switch (cardBrand) {
            case VPAY:
                cardScheme = CardScheme.CardSchemeName.VISA_VPAY;
                break;
            case DINERS:
                cardScheme = CardScheme.CardSchemeName.DINERS;
                break;
            case JCB:
                cardScheme = CardScheme.CardSchemeName.JCB;
                break;
            case VISA_ELECTRON:
                cardScheme = CardScheme.CardSchemeName.VISA_ELECTRON;
                break;
            case AMEX:
                cardScheme = CardScheme.CardSchemeName.AMERICAN_EXPRESS;
                break;
            case MASTERCARD:
                cardScheme = CardScheme.CardSchemeName.MASTERCARD_MASTERCARD;
                break;
            case VISA:
                cardScheme = CardScheme.CardSchemeName.VISA_VISA;
                break;
            case GIROCARD:
                cardScheme = CardScheme.CardSchemeName.GIROCARD;
                break;
            case MAESTRO:
                cardScheme = CardScheme.CardSchemeName.MASTERCARD_MAESTRO;
                break;

            default:
                cardScheme = null;
        }
        // The value is the scheme constant's name in upper case, e.g. VISA gives "VISA_VISA" and
        // VPAY gives "VISA_VPAY".
        return cardScheme.name().toUpperCase();
    }

    /**
     * Maps the three signature and PIN choices onto the legacy enum; every other Cvm constant
     * becomes NO_CVM.
     */
    private OldPayment.CardHolderVerificationMethod cvmToLegacyApiCvm(Cvm cvm) {
        OldPayment.CardHolderVerificationMethod method;
        switch (cvm) {
            case SIGN:
                method = OldPayment.CardHolderVerificationMethod.SIGNATURE;
                break;
            case PIN_AND_SIGN:
                method = OldPayment.CardHolderVerificationMethod.PIN_OFFLINE_PLAINTEXT_SIGNATURE;
                break;
            case PIN:
                method = OldPayment.CardHolderVerificationMethod.PIN_OFFLINE_PLAINTEXT;
                break;
            default:
                method = OldPayment.CardHolderVerificationMethod.NO_CVM;
                break;
        }
        return method;
    }

    public String getCvmString(TransactionData.TransactionBaseData transactionBaseData, Payment salePayment, Cvm cvm) {
        String s = null;
        if (transactionBaseData != null && salePayment != null && cvm != null) {
            // A method is reported only for non-cash transactions that are not cancelled or failed
            // and whose sale payment did not fail. For example, a PIN transaction in state FAILED
            // gives null, while one in any other state gives "PIN_OFFLINE_PLAINTEXT".
            if (transactionBaseData.psp() != Psp.CASH
                    && transactionBaseData.state() != TransactionState.CANCELLED
                    && transactionBaseData.state() != TransactionState.FAILED
                    && salePayment.getState() != PaymentState.FAILED) {
                OldPayment.CardHolderVerificationMethod legacyCvm = cvmToLegacyApiCvm(cvm);
                // The result is the legacy constant's name, such as SIGNATURE or NO_CVM.
                s = legacyCvm.name();
            }
        }
        return s;
    }
}
