package com.tornerel.tax.upload;

import com.tornerel.tax.http.HttpClient;

/**
 * 上传请求的回调：持有上传器和结果监听
 */
public class ListenerCallback implements HttpClient.Callback {

    public ReportUploader uploader;
    public Object listener;
}
