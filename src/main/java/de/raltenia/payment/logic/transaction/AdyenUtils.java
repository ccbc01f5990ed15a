/*
 * Converts data from the Adyen terminal library into the app's payment and card records.
 * fillPayment reads a string map by key and writes dates, amounts, verification method, entry mode
 * and card identifiers into an OldPayment, creating its CardData first if absent.
 * fillPaymentForMke runs fillPayment and then forces manual entry with no verification. Two
 * receipt-based fillers walk cardholder receipt lines, one matching line names and the other line
 * keys, to set entry mode, brand, PAN fields, expiry and AID. Helpers shrink a signature image,
 * copy card identifiers from a signature request and normalise terminal names; every method is
 * static and keeps no state between calls.
 */
package de.raltenia.payment.logic.transaction;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adyen.library.callbacks.PrintReceiptRequest;
import com.adyen.library.callbacks.SignatureRequest;
import com.adyen.services.posregister.ReceiptLine;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.commons.log.CrashlyticsExceptionLogger;
import de.raltenia.payment.commons.log.ExceptionLogger;
import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.data.OldPayment;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdyenUtils {

    /**
     * The bytes must decode to a bitmap, since a null from BitmapFactory makes the compress call
     * throw. At most eleven passes run (quality 100 down to 0), and the last JPEG is returned even
     * if it is still above 7500 bytes.
     */
    public static byte[] compressSignature(byte [] bytes) {
        ByteArrayOutputStream streamBitmap;
        int quality = 100;
        // Each pass decodes the original bytes again rather than the previous JPEG, so artefacts
        // do not build up. Quality drops by 10 per pass until the output is at most 7500 bytes
        // or quality zero has been tried.
        do {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            streamBitmap = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, streamBitmap);
            bitmap.recycle();
            // Quality is lowered before the log call, so the log shows the quality for the next
            // pass, not the one that produced the logged size.
            quality -= 10;
            Log.d("QUALITY", "quality: " + quality + ". size: " + streamBitmap.size());
        } while (streamBitmap.size() > 7500 && quality >= 0);
        return streamBitmap.toByteArray();
    }
    /**
     * The two setters must run after fillPayment, because fillPayment always writes both the
     * verification method and the entry mode and would otherwise overwrite these values.
     */
    static void fillPaymentForMke(OldPayment payment, Map<String, String> extraDataFromAdyen){
        fillPayment(payment, extraDataFromAdyen, new CrashlyticsExceptionLogger());
        payment.setCardHolderVerificationMethod(OldPayment.CardHolderVerificationMethod.NO_CVM);
        payment.getCardData().setPosEntryMode(CardData.PosEntryMode.MANUAL_INPUT);
    }

    /**
     * Month and year share one try block, so a bad month also skips the year. For example,
     * expiryMonth "13" with expiryYear "30" sets neither. Missing keys leave the CardData values
     * unchanged, and the failure is only logged, never thrown.
     */
    private static void fillExpiryDate(Map<String, String> extraDataFromAdyen, CardData cardData, ExceptionLogger exceptionLogger) {
        try {
            if (extraDataFromAdyen.containsKey("expiryMonth")) {
                int expireMonth = parseMonth(extraDataFromAdyen.get("expiryMonth"));
                cardData.setExpireMonth(expireMonth);
            }
            if (extraDataFromAdyen.containsKey("expiryYear")) {
                int expireYear = parseYear(extraDataFromAdyen.get("expiryYear"));
                cardData.setExpireYear(expireYear);
            }
        } catch (NumberFormatException e) {
            exceptionLogger.logException(new IllegalArgumentException("Invalid card expiry date. " + e.getMessage()));
        }
    }

    /**
     * Works the same way as fillExpiryDate but fills the effective month and year. An invalid
     * startMonth also prevents startYear from being stored.
     */
    private static void fillIssueDate(Map<String, String> extraDataFromAdyen, CardData cardData, ExceptionLogger exceptionLogger) {
        try {
            if (extraDataFromAdyen.containsKey("startMonth")) {
                int effectiveMonth = parseMonth(extraDataFromAdyen.get("startMonth"));
                cardData.setEffectiveMonth(effectiveMonth);
            }
            if (extraDataFromAdyen.containsKey("startYear")) {
                int effectiveYear = parseYear(extraDataFromAdyen.get("startYear"));
                cardData.setEffectiveYear(effectiveYear);
            }
        } catch (NumberFormatException e) {
            exceptionLogger.logException(new IllegalArgumentException("Invalid card issue date. " + e.getMessage()));
        }
    }

    /**
     * Accepts only 1 to 12. Non-numeric, null and out-of-range input all surface as
     * NumberFormatException, so the callers' single catch covers every case. " 3" with a space
     * fails because Integer.parseInt does not trim.
     */
    private static int parseMonth(String extraDataFromAdyen) {
        int month = Integer.parseInt(extraDataFromAdyen);
        if (month <= 0 || month >= 13) {
            throw new NumberFormatException("Invalid month number: " + month);
        }
        return month;
    }

    /**
     * Only checks that the year is positive, with no upper bound or century expansion, so "7" is
     * stored as year 7.
     */
    private static int parseYear(String extraDataFromAdyen) {
        int year = Integer.parseInt(extraDataFromAdyen);
        if (year <= 0) {
            throw new NumberFormatException("Invalid year number: " + year);
        }
        return year;
    }

    /**
     * The map must be non-null. String fields further down are set unconditionally, so a key
     * missing from the map writes null over any existing value in the payment or card data.
     */
    static void fillPayment(OldPayment payment, Map<String, String> extraDataFromAdyen, ExceptionLogger exceptionLogger) {
        // The trailing z parses a general time zone such as GMT or a named zone. The instance is
        // local to the call, so it is never shared between threads.
        SimpleDateFormat adyenDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);

        // CardData is created before the date helpers run, because they write into it directly.
        if (payment.getCardData() == null) {
            payment.setCardData(new CardData());
        }
        CardData cardData = payment.getCardData();

        fillExpiryDate(extraDataFromAdyen, cardData, exceptionLogger);
        fillIssueDate(extraDataFromAdyen, cardData, exceptionLogger);

        // An unparseable timestamp falls back to the current time. A missing key leaves the
        // existing creation date as it was.
        if (extraDataFromAdyen.containsKey("timestamp")) {
            String timestamp = extraDataFromAdyen.get("timestamp");
            try {
                payment.setCreationDate(adyenDateFormat.parse(timestamp));
            } catch (ParseException e) {
                payment.setCreationDate(new Date());
            }
        }

        // The tip is stored as an absolute value, and zero becomes null, meaning no tip. For
        // example, "-150" stores 150 and "0" stores null. A non-numeric value throws
        // NumberFormatException out of fillPayment, and the same holds for posAuthAmountValue,
        // which is stored without abs.
        if (extraDataFromAdyen.containsKey("posAdditionalAmountValue")) {
            Long tip = Math.abs(Long.parseLong(extraDataFromAdyen.get("posAdditionalAmountValue")));
            tip=tip.longValue()==0?null:tip;
            payment.setAmountTip(tip);
        }
        if (extraDataFromAdyen.containsKey("posAuthAmountValue")) {
            long totalAmount = Long.parseLong(extraDataFromAdyen.get("posAuthAmountValue"));
            payment.setTotalAmount(totalAmount);
        }

        // Always assigned. When the results key is absent, this writes UNINITIALIZED.
        payment.setCardHolderVerificationMethod(getCardHolderVerificationMethod(extraDataFromAdyen));

        CardData.PosEntryMode posEntryMode = null;
        if (extraDataFromAdyen.containsKey("posEntryMode")) {
            String posEntryModeString = extraDataFromAdyen.get("posEntryMode");
            if (posEntryModeString.equalsIgnoreCase("ICC")) {
                posEntryMode = CardData.PosEntryMode.CHIP_READER;
            } else if (posEntryModeString.equalsIgnoreCase("MSR")) {
                posEntryMode = CardData.PosEntryMode.MAGNETIC_READER;
            } else if (posEntryModeString.equalsIgnoreCase("CONTACTLESS_CHIP")) {
                posEntryMode = CardData.PosEntryMode.CONTACTLESS;
            } else if (posEntryModeString.equalsIgnoreCase("PKE")) {
                // entry mode stays unset for PKE
            }
        }

        //extract needed fields
        String cardSummary = extraDataFromAdyen.get("cardSummary");
        String pspReference = extraDataFromAdyen.get("pspReference");
        String aid = extraDataFromAdyen.get("AID");
        String authCode = extraDataFromAdyen.get("authCode");
        String terminalId = extraDataFromAdyen.get("terminalId");
        String applicationPreferredName = extraDataFromAdyen.get("applicationPreferredName");
        String applicationLabel = extraDataFromAdyen.get("applicationLabel");
        String iin = extraDataFromAdyen.get("cardBin");

        //fill card data
        cardData.setApplicationLabel(applicationLabel);
        cardData.setPosEntryMode(posEntryMode);
        cardData.setAid(aid);
        cardData.setVisibleAccountNumber(cardSummary);
        cardData.setApplicationPreferredName(applicationPreferredName);
        cardData.setIssuerIdentificationNumber(iin);
        payment.setCardData(cardData);

        // fill payment data
        payment.setPspPaymentId(pspReference);
        payment.setAuthCode(authCode);
        payment.setTerminalId(terminalId);
    }

    /**
     * Matches receipt line names case-insensitively, and a later matching line overwrites an
     * earlier one. If the request, its cardholder receipt or the content list is null, only the
     * CardData creation happens.
     */
    static void fillPaymentWithDataFromAdyenM006(OldPayment payment, PrintReceiptRequest extraDataFromAdyen) {

        if (payment.getCardData() == null) {
            payment.setCardData(new CardData());
        }
        // Parsing is lenient by default in SimpleDateFormat, so a month of 13 rolls into January
        // of the following year rather than failing.
        SimpleDateFormat adyenDateFormat = new SimpleDateFormat("MM'/'yyyy", Locale.US);

        if (extraDataFromAdyen != null && extraDataFromAdyen.getCardholderReceipt() != null) {
            List<ReceiptLine> lines = extraDataFromAdyen.getCardholderReceipt().getContent();
            if (lines != null) {
                for (ReceiptLine line : extraDataFromAdyen.getCardholderReceipt().getContent()) {
                    Log.d(AdyenUtils.class.getSimpleName(), " receipt line " + line.getName() + " : " + line.getValue());
                    if (line.getName().equalsIgnoreCase("posEntryMode")){
                        // Any posEntryMode value other than emv or Contactless, including an empty
                        // string, is recorded as MAGNETIC_READER.
                        if (line.getValue().equalsIgnoreCase("emv")) {
                            payment.getCardData().setPosEntryMode(CardData.PosEntryMode.CHIP_READER);
                        } else if (line.getValue().equalsIgnoreCase("Contactless")) {
                            payment.getCardData().setPosEntryMode(CardData.PosEntryMode.CONTACTLESS);
                        } else {
                            payment.getCardData().setPosEntryMode(CardData.PosEntryMode.MAGNETIC_READER);
                        }
                    }else if (line.getName().equalsIgnoreCase("cardtype") || line.getName().equalsIgnoreCase("Kartentyp")){
                        payment.getCardData().setBrand(line.getValue());
                    }
                    else if (line.getName().equalsIgnoreCase("prefName")){
                        payment.getCardData().setApplicationPreferredName(line.getValue());
                    }else if (line.getName().equalsIgnoreCase("PANSeq") ){
                        payment.getCardData().setPanSeq(line.getValue());
                    }else if (line.getName().equalsIgnoreCase("PAN")){
                        payment.getCardData().setId(line.getValue());
                    } else if (line.getName().equalsIgnoreCase("Expiry")){
                        // An unparseable expiry is ignored silently, leaving any earlier expiry
                        // month and year untouched.
                        try {
                            Date expire = adyenDateFormat.parse(line.getValue());
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(expire);
                            // Calendar months start at zero. An expiry of "11/…" gives MONTH 10,
                            // and adding 1 stores 11.
                            payment.getCardData().setExpireMonth(cal.get(Calendar.MONTH) + 1);
                            payment.getCardData().setExpireYear(cal.get(Calendar.YEAR));
                        } catch (ParseException e) {
                        }
                    }else if(line.getName().equalsIgnoreCase("AID")){
                        if (payment.getCardData() != null)
                            payment.getCardData().setAid(line.getValue());
                    }
                }
            }
        }
    }


    /**
     * Same mapping as fillPaymentWithDataFromAdyenM006, but it matches on getLineKey instead of
     * getName and also accepts preferredName for the preferred application name.
     */
    static void fillPaymentWithDataFromAdyenM010(OldPayment payment, PrintReceiptRequest extraDataFromAdyen) {

        if (payment.getCardData() == null) {
            payment.setCardData(new CardData());
        }
        SimpleDateFormat adyenDateFormat = new SimpleDateFormat("MM'/'yyyy", Locale.US);

        if (extraDataFromAdyen != null && extraDataFromAdyen.getCardholderReceipt() != null) {
            List<ReceiptLine> lines = extraDataFromAdyen.getCardholderReceipt().getContent();
            if (lines != null) {
                for (ReceiptLine line : extraDataFromAdyen.getCardholderReceipt().getContent()) {
                    Log.d(AdyenUtils.class.getSimpleName(), " receipt line " + line.getLineKey() + " : " + line.getValue());

                    // A line without a key ends the whole loop rather than skipping that line, so
                    // no line after it is applied.
                    if(line.getLineKey()==null){
                        Log.d(AdyenUtils.class.getSimpleName(), "line key missing " + line.getName());
                        break;
                    }

                    if (line.getLineKey().equalsIgnoreCase("posEntryMode")){
                        if (line.getValue().equalsIgnoreCase("emv")) {
                            payment.getCardData().setPosEntryMode(CardData.PosEntryMode.CHIP_READER);
                        } else if (line.getValue().equalsIgnoreCase("Contactless")) {
                            payment.getCardData().setPosEntryMode(CardData.PosEntryMode.CONTACTLESS);
                        } else {
                            payment.getCardData().setPosEntryMode(CardData.PosEntryMode.MAGNETIC_READER);
                        }
                    }else if (line.getLineKey().equalsIgnoreCase("cardtype") || line.getLineKey().equalsIgnoreCase("Kartentyp")){
                        payment.getCardData().setBrand(line.getValue());
                    }
                    else if (line.getLineKey().equalsIgnoreCase("prefName") || line.getLineKey().equalsIgnoreCase("preferredName") ){
                        payment.getCardData().setApplicationPreferredName(line.getValue());
                    }else if (line.getLineKey().equalsIgnoreCase("PANSeq") ){
                        payment.getCardData().setPanSeq(line.getValue());
                    }else if (line.getLineKey().equalsIgnoreCase("PAN")){
                        payment.getCardData().setId(line.getValue());
                    } else if (line.getLineKey().equalsIgnoreCase("Expiry")){
                        try {
                            Date expire = adyenDateFormat.parse(line.getValue());
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(expire);
                            payment.getCardData().setExpireMonth(cal.get(Calendar.MONTH) + 1);
                            payment.getCardData().setExpireYear(cal.get(Calendar.YEAR));
                        } catch (ParseException e) {
                        }
                    }else if(line.getLineKey().equalsIgnoreCase("AID")){
                        if (payment.getCardData() != null)
                            payment.getCardData().setAid(line.getValue());
                    }
                }
            }
        }
    }

    /**
     * The value is read as hexadecimal, and bits 16 to 21 select the method. For example, "1F0000"
     * gives 0x1F, which is 31, so NO_CVM. "420300" gives 0x42 & 63, which is 2, so
     * PIN_ONLINE_ENCIPHRED. Non-hex text, or a value above Integer.MAX_VALUE such as "FFFFFFFF",
     * throws NumberFormatException out of fillPayment.
     */
    private static OldPayment.CardHolderVerificationMethod getCardHolderVerificationMethod(Map<String, String> extraDataFromAdyen) {
        OldPayment.CardHolderVerificationMethod result;
        if (extraDataFromAdyen.containsKey("cardHolderVerificationMethodResults")) {
            int rawValue = Integer.parseInt(extraDataFromAdyen.get("cardHolderVerificationMethodResults"), 16);
            switch (((rawValue >> 16) & 63)) {
                case 0:
                    result = OldPayment.CardHolderVerificationMethod.FAIL;
                    break;
                case 1:
                    result = OldPayment.CardHolderVerificationMethod.PIN_OFFLINE_PLAINTEXT;
                    break;
                case 2:
                    result = OldPayment.CardHolderVerificationMethod.PIN_ONLINE_ENCIPHRED;
                    break;
                case 3:
                    result = OldPayment.CardHolderVerificationMethod.PIN_OFFLINE_PLAINTEXT_SIGNATURE;
                    break;
                case 4:
                    result = OldPayment.CardHolderVerificationMethod.PIN_OFFLINE_ENCIPHERED;
                    break;
                case 5:
                    result = OldPayment.CardHolderVerificationMethod.PIN_OFFLINE_ENCIPHERED_SIGNATURE;
                    break;
                case 30:
                    result = OldPayment.CardHolderVerificationMethod.SIGNATURE;
                    break;
                case 31:
                    result = OldPayment.CardHolderVerificationMethod.NO_CVM;
                    break;
                default:
                    result = OldPayment.CardHolderVerificationMethod.UNINITIALIZED;
                    break;
            }
        } else {
            result = OldPayment.CardHolderVerificationMethod.UNINITIALIZED;
        }
        return result;
    }

    /**
     * Returns null when the map has no "mid" entry.
     */
    static String getMerchantIdFromAdyen(Map<String, String> extraDataFromAdyen) {
        String merchantId = extraDataFromAdyen.get("mid");
        return merchantId;
    }

    /**
     * A null request returns cardData untouched. Otherwise both fields are overwritten, with null
     * if the request lacks them, so cardData must be non-null in that case.
     */
    public static CardData updateCardDataWithSignatureRequest(SignatureRequest signatureRequest, CardData cardData) {
        if (signatureRequest != null){
            cardData.setIssuerIdentificationNumber(signatureRequest.getCardBin());
            cardData.setVisibleAccountNumber(signatureRequest.getCardSummary());
        }
        return cardData;
    }
    /**
     * Only an exact, case-sensitive "Shuttle-" prefix is kept as given. For example, "shuttle-x"
     * becomes "Shuttle-shuttlex".
     */
    public static String getDeviceIdFromName(String originalName) {

        if (originalName == null)
            throw new NullPointerException("Cannot convert null name to the valid terminal name");

	if (!originalName.startsWith("Shuttle-")) {

		// Trace: "Adyen-e280-123" is lowercased to "adyen-e280-123". Stripping the prefix gives
		// "-e280-123", removing hyphens gives "e280123", and the result is "Shuttle-e280123".
		// Locale.ENGLISH keeps lowercasing independent of the device locale.
		originalName = originalName.toLowerCase(Locale.ENGLISH);
		String name;
		if (originalName.startsWith("adyen")) {
		    name = originalName.substring("adyen".length(), originalName.length());
		} else if(originalName.startsWith("talnetec")) {
		    name = originalName.substring("talnetec".length(), originalName.length());
		}else {
		    name = originalName;
		}
		// Removes every hyphen, not just the one after a stripped prefix. Because "-" has no
		// special meaning in a regular expression, it is matched literally.
		name = name.replaceAll("-", "");

		originalName = "Shuttle-" + name;
		}

	   return originalName;
    }
}
