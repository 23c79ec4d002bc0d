package com.tornerel.tax.intent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.tornerel.tax.cipher.StringDecryptor;
import com.tornerel.tax.log.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static int cacheSize;
    public static LruCache<String, Bitmap> bitmapCache;

    public static void load(ImageView view, String url) {
        try {
            loadBitmap(view, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBitmap(final ImageView imageView, final String url, final BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (null != imageView) {
            imageView.setTag(url);
        }

        Bitmap bitmap = bitmapCache.get(url);
        if (null != bitmap) {
            ThreadUtil.postToMain(new BitmapDisplayRunnable(bitmap, imageView, url, null));

            LogUtil.iv(StringDecryptor.decrypt(new byte[]{},new byte[]{}), StringDecryptor.decrypt(new byte[]{},new byte[]{-84, 96}));
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.iv(StringDecryptor.decrypt(new byte[]{},new byte[]{-67, -48}), StringDecryptor.decrypt(new byte[]{},new byte[]{-74, -22}));
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(6000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                LogUtil.iv(StringDecryptor.decrypt(new byte[]{},new byte[]{}), StringDecryptor.decrypt(new byte[]{},new byte[]{}));

                if (null != bitmap) {
                    bitmapCache.put(url, bitmap);
                }

                if (null != imageView && null != bitmap) {
                    ThreadUtil.postToMain(new BitmapDisplayRunnable(bitmap, imageView, url, null));
                }
            }
        });
    }

    static {
        new HashMap<>();
        cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int count = 0;
                try {
                    count = bitmap.getByteCount();
                } catch (Exception e) {
                }
                return count;
            }
        };
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    // 主线程显示图片：视图的 tag 仍是这个 url 时才设置（视图可能已被复用）
    public static class BitmapDisplayRunnable implements Runnable {
        public final Bitmap bitmap;
        public final ImageView imageView;
        public final String url;

        public BitmapDisplayRunnable(Bitmap bitmap, ImageView imageView, String url, BitmapCallback callback) {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        public void run() {
            if (null != imageView && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
