/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds), only the members this project calls.
 * Tests may set noFill to make every stand-in Mobile Ads format (interstitial, rewarded video, publisher view,
 * custom template loader) answer "failed to load" with the no-fill code 3. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static boolean noFill;
    /** The no-fill error code passed to onAdFailedToLoad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
