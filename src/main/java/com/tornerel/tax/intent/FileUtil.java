package com.tornerel.tax.intent;

import com.tornerel.tax.cipher.StringDecryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public final class FileUtil {
    static {
        StringDecryptor.decrypt(new byte[]{},new byte[]{97, 127});
    }

    public static synchronized File resolveFile(File dir, String fileName, boolean createIfNotExist) {
        if (fileName == null) {
            return null;
        }
        File file = null;
        if (dir != null && dir.isDirectory()) {
            file = new File(dir, fileName);
        } else if (dir == null) {
            file = new File(fileName);
        }
        if (!createIfNotExist || ensureFileExists(file)) {
            return file;
        }
        return null;
    }

    public static String readFileText(File file) {
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            StringBuilder content = new StringBuilder();
            String oneLine;
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in));
            while ((oneLine = reader.readLine()) != null) {
                content.append(oneLine);
            }
            return content.toString();
        } catch (Exception | Error ignored) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception | Error ignored) {
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception | Error ignored) {
            }
        }
        return null;
    }

    public static boolean ensureFileExists(File file) {
        try {
            if (file.exists() || file.createNewFile()) {
                return true;
            }
        } catch (Exception | Error ignored) {
        }
        return false;
    }

    public static void writeStringToFile(String data, File dir, String fileName, boolean append) {
        FileOutputStream out = null;
        byte[] dataBytes = data.getBytes();
        try {
            out = new FileOutputStream(resolveFile(dir, fileName, true), append);
            out.write(dataBytes);
            out.flush();
        } catch (Exception | Error ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception | Error ignored) {
                }
            }
        }
    }
}
