/*
 * Checks under Robolectric that a JSON app config given to TestSdk switches on the SDK's managers:
 * each ad network, the Fyber offerwall, subscription, force update and rate-us are on when their
 * section is present and off when it is left out. fullConfig builds a config with every section,
 * and managers() gives one enabled check per section; the first two tests walk that list. The
 * third test merges an override over the saved game config. The last forwards lifecycle calls
 * before and after configuring, then checks that onDestroy reaches the Zapr and fan adapters.
 */
package in.co.cc.nsdk;

import static org.junit.Assert.*;

import android.app.Activity;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.co.cc.nsdk.ad.AdsNetworkCommon;
import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mediation.VideoCallback;
import in.co.cc.nsdk.ad.startapp.StartAppAdsCallback;
import in.co.cc.nsdk.ad.startapp.StartAppAdsManager;
import in.co.cc.nsdk.ad.startapp.StartAppVideoCallback;
import in.co.cc.nsdk.ad.zapr.ZaprAdsCallback;
import in.co.cc.nsdk.ad.zapr.ZaprVideoCallback;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;
import in.co.cc.nsdk.modules.rateus.RateUsManager;

/** The app config as a game saves, overrides and reads it, what it switches on, and the lifecycle calls. */
@RunWith(RobolectricTestRunner.class)
public class CoreConfigTest {

    /**
     * Each name becomes one incentive entry in this order, and its index is used as both its
     * priority and its ads_priority, so admob at index 4 gets priority 4.
     */
    private static final String[] NETWORKS = {"pokkt", "unityads", "zaprads", "ironsrc", "admob", "mobvista", "inmobi",
            "startapp", "dfp", "dfp_ads", "dfp_cp", "dfp_html"};

    /** Every section, each network enabled (the dfp_cp keys name the app version, 1.0). */
    static String fullConfig() {
        // The sequential entry comes before the twelve networks, so the incentive array holds 13
        // entries, which is the count the networkParams length check expects.
        StringBuilder incentive = new StringBuilder("{\"name\":\"sequential\",\"enable\":true}");
        for (int i = 0; i < NETWORKS.length; i++) {
            // dfp_cp takes a key made from "cp" and the app version; every other network gets "k-"
            // plus its name, such as "k-admob", which the override test finds in the config
            // string.
            String key = NETWORKS[i].equals("dfp_cp") ? "cp|1.0" : "k-" + NETWORKS[i];
            // %2$s repeats the key as key2 and %3$d repeats the index as ads_priority; for i = 4
            // this writes name admob, key and key2 k-admob, priority and ads_priority 4.
            incentive.append(String.format(",{\"name\":\"%s\",\"enable\":true,\"key\":\"%s\",\"key2\":\"%2$s\","
                    + "\"priority\":%d,\"ads_priority\":%3$d,\"param\":{}}", NETWORKS[i], key, i));
        }
        return "{\"game\":{\"level\":3,\"speed\":2.5,\"name\":\"x\"},"
                + "\"leaderboard\":[{\"name\":\"weekly\",\"id\":\"lb-7\",\"title\":\"Week\"}],"
                + "\"incentive\":[" + incentive + "],"
                + "\"subscription\":{\"enable\":true,\"versions\":\"0.9;1.0\",\"subscription_id\":\"sub\"},"
                + "\"force_update\":{\"enable\":true,\"play_store_version\":\"2.0\"},\"rate_us\":{\"enable\":true},"
                + "\"offerwall\":[{\"name\":\"FYBER\",\"key\":\"fy\",\"key1\":\"fy1\"}]}";
    }

    /**
     * The first twelve checks follow the order of NETWORKS, then come Fyber, subscription, force
     * update and rate us, 16 in all; the index in a failure message points into this list.
     */
    private static List<BooleanSupplier> managers() {
        return Arrays.asList(NAZARASDK.Mediation.PokktAd::isEnabled, NAZARASDK.Mediation.UnityAd::isEnabled,
                NAZARASDK.Mediation.ZaprAds::isEnabled, NAZARASDK.Mediation.IronsrcAds::isEnabled,
                NAZARASDK.Mediation.AdMob::isEnabled, NAZARASDK.Mediation.MobVistaAd::isEnabled,
                NAZARASDK.Mediation.InMobi::isEnabled, NAZARASDK.Mediation.StartApp::isEnabled,
                NAZARASDK.Mediation.DFPVideo::isEnabled, NAZARASDK.Mediation.DFPAds::isEnabled,
                NAZARASDK.Mediation.DFPCrosspromo::isEnabled, NAZARASDK.Mediation.DFPHTML::isEnabled,
                NAZARASDK.Offerwall.Fyber::isEnabled, NAZARASDK.GoogleSubscription::isSubscriptionAvailable,
                () -> ForceUpdateManager.getInstance().isEnabled(), () -> RateUsManager.getInstance().isEnabled());
    }

    @Test
    public void everyConfiguredSectionReachesItsManager() {
        TestSdk.start(null);
        TestSdk.configure(fullConfig());
        for (int i = 0; i < managers().size(); i++) {
            assertTrue("manager " + i, managers().get(i).getAsBoolean());
        }
        // Twelve networks plus the sequential entry give 13 parameter sets.
        assertEquals(NETWORKS.length + 1, MediationManager.getInstance().networkParams.length);
        assertEquals("lb-7 Week", NAZARASDK.AppConfig.getLeaderboradID("weekly") + " "
                + NAZARASDK.AppConfig.getLeaderboradTitle("weekly"));
        // A leaderboard name that is not in the config gives null.
        assertNull(NAZARASDK.AppConfig.getLeaderboradID("daily"));

        // The next start reflects the stored config by itself.
        TestSdk.start(null);
        // No configure call precedes this check, so AdMob is on only because of the config stored
        // by the earlier start.
        assertTrue(NAZARASDK.Mediation.AdMob.isEnabled());
    }

    @Test
    public void aLeftOutSectionStaysDisabled() {
        TestSdk.start(null);
        // A config with only a game section leaves every section in managers() off and produces no
        // network parameters.
        TestSdk.configure("{\"game\":{}}");
        for (BooleanSupplier manager : managers()) {
            assertFalse(manager.getAsBoolean());
        }
        assertEquals(0, MediationManager.getInstance().networkParams.length);
        // Mediation init with null callbacks and no networks still reports itself as initialised.
        NAZARASDK.Mediation.init(TestSdk.activity(), null, null);
        assertTrue(MediationManager.getInstance().checkMediationInit());
        assertNull(NAZARASDK.AppConfig.getLeaderboradID("weekly"));
    }

    @Test
    public void gameConfigAndOverrides() throws Exception {
        TestSdk.start(null);
        NAZARASDK.AppConfig.initialSave(fullConfig());
        assertEquals("{\"level\":3,\"speed\":2.5,\"name\":\"x\"}", NAZARASDK.AppConfig.getGameConfig());
        assertEquals("x", new JSONObject(NAZARASDK.AppConfig.getGameConfigString()).getString("name"));

        // An override merges over the saved config and wins over a later initial save.
        NAZARASDK.AppConfig.updateParams("{\"game\":{\"level\":4},\"rate_us\":{\"enable\":false}}");
        // This initial save comes after the override, yet level stays 4 and speed and name stay
        // from the first save once the config is reflected.
        NAZARASDK.AppConfig.initialSave("{\"game\":{\"level\":9}}");
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        assertEquals("{\"level\":4,\"speed\":2.5,\"name\":\"x\"}", NAZARASDK.AppConfig.getGameConfig());
        // The override turns rate-us off, while AdMob, which it does not mention, stays on.
        assertFalse(NAZARASDK.AppConfig.getAppConfig().rate_us.enable);
        assertTrue(NAZARASDK.AppConfig.getAppConfigString().contains("\"k-admob\""));
        assertTrue(NAZARASDK.Mediation.AdMob.isEnabled());
        assertFalse(RateUsManager.getInstance().isEnabled());
    }

    @SuppressWarnings("unchecked")
    private static <T> T quiet(Class<T> type) {
        // Every call on the proxy returns null, so it fits callback interfaces whose methods
        // return void or an object; a method returning a primitive would throw on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> null);
    }

    /**
     * Sends pause, resume, back and an activity result with request code 3444, RESULT_CANCELED and
     * no data.
     */
    private static void forwardAll(Activity act) {
        NAZARASDK.onPause(act);
        NAZARASDK.onResume(act);
        NAZARASDK.onBackPressed();
        NAZARASDK.onActivityResult(3444, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void lifecycleReachesTheManagersAndMediationAdapters() {
        // The same calls are made first on a reset, unconfigured SDK, and they must not throw.
        TestSdk.reset();
        Activity act = TestSdk.activity();
        forwardAll(act);
        NAZARASDK.onDestroy();

        TestSdk.start(null);
        // fan comes first among the incentive entries and is later read back as the first
        // mediation network; zaprads and startapp get priorities 1 and 2.
        TestSdk.configure("{\"incentive\":[{\"name\":\"fan\",\"enable\":true,\"key\":\"fb\",\"key2\":\"fb\","
                + "\"video_key\":\"fb-v\",\"interstitial_key\":\"fb-i\",\"video\":true,\"interstitial\":true},"
                + "{\"name\":\"zaprads\",\"enable\":true,\"key\":\"z\",\"key2\":\"z2\",\"priority\":1,\"ads_priority\":1},"
                + "{\"name\":\"startapp\",\"enable\":true,\"ads\":true,\"key\":\"s\",\"key2\":\"s2\",\"priority\":2,\"ads_priority\":2}]}");
        forwardAll(act);

        NAZARASDK.Mediation.init(act, quiet(VideoCallback.class), quiet(InterstitialCallback.class));
        NAZARASDK.Mediation.ZaprAds.init(act, quiet(ZaprVideoCallback.class), quiet(ZaprAdsCallback.class));
        NAZARASDK.Mediation.StartApp.init(act, quiet(StartAppVideoCallback.class), quiet(StartAppAdsCallback.class));
        AdsNetworkCommon fan = MediationManager.getInstance().mediation_networks.get(0).reference;
        // Waits up to 10000 ms for both the fan and the Zapr video to load.
        assertTrue(TestSdk.await(() -> fan.isVideoAvailable() && NAZARASDK.Mediation.ZaprAds.isVideoAvailable(), 10000));

        // -1 is set before the lifecycle calls, so reading 0 afterwards shows that the StartApp
        // manager received them.
        StartAppAdsManager.getInstance().RETURN_STATUS = -1;
        forwardAll(act);
        assertEquals(0, StartAppAdsManager.getInstance().RETURN_STATUS);
        NAZARASDK.onDestroy();
        // After onDestroy, no video is reported available by Zapr or fan.
        assertFalse(NAZARASDK.Mediation.ZaprAds.isVideoAvailable());
        assertFalse(fan.isVideoAvailable());
    }
}
