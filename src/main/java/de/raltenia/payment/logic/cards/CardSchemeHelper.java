package de.raltenia.payment.logic.cards;

import com.google.common.base.Optional;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.util.StaticResourceMatcher;
import de.talnetec.androidphone.R;

import java.util.Locale;

/**
 * This is a helper class to determine the scheme (brand) of a credit/debit card.
 * 
 * It provides methods for the guessing of a card. The result should only be used in a
 * visual context (like displaying an icon). Business decisions should not bank on it.
 */
public class CardSchemeHelper {

    private static final String LOG_TAG = CardSchemeHelper.class.getSimpleName();

    private static final String[] AMEX_IIN = { "34", "37" };
    private static final String[] DINERS_IIN = { "300", "301", "302", "303", "304", "305", "360",
            "361", "362", "363", "364", "365", "366", "367", "368", "369", "380", "381", "382",
            "383", "384", "385", "386", "387", "388", "389" };
    private static final String[] LASER_IIN = { "6304", "6706", "6771", "6709" };
    private static final String[] MAESTRO_IIN = { "5018", "5020", "5038", "6304", "6759", "6761",
            "6762", "6763" };
    private static final String[] MASTERCARD_IIN = { "51", "52", "53", "54", "55" };
    private static final String[] SOLO_IIN = { "6334", "6767" };
    private static final String[] SWITCH_IIN = { "4903", "4905", "4911", "4936", "564182", "633110",
            "6333", "6759" };
    private static final String[] VISE_ELECTRON_IIN = { "4026", "417500", "4508", "4844", "4913",
            "4917" };

    /**
     * Lookup order: the table or Adyen name, then the card's short scheme name, then the brand
     * text, then the type and account-number prefixes.
     */
    public static int getDrawableIdForCardData(CardData data) {
        // first try to get card scheme using new mechanism
        CardScheme.CardSchemeName schemeName = null;
        final Optional<String> cardSchemeName = CardScheme.getCardSchemeName(data);
        if (cardSchemeName.isPresent()) {
            try {
                // A name that is not a CardSchemeName constant is ignored, and the next source is
                // tried.
                schemeName = CardScheme.CardSchemeName.valueOf(cardSchemeName.get()
                        .toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // card scheme couldn't be parsed
            }
        }
        // If it doesn't work, try short card scheme name from trx details next
        if (schemeName == null && data.getSchemeName() != null) {
            // As in the step above, an unknown short name is ignored, and the next source is tried.
            try {
                schemeName = CardScheme.CardSchemeName.valueOf(data.getSchemeName().toUpperCase(
                        Locale.US));
            } catch (IllegalArgumentException e) {
                // short card scheme name couldn't be parsed
            }
        }

        Log.v(LOG_TAG, "scheme is " + schemeName);

        if (schemeName != null) {
            final Optional<String> appName = data.getApplicationPreferredName();
            switch (schemeName) {
                case MASTERCARD_CIRRUS:
                case MASTERCARD_DEBIT:
                case MASTERCARD_MASTERCARD:
                    return R.drawable.transaction_details_mastercard;
                case MASTERCARD_MAESTRO:
                    return R.drawable.transaction_details_maestrocard;
                case VISA_DANKORT:
                case VISA_ELECTRON:
                    // This comparison is exact and case-sensitive, unlike the case-insensitive "V
                    // PAY" check in CardScheme.
                    if (appName.isPresent() && "V PAY".equals(appName.get())) {
                        return R.drawable.transaction_details_vpay;
                    }
                    return appName.isPresent() && "V PAY".equals(appName.get()) ? R.drawable.transaction_details_vpay
                            : R.drawable.transaction_details_visa;
                case VISA_DEBIT:
                case VISA_PLUS:
                case VISA_VISA:
                     if (appName.isPresent() && "V PAY".equals(appName.get())) {
                         return R.drawable.transaction_details_vpay;
                     }
                    return appName.isPresent() && "V PAY".equals(appName.get()) ? R.drawable.transaction_details_vpay
                            : R.drawable.transaction_details_visa;
                case VISA_VPAY:
                    return R.drawable.transaction_details_vpay;
                case DINERS:
                    return R.drawable.transaction_details_diners;
                case GIROCARD:
                    return R.drawable.transaction_details_girocard;
                case JCB:
                    return R.drawable.transaction_details_jcb;
                case AMERICAN_EXPRESS:
                    return R.drawable.transaction_details_amex;
                case DISCOVER:
                case UNKNOWN:
                    // Without a brand, the icon is transparent.
                    if (data.getBrand().isPresent()) {
                        return StaticResourceMatcher
                            .getCardBrandImageResource(data.getBrand().get());
                    } else {
                        return R.drawable.transparent_drawable;
                    }
                // Every current constant returns above. A new constant added to CardSchemeName
                // would fall through to the brand checks below.
                default:
                    break;
            }
        }

        if (data.getBrand().isPresent()) {
            // Brand text is upper-cased with Locale.US, so prefix matching does not depend on the
            // device locale.
            if (data.getBrand().get().toUpperCase(Locale.US).startsWith("MASTER") ||
                    data.getBrand().get().toUpperCase(Locale.US).startsWith("MC")) {
                return R.drawable.transaction_details_mastercard;
            } else if (data.getBrand().get().toUpperCase(Locale.US).startsWith("VISA")) {
                // Here "V PAY" is a case-insensitive prefix of the application preferred name.
                return data.getApplicationPreferredName().isPresent() &&
                        data.getApplicationPreferredName().get().toUpperCase(Locale.US)
                        .startsWith("V PAY") ?
                        R.drawable.transaction_details_vpay :
                        R.drawable.transaction_details_visa;
            } else if (data.getBrand().get().toUpperCase(Locale.US).startsWith("MAESTRO")) {
                return R.drawable.transaction_details_maestrocard;
            }
        }

        // 103 is the type of a debit card
        return (data.getType() == 103 ? R.drawable.transaction_details_girocard
                : (isMasterCard(data) ? R.drawable.transaction_details_mastercard
                        : (CardSchemeHelper.isDinersClub(data) ? R.drawable.transaction_details_diners
                                : (schemeName == null ? android.R.color.transparent
                                        : R.drawable.transaction_details_girocard))));
    }

    /**
     * Try to determine the card scheme name using old and new mechanisms
     * 
     * @param cardData
     *            data read from card
     * @return scheme name of card or absent if scheme could not be determined
     */
    public static Optional<CardScheme.CardSchemeName> getCardSchemeName(CardData cardData) {
        // Same lookup order as the first two steps of getDrawableIdForCardData. The result is
        // absent when neither source names a scheme.
        Optional<CardScheme.CardSchemeName> result;
        CardScheme.CardSchemeName schemeName = null;
        // first try to get card scheme using new mechanism
        final Optional<String> cardSchemeName = CardScheme.getCardSchemeName(cardData);
        if (cardSchemeName.isPresent()) {
            try {
                schemeName = CardScheme.CardSchemeName.valueOf(cardSchemeName.get()
                        .toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // card scheme couldn't be parsed
            }
        }
        // If it doesn't work, try short card scheme name from trx details next
        if (schemeName == null && cardData.getSchemeName() != null) {
            // An unknown short name is ignored here as well.
            try {
                schemeName = CardScheme.CardSchemeName.valueOf(cardData.getSchemeName().toUpperCase(
                        Locale.US));
            } catch (IllegalArgumentException e) {
                // short card scheme name couldn't be parsed
            }
        }
        result = Optional.fromNullable(schemeName);
        return result;
    }

    public static boolean isDinersClub(CardData data) {
        // Without an account number the result is false, even when the issuer says DINERS.
        // Otherwise the issuer "DINERS", in any case, or a matching prefix gives true.
        return (data != null && data.getAccountNumber() != null) ? (data.getIssuer() != null && "DINERS"
                .equalsIgnoreCase(data.getIssuer())) ? true : isDinersClub(data.getAccountNumber())
                : false;
    }

    public final static boolean isDinersClub(String code) {
        boolean isDinersClub = false;
        if (code == null || code.length() == 0) {
            return isDinersClub;
        }
        // Prefix match, so "3612..." matches "361". Null or empty input gives false.
        for (int i = 0, l = DINERS_IIN.length; i < l; ++i) {
            if (code.startsWith(DINERS_IIN[i])) {
                isDinersClub = true;
                break;
            }
        }
        return isDinersClub;
    }

    public final static boolean isMasterCard(CardData data) {
        // As with Diners, an account number is required. Otherwise the issuer "Master", in any
        // case, or a prefix from 51 to 55 gives true.
        return (data != null && data.getAccountNumber() != null) ? (data.getIssuer() != null && "Master"
                .equalsIgnoreCase(data.getIssuer())) ? true : isMasterCard(data.getAccountNumber())
                : false;
    }

    private final static boolean isMasterCard(String code) {
        boolean isMasterCard = false;
        if (code == null || code.length() == 0) {
            return isMasterCard;
        }
        for (int i = 0, l = MASTERCARD_IIN.length; i < l; ++i) {
            // Example: "5412..." matches "54".
            if (code.startsWith(MASTERCARD_IIN[i])) {
                isMasterCard = true;
                break;
            }
        }
        return isMasterCard;
    }
}
