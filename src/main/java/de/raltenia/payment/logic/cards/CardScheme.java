package de.raltenia.payment.logic.cards;

import android.text.TextUtils;
import android.util.Xml;

import com.adyen.adyenpos.DAO.InitiatedTransaction;
import com.adyen.library.util.Util;
import com.google.common.base.Optional;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Card scheme table read from an XML file of dict, key and value elements. The table is static and
 * shared by all callers, and instances are built only by parseCardScheme.
 */
public class CardScheme {

    public enum CardSchemeName {
        AMERICAN_EXPRESS,
        DINERS,
        DISCOVER,
        GIROCARD,
        JCB,
        MASTERCARD_CIRRUS,
        MASTERCARD_DEBIT,
        MASTERCARD_MAESTRO,
        MASTERCARD_MASTERCARD,
        UNKNOWN,
        VISA_DANKORT,
        VISA_DEBIT,
        VISA_ELECTRON,
        VISA_PLUS,
        VISA_VISA,
        VISA_VPAY
    }

    private String mName; // brand
    private int mPanMinLength; // pan_length_min
    private int mPanMaxLength; // pan_length_max
    private boolean mLuhnCheck; // luhn_check
    private List<AidPrefix> mAidPrefixes; // aid_range
    private List<IinRange> mIinRanges; // iin_ranges
    private boolean isDebit; //cardType

    /**
     * Filled only by init. An empty list counts as not initialised, so until init has loaded at
     * least one scheme, every lookup returns null.
     */
    @SuppressWarnings("unchecked")
    private static List<CardScheme> sCardSchemes = (List) new ArrayList();

    /**
     * Determines the card scheme for given IIN.
     *
     * @param iin
     *      IIN to determine the card scheme for
     * @return card scheme found
     */
    private static CardScheme determineCardScheme(String iin) {
        // A scheme wins only with a strictly higher rank. On equal rank the scheme that comes
        // first in the file is kept. A null IIN, or one that no scheme matches, gives null.
        CardScheme result = null;
        int matchRank = 0;
        if (iin != null) {
            for (CardScheme cardScheme : sCardSchemes) {
                int _matchRank = cardScheme.isMatch(iin);
                if (_matchRank > matchRank) {
                    matchRank = _matchRank;
                    result = cardScheme;
                }
            }
        }
        return result;
    }

    /**
     * Take the PAN or the track2 equivalent from the card and try to determine the real account
     * number
     *
     * @param card
     *            string from the card that may be the account number or account number + some more
     *            digits
     * @return the account number
     */
    public static String getAccountNumber(String card) {

        // Input under 7 characters gives null, because an IIN of 6 digits may follow a leading
        // ';'.
        String result = null;

        if (TextUtils.isEmpty(card)) {
            result = null;
        } else if (card != null && card.length() < 6 + 1) {
            result = null;
        } else {

            String iin;
            // according to ISO/IEC 7813, if the first character is a ; then ignore it
            if (card.startsWith(";")) {
                // determine the card scheme by extracting the IIN from the card data
                iin = card.substring(1, 6 + 1);
            } else {
                iin = card.substring(0, 6);
            }
            CardScheme scheme = determineCardScheme(iin);

            // get number from card data by extracting the account number from the track 2 data
            int trackSplitIdx = card.indexOf("=");
            if (trackSplitIdx > 4) {

                // for debit schemes with Luhn check one more character before the separator is dropped
                if (scheme != null && scheme.mLuhnCheck && scheme.isDebit) {
                    // For a matched scheme with Luhn check that is also debit, one more character
                    // before the separator is excluded from the result.
                    trackSplitIdx--;
                }

                // Example: ";123456789012=99" has '=' at index 13 and gives "123456789012". With
                // the debit and Luhn decrement it gives "12345678901".
                result = card.substring(card.startsWith(";") ? 1 : 0, trackSplitIdx);

            } else {
                // strip trailing padding
                if (card.endsWith("F")) {
                    // Only one trailing 'F' is removed. Any other input is returned as it is.
                    card = card.substring(0, card.length() - 1);
                }
                result = card;
            }
        }

        return result;
    }

    /**
     * Determine the card scheme name using also information coming from Adyen
     *
     * @param cardData
     *      data read from card
     * @return name of card scheme if it can be determined or absent otherwise
     */
    public static Optional<String> getCardSchemeName(CardData cardData) {
        Optional<String> cardSchemeName = Optional.absent();
        // Only the table is consulted here. Adyen is asked only for a matched VISA_VISA, or when
        // nothing in the table matched.
        String iin = cardData.getIsserIdentificationNumber();
        CardScheme cardScheme = determineCardScheme(iin);

        if (cardScheme != null) {
            // For a VISA card try to get a more detailed card scheme from Adyen.
            if (CardSchemeName.VISA_VISA.name().toLowerCase().equals(cardScheme.mName.toLowerCase())) {
                cardSchemeName = getCardSchemeNameByAidFromAdyen(
                        cardData.getAid(),
                        cardData.getApplicationPreferredName(),
                        cardData.getBrand());
                // Adyen's result is used only when it is present and differs from the table name.
                // Otherwise the table name is returned.
                if (cardSchemeName.isPresent() && !cardSchemeName.get().equals(cardScheme.mName)) {
                    return cardSchemeName;
                }
            }
            // Otherwise take the name of the matched card scheme
            cardSchemeName = Optional.of(cardScheme.mName);
        } else {
            // Without a table match, the result is absent unless an AID or brand object is
            // present.
            if (cardData.getAid() != null || cardData.getBrand() != null) {
                cardSchemeName = getCardSchemeNameByAidFromAdyen(
                        cardData.getAid(),
                        cardData.getApplicationPreferredName(),
                        cardData.getBrand());
            }
        }

        return cardSchemeName;
    }

    /**
     * Determined card scheme name using data retrieved by Adyen from card.
     *
     * @param aid
     *      AID value retrieved by Adyen from card
     * @param applicationPreferredName
     *      APN value retrieved by Adyen from card
     * @param brand
     *      brand value retrieved by Adyen from card
     * @return name of card scheme if it can be determined or absent otherwise
     */
    private static Optional<String> getCardSchemeNameByAidFromAdyen(
            Optional<String> aid,
            Optional<String> applicationPreferredName,
            Optional<String> brand) {

        // Stays null for Adyen schemes without a local counterpart. Those fall to the default
        // branch and come back as absent.
        CardSchemeName cardSchemeName = null;
        InitiatedTransaction.CardScheme adyenCardScheme =
                getCardSchemeNameByAidFromAdyen(aid.orNull(), brand.orNull());

        if (adyenCardScheme != null) {
            switch (adyenCardScheme) {
                case AmericanExpress:
                    cardSchemeName = CardSchemeName.AMERICAN_EXPRESS;
                    break;
                case MasterCard_MasterCard:
                    cardSchemeName = CardSchemeName.MASTERCARD_MASTERCARD;
                    break;
                case MasterCard_Maestro:
                case MasterCard_MaestroUK:
                    cardSchemeName = CardSchemeName.MASTERCARD_MAESTRO;
                    break;
                case MasterCard_Debit:
                    cardSchemeName = CardSchemeName.MASTERCARD_DEBIT;
                    break;
                case MasterCard_Cirrus:
                    cardSchemeName = CardSchemeName.MASTERCARD_CIRRUS;
                    break;
                case VISA_VISA:
                    cardSchemeName = CardSchemeName.VISA_VISA;
                    break;
                case VISA_PLUS:
                    cardSchemeName = CardSchemeName.VISA_PLUS;
                    break;
                case VISA_V_PAY:
                    cardSchemeName = CardSchemeName.VISA_VPAY;
                    break;
                case VISA_Dankort:
                    cardSchemeName = CardSchemeName.VISA_DANKORT;
                    break;
                case VISA_Electron:

                    // Adyen reports some V PAY cards as Electron. An application preferred name of
                    // "V PAY", in any case, turns them into VISA_VPAY.
                    if (applicationPreferredName.isPresent()
                            && "V PAY".equalsIgnoreCase(applicationPreferredName.get())) {
                        // add an extra save check for Visa V PAY
                        cardSchemeName = CardSchemeName.VISA_VPAY;
                    } else {
                        cardSchemeName = CardSchemeName.VISA_ELECTRON;
                    }
                    break;
                case DinersClub:
                    cardSchemeName = CardSchemeName.DINERS;
                    break;
                case JCB:
                    cardSchemeName = CardSchemeName.JCB;
                    break;
                case Discover:
                    cardSchemeName = CardSchemeName.DISCOVER;
                    break;
                case ZKA:
                    cardSchemeName = CardSchemeName.GIROCARD;
                    break;
                default:
                    break;
            }
        }
        final Optional<String> result;
        if (cardSchemeName == null) {
            result = Optional.absent();
        } else {
            // Returns the enum constant name, so callers can turn it back with
            // CardSchemeName.valueOf.
            result = Optional.of(cardSchemeName.name());
        }
        return result;
    }

    /**
     * Determined card scheme using data retrieved by Adyen from card.
     *
     * @param aid
     *      AID value retrieved by Adyen from card
     * @param brand
     *      brand value retrieved by Adyen from card
     * @return determined card scheme or {@code null} if it cannot be determined
     */
    private static InitiatedTransaction.CardScheme getCardSchemeNameByAidFromAdyen(String aid,
        String brand) {

        // The AID takes precedence. The brand is consulted only when the AID gives no scheme.
        InitiatedTransaction.CardScheme result = Util.convertAidToCardScheme(aid);
        if (result == null && brand != null) {
            result = Util.convertBrandToCardScheme(brand);
        }
        return result;
    }

    /**
     * Read card scheme data from given input stream.
     *
     * @param stream
     *      input stream to read data from
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static void init(InputStream stream) throws XmlPullParserException, IOException {
        // Runs only once. After any scheme is loaded, later calls ignore their stream. A file with
        // no dict leaves the list empty, so the next call parses again.
        if (!isInitialized()) {

            XmlPullParser p = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the stream.
            p.setInput(stream, null);

            int event = p.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = p.getName();
                        // Every dict reached here is read as one scheme. The dicts nested inside a
                        // scheme are consumed by the scheme parser and never reach this loop.
                        if (name.equalsIgnoreCase("dict")) {
                            CardScheme card = parseCardScheme(p);
                            sCardSchemes.add(card);
                        }
                        break;
                }

                event = p.next();
            }
        }
    }

    public static boolean isDebit(CardData cardData) {

        boolean result = false;

        String iin = cardData.getIsserIdentificationNumber();
        CardScheme cardScheme = determineCardScheme(iin);
        // The table's cardType decides. The Adyen AID is asked only when no scheme in the table
        // matches.
        if (cardScheme != null) {
            result = cardScheme.isDebit;
        } else if (cardData.getAid().isPresent()) {
            // fallback to Adyen
            InitiatedTransaction.CardScheme adyenCardScheme = null;
            // Only IllegalAccessError is swallowed, and the card then counts as not debit. Other
            // errors propagate.
            try {
                adyenCardScheme = Util.convertAidToCardScheme(cardData.getAid().get());
            } catch (IllegalAccessError e) {
                // scheme stays unknown if the Adyen lookup fails
            }

            if (adyenCardScheme != null) {
                switch (adyenCardScheme) {
                    case MasterCard_Maestro:
                    case MasterCard_MaestroUK:
                    case MasterCard_Debit:
                    case MasterCard_Cirrus:
                    case VISA_Electron: // may be credit or debit card, take no risk.
                    case VISA_Dankort:
                    case VISA_PLUS:
                    case VISA_V_PAY:
                        // Only the listed schemes count as debit. Every other scheme, or an
                        // unresolved one, gives false.
                        result = true;
                        break;
                    default:
                        break;
                }
            }
        }

        return result;
    }

    private static boolean isInitialized() {
        return !sCardSchemes.isEmpty();
    }

    /**
     * Expects the parser on the opening dict. It reads key and value pairs until the first closing
     * dict, and ignores unknown keys.
     */
    private static AidPrefix parseAidPrefix(XmlPullParser p) throws XmlPullParserException,
        IOException {
        int event = p.getEventType();
        AidPrefix result = new AidPrefix();
        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {
                case XmlPullParser.START_TAG:
                    String name = p.getName();
                    if (name.equalsIgnoreCase("key")) {
                        // After the key text the parser sits on the key's end tag. nextTag moves
                        // it to the value element.
                        String key = safeNextText(p);
                        p.nextTag();

                        if ("starts_with".equalsIgnoreCase(key)) {
                            // Throws if the value element is not a string.
                            p.require(XmlPullParser.START_TAG, "", "string");
                            result.prefix = safeNextText(p);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = p.getName();
                    if (name.equalsIgnoreCase("dict")) {
                        return result;
                    }
            }

            event = p.next();
        }

        return result;
    }

    private static List<AidPrefix> parseAidPrefixes(XmlPullParser p) throws XmlPullParserException,
        IOException {

        int event = p.getEventType();

        List<AidPrefix> result = new ArrayList();

        // The parser must be on the opening array tag, or this throws. Parsing stops at the
        // matching closing array.
        p.require(XmlPullParser.START_TAG, "", "array");
        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {
                case XmlPullParser.START_TAG:
                    String name = p.getName();
                    if (name.equalsIgnoreCase("dict")) {
                        AidPrefix aidPrefix = parseAidPrefix(p);
                        result.add(aidPrefix);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (p.getName().equalsIgnoreCase("array")) {
                        return result;
                    }
                    break;
            }

            event = p.next();
        }

        return result;
    }

    /**
     * Expects the parser on the scheme's opening dict and returns at its closing dict. The nested
     * arrays are consumed by their own parsers, so their inner dicts do not end the scheme early.
     */
    public static CardScheme parseCardScheme(XmlPullParser p) throws XmlPullParserException,
        IOException {
        int event = p.getEventType();
        CardScheme result = new CardScheme();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String name = p.getName();
                    if (name.equalsIgnoreCase("key")) {
                        String key = safeNextText(p);
                        p.nextTag();

                        if ("brand".equalsIgnoreCase(key)) {
                            p.require(XmlPullParser.START_TAG, "", "string");
                            result.mName = safeNextText(p);
                        } else if ("pan_length_min".equalsIgnoreCase(key)) {
                            p.require(XmlPullParser.START_TAG, "", "integer");
                            // A non-numeric value throws NumberFormatException and aborts the
                            // whole parse.
                            result.mPanMinLength = Integer.parseInt(safeNextText(p));
                        } else if ("pan_length_max".equalsIgnoreCase(key)) {
                            p.require(XmlPullParser.START_TAG, "", "integer");
                            result.mPanMaxLength = Integer.parseInt(safeNextText(p));
                        } else if ("luhn_check".equalsIgnoreCase(key)) {
                            // The value is an empty element named true or false, so the tag name
                            // is read rather than text. Any other element leaves mLuhnCheck false.
                            name = p.getName();
                            if ("false".equalsIgnoreCase(name)) {
                                result.mLuhnCheck = false;
                            } else if ("true".equalsIgnoreCase(name)) {
                                result.mLuhnCheck = true;
                            }
                        } else if ("aid_range".equalsIgnoreCase(key)) {
                            result.mAidPrefixes = parseAidPrefixes(p);
                        } else if ("iin_ranges".equalsIgnoreCase(key)) {
                            result.mIinRanges = parseIinRanges(p);
                        } else if ("cardType".equalsIgnoreCase(key)) {
                            // DD marks a debit card
                            String val = safeNextText(p);
                            result.isDebit = "DD".equalsIgnoreCase(val);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = p.getName();
                    if (name.equalsIgnoreCase("dict")) {
                        return result;
                    }
                    break;
            }
            event = p.next();
        }

        return result;
    }

    /**
     * IinRange is stored as following structure inside the xml-file:
     * 
     * <pre>
     *     {@code 
     * <dict>
     * 	 <key>start</key>
     * 	 <string>492181</string>
     * 	 <key>mask</key>
     * 	 <string>4921**</string>
     * 	 <key>end</key>
     * 	 <string>492181</string>
     * 	</dict>
     * }
     * </pre>
     */
    private static IinRange parseIinRange(XmlPullParser p) throws XmlPullParserException,
        IOException {

        int event = p.getEventType();
        IinRange result = new IinRange();
        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {
                case XmlPullParser.START_TAG:
                    String name = p.getName();
                    if (name.equalsIgnoreCase("key")) {
                        String key = safeNextText(p);
                        p.nextTag();

                        if ("start".equalsIgnoreCase(key)) {
                            p.require(XmlPullParser.START_TAG, "", "string");
                            result.start = safeNextText(p);
                        } else if ("end".equalsIgnoreCase(key)) {
                            p.require(XmlPullParser.START_TAG, "", "string");
                            result.end = safeNextText(p);
                        } else if ("mask".equalsIgnoreCase(key)) {
                            p.require(XmlPullParser.START_TAG, "", "string");
                            result.mask = safeNextText(p);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = p.getName();
                    if (name.equalsIgnoreCase("dict")) {
                        return result;
                    }
            }

            event = p.next();
        }

        return result;
    }

    private static List<IinRange> parseIinRanges(XmlPullParser p) throws XmlPullParserException,
        IOException {

        int event = p.getEventType();

        List<IinRange> result = new ArrayList();
        p.require(XmlPullParser.START_TAG, "", "array");

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {
                case XmlPullParser.START_TAG:
                    String name = p.getName();
                    if (name.equalsIgnoreCase("dict")) {
                        IinRange iinRange = parseIinRange(p);
                        result.add(iinRange);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (p.getName().equalsIgnoreCase("array")) {
                        return result;
                    }
                    break;
            }

            event = p.next();
        }

        return result;
    }

    /**
     * Needs the parser on a start tag. It returns that element's text and leaves the parser on its
     * end tag, so callers can use nextTag to reach the next element.
     */
    private static String safeNextText(XmlPullParser parser) throws XmlPullParserException,
        IOException {
        String result = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }

    private CardScheme() {
        // hidden
    }

    private static class AidPrefix {
        String prefix; // required
    }

    /**
     * Either start and end are both set for a numeric range, or mask is used.
     */
    private static class IinRange {
        String start; // required
        String end;
        String mask;
    }

    /**
     * Determine the length of the matching part of the IIN range
     *
     * @param iin
     *      entry for which the rank needs to be determined.
     * @return length of IIN range in case of a match or {@code 0} if it doesn't match
     */
    private int isMatch(String iin) {
        int result = 0;
        // A scheme without iin_ranges never matches.
        if (mIinRanges == null || iin == null) {
            return result;
        }

        // The first range that matches decides the rank for this scheme. Later ranges are not
        // compared.
        for (IinRange range : mIinRanges) {

            // The mask is used whenever start or end is missing.
            if (range.start == null || range.end == null) {

                // evaluate range in xml by using mask.
                if (range.mask != null && (range.mask.length() >= iin.length())) {
                    boolean inRange = true;
                    for (int i = 0; i < iin.length(); ++i) {
                        char maskChar = range.mask.charAt(i);
                        char valueChar = iin.charAt(i);
                        if ('*' != maskChar) {
                            inRange &= (maskChar == valueChar);
                        }
                    }

                    if (inRange) {
                        return range.mask.length();
                    }
                }
            } else {
                // Only the first start.length() digits of the IIN are compared. Example: start
                // "51", end "55" and IIN "534567" give 53, which is in range, with rank 2. An IIN
                // shorter than start throws StringIndexOutOfBoundsException, and non-digits throw
                // NumberFormatException.
                int start = Integer.parseInt(range.start);
                int end = Integer.parseInt(range.end);
                int cardIin = Integer.parseInt(iin.substring(0, range.start.length()));

                if (start <= cardIin && end >= cardIin) {
                    // A longer start ranks higher, so a 6-digit range beats a 2-digit one for the
                    // same card.
                    return range.start.length();
                }
            }
        }

        return result;
    }
}
