package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;

import in.co.cc.nsdk.ad.dfp.DFPCrosspromoManager;

/**
 * House ads (the publisher's own games), the last fallback of MediationManager. Served by the
 * cross-promotion manager, which CrossPromotion.init and the "dfp_cp" adapter set up; it is not
 * initialised again here, since an init with another callback would replace theirs.
 */
public class HouseAdsManager {

    private static HouseAdsManager sInstance;

    private Activity mActivity;

    public static HouseAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new HouseAdsManager();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * False until the cross-promotion manager has a context and a loaded ad. Without an ad it is
     * asked for one, since its own refill after a close goes to the mediated networks.
     */
    public boolean isInterstitialReady() {
        if (mActivity == null) return false;
        if (DFPCrosspromoManager.getInstance().isAdReady()) return true;
        DFPCrosspromoManager.getInstance().cacheAds();
        return false;
    }

    /** A house ad carries no reward, so showAsVideo does not change how it is shown. */
    public void showInterstitial(boolean showAsVideo) {
        DFPCrosspromoManager.getInstance().showAds();
    }
}
