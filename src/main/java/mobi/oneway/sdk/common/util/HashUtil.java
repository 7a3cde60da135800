/*
 * Turns text into a fixed-length SHA-256 hex string.
 */
package mobi.oneway.sdk.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    /**
     * The SHA-256 digest of the UTF-8 text, in lower-case hex.
     */
    public static String hash(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // "%02x" gives two digits per byte, treating the byte as unsigned, so byte -1 gives
            // "ff"; the 32-byte digest always yields 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
