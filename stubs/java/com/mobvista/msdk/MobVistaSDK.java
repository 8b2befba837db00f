/* Stand-in for the MobVista SDK (com.mobvista.msdk), only the members this project calls. */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    /** Tests set this to make every load answer no fill. */
    public static boolean noFill;

    private Map<String, String> config;
    private Map<String, Object> preloaded;

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        this.config = config;
    }

    public void preload(Map<String, Object> properties) {
        this.preloaded = properties;
    }
}
