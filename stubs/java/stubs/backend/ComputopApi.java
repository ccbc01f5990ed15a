// Stands in for the Computop Paygate, the payment server the Miura card reader's engine
// (ComputopTransactionEngine, through ComputopPaygate) authorises card-present payments with; it
// can't be had. It answers at R.string.connyBaseUrl + "/computop/": emv.aspx (authorisation) and
// reverse.aspx (reversal). Requests and answers are form fields MerchantID, Len and Data, where
// Data is the "key=value&..." text, zero-padded, Blowfish/ECB-encrypted under the merchant's
// Blowfish password and written as upper-case hex; each carries an HMAC-SHA256 MAC keyed with the
// merchant's HMAC password (request: PayID*TransID*MerchantID*Amount*Currency, answer:
// PayID*TransID*MerchantID*Status*Code). Merchants and passwords are the COMPUTOP entries of the
// data file's payment options. An authorisation is approved when the MAC is right and the amount
// lies within the configuration's limits; an amount ending in 51 cents is declined (insufficient
// funds), as test cards are.
package stubs.backend;

import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class ComputopApi {

    static final String CODE_OK = "00000000";

    private final BackendState s;

    ComputopApi(BackendState state) {
        this.s = state;
    }

    Http.Response handle(Http.Request r, String path) {
        String merchantId = r.param("MerchantID");
        String data = r.param("Data");
        String len = r.param("Len");
        JsonObject config = config(merchantId);
        if (config == null) {
            return plain(merchantId, "FAILED", "20000005", "Unknown MerchantID");
        }
        if (data == null) {
            return plain(merchantId, "FAILED", "20000006", "Data is missing");
        }
        String blowfish = Json.str(config, "blowfish");
        String hmac = Json.str(config, "hmac");
        Map<String, String> request;
        try {
            byte[] plainBytes = crypt(Cipher.DECRYPT_MODE, blowfish, unhex(data.trim()));
            int length = plainBytes.length;
            if (len != null) {
                length = Math.min(length, Integer.parseInt(len.trim()));
            }
            int end = 0;
            while (end < length && plainBytes[end] != 0) {
                end++;
            }
            request = split(new String(plainBytes, 0, end, Http.UTF_8));
        } catch (RuntimeException | GeneralSecurityException e) {
            return plain(merchantId, "FAILED", "20000007", "Data can't be decrypted");
        }
        if (path.endsWith("/emv.aspx")) {
            return authorize(merchantId, config, blowfish, hmac, request);
        } else if (path.endsWith("/reverse.aspx")) {
            return reverse(merchantId, blowfish, hmac, request);
        }
        return plain(merchantId, "FAILED", "20000001", "Unknown Paygate page " + path);
    }

    private Http.Response authorize(String merchantId, JsonObject config, String blowfish, String hmac,
            Map<String, String> request) {
        String transId = get(request, "TransID");
        String amountText = get(request, "Amount");
        String currency = get(request, "Currency");
        Model.ComputopAuthorization auth = new Model.ComputopAuthorization();
        auth.payId = s.randomHex(16);
        auth.xId = s.randomHex(16);
        auth.transId = transId;
        auth.refNr = get(request, "RefNr");
        auth.merchantId = merchantId;
        auth.currency = currency;
        auth.request = request;
        auth.time = new Date();
        String expectedMac = mac(hmac, "", transId, merchantId, amountText, currency);
        long amount = -1;
        try {
            amount = Long.parseLong(amountText == null ? "" : amountText.trim());
        } catch (NumberFormatException ignored) {
            // stays -1
        }
        auth.amount = amount;
        Long min = Json.lng(config, "minimumAmount");
        Long max = Json.lng(config, "maximumAmount");
        String description;
        if (!expectedMac.equalsIgnoreCase(get(request, "MAC"))) {
            auth.status = "FAILED";
            auth.code = "20000004";
            description = "MAC invalid";
        } else if (amount <= 0 || min != null && amount < min || max != null && amount > max) {
            auth.status = "FAILED";
            auth.code = "21000013";
            description = "Invalid amount";
        } else if (get(request, "EMVData") == null && get(request, "TrackData") == null) {
            auth.status = "FAILED";
            auth.code = "21000014";
            description = "No card data";
        } else if (amount % 100 == 51) {
            auth.status = "FAILED";
            auth.code = "21000051";
            description = "Insufficient funds";
        } else {
            auth.status = "AUTO".equalsIgnoreCase(get(request, "Capture")) ? "OK" : "AUTHORIZED";
            auth.code = CODE_OK;
            description = "success";
        }
        s.computop.add(auth);
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("mid", merchantId);
        answer.put("PayID", auth.payId);
        answer.put("XID", auth.xId);
        answer.put("TransID", transId);
        answer.put("Status", auth.status);
        answer.put("Code", auth.code);
        answer.put("Description", description);
        if (CODE_OK.equals(auth.code)) {
            // The authorisation code is six random digits made up here, where the real Paygate
            // returns the code the card issuer gave. The EMVData set below is also one fixed value
            // for every approval and another for every decline, whatever card data came in.
            answer.put("AuthCode", s.randomDigits(6));
            answer.put("EMVData", "8A023030");
            answer.put("vuNr", Json.str(config, "acquirerId"));
        } else {
            answer.put("EMVData", "8A023035");
        }
        answer.put("MAC", mac(hmac, auth.payId, transId, merchantId, auth.status, auth.code));
        return encrypted(merchantId, blowfish, answer);
    }

    private Http.Response reverse(String merchantId, String blowfish, String hmac, Map<String, String> request) {
        String payId = get(request, "PayID");
        String transId = get(request, "TransID");
        String amount = get(request, "Amount");
        String currency = get(request, "Currency");
        Model.ComputopAuthorization auth = null;
        for (Model.ComputopAuthorization candidate : s.computop) {
            if (candidate.payId.equalsIgnoreCase(payId == null ? "" : payId)) {
                auth = candidate;
            }
        }
        String status;
        String code;
        String description;
        if (!mac(hmac, payId, transId, merchantId, amount, currency).equalsIgnoreCase(get(request, "MAC"))) {
            status = "FAILED";
            code = "20000004";
            description = "MAC invalid";
        } else if (auth == null || !CODE_OK.equals(auth.code)) {
            status = "FAILED";
            code = "21000060";
            description = "No authorisation to reverse";
        } else if (auth.reversed) {
            status = "FAILED";
            code = "21000061";
            description = "Reversed already";
        } else {
            auth.reversed = true;
            status = "OK";
            code = CODE_OK;
            description = "success";
        }
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("mid", merchantId);
        answer.put("PayID", payId);
        answer.put("XID", s.randomHex(16));
        answer.put("TransID", transId);
        answer.put("Status", status);
        answer.put("Code", code);
        answer.put("Description", description);
        answer.put("MAC", mac(hmac, payId, transId, merchantId, status, code));
        return encrypted(merchantId, blowfish, answer);
    }

    /** The COMPUTOP configuration with this computopMerchantId in any merchant's options. */
    private JsonObject config(String merchantId) {
        if (merchantId == null) {
            return null;
        }
        for (Model.Merchant m : s.merchants) {
            for (JsonObject config : ConnyApi.pspConfigs(m, "COMPUTOP", null)) {
                if (merchantId.equals(Json.str(config, "computopMerchantId"))) {
                    return config;
                }
            }
        }
        return null;
    }

    private Http.Response encrypted(String merchantId, String blowfish, Map<String, String> answer) {
        byte[] plain = join(answer).getBytes(Http.UTF_8);
        try {
            String data = hex(crypt(Cipher.ENCRYPT_MODE, blowfish, Arrays.copyOf(plain, (plain.length + 7) / 8 * 8)));
            return Http.Response.text(200, "text/plain; charset=UTF-8",
                    "MerchantID=" + enc(merchantId) + "&Len=" + plain.length + "&Data=" + data);
        } catch (GeneralSecurityException e) {
            return plain(merchantId, "FAILED", "20000008", "Encryption failed");
        }
    }

    /** Computop's unencrypted error answer. */
    private static Http.Response plain(String merchantId, String status, String code, String description) {
        return Http.Response.text(200, "text/plain; charset=UTF-8", "MerchantID=" + enc(merchantId == null ? "" : merchantId)
                + "&Status=" + status + "&Code=" + code + "&Description=" + enc(description));
    }

    private static byte[] crypt(int mode, String key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(Http.UTF_8), "Blowfish"));
        return cipher.doFinal(data);
    }

    static String mac(String key, String... parts) {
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
            hmac.init(new SecretKeySpec(key.getBytes(Http.UTF_8), "HmacSHA256"));
            return hex(hmac.doFinal(text.toString().getBytes(Http.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(Map<String, String> values, String key) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static Map<String, String> split(String text) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            values.put(Http.decode(equals < 0 ? pair : pair.substring(0, equals)),
                    Http.decode(equals < 0 ? "" : pair.substring(equals + 1)));
        }
        return values;
    }

    private static String join(Map<String, String> values) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(enc(entry.getValue()));
        }
        return text.toString();
    }

    private static String enc(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return BackendState.hex(bytes).toUpperCase(Locale.US);
    }

    private static byte[] unhex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
