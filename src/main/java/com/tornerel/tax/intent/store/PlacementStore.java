package com.tornerel.tax.intent.store;

import com.tornerel.tax.config.response.AdConfigResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 落地页打开时保存广告配置，页面按 id 取回
 */
public class PlacementStore {

    private static final PlacementStore INSTANCE = new PlacementStore();

    private final Map<String, AdConfigResponse> placements = new HashMap<>();

    public static PlacementStore instance() {
        return INSTANCE;
    }

    public synchronized void register(String id, AdConfigResponse placement) {
        placements.put(id, placement);
    }

    public synchronized AdConfigResponse remove(String id) {
        return placements.remove(id);
    }
}
