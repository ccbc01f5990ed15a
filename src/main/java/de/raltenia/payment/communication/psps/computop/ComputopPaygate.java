package de.raltenia.payment.communication.psps.computop;

import de.raltenia.payment.logic.data.payment.ComputopPspConfigurationData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the Computop Paygate for card-present (EMV) payments read by the Miura reader.
 *
 * <p>Every call is a form POST of three fields, {@code MerchantID}, {@code Len} and {@code Data}.
 * {@code Data} is the request's {@code key=value&...} text (values URL-encoded, UTF-8), padded
 * with zero bytes to a multiple of eight, encrypted with Blowfish (ECB) under the merchant's
 * Blowfish password and written as upper-case hex; {@code Len} is the length of the plain text in
 * bytes. The request text carries a {@code MAC}: upper-case hex HMAC-SHA256, keyed with the
 * merchant's HMAC password, over the fields named below joined by {@code *}. The answer has the
 * same three fields; its decrypted Data is read into a {@link ComputopResponseData}.</p>
 *
 * <p>The calls block: run them off the main thread.</p>
 */
public class ComputopPaygate {

    /** Path of the card-present authorisation below the base URL. */
    public static final String AUTHORIZE_PATH = "emv.aspx";
    /** Path of the reversal below the base URL. */
    public static final String REVERSE_PATH = "reverse.aspx";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int TIMEOUT_MS = 30000;

    private final String mBaseUrl;
    private final String mMerchantId;
    private final String mBlowfishPassword;
    private final String mMacPassword;

    /**
     * @param baseUrl the Paygate's address up to its last slash, e.g. {@code http://host/computop/}
     */
    public ComputopPaygate(String baseUrl, ComputopPspConfigurationData configuration) {
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        mMerchantId = configuration.getMerchantId();
        mBlowfishPassword = configuration.getBlowfishPassword();
        mMacPassword = configuration.getMacPassword();
    }

    /**
     * Authorises a card-present payment. {@code fields} holds the request's own fields (TransID,
     * Amount, Currency, EMVData, ...); the MAC over {@code *TransID*MerchantID*Amount*Currency}
     * (the empty first part is the PayID, not known yet) is added here.
     */
    public ComputopResponseData authorize(Map<String, String> fields) throws IOException {
        Map<String, String> request = new LinkedHashMap<String, String>(fields);
        request.put("MAC", mac("", fields.get("TransID"), mMerchantId, fields.get("Amount"),
                fields.get("Currency")));
        return post(AUTHORIZE_PATH, request);
    }

    /**
     * Reverses an authorisation. MAC over {@code PayID*TransID*MerchantID*Amount*Currency}.
     */
    public ComputopResponseData reverse(String payId, String transId, long amount, String currency)
            throws IOException {
        Map<String, String> request = new LinkedHashMap<String, String>();
        request.put("PayID", payId);
        request.put("TransID", transId);
        request.put("Amount", String.valueOf(amount));
        request.put("Currency", currency);
        request.put("MAC", mac(payId, transId, mMerchantId, String.valueOf(amount), currency));
        return post(REVERSE_PATH, request);
    }

    private ComputopResponseData post(String path, Map<String, String> fields) throws IOException {
        byte[] plain = join(fields).getBytes(UTF_8);
        String body = "MerchantID=" + encode(mMerchantId)
                + "&Len=" + plain.length
                + "&Data=" + encrypt(plain);

        HttpURLConnection connection = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bodyBytes = body.getBytes(UTF_8);
            connection.setFixedLengthStreamingMode(bodyBytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bodyBytes);
            out.close();

            int httpCode = connection.getResponseCode();
            if (httpCode < 200 || httpCode > 299) {
                throw new IOException("Computop answered HTTP " + httpCode);
            }
            return parseAnswer(new String(readAll(connection.getInputStream()), UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads {@code MerchantID=..&Len=..&Data=..}. An answer without Data (Computop's plain error
     * answer) is read as the pairs themselves.
     */
    ComputopResponseData parseAnswer(String answer) throws IOException {
        Map<String, String> outer = split(answer.trim());
        String data = null;
        String len = null;
        for (Map.Entry<String, String> entry : outer.entrySet()) {
            if ("data".equalsIgnoreCase(entry.getKey())) {
                data = entry.getValue();
            } else if ("len".equalsIgnoreCase(entry.getKey())) {
                len = entry.getValue();
            }
        }
        if (data == null) {
            return new ComputopResponseData(outer);
        }
        byte[] plain = decrypt(data);
        int length = plain.length;
        if (len != null) {
            try {
                length = Math.min(length, Integer.parseInt(len.trim()));
            } catch (NumberFormatException e) {
                throw new IOException("Invalid Len in Computop answer: " + len);
            }
        }
        // Zero padding is cut off by Len, or, without Len, at the first zero byte.
        int end = 0;
        while (end < length && plain[end] != 0) {
            end++;
        }
        ComputopResponseData response =
                new ComputopResponseData(split(new String(plain, 0, end, UTF_8)));
        String mac = response.getMac();
        if (mac != null) {
            String expected = mac(response.getPayId(), response.getTransId(), mMerchantId,
                    response.getStatus(), response.getResponseCode());
            if (!expected.equalsIgnoreCase(mac)) {
                throw new IOException("Computop answer has an invalid MAC");
            }
        }
        return response;
    }

    private String encrypt(byte[] plain) throws IOException {
        byte[] padded = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mBlowfishPassword.getBytes(UTF_8), "Blowfish"));
            return new String(Hex.encodeHex(cipher.doFinal(padded))).toUpperCase(Locale.US);
        } catch (GeneralSecurityException e) {
            throw new IOException("Blowfish encryption failed", e);
        }
    }

    private byte[] decrypt(String hex) throws IOException {
        try {
            byte[] cipherText = Hex.decodeHex(hex.trim().toCharArray());
            if (cipherText.length % 8 != 0) {
                throw new IOException("Computop Data is not a whole number of Blowfish blocks");
            }
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mBlowfishPassword.getBytes(UTF_8), "Blowfish"));
            return cipher.doFinal(cipherText);
        } catch (GeneralSecurityException e) {
            throw new IOException("Blowfish decryption failed", e);
        } catch (IllegalArgumentException e) {
            throw new IOException("Computop Data is not hex", e);
        }
    }

    private String mac(String... parts) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                text.append('*');
            }
            if (parts[i] != null) {
                text.append(parts[i]);
            }
        }
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(mMacPassword.getBytes(UTF_8), "HmacSHA256"));
            return new String(Hex.encodeHex(hmac.doFinal(text.toString().getBytes(UTF_8))))
                    .toUpperCase(Locale.US);
        } catch (GeneralSecurityException e) {
            throw new IOException("HMAC failed", e);
        }
    }

    private static String join(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return text.toString();
    }

    private static Map<String, String> split(String text) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
