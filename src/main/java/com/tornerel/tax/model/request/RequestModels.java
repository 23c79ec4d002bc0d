package com.tornerel.tax.model.request;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestModels {

    /**
     * 事件上报的请求体，按 JSON 发送
     */
    public static class ReportBody {
        public String packageName;
        public String eventId;
        public String eventData;
        public JSONObject eventPayload;

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("packageName", packageName);
                json.put("eventId", eventId);
                json.put("eventData", eventData);
                json.put("payload", eventPayload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
