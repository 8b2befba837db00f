/*
 * Tests AppConfigUtil on a freshly started test SDK. Updates are merged into the config string
 * stored through SPManager, and reflectFromAppConfig hands a stored ad config to the ad and
 * mediation managers.
 */
package in.co.cc.nsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.co.cc.nsdk.TestSdk;
import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.fyber.FyberManager;
import in.co.cc.nsdk.managers.SPManager;

/** Rules of AppConfigUtil's config merge and hand-off. */
@RunWith(RobolectricTestRunner.class)
public class CoreAppConfigRulesTest {

    @Test
    public void overridesMergeObjectsAtEveryDepthAndReplaceTheRest() throws Exception {
        Application app = TestSdk.start(null);
        AppConfigUtil.saveAppConfig(app, "{\"game\":{\"a\":{\"x\":1,\"y\":2},\"list\":[1,2]},\"rate_us\":{\"enable\":true}}");
        // Nested objects merge key by key, while other values are replaced. Here a {x:1,y:2} plus
        // {y:3} becomes {x:1,y:3}, and list [1,2] becomes [9].
        AppConfigUtil.updateAppConfig(app, "{\"game\":{\"a\":{\"y\":3},\"list\":[9]}}");
        // Neither the malformed update nor the empty one changes the stored result.
        AppConfigUtil.updateAppConfig(app, "{not json");
        AppConfigUtil.updateAppConfig(app, "");
        JSONObject stored = new JSONObject(SPManager.getInstance(app).getAppConfigString());
        assertEquals("{\"x\":1,\"y\":3}", stored.getJSONObject("game").getJSONObject("a").toString());
        assertEquals("[9]", stored.getJSONObject("game").getJSONArray("list").toString());
        // Top-level keys that the update does not name, such as rate_us, are kept.
        assertTrue(stored.getJSONObject("rate_us").getBoolean("enable"));
    }

    @Test
    public void aFailingOrDisabledEntryLeavesTheOthersConfigured() {
        Application app = TestSdk.start(null);
        // mobvista without its "param" object fails in enable; unityads is switched off.
        AppConfigUtil.saveAppConfig(app, "{\"incentive\":[{\"name\":\"mobvista\",\"enable\":true,\"key\":\"m\"},"
                + "{\"name\":\"unityads\",\"enable\":false,\"key\":\"u\"},{\"name\":\"vungle\",\"enable\":true,\"key\":\"v\"},"
                + "{\"name\":\"admob\",\"enable\":true,\"key\":\"a\",\"key2\":\"a2\"}],"
                + "\"offerwall\":[{\"name\":\"TAPJOY\",\"key\":\"t\"}]}");
        // The stored config is applied here.
        AppConfigUtil.reflectFromAppConfig(app, 0);
        // AdMob is enabled, and Unity Ads stays off because its entry has enable set to false.
        assertTrue(AdMobAdsManager.getInstance().isEnabled());
        assertFalse(UnityAdsManager.getInstance().isEnabled());
        assertFalse(FyberManager.getInstance().isEnabled());
        // All four incentive entries reach networkParams: the one that fails and the disabled one
        // are counted too. lTypes stays null.
        assertEquals(4, MediationManager.getInstance().networkParams.length);
        assertNull(AppConfigUtil.lTypes);
    }
}
