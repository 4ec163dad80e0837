/*
 * Hashes text to MD5 over its UTF-8 bytes and returns the digest as upper-case hex.
 */
package jp.obnotia.vamp.player.vast;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
    private HashUtil() {
    }

    /** MD5 of the text, as 32 upper-case hex digits. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // The signum 1 keeps the number positive, and %032X pads with zeros, so a digest that
            // starts with zero bytes still gives 32 digits.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
