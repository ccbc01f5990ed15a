/*
 * Checks Blowfish.encryptAndHex against the JDK's own Blowfish in ECB mode with PKCS5 padding,
 * which works as an independent decryptor. The tests also cover determinism, sensitivity to the
 * data and the key, a null result for unusable keys, and Hex.encodeHex.
 */
package com.talnetec.payment.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishTest {

    private static final String KEY = "0123456789abcdef0123456789abcdef";
    /**
     * 49 bytes, which PKCS5 padding takes to 56, so the secret has 112 hex digits.
     */
    private static final String DATA = "1000;EUR;Coffee;42;payment.ACTION_PAYMENT_REQUEST";

    @Test
    public void secretIsLowerCaseHexOfWholeBlocksThatDecryptsToTheData() throws Exception {
        String secret = Blowfish.encryptAndHex(DATA, KEY);

        // Each group of 16 hex digits is one 8-byte Blowfish block.
        assertTrue(secret, secret.matches("([0-9a-f]{16})+"));
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        byte[] plain = cipher.doFinal(hexToBytes(secret));
        assertEquals(DATA, new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void secretDependsOnDataAndKeyButNotOnTheCall() {
        String secret = Blowfish.encryptAndHex(DATA, KEY);

        // ECB uses no IV, so identical input must give an identical secret.
        assertEquals(secret, Blowfish.encryptAndHex(DATA, KEY));
        assertNotEquals(secret, Blowfish.encryptAndHex(DATA.replace("1000", "1001"), KEY));
        assertNotEquals(secret, Blowfish.encryptAndHex(DATA, KEY.replace('0', '1')));
    }

    @Test
    public void noSecretWithoutAUsableKey() {
        assertNull(Blowfish.encryptAndHex(DATA, null));
        assertNull(Blowfish.encryptAndHex(DATA, ""));
        // A 64-byte key is 512 bits, more than the 448 that Blowfish allows.
        assertNull(Blowfish.encryptAndHex(DATA, KEY + KEY));
    }

    @Test
    public void hexWritesTwoLowerCaseDigitsPerByte() {
        assertEquals("00ff0fa0", new String(Hex.encodeHex(new byte[]{0, (byte) 0xff, 0x0f, (byte) 0xa0})));
    }

    private static byte[] hexToBytes(String hex) {
        // Two hex digits per byte, e.g. "ff" parses to 255, which the cast stores as -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
