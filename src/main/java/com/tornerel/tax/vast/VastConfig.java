package com.tornerel.tax.vast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * VAST 解析结果：媒体文件的网络地址和缓存到本地后的路径。
 */
public class VastConfig implements Serializable {

    public String networkMediaFileUrl;
    public String diskMediaFileUrl;

    public String getDiskMediaFileUrl() {
        return diskMediaFileUrl;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("networkMediaFileUrl", networkMediaFileUrl);
            json.put("diskMediaFileUrl", diskMediaFileUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
