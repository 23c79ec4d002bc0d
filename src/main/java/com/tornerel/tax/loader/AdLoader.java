package com.tornerel.tax.loader;

import com.tornerel.tax.report.AdReporter;

public class AdLoader {

    public interface Listener {
        void onSuccess(String result);

        void onFailure(int code, String message);
    }

    // 单条追踪的回调，结果交给 listener
    public static class LoadCallback implements AdReporter.TrackCallback {
        public Listener listener;
    }
}
