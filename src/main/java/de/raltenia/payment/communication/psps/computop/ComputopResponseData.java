package de.raltenia.payment.communication.psps.computop;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The decrypted answer of the Computop Paygate to an authorisation or a reversal: the
 * {@code key=value} pairs of the response's Data block. Keys are matched without regard to case
 * (Computop answers "PayID", "payid" and "mid" alike).
 *
 * <p>A response counts as approved when {@code Code} is {@value #CODE_SUCCESS} and {@code Status}
 * is {@code OK} or {@code AUTHORIZED}.</p>
 */
public class ComputopResponseData {

    /** The Computop code of a successful request. */
    public static final String CODE_SUCCESS = "00000000";

    private final Map<String, String> mValues;

    public ComputopResponseData(Map<String, String> values) {
        Map<String, String> lowerCased = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            lowerCased.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
        }
        mValues = Collections.unmodifiableMap(lowerCased);
    }

    private String get(String key) {
        return mValues.get(key.toLowerCase(Locale.US));
    }

    /** Computop's payment id ({@code PayID}); the reference for reversals and captures. */
    public String getPayId() {
        return get("PayID");
    }

    /** Computop's id of this single request ({@code XID}). */
    public String getXId() {
        return get("XID");
    }

    /** The merchant's transaction id echoed back ({@code TransID}). */
    public String getTransId() {
        return get("TransID");
    }

    /** {@code mid}: the merchant id Computop answered for. */
    public String getMerchantId() {
        return get("mid");
    }

    /** {@code Status}: OK, AUTHORIZED or FAILED. */
    public String getStatus() {
        return get("Status");
    }

    /** {@code Code}: eight digits, {@value #CODE_SUCCESS} on success. */
    public String getResponseCode() {
        return get("Code");
    }

    /** {@code Description}: Computop's text for the code. */
    public String getDescription() {
        return get("Description");
    }

    /** {@code EMVData}: the issuer's answer (authorisation response TLV) as hex text. */
    public String getEmvData() {
        return get("EMVData");
    }

    /** {@code vuNr}: the acquirer's contract number (Vertragsunternehmen) of the merchant. */
    public String getVuNr() {
        return get("vuNr");
    }

    /** {@code AuthCode}: the issuer's approval code, when there is one. */
    public String getAuthCode() {
        return get("AuthCode");
    }

    /** {@code MAC}: Computop's HMAC over PayID, TransID, merchant id, Status and Code. */
    public String getMac() {
        return get("MAC");
    }

    public boolean isApproved() {
        String status = getStatus();
        return CODE_SUCCESS.equals(getResponseCode())
                && ("OK".equalsIgnoreCase(status) || "AUTHORIZED".equalsIgnoreCase(status));
    }

    /** Every pair of the response, keys in lower case. */
    public Map<String, String> getValues() {
        return mValues;
    }

    @Override
    public String toString() {
        return "ComputopResponseData" + mValues;
    }
}
