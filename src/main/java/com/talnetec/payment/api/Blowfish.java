package com.talnetec.payment.api;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secret of an API request: the request's data encrypted with the caller's API key by the
 * platform's Blowfish cipher (ECB, PKCS5 padding), written as lower-case hex. Caller and app
 * compute it the same way and compare the texts.
 */
public final class Blowfish {

    private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Blowfish() {
    }

    /**
     * Encrypts the UTF-8 bytes of {@code data} with the UTF-8 bytes of {@code key} as the Blowfish
     * key and returns the cipher text as lower-case hex, or null when either is null or the
     * cipher rejects the key (Blowfish keys are at most 56 bytes; an empty key is rejected).
     */
    public static String encryptAndHex(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "Blowfish"));
            return new String(Hex.encodeHex(cipher.doFinal(data.getBytes(UTF_8))));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
