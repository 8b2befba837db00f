/*
 * Turns mediation ad activity into analytics events for the ads funnel. Networks are registered
 * per ad type with a priority in static maps. Callers then log an opportunity check, an
 * opportunity to show and a shown event, each tagged with a shared spot index; the first two also
 * carry every listed network's readiness and priority. Per-type state lets an opportunity check be
 * logged once and then suppressed until a show event for that type resets it. Funnel events go
 * through TDLogEvent, which stamps user, session and connectivity, while the remaining helpers
 * forward exit, cross-promo, force-update, rate and crash events with only the session number.
 */
package in.co.cc.nsdk.ad.nazara_adfunnel;

import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdsFunnel {
    private static AdsFunnel sInstance;

    /**
     * Builds the shared instance on first call. adsSpotLogEvent and adsShowLogEvent read sInstance
     * directly, so they rely on this having run before them.
     */
    public static AdsFunnel getInstance() {
        if (sInstance == null) {
            sInstance = new AdsFunnel();
        }
        return sInstance;
    }

    /**
     * These maps are shared by all instances: keys are network names and values are their priority
     * as decimal text, filled by the setActive methods below.
     */
    public static HashMap<String, String> videoNetwork = new HashMap<>();
    public static HashMap<String, String> interstitialNetwork = new HashMap<>();
    public static HashMap<String, String> bannerNetwork = new HashMap<>();
    public final int TYPE_INTERSTITIAL = 0;
    public final int TYPE_VIDEO = 1;
    public final int TYPE_BANNER = 2;
    private final int ADS_NETWORK = 0;
    private final int PRIORITY = 1;
    private final int AVAILABEL = 2;
    /**
     * IDLE, OPPORTUNITY_CHECK and OPPORTUNITY_SHOWN are the values of the three per-type state
     * fields. Each type starts IDLE, so its first opportunity check is not suppressed.
     */
    private final int IDLE = -1;
    private final int OPPORTUNITY_CHECK = 0;
    private final int OPPORTUNITY_SHOWN = 1;
    /**
     * A static counter that starts at 0 and is raised only after an opportunity check is logged,
     * so later show and shown events carry the next value. A check logged as 0 leaves it at 1,
     * which a following adsShowLogEvent reports.
     */
    private static int spotIndex;
    private int INTERSTITIAL_STATE = IDLE;
    private int VIDEO_STATE = IDLE;
    private int BANNER_STATE = IDLE;
    public int REQUEST_INDEX = -1;

    /**
     * Registering a name again overwrites its priority; for example, setActiveVideoNetwork(2,
     * "admob") stores "2" under "admob".
     */
    public void setActiveVideoNetwork(int priority, String network) {
        videoNetwork.put(network, priority + "");
        MyLog("videoNetwork " + videoNetwork.get(network));
    }

    public void setActiveInterstitialNetwork(int priority, String network) {
        interstitialNetwork.put(network, priority + "");
    }

    public void setActiveBannerNetwork(int priority, String network) {
        bannerNetwork.put(network, priority + "");
    }

    /**
     * Reused by the three opportunity log methods, which clear it first so no key from an earlier
     * event survives. TDLogEvent then adds its own keys to this same map.
     */
    private HashMap<String, String> param = new HashMap<>();
    /**
     * Holds the networks that have sent a first request in the current round, each mapped to its
     * ad type, and is emptied whenever a round is reported.
     */
    private HashMap<String, String> firstRequest = new HashMap<>();

    /**
     * Returns true when the network is already in the current round and false when it is newly
     * added, even if adding it completes the round.
     */
    public boolean checkForFirstRequestSend(String ad_network, int type) {
        if (!firstRequest.containsKey(ad_network)) {
            firstRequest.put(ad_network, type + "");
            // A round completes once the recorded count reaches MediationManager's
            // activeVideoNetwork, whatever type was passed. With that at 2, calling for "admob"
            // then "pokkt" sends one event listing both and clears the map, so a later "admob"
            // call returns false and opens a new round.
            if (firstRequest.size() >= MediationManager.getInstance().activeVideoNetwork) {
                // This local map shadows the shared field, leaving the field untouched, and
                // ads_type is reported as video for every round.
                HashMap<String, String> param = new HashMap<>();
                param.put("action", "firstRequest");
                param.put("ads_type", "video");
                {
                    String networks = "";
                    // Joins the names with a trailing slash, such as "admob/pokkt/", in HashMap
                    // iteration order. Each entry is removed through the iterator so the map can
                    // be emptied during the walk without a ConcurrentModificationException.
                    Iterator iterator = firstRequest.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry pair = (Map.Entry) iterator.next();
                        networks = networks + pair.getKey() + "/";
                        iterator.remove();
                    }
                    param.put("ads_network", networks);
                    param.put("user_id", NAZARASDK.Util.getUserId());
                    param.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
                    getInstance().TDLogEvent(param);
                }

            }
            return false;
        } else return true;
    }


    /**
     * Logs an opportunity check for the given networks unless mediation is not initialized, the
     * list is null, or a check for this type is already pending. A type other than the three
     * constants skips the state gate and is logged with no Ad type.
     */
    public void adsSpotLogEvent(HashMap<String, String> list, int type) {
        if (!MediationManager.getInstance().checkMediationInit()) {
            return;
        }
        if (list == null) {
            return;
        }
        if (type == TYPE_INTERSTITIAL) {
            if (INTERSTITIAL_STATE == OPPORTUNITY_CHECK) {
                return;
            } else {
                INTERSTITIAL_STATE = OPPORTUNITY_CHECK;
            }
        } else if (type == TYPE_VIDEO) {
            if (VIDEO_STATE == OPPORTUNITY_CHECK) {
                return;
            } else {
                VIDEO_STATE = OPPORTUNITY_CHECK;
            }
        } else if (type == TYPE_BANNER) {
            if (BANNER_STATE == OPPORTUNITY_CHECK) {
                return;
            } else {
                BANNER_STATE = OPPORTUNITY_CHECK;
            }
        }

        String networks[] = {"", "", ""};
        for (Map.Entry<String, String> entry : list.entrySet()) {
            // Each entry becomes name/ready/priority//, so {admob=1} with an AdMob ad ready gives
            // "admob/true/1//". Only the first slot of the array is filled.
            networks[ADS_NETWORK] += entry.getKey() + "/" + sInstance.isAdsReady(type, entry.getKey()) + "/" + entry.getValue() + "//";
        }
        param.clear();
        param.put("Ad Network", networks[ADS_NETWORK]);
        param.put("Action", "opportunitycheck");
        param.put("spot_index", spotIndex + "");
        if (type == sInstance.TYPE_INTERSTITIAL) {
            param.put("Ad type", "Interstitial");
        } else if (type == sInstance.TYPE_VIDEO) {
            param.put("Ad type", "Video");
        } else if (type == sInstance.TYPE_BANNER) {
            param.put("Ad type", "Banner");
        }
        getInstance().TDLogEvent(param);
        spotIndex++;
    }

    /**
     * Logs the opportunity to show without any duplicate check and moves the type to
     * OPPORTUNITY_SHOWN, which lets the next adsSpotLogEvent for that type log again.
     */
    public void adsShowLogEvent(HashMap<String, String> list, int type) {
        if (!MediationManager.getInstance().checkMediationInit()) {
            return;
        }
        if (list == null) return;
        if (type == TYPE_INTERSTITIAL) {
            INTERSTITIAL_STATE = OPPORTUNITY_SHOWN;
        } else if (type == TYPE_VIDEO) {
            VIDEO_STATE = OPPORTUNITY_SHOWN;
        } else if (type == TYPE_BANNER) {
            BANNER_STATE = OPPORTUNITY_SHOWN;
        }

        MyLog("adsShownLogEvent Network size " + list.size());

        String networks[] = {"", "", ""};
        for (Map.Entry<String, String> entry : list.entrySet()) {
            networks[ADS_NETWORK] += entry.getKey() + "/" + sInstance.isAdsReady(type, entry.getKey()) + "/" + entry.getValue() + "//";
        }
        param.clear();
        param.put("Ad Network", networks[ADS_NETWORK]);
        param.put("Action", "opportunityToShow");
        param.put("spot_index", spotIndex + "");
        if (type == sInstance.TYPE_INTERSTITIAL) {
            param.put("Ad type", "Interstitial");
        } else if (type == sInstance.TYPE_VIDEO) {
            param.put("Ad type", "Video");
        } else if (type == sInstance.TYPE_BANNER) {
            param.put("Ad type", "Banner");
        }
        getInstance().TDLogEvent(param);
    }

    /**
     * Logs the network actually shown. Unlike the two methods above, it checks neither mediation
     * init nor a null list, always reports Available as true, and sets no Ad type for banners.
     */
    public void adShownOnPriority(String adNetowrk, String priority, int type) {
        param.clear();
        param.put("Ad Network", adNetowrk);
        param.put("Action", "opportunityShown");
        param.put("Priorities", priority);
        param.put("Available", "true");
        param.put("spot_index", spotIndex + "");
        if (type == getInstance().TYPE_INTERSTITIAL) {
            param.put("Ad type", "Interstitial");
        } else if (type == getInstance().TYPE_VIDEO) {
            param.put("Ad type", "Video");
        }
        getInstance().TDLogEvent(param);
    }

    /**
     * Maps the network name to a local index, then asks that network whether an interstitial is
     * ready or a video is available. Names outside each list, and the banner type, fall through to
     * false.
     */
    private boolean isAdsReady(int type, String ad_network) {
        int network = -1;
        if (type == getInstance().TYPE_INTERSTITIAL) {
            switch (ad_network) {
                case "pokkt":
                    network = 0;
                    break;
                case "zaprads":
                    network = 1;
                    break;
                case "ironsrc":
                    network = 2;
                    break;
                case "admob":
                    network = 3;
                    break;
                case "mobvista":
                    network = 4;
                    break;
                case "dfp_ads":
                    network = 5;
                    break;
                case "dfp_cp":
                    network = 6;
                    break;
                case "dfp_html":
                    network = 7;
                    break;
                case "startapp":
                    network = 8;
                    break;
            }
            switch (network) {
                case 0:
                    return NAZARASDK.Mediation.PokktAd.isAdReady();
                case 1:
                    return NAZARASDK.Mediation.ZaprAds.isAdReady();
                case 2:
                    return NAZARASDK.Mediation.IronsrcAds.isAdReady();
                case 3:
                    return NAZARASDK.Mediation.AdMob.isAdReady();
                case 4:
                    return NAZARASDK.Mediation.MobVistaAd.isAdReady();
                case 5:
                    return NAZARASDK.Mediation.DFPAds.isAdReady();
                case 6:
                    return NAZARASDK.Mediation.DFPCrosspromo.isAdReady();
                case 7:
                    return NAZARASDK.Mediation.DFPHTML.isAdReady();
                case 8:
                    return NAZARASDK.Mediation.StartApp.isAdReady();
            }

        } else if (type == getInstance().TYPE_VIDEO) {
            switch (ad_network) {
                case "pokkt":
                    network = 0;
                    break;
                case "zaprads":
                    network = 1;
                    break;
                case "ironsrc":
                    network = 2;
                    break;
                case "admob":
                    network = 3;
                    break;
                case "mobvista":
                    network = 4;
                    break;
                case "startapp":
                    network = 5;
                    break;
            }
            switch (network) {
                case 0:
                    return NAZARASDK.Mediation.PokktAd.isVideoAvailable();
                case 1:
                    return NAZARASDK.Mediation.ZaprAds.isVideoAvailable();
                case 2:
                    return NAZARASDK.Mediation.IronsrcAds.isVideoAvailable();
                case 3:
                    return NAZARASDK.Mediation.AdMob.isVideoAvailable();
                case 4:
                    return NAZARASDK.Mediation.MobVistaAd.isVideoAvailable();
                case 5:
                    return NAZARASDK.Mediation.StartApp.isVideoAvailable();
            }
        }
        return false;
    }

    /**
     * Writes at error level under the AdsFunnel tag.
     */
    private void MyLog(String msg) {
        Log.e("AdsFunnel", msg);
    }

    /**
     * Adds user_id, lifetime_session and an online or offline connection flag to the caller's own
     * map, then sends it as nazara_ads_funnel. A null event is ignored.
     */
    public void TDLogEvent(HashMap<String, String> event) {
        if (event == null) return;
        event.put("user_id", NAZARASDK.Util.getUserId());
        event.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        if (NetworkUtil.isConnected(MediationManager.getInstance().mContext)) {
            event.put("connection", "online");
        } else {
            event.put("connection", "offline");
        }
        NAZARASDK.Analytics.TDLogEvent("nazara_ads_funnel", event);
    }

    /**
     * This and the four forwarders below add only lifetime_session, with no user or connectivity,
     * and each sends under its own event name. A null event is ignored.
     */
    public void exitAdsLogEvent(HashMap<String, String> event) {
        if (event == null) return;
        event.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        NAZARASDK.Analytics.TDLogEvent("exit_ads", event);
    }

    public void crossPromoEvent(HashMap<String, String> event) {
        if (event == null) return;
        event.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        NAZARASDK.Analytics.TDLogEvent("nz_crosspromo", event);
    }

    public void forceUpdateEvent(HashMap<String, String> event) {
        if (event == null) return;
        event.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        NAZARASDK.Analytics.TDLogEvent("force_update", event);
    }

    public void rateusEvent(HashMap<String, String> event) {
        if (event == null) return;
        event.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        NAZARASDK.Analytics.TDLogEvent("rate_app", event);
    }

    public void crashReport(HashMap<String, String> event) {
        if (event == null) return;
        event.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        NAZARASDK.Analytics.TDLogEvent("crash_report", event);
    }
}
