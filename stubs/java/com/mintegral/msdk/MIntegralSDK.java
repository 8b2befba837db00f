/* Stand-in for the Mintegral SDK (com.mintegral.msdk), only the members this project calls. */
package com.mintegral.msdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Activity activity) {
    }
}
