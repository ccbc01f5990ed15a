/*
 * Checks the hex codec: a round trip over all 256 byte values with lower-case output, upper-case
 * input, and rejection of input with an odd length or non-hex characters.
 */
package de.raltenia.payment.communication.psps.computop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexTest {

    @Test
    public void encodesAndDecodesEveryByteValue() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        char[] hex = Hex.encodeHex(all);

        assertEquals("00010203", new String(hex, 0, 8));
        // Each byte takes two chars, so byte 252 starts at char 504 and the last eight chars hold
        // fc to ff.
        assertEquals("fcfdfeff", new String(hex, 504, 8));
        assertArrayEquals(all, Hex.decodeHex(hex));
    }

    @Test
    public void decodesUpperCase() {
        assertArrayEquals(new byte[]{(byte) 0xab, 0x01}, Hex.decodeHex("AB01".toCharArray()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsOddLength() {
        Hex.decodeHex("abc".toCharArray());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsNonHexCharacters() {
        Hex.decodeHex("0g".toCharArray());
    }
}
