package com.tornerel.tax.intent.cache;

import android.content.Context;
import android.os.StatFs;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.intent.CommonUtils;
import com.tornerel.tax.log.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCacheManager {
    public static final String cacheFileName;
    public static DiskLruCache cache;
    static {
        cacheFileName = CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-99, 105});
    }
    public static boolean init(Context context) {
        if (cache == null) {
            File cacheDir = context.getCacheDir();
            File file = null;
            if (cacheDir != null) {
                String path = cacheDir.getPath();
                file = new File(path + File.separator + cacheFileName);
            }

            if (file == null) {
                return false;
            }

            // Cache size is a fiftieth of the volume, clamped to 30..100 MB
            long size;
            try {
                StatFs statFs = new StatFs(file.getAbsolutePath());
                size = (statFs.getBlockCount() * ((long) statFs.getBlockSize())) / 50L;
            } catch (IllegalArgumentException e) {
                LogUtil.v(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{45, 123}));
                size = 31457280L;
            }

            size = Math.max(Math.min(size, 104857600L), 31457280L);

            try {
                cache = DiskLruCache.open(file, 1, 1, size);
            } catch (IOException e) {
                LogUtil.v(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-13, 4}) + e);
                return false;
            }
        }
        return true;
    }
    public static boolean writeEntry(String url, InputStream inputStream) {
        DiskLruCache diskLruCache = cache;
        if (diskLruCache == null) {
            return false;
        }

        DiskLruCache.Editor editor = null;
        try {
            editor = diskLruCache.edit(CommonUtils.hashString(url));
            if (editor != null) {
                OutputStream bufferedOutputStream = new BufferedOutputStream(editor.newOutputStream(0));
                try {
                    CommonUtils.copyStream(inputStream, bufferedOutputStream);
                    bufferedOutputStream.flush();
                } finally {
                    bufferedOutputStream.close();
                }
                synchronized (cache) {
                    cache.checkClosed();
                    cache.trimToSize();
                    cache.journalWriter.flush();
                }
                // Commit the edit; an entry whose write failed is discarded
                if (editor.hasErrors) {
                    DiskLruCache.completeEdit(diskLruCache, editor, false);
                    diskLruCache.remove(editor.entry.key);
                    return false;
                } else {
                    DiskLruCache.completeEdit(diskLruCache, editor, true);
                }
                return true;
            }
        } catch (Exception e) {
            LogUtil.v(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}), CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }
}
