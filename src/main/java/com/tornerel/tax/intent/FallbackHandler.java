package com.tornerel.tax.intent;

import com.tornerel.tax.log.LogUtil;

/**
 * 所有处理方式都打不开 URL 时由 UrlDispatcher 调用：记录日志
 */
public class FallbackHandler {

    public void onUrlNotHandled(String url) {
        LogUtil.d("FallbackHandler", "no handler could open " + url);
    }
}
