package com.tornerel.tax.intent;

import android.content.Context;
import android.net.Uri;

import com.tornerel.tax.intent.urlhandler.UrlHandlerType;
import com.tornerel.tax.log.LogUtil;

import java.util.EnumSet;

/**
 * 把点击 URL 依次交给启用的处理方式 (按 UrlHandlerType 的声明顺序)，第一个成功的为止；
 * 都不成功时交给 FallbackHandler
 */
public class UrlDispatcher {

    // 默认启用的处理方式，initialize() 设置
    public static EnumSet<UrlHandlerType> handlerModes;

    public final EnumSet<UrlHandlerType> modes;
    public final FallbackHandler fallbackHandler;

    public UrlDispatcher(EnumSet<UrlHandlerType> modes, FallbackHandler fallbackHandler) {
        this.modes = modes;
        this.fallbackHandler = fallbackHandler;
    }

    public static void initialize() {
        if (handlerModes == null) {
            handlerModes = EnumSet.allOf(UrlHandlerType.class);
        }
    }

    public void dispatch(Context context, String url) {
        Uri uri = Uri.parse(url);
        for (UrlHandlerType type : modes) {
            if (type.shouldTryHandlingUrl(uri)) {
                try {
                    type.handleUrl(context, uri);
                    return;
                } catch (Exception e) {
                    LogUtil.d("UrlDispatcher", type + " could not open " + url + ": " + e.getMessage());
                }
            }
        }
        fallbackHandler.onUrlNotHandled(url);
    }
}
