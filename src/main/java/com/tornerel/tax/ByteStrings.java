/* Another name of the hidden-string decoder placeholder (see CipherUtil). */
package com.tornerel.tax;

public final class ByteStrings {

    public static final class Decryptor {
        public static String decrypt(byte[] data, byte[] key) {
            return CipherUtil.decode(data, key);
        }
    }
}
