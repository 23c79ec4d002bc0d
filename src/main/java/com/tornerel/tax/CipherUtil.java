/*
 * Placeholder for the SDK's hidden-string decoder. The real decoder is not part of these
 * sources and is not rebuilt: every hidden string decodes to the empty string here. The
 * other decoder names of the code (ByteStrings, crypto.*, cipher.*) hand on to this body.
 */
package com.tornerel.tax;

public final class CipherUtil {

    private CipherUtil() {
    }

    /** Decodes nothing: returns the empty string. */
    public static String decode(byte[] data, byte[] key) {
        return "";
    }

    public static String mix(byte[] data, byte[] key) {
        return decode(data, key);
    }

    public static String decrypt(byte[] data, byte[] key) {
        return decode(data, key);
    }

    public static final class StringDecryptor {
        public static String decrypt(byte[] data, byte[] key) {
            return decode(data, key);
        }
    }

    public static final class Decoder {
        public static String decrypt(byte[] data, byte[] key) {
            return decode(data, key);
        }
    }
}
