package com.tornerel.tax.tracking;

import android.content.Context;

import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.identity.AppConfig;
import com.tornerel.tax.identity.DeviceIdProvider;
import com.tornerel.tax.task.TaskExecutor;
import com.tornerel.tax.task.TaskRunner;
import com.tornerel.tax.upload.ReportUploader;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 事件追踪器：事件交给 TaskRunner 写入本地库，由 ReportUploader 批量上报
 */
public class EventTracker {

    public static final String TAG = "EventTracker";

    public Context context;
    public boolean initialized;
    public String appKey;
    public String requestId;
    public JSONObject deviceInfo;
    public int versionCode;
    public String versionName;
    public DeviceIdProvider deviceIdProvider;
    public TaskExecutor taskExecutor;
    public ReportUploader reportUploader;
    public String url;
    public String key;
    public String iv;
    public final String sessionId = UUID.randomUUID().toString();

    public String getSessionId() {
        return sessionId;
    }

    public AppConfig getAppConfig() {
        return deviceIdProvider;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return AdManager.getInstance().getChannel();
    }

    public String getVersion() {
        return versionName;
    }

    public void track(JSONObject event) {
        if (taskExecutor == null) {
            return;
        }
        taskExecutor.executor.execute(new TaskRunner(taskExecutor, event.toString()));
    }
}
