package com.tornerel.tax.intent;

import com.tornerel.tax.cipher.StringDecryptor;

import java.nio.charset.Charset;

public class Charsets {
    public static final Charset defaultCharset;

    static {
        StringDecryptor.decrypt(new byte[]{},new byte[]{-83, -49});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{-19, 77});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{43, 122});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{-100, -34});
        StringDecryptor.decrypt(new byte[]{},new byte[]{-19, 35});
        StringDecryptor.decrypt(new byte[]{},new byte[]{46, 113});
        StringDecryptor.decrypt(new byte[]{},new byte[]{-117, 55});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{53, 78});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{25, 92});
        StringDecryptor.decrypt(new byte[]{},new byte[]{-122, -24});
        StringDecryptor.decrypt(new byte[]{},new byte[]{108, 115});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        StringDecryptor.decrypt(new byte[]{},new byte[]{});
        defaultCharset = Charset.forName(StringDecryptor.decrypt(new byte[]{},new byte[]{}));
        Charset.forName(StringDecryptor.decrypt(new byte[]{},new byte[]{-61, 50}));
    }
}
