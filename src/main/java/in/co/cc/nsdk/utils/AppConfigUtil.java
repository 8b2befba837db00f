/*
 * Keeps the app config in SPManager as a shipped copy and an update, where the update is built by
 * merging new JSON over the string SPManager returns. It then pushes the config read back from
 * SPManager into mediation, the ad network managers, subscription, force update, rate us and the
 * offer wall. updateAppConfig reads, merges and writes in one call. reflectFromAppConfig reads
 * whatever SPManager holds at that moment, so an update reaches the managers only when reflect is
 * called after it is stored. The only state kept here is lTypes, which each reflect overwrites.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.dfp.DFPAdsManager;
import in.co.cc.nsdk.ad.dfp.DFPCrosspromoManager;
import in.co.cc.nsdk.ad.dfp.DFPHTMLManager;
import in.co.cc.nsdk.ad.dfp.DFPManager;
import in.co.cc.nsdk.ad.inmobi.InMobiManager;
import in.co.cc.nsdk.ad.ironesrc.IronsrcManager;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mobvista.MobVistaManager;
import in.co.cc.nsdk.ad.pokkt.PokktAdsManager;
import in.co.cc.nsdk.ad.startapp.StartAppAdsManager;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.fyber.FyberManager;
import in.co.cc.nsdk.fyber.OfferwallType;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.model.appconfig.Incentive;
import in.co.cc.nsdk.model.appconfig.LeaderboardType;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;
import in.co.cc.nsdk.modules.rateus.RateUsManager;
import in.co.cc.nsdk.subscription.CheckUserSubscription;

/**
 * Stores the app config and hands it on to the managers.
 */
public class AppConfigUtil {

    /**
     * The "leaderboard" list of the last reflected config.
     */
    public static List<LeaderboardType> lTypes;

    /**
     * Stores the config the game ships with (the fallback; an update wins on read).
     */
    public static void saveAppConfig(Context context, String config) {
        SPManager.getInstance(context).saveAppConfig(config);
    }

    /**
     * Merges the given JSON over the stored config and stores the result as the update. Objects
     * merge key by key at every depth; lists and values replace what was there.
     */
    public static void updateAppConfig(Context context, String properties) {
        // TextUtils.isEmpty also catches null, so null or empty input is logged and ignored,
        // leaving the stored update as it was.
        if (TextUtils.isEmpty(properties)) {
            NLog.e("updateAppConfig: empty config");
            return;
        }
        SPManager spManager = SPManager.getInstance(context);
        try {
            String stored = spManager.getAppConfigString();
            // With nothing stored, the merge starts from an empty object and the update becomes
            // the given properties alone. A stored string that is not valid JSON throws here, and
            // the catch drops the whole update.
            JSONObject config = TextUtils.isEmpty(stored) ? new JSONObject() : new JSONObject(stored);
            merge(config, new JSONObject(properties));
            spManager.updateAppConfig(config.toString());
        } catch (JSONException e) {
            NLog.e("updateAppConfig: invalid JSON " + e.getMessage());
        }
    }

    /**
     * Recurses only when both sides hold an object under the key; otherwise the update's value is
     * put as it is. For example, target {"a":{"x":1,"y":2},"b":[1]} merged with
     * {"a":{"y":3},"b":[2]} gives {"a":{"x":1,"y":3},"b":[2]}, and an object in the update over a
     * plain value or list replaces it whole.
     */
    private static void merge(JSONObject target, JSONObject update) throws JSONException {
        Iterator<String> keys = update.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = update.get(key);
            JSONObject existing = target.optJSONObject(key);
            if (value instanceof JSONObject && existing != null) {
                merge(existing, (JSONObject) value);
            } else {
                target.put(key, value);
            }
        }
    }

    /**
     * Hands the stored config to mediation, the ad managers, subscription, force update, rate us
     * and the offer wall, and keeps the leaderboard list. Code 0 (the one the SDK uses) reflects
     * everything; no partial codes are defined, so every code does the same. Each hand-off runs in
     * its own try/catch, so one failing manager does not keep config from the others.
     */
    public static void reflectFromAppConfig(Context context, int code) {
        // A missing stored config is replaced by a default SDKAppConfig, so every step below still
        // runs with that object's field values.
        SDKAppConfig config = SPManager.getInstance(context).getAppConfig();
        if (config == null) {
            config = new SDKAppConfig();
        }
        NLog.d("reflectFromAppConfig code " + code);
        // A null incentive list becomes empty, so mediation still receives a list and the loop
        // below does nothing. Mediation gets every entry, disabled ones included; the filtering
        // happens only in the loop.
        List<Incentive> incentives = config.incentive != null ? config.incentive : new ArrayList<Incentive>();
        try {
            MediationManager.getInstance().setNetworkData(incentives);
        } catch (Throwable e) {
            NLog.e("reflect mediation: " + e);
        }
        for (Incentive incentive : incentives) {
            // Null entries, disabled networks and nameless ones are skipped; a null name would
            // throw in enableNetwork's string switch.
            if (incentive == null || !incentive.enable || incentive.name == null) {
                continue;
            }
            try {
                enableNetwork(incentive);
            } catch (Throwable e) {
                NLog.e("reflect " + incentive.name + ": " + e);
            }
        }
        try {
            SDKAppConfig.Subscription s = config.subscription;
            // A missing section skips the call, so the subscription manager keeps whatever an
            // earlier reflect gave it rather than being disabled; force update and rate us behave
            // the same way.
            if (s != null) {
                CheckUserSubscription.getInstance().enable(s.enable, s.versions, s.device_ids, s.test_mode,
                        s.subscription_id, s.check_url, s.redirect_package, s.debug, s.secret, s.license_key,
                        s.is_subscription, s.gratify_value);
            }
        } catch (Throwable e) {
            NLog.e("reflect subscription: " + e);
        }
        try {
            SDKAppConfig.ForceUpdate f = config.force_update;
            if (f != null) {
                ForceUpdateManager.getInstance().enable(f.enable, f.debug, f.play_store_version, f.excluded_versions,
                        f.skip_excluded_version, f.device_ids, f.title, f.message);
            }
        } catch (Throwable e) {
            NLog.e("reflect force_update: " + e);
        }
        try {
            SDKAppConfig.RateUs r = config.rate_us;
            if (r != null) {
                RateUsManager.getInstance().enable(r.enable, r.debug, r.excluded_versions, r.device_ids, r.title,
                        r.message, r.icon_name, r.bg_img, r.first_launch_session, r.later_session, r.no_thanks_session);
            }
        } catch (Throwable e) {
            NLog.e("reflect rate_us: " + e);
        }
        try {
            if (config.offerwall != null) {
                for (OfferwallType type : config.offerwall) {
                    // Only entries named FYBER are used. Each match calls enable again, so with
                    // duplicate entries the last one's keys are the last passed.
                    if (type != null && OfferwallType.Name.FYBER.equals(type.name)) {
                        FyberManager.getInstance().enable(type.key, type.key1, false, false);
                    }
                }
            }
        } catch (Throwable e) {
            NLog.e("reflect offerwall: " + e);
        }
        // Runs outside any try, after all hand-offs. A null leaderboard list leaves lTypes null,
        // not empty.
        lTypes = config.leaderboard;
    }

    /**
     * Configures the direct manager of one enabled network. debug is test_ads; networks without a
     * direct manager (sequential, fan, vungle, appnext, house_ads) are configured by mediation
     * alone.
     */
    private static void enableNetwork(Incentive n) {
        // Matches exact lowercase names only; any other name, including a case variant such as
        // "AdMob", reaches the default branch and is only logged.
        switch (n.name) {
            case "pokkt": {
                PokktAdsManager m = PokktAdsManager.getInstance();
                // Pokkt alone takes param and test_gratify in enable, and it gets ads_priority
                // there while setPriorities receives priority alone.
                m.enable(n.key, n.key2, n.param, n.test_ads, n.ads_priority, n.test_gratify, n.ads, n.sdk_debug);
                m.setPriorities(n.priority);
                m.setTimeOut(n.timeout_interstitial, n.timeout_video);
                m.setWeightageCount(n.video_weightage, n.ads_weightage);
            }
            break;
            case "unityads": {
                UnityAdsManager m = UnityAdsManager.getInstance();
                m.enable(n.key, n.test_ads, n.sdk_debug);
                // Unity gets both priorities in setPriorities but no ads flag, and only the video
                // weightage.
                m.setPriorities(n.priority, n.ads_priority);
                m.setTimeOut(n.timeout_interstitial, n.timeout_video);
                m.setWeightageCount(n.video_weightage);
            }
            break;
            case "zaprads": {
                ZaprAdsManager m = ZaprAdsManager.getInstance();
                // data_sdk_enable is passed to Zapr only.
                m.enable(n.key, n.key2, n.test_ads, n.sdk_debug, n.data_sdk_enable);
                m.setPriorities(n.priority, n.ads_priority, n.ads);
                m.setSkippable(n.skippable);
                m.setTimeOut(n.timeout_interstitial, n.timeout_video);
                m.setWeightageCount(n.video_weightage, n.ads_weightage);
            }
            break;
            case "ironsrc": {
                IronsrcManager m = IronsrcManager.getInstance();
                // Iron Source and AdMob are the only networks given banner_param, banner_priority
                // and the banner flag.
                m.enable(n.key, n.test_ads, n.sdk_debug, n.banner_param);
                m.setPriorities(n.priority, n.ads_priority, n.banner_priority, n.ads, n.banner);
                m.setTimeOut(n.timeout_interstitial, n.timeout_video);
                m.setWeightageCount(n.video_weightage, n.ads_weightage);
            }
            break;
            case "admob": {
                AdMobAdsManager m = AdMobAdsManager.getInstance();
                // AdMob alone takes a separate banner_key besides key and key2.
                m.enable(n.key, n.key2, n.banner_key, n.test_ads, n.sdk_debug, n.banner_param);
                m.setPriorities(n.priority, n.ads_priority, n.banner_priority, n.ads, n.banner);
                m.setTimeOut(n.timeout_interstitial, n.timeout_video);
                m.setWeightageCount(n.video_weightage, n.ads_weightage);
            }
            break;
            case "mobvista": {
                MobVistaManager m = MobVistaManager.getInstance();
                m.enable(n.key, n.key2, n.param, n.test_ads, n.sdk_debug);
                m.setPriorities(n.priority, n.ads_priority, n.ads);
                m.setTimeOut(n.timeout_interstitial, n.timeout_video);
                m.setWeightageCount(n.video_weightage, n.ads_weightage);
            }
            break;
            case "inmobi": {
                InMobiManager m = InMobiManager.getInstance();
                // InMobi is the only network given test_mode besides test_ads, plus separate video
                // and interstitial keys.
                m.enable(n.key, n.key2, n.test_ads, n.sdk_debug, n.test_mode);
                m.setKey(n.video_key, n.interstitial_key);
                m.setPriorities(n.priority, n.ads_priority, n.ads);
                m.setSkippable(n.skippable);
                m.setTimeOut(n.timeout_interstitial, n.timeout_video);
                m.setWeightageCount(n.video_weightage, n.ads_weightage);
            }
            break;
            case "startapp": {
                StartAppAdsManager m = StartAppAdsManager.getInstance();
                m.enable(n.key, n.key2, n.test_ads, n.sdk_debug);
                m.setPriorities(n.priority, n.ads_priority, n.ads);
                m.setSkippable(n.skippable);
                m.setTimeOut(n.timeout_interstitial, n.timeout_video);
                m.setWeightageCount(n.video_weightage, n.ads_weightage);
            }
            break;
            case "dfp": {
                DFPManager m = DFPManager.getInstance();
                // DFP gets no timeouts and only the video weightage.
                m.enable(n.key, n.test_ads, n.sdk_debug);
                m.setPriorities(n.priority, n.ads_priority, n.ads);
                m.setWeightageCount(n.video_weightage);
            }
            break;
            case "dfp_ads": {
                // Also serves the exit ads; its first priority argument is the loading timeout.
                DFPAdsManager m = DFPAdsManager.getInstance();
                m.enable(n.key, n.key2, n.test_ads, n.sdk_debug);
                m.setPackages(n.packages);
                // n.priority is not passed here and setTimeOut is never called, so
                // timeout_interstitial reaches this manager only through this argument.
                m.setPriorities(n.timeout_interstitial, n.ads_priority, n.ads);
                m.setWeightageCount(n.ads_weightage);
            }
            break;
            case "dfp_cp": {
                // Also serves cross promotion and house ads.
                DFPCrosspromoManager m = DFPCrosspromoManager.getInstance();
                // cache_onfail, delay_time and retry are passed to this manager only.
                m.enable(n.key, n.key2, n.test_ads, n.sdk_debug, n.cache_onfail, n.delay_time);
                m.setPackages(n.packages, n.retry);
                m.setPriorities(n.priority, n.ads_priority, n.ads);
                m.setTimeOut(n.timeout_interstitial, n.timeout_video);
                m.setWeightageCount(n.ads_weightage);
            }
            break;
            case "dfp_html": {
                DFPHTMLManager m = DFPHTMLManager.getInstance();
                // DFP HTML gets no packages and no timeouts, and only the ads weightage.
                m.enable(n.key, n.test_ads, n.sdk_debug);
                m.setPriorities(n.priority, n.ads_priority, n.ads);
                m.setWeightageCount(n.ads_weightage);
            }
            break;
            default:
                NLog.d("reflect: " + n.name + " is configured by mediation only");
        }
    }
}
