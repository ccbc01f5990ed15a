/*
 * Static helpers that turn card and transaction data into receipt text, mostly by choosing an
 * Android string resource per enum value and otherwise by fixed text. Each switch has a fallback:
 * an empty string, a generic resource, "X" for the card brand, or null for the entry mode. Passing
 * a null enum to any of the switches throws NullPointerException.
 */
package de.raltenia.payment.logic.printer;

import android.content.res.Resources;

import de.raltenia.payment.logic.data.CardBrand;
import de.raltenia.payment.logic.data.CardEntryMode;
import de.raltenia.payment.logic.data.Cvm;
import de.raltenia.payment.logic.data.Psp;
import de.raltenia.payment.logic.data.TransactionState;
import de.talnetec.androidphone.R;

public class PrinterStringsUtil {

    /**
     * Replaces every occurrence of the %%VALUE%% placeholder; for example "Total: %%VALUE%%" with
     * "12,50" gives "Total: 12,50".
     */
    public static String formatString(String stringToFormat, String value) {
        String formattedString = stringToFormat.replace("%%VALUE%%", value);
        return formattedString;
    }

    /**
     * Any value of five or more characters becomes one star plus its last five characters, so
     * numberOfCharacters only matters for shorter input. For example "1234567890" gives "*67890",
     * and "123" with 6 gives "***123". When numberOfCharacters is not above the length, no stars
     * are added.
     */
    public static String getStarredString(String stringToStar, int numberOfCharacters) {
        String stars;

        // Shows only the last 5 characters of cardPan
        if (stringToStar.length() >= 5) {
            stringToStar = stringToStar.substring(stringToStar.length() - 5, stringToStar.length());
        }

        // Shorter strings are padded with stars up to numberOfCharacters
        if (stringToStar.length() == 5) {
            stars = "*";
        } else {
            stars = "";
            int stars_factor = numberOfCharacters - stringToStar.length();
            for (int i = 0; i < stars_factor; i++) {
                stars += "*";
            }
        }
        stringToStar = stars + stringToStar;

        return stringToStar;
    }

    /**
     * Combines the verification method with the entry mode into a single receipt text.
     */
    public static String getCardHolderVerificationMethodFromCvmAndEntryMode(final Cvm cvm, final CardEntryMode cardEntryMode, Resources resources) {
        String cvmAndEntryMode;
        switch (cvm) {
            // PIN_AND_SIGN prints the same as PIN.
            case PIN:
            case PIN_AND_SIGN:
                cvmAndEntryMode = resources.getString(R.string.STRING_PRINTER_PIN);
                break;
            case SIGN:
                cvmAndEntryMode = resources.getString(R.string.STRING_PRINTER_SIGNATURE);
                break;
            case NO_CVM:
                // Without cardholder verification, the text depends on whether the card was read
                // contactless.
                if (CardEntryMode.CONTACTLESS == cardEntryMode) {
                    cvmAndEntryMode = resources.getString(R.string.STRING_PRINTER_CONTACTLESS_NO_CVM);
                } else {
                    cvmAndEntryMode = resources.getString(R.string.STRING_PRINTER_NO_CVM);
                }
                break;
            // Any other method leaves the text empty.
            default:
                cvmAndEntryMode = "";
        }
        return cvmAndEntryMode;
    }

    public static String getPaymentType(Psp psp, Resources resources) {
        // Only CASH counts as a cash payment; every other PSP is printed as a card payment.
        switch (psp) {
            case CASH:
                return resources.getString(R.string.STRING_PRINTER_CASH_PAYMENT);
            default:
                return resources.getString(R.string.STRING_PRINTER_CARD_PAYMENT);
        }
    }

    public static String getCardBrandString(CardBrand cardBrand) {
        String cardBrandString;

        switch (cardBrand) {
            case VISA:
                cardBrandString = "VISA";
                break;
            case MASTERCARD:
                cardBrandString = "Mastercard";
                break;
            case VPAY:
                cardBrandString = "V Pay";
                break;
            case MAESTRO:
                cardBrandString = "Maestro";
                break;
            case AMEX:
                cardBrandString = "American Express";
                break;
            case DINERS:
                cardBrandString = "Diners Club";
                break;
            case JCB:
                cardBrandString = "JCB";
                break;
            case GIROCARD:
                cardBrandString = "Girocard";
                break;
            case VISA_ELECTRON:
                cardBrandString = "Visa Electron";
                break;
            // Brands without a name here print as X.
            default:
                cardBrandString = "X";
                break;
        }

        return cardBrandString;
    }

    public static String getTransactionStateString(TransactionState transactionState, boolean transactionHasRefunds, Resources resources) {
        String transactionStateString;

        // Refunds take precedence, so a transaction with refunds prints as a refund whatever its
        // state.
        if (transactionHasRefunds) {
            transactionStateString = resources.getString(R.string.STRING_PRINTER_REFUND);
        } else {
            switch (transactionState) {
                case DONE:
                    transactionStateString = resources.getString(R.string.STRING_PRINTER_SALE);
                    break;
                case CANCELLED:
                    transactionStateString = resources.getString(R.string.STRING_PRINTER_CANCELLED_SALE);
                    break;
                case FAILED:
                // Failed and expired transactions share the declined text.
                case EXPIRED:
                    transactionStateString = resources.getString(R.string.STRING_PRINTER_DECLINED_SALE);
                    break;
                default:
                    transactionStateString = "";
            }
        }

        return transactionStateString;
    }

    public static String getAIDLabelString(CardBrand cardBrand, Resources resources) {
        String aidString;

        switch (cardBrand) {
            // Only VISA uses the dedicated file name label; every other brand uses the AID label.
            case VISA:
                aidString = resources.getString(R.string.STRING_PRINTER_DEDICATED_FILE_NAME);
                break;
            default:
                aidString = resources.getString(R.string.STRING_PRINTER_AID);
                break;
        }
        return aidString;
    }

    public static String getEntryMode(CardEntryMode cardEntryMode, Resources resources) {
        // Stays null for any mode not listed, such as contactless entry, so callers must handle a
        // null result.
        String entryMode = null;
        switch (cardEntryMode) {
            case MANUAL:
                entryMode = resources.getString(R.string.STRING_PRINTER_ENTRY_MODE_KEYED);
                break;
            case MAGNETIC_READER:
                entryMode = resources.getString(R.string.STRING_PRINTER_ENTRY_MODE_SWIPE);
                break;
            case ICC:
                // Falls through to default, which only breaks, so the chip text is kept.
                entryMode = resources.getString(R.string.STRING_PRINTER_ENTRY_MODE_CHIP);
            default:
                break;
        }
        return entryMode;
    }
}
