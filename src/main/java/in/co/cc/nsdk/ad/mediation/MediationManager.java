/*
 * Picks among configured ad networks for video and interstitial ads by priority, loads them ahead
 * of time, shows the first ready one with fallbacks, and logs each ad opportunity as an event.
 * setNetworkData must run first to fill networkParams; init then builds one adapter per usable
 * network, ranks them in video_priorities and interstitial_priorities, and starts the first loads.
 * isVideoAvailable and isInterstitialReady log a check event once per spot and store the outcome
 * that showVideo and showInterstitial then log with their show and shown events. All state lives
 * in one shared singleton, and each NetworkPriority entry points into mediation_networks through
 * its index.
 */
package in.co.cc.nsdk.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdsNetworks;
import in.co.cc.nsdk.ad.EventTracker;
import in.co.cc.nsdk.ad.NetworkParams;
import in.co.cc.nsdk.ad.NetworkPriority;
import in.co.cc.nsdk.ad.adapters.AdMobManager;
import in.co.cc.nsdk.ad.adapters.AppNextManager;
import in.co.cc.nsdk.ad.adapters.DFPCrosspromoManager;
import in.co.cc.nsdk.ad.adapters.FANManager;
import in.co.cc.nsdk.ad.adapters.HouseAdsManager;
import in.co.cc.nsdk.ad.adapters.InMobiManager;
import in.co.cc.nsdk.ad.adapters.IronSourceManager;
import in.co.cc.nsdk.ad.adapters.MobVistaManager;
import in.co.cc.nsdk.ad.adapters.PokktManager;
import in.co.cc.nsdk.ad.adapters.UnityAdsManager;
import in.co.cc.nsdk.ad.adapters.VungleManager;
import in.co.cc.nsdk.ad.adapters.ZaprManager;
import in.co.cc.nsdk.ad.adapters.dfp.DFPErrorListener;
import in.co.cc.nsdk.ad.adapters.dfp.DFPManager;
import in.co.cc.nsdk.model.appconfig.Incentive;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class MediationManager {
    /**
     * One entry per incentive, in the order given to setNetworkData; init reads it once and walks
     * it in that order.
     */
    public NetworkParams[] networkParams;
    public Activity mActivity;
    public Context mContext;
    /**
     * Set by init to the number of networks in video_priorities.
     */
    public int activeVideoNetwork;
    /**
     * Lazily created by getInstance; setSequentialData and several getters read and write this
     * object directly.
     */
    private static MediationManager sInstance;

    @NonNull
    private final Object lock = new Object();
    private boolean sequential = false;
    private boolean cache_top_priority = false;
    private boolean video_cache_on_weightage = false;
    private boolean ads_cache_on_weightage = false;
    /**
     * Current retry budgets; setSequentialData also copies them into the local fields so the reset
     * methods can restore them.
     */
    private int retryVideos = 5;
    private int retryInterstitial = 5;

    private int localRetryVideos = 5;
    private int localRetryInterstitial = 5;
    private boolean mediationLog = false;
    private boolean isMediationInit = false;
    /**
     * How many top-ranked networks init loads at start. With the default of 2 and five video
     * networks, only ranks 0 and 1 are asked to load.
     */
    private int FETCH_TOP_VIDEO = 2, FETCH_TOP_INTERSTITIAL = 3;
    private boolean checkZaprPermission = false;
    /**
     * Number of networks that may hold a loaded ad at once before cacheVideo or cacheInterstitial
     * stop asking for more.
     */
    private int load_count_video = 1, load_count_interstitial = 1;


    public MediationManager(){

    }

    public static MediationManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediationManager();
        }
        return sInstance;
    }

    /**
     * Spot counters are static, so every instance shares them; incrementSpotIndex advances them
     * and adsSpotCount writes them into each event.
     */
    public static int spotIndexVideo;
    public static int spotIndexInterstitial;

    /**
     * Holds only the networks that passed the priority test in init; NetworkPriority.index is a
     * position in this list.
     */
    public ArrayList<AdsNetworks> mediation_networks = new ArrayList<>();

    private HashMap<String, String> hashParams = new HashMap<>();

    /**
     * Initial state for every priority entry, and the threshold a network's live priority must
     * exceed before it is asked to load.
     */
    private final int IDLE = -1;
    private final String OPPORTUNITY_CHECK = "opportunitycheck";
    private final String OPPORTUNITY_SHOW = "opportunitytoshow";
    private final String OPPORTUNITY_SHOWN = "opportunityshown";
    /**
     * True after a check event has been logged for the current spot; the show methods clear it so
     * the next check is logged again.
     */
    private boolean isVideoSpotGenerated = false;
    private boolean isInterstitialSpotGenerated = false;


    /**
     * Writes into the shared singleton and also saves the retry counts into the local copies that
     * resetRetryVideo and resetRetryInterstitial restore.
     */
    public void setSequentialData(boolean sequential, boolean cache_top_priority, boolean video_cache_on_weightage, boolean ads_cache_on_weightage, int retryVideos, int retryInterstitial, boolean mediationLog, int FETCH_TOP_VIDEO, int FETCH_TOP_INTERSTITIAL, boolean checkZaprPermission, int load_count_video, int load_count_interstitial) {
        sInstance.sequential = sequential;
        sInstance.cache_top_priority = cache_top_priority;
        sInstance.video_cache_on_weightage = video_cache_on_weightage;
        sInstance.ads_cache_on_weightage = ads_cache_on_weightage;
        sInstance.retryVideos = retryVideos;
        sInstance.retryInterstitial = retryInterstitial;
        sInstance.localRetryVideos = retryVideos;
        sInstance.localRetryInterstitial = retryInterstitial;
        sInstance.mediationLog = mediationLog;
        sInstance.FETCH_TOP_VIDEO = FETCH_TOP_VIDEO;
        sInstance.FETCH_TOP_INTERSTITIAL = FETCH_TOP_INTERSTITIAL;
        sInstance.checkZaprPermission = checkZaprPermission;
        sInstance.load_count_video = load_count_video;
        sInstance.load_count_interstitial = load_count_interstitial;
        MyLog("setSequential " + sInstance.sequential + " " + sInstance.cache_top_priority + " " + sInstance.retryVideos + " " + sInstance.retryInterstitial + " " + sInstance.mediationLog + " " + sInstance.FETCH_TOP_VIDEO + " " + sInstance.FETCH_TOP_INTERSTITIAL + " " + sInstance.load_count_video + " " + sInstance.load_count_interstitial);
    }

    public void resetRetryVideo() {
        sInstance.retryVideos = sInstance.localRetryVideos;
    }

    public void resetRetryInterstitial() {
        sInstance.retryInterstitial = sInstance.localRetryInterstitial;
    }


    public boolean checkMediationInit() {
        return isMediationInit;
    }

    public boolean isSequential() {
        return getInstance().sequential;
    }

    public boolean isCacheFromTop() {
        return sInstance.cache_top_priority;
    }

    public boolean isVideoCacheOnWeightage() {
        return sInstance.video_cache_on_weightage;
    }

    public boolean isAdsCacheOnWeightage() {
        return sInstance.ads_cache_on_weightage;
    }

    /**
     * Builds one NetworkParams per incentive, keeping list order, and replaces any earlier array;
     * an empty list gives an empty array, and init then adds no networks.
     */
    public void setNetworkData(List<Incentive> incentiveList) {
        NetworkParams[] params = new NetworkParams[incentiveList.size()];
        int total = 0;
        for (Incentive incentive : incentiveList) {
            params[total] = NetworkParams.getInstance(incentive);
            total++;
        }

        networkParams = params;

    }

    boolean videoAvailable = false;
    private boolean interstitialAvailable = false;
    /**
     * Names that get a switch case in init; "house_ads" is listed so it reaches its case and is
     * skipped there instead of falling to the "sequential" branch.
     */
    public String[] mediation_partners = {"pokkt", "unityads", "zaprads", "ironsrc", "admob", "mobvista", "inmobi", "dfp_cp", "fan", "vungle", "appnext", "dfp", "house_ads"};
    public ArrayList<NetworkPriority> video_priorities = new ArrayList<NetworkPriority>();
    public ArrayList<NetworkPriority> interstitial_priorities = new ArrayList<NetworkPriority>();


    /**
     * Set in init; the events report whole seconds elapsed since these times.
     */
    public Long videoStartTime = 0L, interstitialStartTime = 0L;

    /**
     * Runs its body only once: later calls return at the first check because the flag is set at
     * the very end. Requires setNetworkData to have run, and entries are handled in array order,
     * so a "sequential" entry affects only networks that follow it.
     */
    public void init(Activity activity, VideoCallback videoIncentivizedAdListener, InterstitialCallback interIncentivizedAdListener, BannerCallback bannerIncentivizedAdListener) {
        if (isMediationInit) return;
        this.mActivity = activity;
        mContext = activity.getApplicationContext();
        EventTracker.setListener(videoIncentivizedAdListener, interIncentivizedAdListener);
        AdsNetworks ads_networks;
        isMediationInit = false;
        for (int i = 0; i < networkParams.length; i++) {
            // Disabled entries are ignored, including a disabled "sequential" entry, which then
            // leaves every setting at its default.
            if (networkParams[i].getEnable()) {
                ads_networks = new AdsNetworks();
                ads_networks.enable = networkParams[i].getEnable();
                ads_networks.name = networkParams[i].getName();

                // Only known partner names get an adapter. "house_ads" gets none: it is driven
                // through HouseAdsManager instead.
                if (Arrays.asList(mediation_partners).contains(ads_networks.name)) {
                    // Every name in mediation_partners has a case, so reference is always assigned
                    // before the common setup calls below, except for the two paths that continue.
                    switch (ads_networks.name) {
                        case "house_ads":
                            // Skips the rest of this entry: no adapter, no priority entries; house
                            // ads are started separately near the end of init.
                            continue;

                        case "pokkt": {
                            ads_networks.reference = new PokktManager();
                        }
                        break;

                        case "unityads": {
                            ads_networks.reference = new UnityAdsManager();
                        }
                        break;

                        case "zaprads": {
                            // Reads checkZaprPermission from the singleton, which is still false
                            // unless a "sequential" entry came earlier in the array; when the
                            // check is on and record-audio is not granted, the network is dropped
                            // entirely.
                            if (!sInstance.checkZaprPermission || GeneralUtil.isRecordAudioGranted()) {
                                ads_networks.reference = new ZaprManager();

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("data_sdk_enable", "" + networkParams[i].getZaprDataEnable());
                                hashMap.put("skippable", "" + networkParams[i].getSkippable());
                                ads_networks.reference.setRestParams(hashMap);
                            } else {
                                continue;
                            }

                        }
                        break;

                        case "ironsrc": {
                            ads_networks.reference = new IronSourceManager();
                        }
                        break;

                        case "admob": {
                            ads_networks.reference = new AdMobManager();
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("coppa_enable", "" + networkParams[i].getCoppaEnable());
                            ads_networks.reference.setRestParams(hashMap);
                        }
                        break;

                        case "dfp": {
                            ads_networks.reference = new DFPManager();
                            // This listener only logs; showVideo later calls the same static
                            // setter again with a listener that moves on to the next network.
                            DFPManager.setDfpErrorListener(new DFPErrorListener() {
                                @Override
                                public void onErrorReceived() {
                                    MyLog("onErrorReceived");
                                }
                            });
                        }
                        break;

                        case "mobvista": {
                            ads_networks.reference = new MobVistaManager();
                            HashMap<String, String> hashParam = new HashMap<>();
                            hashParam.put("rv_unit_id", networkParams[i].getZoneIDVideo());
                            hashParam.put("vi_unit_id", networkParams[i].getZoneIdVideoInt());
                            hashParam.put("reward_vid", networkParams[i].getRewardVideoId());
                            ads_networks.reference.setRestParams(hashParam);
                        }
                        break;

                        case "inmobi": {
                            ads_networks.reference = new InMobiManager();
                        }
                        break;

                        case "dfp_cp": {
                            ads_networks.reference = new DFPCrosspromoManager();
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("cache_onfail", "" + networkParams[i].getCacheOnFail());
                            hashMap.put("delay_time", "" + networkParams[i].getDelayTime());
                            hashMap.put("gamePackages", networkParams[i].getPackages());
                            hashMap.put("retry", "" + networkParams[i].getRetry());
                            ads_networks.reference.setRestParams(hashMap);
                        }
                        break;

                        case "fan": {
                            ads_networks.reference = new FANManager();
                        }
                        break;

                        case "vungle": {
                            ads_networks.reference = new VungleManager();
                        }
                        break;

                        case "appnext": {
                            ads_networks.reference = new AppNextManager();
                            HashMap<String, String> hashParam = new HashMap<>();
                            hashParam.put("skippable", "" + networkParams[i].getSkippable());
                            hashParam.put("back_key_enable", "" + networkParams[i].getBackKeyEnable());
                            hashParam.put("video_length", networkParams[i].getVideoLength());
                            hashParam.put("interstitial_length", "" + networkParams[i].getInterstitialLength());
                            hashParam.put("interstitial_ori_mode", "" + networkParams[i].getInterstitialOrientationMode());
                            hashParam.put("video_mode", "" + networkParams[i].getVideoMode());

                            ads_networks.reference.setRestParams(hashParam);
                        }
                        break;
                    }

                    // Common setup for every adapter: keys, ad keys, priorities and the per-type
                    // timeout and cache-on-timeout values taken from the same entry.
                    ads_networks.reference.enable(networkParams[i].getEnable(), networkParams[i].getTAG(), networkParams[i].getKey(), networkParams[i].getKey2(), networkParams[i].getSdkDebug(), networkParams[i].getTestAds());

                    ads_networks.reference.setAdsKeys(networkParams[i].getVideoKey(), networkParams[i].getInterstitialKey());

                    ads_networks.reference.setPriorities(networkParams[i].getPriority(), networkParams[i].getAdsPriority(), networkParams[i].getVideoEnable(), networkParams[i].getInterstitial());

                    ads_networks.reference.rtCounterVideo = networkParams[i].getTimeoutVideo();
                    ads_networks.reference.rtCounterInterstitial = networkParams[i].getTimeoutInterstitial();

                    ads_networks.reference.cacheOnRT_Video = networkParams[i].getCacheOnRTVideo();
                    ads_networks.reference.cacheOnRT_Interstitial = networkParams[i].getCacheOnRTInterstitial();

                    // A network is kept only if at least one ad type is enabled with a priority of
                    // 0 or more; otherwise it is neither initialised nor listed.
                    if ((ads_networks.reference.isVideoEnable() && ads_networks.reference.getVideoPriority() >= 0) || (ads_networks.reference.isInterstitialEnable() && ads_networks.reference.getInterstitialPriority() >= 0)) {
                        ads_networks.reference.init(activity);
                        mediation_networks.add(ads_networks);
                    }

                    // size() - 1 is the position of the network just added, which holds because
                    // the add above runs whenever either of these conditions is true.
                    if (ads_networks.reference.isVideoEnable() && ads_networks.reference.getVideoPriority() >= 0)
                        video_priorities.add(new NetworkPriority(ads_networks.name, mediation_networks.size() - 1, ads_networks.reference.getVideoPriority(), IDLE));

                    if (ads_networks.reference.isInterstitialEnable() && ads_networks.reference.getInterstitialPriority() >= 0)
                        interstitial_priorities.add(new NetworkPriority(ads_networks.name, mediation_networks.size() - 1, ads_networks.reference.getInterstitialPriority(), IDLE));

                } else if (networkParams[i].getName().equals("sequential")) {
                    // This branch is reached only for enabled entries, so the sequential flag
                    // passed here is always true.
                    setSequentialData(networkParams[i].getEnable(), networkParams[i].getCacheTopPriority(), networkParams[i].getVideoCacheOnWeightage(), networkParams[i].getInterstitialCacheOnWeightage(), networkParams[i].getRetryVideo(), networkParams[i].getRetryInterstitial(), networkParams[i].getMediationLog(), networkParams[i].getFetchTopVideo(), networkParams[i].getFetchTopInterstitial(), networkParams[i].getZaprPermissionCheck(), networkParams[i].getLoadCountVideo(), networkParams[i].getLoadCountInterstitial());
                }
            }
        }

        // Ordering comes from NetworkPriority's own comparison; position in these lists is the
        // rank used by caching and showing.
        Collections.sort(video_priorities);
        Collections.sort(interstitial_priorities);

        // Must follow the sorts, since live priorities are taken from sorted positions.
        setLivePriorities();
        activeVideoNetwork = video_priorities.size();

        videoStartTime = System.currentTimeMillis();
        interstitialStartTime = System.currentTimeMillis();
        // House ads are started before the first loads so they can serve as the last fallback;
        // interstitials are then loaded before videos.
        HouseAdsManager.getInstance().init(activity);
        initialInterstitialCache();
        initialVideoCache();

        isMediationInit = true;
    }

    /**
     * Gives each network its rank in the sorted lists, for example the second video entry gets
     * video_live_priority 1; every rank is 0 or more, so all listed networks are above IDLE.
     */
    private void setLivePriorities() {

        for (int i = 0; i < video_priorities.size(); i++) {
            mediation_networks.get(video_priorities.get(i).index).reference.video_live_priority = i;
        }

        for (int i = 0; i < interstitial_priorities.size(); i++) {
            mediation_networks.get(interstitial_priorities.get(i).index).reference.interstitial_live_priority = i;
        }

    }

    /**
     * Asks the top FETCH_TOP_VIDEO ranks to load. With FETCH_TOP_VIDEO 2, it loads index 0, then
     * index 1, then nextIndex reaches 2 and the loop stops; with 0 or less, index 0 is still
     * loaded because the check comes after the first call.
     */
    private void initialVideoCache() {
        for (ListIterator<NetworkPriority> iterator = video_priorities.listIterator(); iterator.hasNext(); ) {
            cacheVideo(iterator.nextIndex());
            iterator.next();
            if (iterator.nextIndex() >= FETCH_TOP_VIDEO) break;
        }
    }



    /**
     * The index is a rank in video_priorities, not a position in mediation_networks; out-of-range
     * ranks do nothing.
     */
    public void cacheVideo(int index) {
        if (index >= video_priorities.size()) return;

        // Stop once enough networks already hold a loaded video
        int totalAlive = 0;
        // A network counts as loaded only when its VIDEO_STATE equals 2 and it reports a video
        // available. With load_count_video 1, a single such network blocks any further load.
        for (int i = 0; i < video_priorities.size(); i++) {
            if (mediation_networks.get(video_priorities.get(i).index).reference.VIDEO_STATE == 2 && mediation_networks.get(video_priorities.get(i).index).reference.isVideoAvailable()) {
                totalAlive++;
                if (totalAlive >= load_count_video)
                    return;

            }
        }

        if (index >= video_priorities.size()) return;

        System.out.println("cacheVideo " + video_priorities.get(index).name + " priority " + video_priorities.get(index).priority + " STATE " + video_priorities.get(index).state);


        synchronized (lock) {
            // Under the lock, only a network whose live priority is above IDLE is asked to load.
            if (mediation_networks.get(video_priorities.get(index).index).reference.video_live_priority > IDLE) {
                mediation_networks.get(video_priorities.get(index).index).reference.cacheVideo();
            }
        }
    }


    String video_network = null, show_as_video = null;
    private String interstitial_network = null;


    /**
     * Tries in order the first network with a video, then the first with an interstitial, then
     * house ads. The house-ads result is taken as is, so network is "house_ads" even when nothing
     * is available.
     */
    public boolean isVideoAvailable() {
        boolean available = false;
        String network = null;
        String showAs = null;
        for (int i = 0; i < video_priorities.size(); i++) {
            if (mediation_networks.get(video_priorities.get(i).index).reference.isVideoAvailable()) {
                available = true;
                network = mediation_networks.get(video_priorities.get(i).index).reference.TAG;
                showAs = "video";

                break;
            }
        }

        if(!available)
        {
            for (int i = 0; i < interstitial_priorities.size(); i++) {
                if (mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady()) {
                    available = true;
                    network = mediation_networks.get(interstitial_priorities.get(i).index).reference.TAG;
                    showAs = "interstitial";
                    break;
                }
            }
        }

        if (!available) {
            available = HouseAdsManager.getInstance().isInterstitialReady();
            network = "house_ads";
            showAs = "interstitial";
        }

        // Logs the check and stores its result only on the first call of a spot; later calls
        // return fresh availability but leave the stored values, which showVideo logs, unchanged.
        if (!isVideoSpotGenerated) {
            // Seconds since init, truncated: 125,400 ms gives 125.
            adsSpotCount(1, OPPORTUNITY_CHECK, network, showAs, available, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
            videoStatusParams(network, showAs, available);
            isVideoSpotGenerated = true;
        }


        return available;
    }


    private void videoStatusParams(String video_network, String show_as, boolean videoAvailable) {
        this.video_network = video_network;
        this.show_as_video = show_as;
        this.videoAvailable = videoAvailable;
    }


    public void showVideo() {
        showVideo(0);
    }

    public int vid_index = 0;

    /**
     * Scans video networks from vid_index in rank order, then every interstitial network from rank
     * 0, then house ads; the first ready one is shown and a shown event is logged. If none is
     * ready, only the show event is logged.
     */
    public void showVideo(int vid_index) {
        // Uses the network, show_as and availability stored by the last logged check; these stay
        // null and false if no check was logged since init.
        adsSpotCount(1, OPPORTUNITY_SHOW, video_network, show_as_video, videoAvailable, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
        isVideoSpotGenerated = false;
        System.out.println("ShowVideo Video");
        for (int i = vid_index; i < video_priorities.size(); i++) {
            if (mediation_networks.get(video_priorities.get(i).index).reference.isVideoAvailable()) {

                if (mediation_networks.get(video_priorities.get(i).index).name.equals("dfp")) {
                    // Remembered in a field because the error listener runs later and needs the
                    // rank to retry from.
                    this.vid_index = i;
                    // On a DFP error, fall through to the next network in priority order
                    DFPManager.setDfpErrorListener(new DFPErrorListener() {
                        @Override
                        public void onErrorReceived() {
                            // Retries from the next rank. If the dfp network at rank 1 fails,
                            // showVideo(2) runs, logs another show event and falls back to
                            // interstitials and house ads if no later video is ready.
                            MediationManager.this.showVideo(MediationManager.this.vid_index + 1);
                        }
                    });
                    mediation_networks.get(video_priorities.get(i).index).reference.showVideo();
                    adsSpotCount(1, OPPORTUNITY_SHOWN, mediation_networks.get(video_priorities.get(i).index).reference.TAG, "video", true, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
                    isVideoSpotGenerated = false;

                    return;
                } else {
                    mediation_networks.get(video_priorities.get(i).index).reference.showVideo();
                    adsSpotCount(1, OPPORTUNITY_SHOWN, mediation_networks.get(video_priorities.get(i).index).reference.TAG, "video", true, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
                    isVideoSpotGenerated = false;

                    return;
                }

            }
        }

        System.out.println("ShowVideo Interstitial");

        for (int i = 0; i < interstitial_priorities.size(); i++) {
            if (mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady()) {
                System.out.println("ShowVideo Interstitial Name "+ mediation_networks.get(interstitial_priorities.get(i).index).name+" "+mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady());
                // An interstitial shown in place of a video gets true, and its shown event is
                // still logged with ad type video and start time videoStartTime.
                mediation_networks.get(interstitial_priorities.get(i).index).reference.showInterstitial(true);
                adsSpotCount(1, OPPORTUNITY_SHOWN, mediation_networks.get(interstitial_priorities.get(i).index).reference.TAG, "video", true, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
                isVideoSpotGenerated = false;
                return;

            }
        }

        if (HouseAdsManager.getInstance().isInterstitialReady()) {
            System.out.println("ShowVideo HouseAds");
            HouseAdsManager.getInstance().showInterstitial(true);
            adsSpotCount(1, OPPORTUNITY_SHOWN, "house_ads", "video", true, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
            isVideoSpotGenerated = false;

        }
    }

    /***First time**/

    private void initialInterstitialCache() {
        // Same loop as initialVideoCache, bounded by FETCH_TOP_INTERSTITIAL; with the default of
        // 3, ranks 0, 1 and 2 are asked to load.
        for (ListIterator<NetworkPriority> iterator = interstitial_priorities.listIterator(); iterator.hasNext(); ) {
            cacheInterstitial(iterator.nextIndex());
            iterator.next();
            if (iterator.nextIndex() >= FETCH_TOP_INTERSTITIAL) break;
        }
    }

    /**
     * Mirrors cacheVideo for interstitials: stops when load_count_interstitial networks have
     * INTERSTITIAL_STATE 2 and report ready, then loads the given rank if its live priority is
     * above IDLE.
     */
    public void cacheInterstitial(int index) {


        if (index >= interstitial_priorities.size()) return;

        // Stop once enough networks already hold a loaded interstitial
        int totalAlive = 0;
        for (int i = 0; i < interstitial_priorities.size(); i++) {
            if (mediation_networks.get(interstitial_priorities.get(i).index).reference.INTERSTITIAL_STATE == 2 && mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady()) {
                totalAlive++;
                if (totalAlive >= load_count_interstitial)
                    return;

            }
        }
        if (index >= interstitial_priorities.size()) return;

        synchronized (lock) {
            if (mediation_networks.get(interstitial_priorities.get(index).index).reference.interstitial_live_priority > IDLE) {
                mediation_networks.get(interstitial_priorities.get(index).index).reference.cacheInterstitial();
            }
        }
    }

    /**
     * Generic ads are interstitials here; cacheAds and isAdReady only forward.
     */
    public void cacheAds(int index) {
        cacheInterstitial(index);
    }

    public boolean isAdReady() {
        return isInterstitialReady();
    }

    /**
     * Returns whether the first ready network in rank order, or else house ads, has an
     * interstitial. The stored network is the adapter's name here, while the video path and the
     * shown events use TAG.
     */
    public boolean isInterstitialReady() {
        boolean available = false;
        String network = null;
        for (int i = 0; i < interstitial_priorities.size(); i++) {
            if (mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady()) {
                available = true;
                network = mediation_networks.get(interstitial_priorities.get(i).index).name;
                break;
            }
        }

        if (!available) {
            available = HouseAdsManager.getInstance().isInterstitialReady();
            network = "house_ads";
        }

        // As with video, the check event is logged and stored once per spot; showInterstitial
        // clears the flag.
        if (!isInterstitialSpotGenerated) {
            adsSpotCount(0, OPPORTUNITY_CHECK, network, "interstitial", available, new Long((System.currentTimeMillis() - interstitialStartTime) / 1000).intValue());
            interstitialStatusParams(network, available);
            isInterstitialSpotGenerated = true;
        }

        return available;
    }


    private void interstitialStatusParams(String interstitial_network, boolean interstitialAvailable) {
        this.interstitial_network = interstitial_network;
        this.interstitialAvailable = interstitialAvailable;
    }

    /**
     * Shows the first ready interstitial in rank order with false, else house ads; if neither is
     * ready, only the show event is logged.
     */
    public void showInterstitial() {
        adsSpotCount(0, OPPORTUNITY_SHOW, interstitial_network, "interstitial", interstitialAvailable, new Long((System.currentTimeMillis() - interstitialStartTime) / 1000).intValue());
        isInterstitialSpotGenerated = false;
        for (int i = 0; i < interstitial_priorities.size(); i++) {
            if (mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady()) {
                mediation_networks.get(interstitial_priorities.get(i).index).reference.showInterstitial(false);
                adsSpotCount(0, OPPORTUNITY_SHOWN, mediation_networks.get(interstitial_priorities.get(i).index).reference.TAG, "interstitial", true, new Long((System.currentTimeMillis() - interstitialStartTime) / 1000).intValue());
                isInterstitialSpotGenerated = false;
                return;
            }
        }

        if (HouseAdsManager.getInstance().isInterstitialReady()) {
            HouseAdsManager.getInstance().showInterstitial(false);
            adsSpotCount(0, OPPORTUNITY_SHOWN, "house_ads", "interstitial", true, new Long((System.currentTimeMillis() - interstitialStartTime) / 1000).intValue());
            isInterstitialSpotGenerated = false;
            return;
        }

    }

    // adType: 1 = video, 0 = interstitial
    private void adsSpotCount(int adType, String action, String network, String showAs, boolean adsAvailable, int startToActionTime) {

        hashParams.clear();

        if (adType == 1) {
            hashParams.put("ad_type", "video");
            hashParams.put("Ad Network", network);
            hashParams.put("Action", action);
            // Both spot_index and the type-specific key carry the same static counter value.
            hashParams.put("spot_index", "" + spotIndexVideo);
            hashParams.put("sopt_index_video", "" + spotIndexVideo);
            hashParams.put("ads_available", "" + adsAvailable);
            hashParams.put("start_to_action_time", "" + startToActionTime);

            // show_as is omitted when null or empty, as in every interstitial-only check.
            if (showAs != null && !showAs.isEmpty()) {
                hashParams.put("show_as", showAs);
            }
        } else if (adType == 0) {
            hashParams.put("ad_type", "interstitial");
            hashParams.put("Ad Network", network);
            hashParams.put("Action", action);
            hashParams.put("spot_index", "" + spotIndexInterstitial);
            hashParams.put("sopt_index_interstitial", "" + spotIndexInterstitial);
            hashParams.put("ads_available", "" + adsAvailable);
            hashParams.put("start_to_action_time", "" + startToActionTime);

            if (showAs != null && !showAs.isEmpty()) {
                hashParams.put("show_as", showAs);
            }
        }

        // The session id is added only when present, while the device id is always put, even if
        // null.
        String session_id = NAZARASDK.Util.getSessionID();
        if (session_id != null)
            hashParams.put("session_id", session_id);

        hashParams.put("device_id", NAZARASDK.Util.getUserId());
        EventTracker.logEvent(hashParams);
    }

    /**
     * Events 8, 9 and 11 each add one to the counter for the given ad type; any other event or ad
     * type leaves both counters unchanged.
     */
    public void incrementSpotIndex(int adType, int event) {
        if (adType == 0) {
            switch (event) {
                case 8:
                    spotIndexInterstitial++;
                    break;

                case 9:
                    spotIndexInterstitial++;
                    break;

                case 11:
                    spotIndexInterstitial++;
                    break;
            }
        } else if (adType == 1) {
            switch (event) {
                case 8:
                    spotIndexVideo++;
                    break;

                case 9:
                    spotIndexVideo++;
                    break;

                case 11:
                    spotIndexVideo++;
                    break;
            }
        }
    }


    /**
     * Returns false and logs an error when there is no singleton or no activity yet.
     */
    private boolean isInitialized() {
        if (sInstance == null || mActivity == null) {
            NLog.e("Video ad initialized");
            return false;
        }
        return true;
    }


    /**
     * Forwards the pause to every adapter in mediation_networks; house ads are not in that list
     * and get no call here. The same holds for onResume and onDestroy.
     */
    public void onPause() {
        if (getInstance().mediation_networks == null) return;
        for (int i = 0; i < getInstance().mediation_networks.size(); i++) {

            getInstance().mediation_networks.get(i).reference.onPause();
        }
    }

    public void onResume() {
        if (getInstance().mediation_networks == null) return;
        for (int i = 0; i < getInstance().mediation_networks.size(); i++) {
            getInstance().mediation_networks.get(i).reference.onResume();
        }
    }

    public void onDestroy() {
        if (getInstance().mediation_networks == null) return;
        for (int i = 0; i < getInstance().mediation_networks.size(); i++) {
            getInstance().mediation_networks.get(i).reference.onDestroy();
        }
    }

    /**
     * Logs at error level under the tag "MediationManager" whatever the mediationLog setting is.
     */
    private void MyLog(String msg) {
        Log.e("MediationManager", msg);
    }
}
