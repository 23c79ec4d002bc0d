package com.tornerel.tax.intent.urlhandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tornerel.tax.intent.IntentHelper;

/**
 * 点击 URL 的处理方式。UrlDispatcher 按声明顺序尝试 shouldTryHandlingUrl 为 true 的方式，
 * handleUrl 抛出异常表示没能打开
 */
public enum UrlHandlerType {

    // nativebrowser://... ：用系统浏览器打开 URL 参数里的地址
    OPEN_NATIVE_BROWSER {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return "nativebrowser".equalsIgnoreCase(uri.getScheme());
        }

        @Override
        public void handleUrl(Context context, Uri uri) throws Exception {
            IntentHelper.launchIntent(context, IntentHelper.buildNativeBrowserIntent(uri));
        }
    },

    // share://tweet?... ：分享
    HANDLE_SHARE_TWEET {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return "share".equalsIgnoreCase(uri.getScheme()) && "tweet".equalsIgnoreCase(uri.getHost());
        }

        @Override
        public void handleUrl(Context context, Uri uri) throws Exception {
            IntentHelper.launchIntent(context, IntentHelper.generateShareTwitterIntent(uri));
        }
    },

    // 非 http(s) 的 URL (应用市场、deep link)：交给能处理它的应用
    FOLLOW_DEEP_LINK {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return uri.getScheme() != null && !isHttp(uri);
        }

        @Override
        public void handleUrl(Context context, Uri uri) throws Exception {
            IntentHelper.handleIntent(context, new Intent(Intent.ACTION_VIEW, uri));
        }
    },

    // http(s)：在应用内浏览器打开
    OPEN_IN_APP_BROWSER {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return isHttp(uri);
        }

        @Override
        public void handleUrl(Context context, Uri uri) throws Exception {
            IntentHelper.openInAppBrowser(context, uri, null);
        }
    },

    // 不处理
    NOOP {
        @Override
        public boolean shouldTryHandlingUrl(Uri uri) {
            return false;
        }

        @Override
        public void handleUrl(Context context, Uri uri) {
        }
    };

    public abstract boolean shouldTryHandlingUrl(Uri uri);

    public abstract void handleUrl(Context context, Uri uri) throws Exception;

    static boolean isHttp(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }
}
