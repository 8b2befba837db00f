/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.reward.RewardItem); this project reads no member. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
