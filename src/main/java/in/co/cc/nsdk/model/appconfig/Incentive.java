package in.co.cc.nsdk.model.appconfig;

/**
 * One entry of the "incentive" list: an ad network (or the "sequential" mediation options).
 * Field names are the JSON keys. Keys missing from the JSON keep the defaults below, which match
 * the defaults of the ad managers and MediationManager.
 */
public class Incentive {
    public String name;
    public String tag;
    public String key;
    public String key2;
    public String banner_key;
    public String video_key;
    public String interstitial_key;
    public String packages;
    public String video_length;
    public String interstitial_length;
    public String interstitial_ori_mode;
    public String video_mode;

    public boolean enable;
    public boolean sdk_debug;
    public boolean test_ads;
    public boolean test_mode;
    public boolean video;
    public boolean interstitial;
    public boolean banner;
    public boolean ads;
    public boolean cache_on_rt_video;
    public boolean cache_on_rt_interstitial;
    public boolean coppa_enable;
    public boolean skippable;
    public boolean data_sdk_enable;
    public boolean cache_onfail;
    public boolean back_key_enable;

    // Mediation options, read from the entry named "sequential".
    public boolean cache_top_priority;
    public boolean video_cache_on_weightage;
    public boolean interstitial_cache_on_weightage;
    public boolean mediation_log;
    public boolean zapr_permission_check;
    public int retry_video = 5;
    public int retry_interstitial = 5;
    public int fetch_top_video = 2;
    public int fetch_top_interstitial = 3;
    public int load_count_video = 1;
    public int load_count_interstitial = 1;

    public int priority;
    public int ads_priority;
    public int banner_priority;
    public int timeout_video = 20;
    public int timeout_interstitial = 10;
    public int video_weightage = 1;
    public int ads_weightage = 1;
    public int test_gratify = -1;
    public int retry;
    public int delay_time;

    public Param param;
    public BannerParam banner_param;
}
