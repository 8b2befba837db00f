/*
 * Callback contract for ad events: display ads and videos each get creation, load, click, close,
 * error and no-fill hooks, videos add a view hook, and rewarded videos add completion,
 * interruption and playback error. Every hook except the two creation ones also receives an AdInfo
 * alongside the NazaraAd.
 */
package in.co.cc.nsdk.ad;

public interface AdCallback {
    void onAdCreated(NazaraAd ad);

    void onAdLoaded(NazaraAd ad, AdInfo info);

    void onAdClicked(NazaraAd ad, AdInfo info);

    void onAdClosed(NazaraAd ad, AdInfo info);

    void onError(NazaraAd ad, AdInfo info);

    void onNoAd(NazaraAd ad, AdInfo info);

    void onVideoCreated(NazaraAd ad);

    void onVideoClicked(NazaraAd ad, AdInfo info);

    void onVideoClosed(NazaraAd ad, AdInfo info);

    void onVideoError(NazaraAd ad, AdInfo info);

    void onVideoLoaded(NazaraAd ad, AdInfo info);

    void onVideoView(NazaraAd ad, AdInfo info);

    void onNoVideo(NazaraAd ad, AdInfo info);

    void onRewardVideoCompleted(NazaraAd ad, AdInfo info);

    void onRewardVideoInterrupted(NazaraAd ad, AdInfo info);

    void onRewardVideoPlaybackError(NazaraAd ad, AdInfo info);
}
