/*
 * Abstract base for an ad: it holds the ad's configuration, the showing activity's name, its kind,
 * its view and a readiness flag. At construction the kind starts as UNKNOWN and the instance gets
 * a random UUID string as a private id. Nested enums list incentive networks, mediators and ad
 * kinds, and AdTiming gives int codes 0 to 3 for when an ad appears.
 */
package in.co.cc.nsdk.ad;

import android.view.View;

import in.co.cc.nsdk.model.appconfig.AdMeta;

import java.util.UUID;

@SuppressWarnings("unused")
public abstract class NazaraAd {

    protected static int RETRY_TIMEOUT = 10;
    public AdMeta adMeta;
    public String activityName = null;
    public Type type;
    public View adView = null;
    public boolean adReady = false;
    private final String internalId;

    public NazaraAd() {
        type = Type.UNKNOWN;
        internalId = UUID.randomUUID().toString();
    }

    public enum Incentive {
        sequential,
        pokkt,
        unityads,
        zaprads,
        ironsrc,
        admob,
        mobvista,
        dfp,
        dfp_ads,
        dfp_cp,
        dfp_html,
        appnext,
        fyber,
        ampiri,
        zedo,
        youappi,
        startapp,
        inmobi
    }

    public enum AdMediator {
        VSERVE,
        ADMOB,
        OTHER,
        UNKNOWN;
    }

    public enum Type {
        BANNER,
        INTERSTITIAL,
        UNKNOWN
    }

    public static class AdTiming {
        public static final int START = 0;
        public static final int MIDDLE = 1;
        public static final int END = 2;
        public static final int INCENT_VIDEO = 3;
    }


}
