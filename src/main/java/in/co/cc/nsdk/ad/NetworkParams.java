/*
 * Copies one config Incentive into a NetworkParams through the static getInstance factory, and
 * exposes each value through a getter. There are no setters, so a built object is only read. A
 * String stays null when the Incentive has none. The three ids from the nested Param block also
 * stay null when that block is absent.
 */
package in.co.cc.nsdk.ad;

import in.co.cc.nsdk.model.appconfig.Incentive;
import in.co.cc.nsdk.model.appconfig.Param;

/**
 * The mediation view of one config "incentive" entry, copied at setNetworkData time so later
 * config changes do not reach a running mediation.
 */
public class NetworkParams {

    /**
     * These are copied as references from the Incentive, with no defaulting or trimming.
     */
    private String name, tag, key, key2, videoKey, interstitialKey, packages, videoLength;
    /**
     * These are the only values read from the nested param object rather than from the Incentive
     * itself.
     */
    private String zoneIdVideo, zoneIdVideoInt, rewardVideoId;
    private String interstitialLength, interstitialOrientationMode, videoMode;
    private boolean enable, sdkDebug, testAds, videoEnable, interstitial, cacheOnRTVideo, cacheOnRTInterstitial;
    private boolean zaprDataEnable, skippable, coppaEnable, cacheOnFail, backKeyEnable;
    private boolean cacheTopPriority, videoCacheOnWeightage, interstitialCacheOnWeightage, mediationLog, zaprPermissionCheck;
    /**
     * priority and adsPriority are kept as separate values, taken from the config keys "priority"
     * and "ads_priority".
     */
    private int priority, adsPriority, timeoutVideo, timeoutInterstitial, delayTime, retry;
    private int retryVideo, retryInterstitial, fetchTopVideo, fetchTopInterstitial, loadCountVideo, loadCountInterstitial;

    /**
     * Builds a fresh object on every call and keeps no cache. The Incentive must be non-null,
     * because its fields are read at once.
     */
    public static NetworkParams getInstance(Incentive in) {
        NetworkParams p = new NetworkParams();
        p.name = in.name;
        p.tag = in.tag;
        p.key = in.key;
        p.key2 = in.key2;
        p.videoKey = in.video_key;
        p.interstitialKey = in.interstitial_key;
        p.packages = in.packages;
        p.videoLength = in.video_length;
        // This is the only null check here. Without it, an entry with no param block would throw
        // on the zone id reads.
        Param param = in.param;
        if (param != null) {
            p.zoneIdVideo = param.zoneid_vid;
            p.zoneIdVideoInt = param.zoneid_vidint;
            p.rewardVideoId = param.reward_vid;
        }
        // Layout values are kept as the raw config strings, with no parsing.
        p.interstitialLength = in.interstitial_length;
        p.interstitialOrientationMode = in.interstitial_ori_mode;
        p.videoMode = in.video_mode;

        p.enable = in.enable;
        p.sdkDebug = in.sdk_debug;
        p.testAds = in.test_ads;
        // The config key "video" goes into videoEnable, while "interstitial" keeps its own name.
        // The matching getters are getVideoEnable and getInterstitial.
        p.videoEnable = in.video;
        p.interstitial = in.interstitial;
        p.cacheOnRTVideo = in.cache_on_rt_video;
        p.cacheOnRTInterstitial = in.cache_on_rt_interstitial;
        // The Incentive field data_sdk_enable is stored under zaprDataEnable and read back through
        // getZaprDataEnable.
        p.zaprDataEnable = in.data_sdk_enable;
        p.skippable = in.skippable;
        p.coppaEnable = in.coppa_enable;
        // cache_onfail is stored as cacheOnFail, and back_key_enable as backKeyEnable on the next
        // line.
        p.cacheOnFail = in.cache_onfail;
        p.backKeyEnable = in.back_key_enable;
        p.cacheTopPriority = in.cache_top_priority;
        p.videoCacheOnWeightage = in.video_cache_on_weightage;
        p.interstitialCacheOnWeightage = in.interstitial_cache_on_weightage;
        p.mediationLog = in.mediation_log;
        p.zaprPermissionCheck = in.zapr_permission_check;

        // The int values are copied one for one. timeout_video and timeout_interstitial become
        // timeoutVideo and timeoutInterstitial.
        p.priority = in.priority;
        p.adsPriority = in.ads_priority;
        p.timeoutVideo = in.timeout_video;
        p.timeoutInterstitial = in.timeout_interstitial;
        p.delayTime = in.delay_time;
        p.retry = in.retry;
        p.retryVideo = in.retry_video;
        p.retryInterstitial = in.retry_interstitial;
        // In the example config only the "sequential" entry sets these, with fetch_top_video and
        // fetch_top_interstitial both 2.
        p.fetchTopVideo = in.fetch_top_video;
        p.fetchTopInterstitial = in.fetch_top_interstitial;
        p.loadCountVideo = in.load_count_video;
        p.loadCountInterstitial = in.load_count_interstitial;
        return p;
    }

    /**
     * Each getter returns exactly what getInstance stored, including null for a String the config
     * did not give.
     */
    public String getName() { return name; }

    public String getTAG() { return tag; }

    public String getKey() { return key; }

    public String getKey2() { return key2; }

    public String getVideoKey() { return videoKey; }

    public String getInterstitialKey() { return interstitialKey; }

    public String getPackages() { return packages; }

    public String getVideoLength() { return videoLength; }

    /**
     * The getter name uses "ZoneID" while the field is zoneIdVideo. Both hold the param block's
     * zoneid_vid.
     */
    public String getZoneIDVideo() { return zoneIdVideo; }

    public String getZoneIdVideoInt() { return zoneIdVideoInt; }

    public String getRewardVideoId() { return rewardVideoId; }

    public String getInterstitialLength() { return interstitialLength; }

    public String getInterstitialOrientationMode() { return interstitialOrientationMode; }

    public String getVideoMode() { return videoMode; }

    /**
     * Boolean values are read through get-prefixed getters, not is-prefixed ones.
     */
    public boolean getEnable() { return enable; }

    public boolean getSdkDebug() { return sdkDebug; }

    public boolean getTestAds() { return testAds; }

    public boolean getVideoEnable() { return videoEnable; }

    public boolean getInterstitial() { return interstitial; }

    public boolean getCacheOnRTVideo() { return cacheOnRTVideo; }

    public boolean getCacheOnRTInterstitial() { return cacheOnRTInterstitial; }

    public boolean getZaprDataEnable() { return zaprDataEnable; }

    public boolean getSkippable() { return skippable; }

    public boolean getCoppaEnable() { return coppaEnable; }

    public boolean getCacheOnFail() { return cacheOnFail; }

    public boolean getBackKeyEnable() { return backKeyEnable; }

    public boolean getCacheTopPriority() { return cacheTopPriority; }

    public boolean getVideoCacheOnWeightage() { return videoCacheOnWeightage; }

    public boolean getInterstitialCacheOnWeightage() { return interstitialCacheOnWeightage; }

    public boolean getMediationLog() { return mediationLog; }

    public boolean getZaprPermissionCheck() { return zaprPermissionCheck; }

    public int getPriority() { return priority; }

    public int getAdsPriority() { return adsPriority; }

    public int getTimeoutVideo() { return timeoutVideo; }

    public int getTimeoutInterstitial() { return timeoutInterstitial; }

    public int getDelayTime() { return delayTime; }

    /**
     * retry, retryVideo and retryInterstitial are three separate config values, each returned as
     * it was copied.
     */
    public int getRetry() { return retry; }

    public int getRetryVideo() { return retryVideo; }

    public int getRetryInterstitial() { return retryInterstitial; }

    public int getFetchTopVideo() { return fetchTopVideo; }

    public int getFetchTopInterstitial() { return fetchTopInterstitial; }

    public int getLoadCountVideo() { return loadCountVideo; }

    /**
     * The last getter returns load_count_interstitial as it was copied by getInstance.
     */
    public int getLoadCountInterstitial() { return loadCountInterstitial; }
}
