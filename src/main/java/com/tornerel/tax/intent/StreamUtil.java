package com.tornerel.tax.intent;

import com.tornerel.tax.cipher.StringDecryptor;
import com.tornerel.tax.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class StreamUtil {

    public static final String TAG = StringDecryptor.decrypt(new byte[]{},new byte[]{});

    public static String readStreamToString(InputStream inputStream, Charset charset) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, charset);

            StringBuilder builder = new StringBuilder();
            String line = null;
            BufferedReader reader = new BufferedReader(inputStreamReader);
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            return builder.toString();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if(inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
