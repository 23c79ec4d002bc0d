/* Another name of the hidden-string decoder placeholder (see com.tornerel.tax.CipherUtil). */
package com.tornerel.tax.cipher;

public final class StringDecryptor {

    public static String decrypt(byte[] data, byte[] key) {
        return com.tornerel.tax.CipherUtil.decode(data, key);
    }
}
