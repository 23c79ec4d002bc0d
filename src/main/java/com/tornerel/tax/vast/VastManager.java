package com.tornerel.tax.vast;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.intent.CommonUtils;
import com.tornerel.tax.intent.IntentHelper;
import com.tornerel.tax.intent.ThreadUtil;
import com.tornerel.tax.intent.cache.DiskCacheManager;
import com.tornerel.tax.intent.cache.DiskLruCache;
import com.tornerel.tax.log.LogUtil;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 在后台解析 VAST XML，取出媒体文件地址并下载到磁盘缓存，结果回到主线程交给 VastManagerListener。
 */
public class VastManager {

    public interface VastManagerListener {
        void onVastVideoConfigurationPrepared(VastConfig vastConfig, String resultCode);

        void onVastVideoDownloadStart();
    }

    // 结果码：成功为下载的 HTTP 状态，失败用 VAST 错误码（或下载的 HTTP 状态）
    public static final String VAST_XML_ERROR = "100";
    public static final String VAST_NO_MEDIA_FILE = "403";
    public static final String VAST_DOWNLOAD_ERROR = "401";

    public final boolean shouldCache;
    public volatile boolean startDownload;

    public VastManager(Context context, boolean shouldCache, AdConfigResponse placement) {
        this.shouldCache = shouldCache;
    }

    public boolean isStartDownload() {
        return startDownload;
    }

    public void prepareVastVideoConfiguration(final String vastXml, final VastManagerListener listener, final Context context) {
        ThreadUtil.postToWorkerDelayed(new Runnable() {
            @Override
            public void run() {
                final VastConfig vastConfig = new VastConfig();
                final String resultCode = prepare(vastXml, vastConfig, listener, context);
                ThreadUtil.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVastVideoConfigurationPrepared(VAST_XML_ERROR.equals(resultCode) ? null : vastConfig, resultCode);
                    }
                });
            }
        }, 0);
    }

    // 在工作线程运行，返回结果码
    public String prepare(String vastXml, VastConfig vastConfig, final VastManagerListener listener, Context context) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(vastXml)));
        } catch (Exception e) {
            LogUtil.v("VastManager", "VAST parse error: " + e);
            return VAST_XML_ERROR;
        }
        vastConfig.networkMediaFileUrl = IntentHelper.getFirstTagText(document, "MediaFile");
        if (TextUtils.isEmpty(vastConfig.networkMediaFileUrl)) {
            return VAST_NO_MEDIA_FILE;
        }
        try {
            if (!shouldCache || !DiskCacheManager.init(context)) {
                return VAST_DOWNLOAD_ERROR;
            }
        } catch (Exception | Error e) {
            LogUtil.v("VastManager", "disk cache error: " + e);
            return VAST_DOWNLOAD_ERROR;
        }

        startDownload = true;
        ThreadUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onVastVideoDownloadStart();
            }
        });
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(vastConfig.networkMediaFileUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return String.valueOf(code);
            }
            InputStream in = connection.getInputStream();
            boolean written = DiskCacheManager.writeEntry(vastConfig.networkMediaFileUrl, in);
            in.close();
            DiskLruCache.Entry entry = DiskCacheManager.cache.lruEntries.get(CommonUtils.hashString(vastConfig.networkMediaFileUrl));
            if (!written || entry == null || !entry.readable) {
                return VAST_DOWNLOAD_ERROR;
            }
            vastConfig.diskMediaFileUrl = entry.getCleanFile(0).getAbsolutePath();
            return String.valueOf(code);
        } catch (Exception e) {
            LogUtil.v("VastManager", "media download error: " + e);
            return VAST_DOWNLOAD_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
