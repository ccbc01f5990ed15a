/*
 * Hashes a string's ISO-8859-1 bytes with SHA-1 and returns the digest as lowercase hex, two
 * characters per byte, so 40 characters in all.
 */
package de.raltenia.payment.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

  private static String convertToHex(byte[] data) {
    StringBuilder buf = new StringBuilder();
    for (byte b : data) {
        // Masking drops the sign extension from promoting the byte. Byte 0xAB gives high nibble
        // 0xA and then low nibble 0xB, written as "ab".
        int halfbyte = (b >>> 4) & 0x0F;
        int two_halfs = 0;
        do {
            buf.append(0 <= halfbyte && halfbyte <= 9 ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
            halfbyte = b & 0x0F;
        } while(two_halfs++ < 1);
    }
    return buf.toString();
  }

  public static String createSHA1(String toBeHashed) throws NoSuchAlgorithmException,
      UnsupportedEncodingException {
    return hash("SHA-1", toBeHashed);
  }

  private static String hash(String alogrithm, String toBeHashed)
      throws NoSuchAlgorithmException, UnsupportedEncodingException {
    MessageDigest md = MessageDigest.getInstance(alogrithm);
    // DO NOT REPLACE WITH UTF-8 !! THIS WILL RESULT IN ERRORS!
    md.update(toBeHashed.getBytes("iso-8859-1"), 0, toBeHashed.length());
    byte[] sha1hash = md.digest();
    return convertToHex(sha1hash);
  }
}
