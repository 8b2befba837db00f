package in.co.cc.nsdk.ad;

import android.os.Handler;
import android.os.Looper;

import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mediation.VideoCallback;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;

import java.util.HashMap;

/**
 * The mediation state machine. Adapters report what their SDK did as a code; this sets the
 * adapter's state, runs its request timer, hands caching on through MediationManager and tells
 * the game's listeners and the ads funnel.
 * Codes: 0 request sent, 1 request timed out, 2 loaded, 3 load failed, 4 showVideo called,
 * 5 showInterstitial called, 7 opened, 8 show failed, 9 closed without reward, 11 closed with
 * reward, 12 clicked. adType: 0 interstitial, 1 video.
 */
public class CallbackAction {

    private static final int TYPE_INTERSTITIAL = 0, TYPE_VIDEO = 1;

    public void sendCallback(AdsNetworkCommon net, int adType, int code) {
        sendCallback(net, adType, code, null);
    }

    /**
     * Runs on the main thread; calls from timer or SDK threads are posted there, so state,
     * hand-offs and listener calls keep one order.
     */
    public void sendCallback(final AdsNetworkCommon net, final int adType, final int code, final String msg) {
        if (net == null) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handle(net, adType, code, msg);
                }
            });
            return;
        }
        handle(net, adType, code, msg);
    }

    private void handle(AdsNetworkCommon net, int adType, int code, String msg) {
        boolean video = adType == TYPE_VIDEO;
        MediationManager mm = MediationManager.getInstance();
        switch (code) {
            case 0:
                if (video) {
                    net.VIDEO_STATE = 0;
                    net.tick_video = 0;
                    if (net.rtCounterVideo > 0) net.startRequestTimeoutVideo();
                } else {
                    net.INTERSTITIAL_STATE = 0;
                    net.tick_interstitial = 0;
                    if (net.rtCounterInterstitial > 0) net.startRequestTimeoutInterstitial();
                }
                AdsFunnel.getInstance().checkForFirstRequestSend(net.TAG, adType);
                break;
            case 1:
                // The timer thread posts its timeout, so a load or error answer may have been
                // handled first; then the request is no longer pending and nothing times out.
                if ((video ? net.VIDEO_STATE : net.INTERSTITIAL_STATE) != 0) return;
                if (video) net.VIDEO_STATE = 1;
                else net.INTERSTITIAL_STATE = 1;
                break;
            case 2:
                if (video) {
                    net.VIDEO_STATE = 2;
                    net.isVideoLoaded = true;
                    net.stopRequestTimeoutVideo();
                    mm.resetRetryVideo();
                } else {
                    net.INTERSTITIAL_STATE = 2;
                    net.isInterstitialLoaded = true;
                    net.stopRequestTimeoutInterstitial();
                    mm.resetRetryInterstitial();
                }
                break;
            case 3:
                if (video) {
                    net.VIDEO_STATE = 3;
                    net.isVideoLoaded = false;
                    net.stopRequestTimeoutVideo();
                } else {
                    net.INTERSTITIAL_STATE = 3;
                    net.isInterstitialLoaded = false;
                    net.stopRequestTimeoutInterstitial();
                }
                break;
            case 4:
            case 5:
                // An ad is shown once: it no longer counts as ready while it plays.
                if (video) net.isVideoLoaded = false;
                else net.isInterstitialLoaded = false;
                break;
            case 8:
            case 9:
            case 11:
                // The ad is used up (or could not be shown): back to idle so it can load again.
                if (video) {
                    net.VIDEO_STATE = -1;
                    net.isVideoLoaded = false;
                } else {
                    net.INTERSTITIAL_STATE = -1;
                    net.isInterstitialLoaded = false;
                }
                break;
        }

        // An interstitial shown in place of a video reports its show events as the video's.
        boolean asVideo = video || (net.showAsVideo && (code == 5 || code == 7 || code == 8 || code == 9 || code == 11 || code == 12));
        if (code == 8 || code == 9 || code == 11) {
            mm.incrementSpotIndex(asVideo ? TYPE_VIDEO : TYPE_INTERSTITIAL, code);
        }
        notifyListener(net, adType, asVideo, code, msg);

        // Hand-offs after the game heard of this event, so its order stays request, result, next.
        switch (code) {
            case 1:
            case 3:
                if (video) mm.cacheVideo(net.video_live_priority + 1);
                else mm.cacheInterstitial(net.interstitial_live_priority + 1);
                break;
            case 8:
            case 9:
            case 11:
                recache(mm, net, video);
                break;
        }
    }

    /**
     * After a close the next ad is requested as the direct managers do: not sequential, the same
     * network again; sequential with cache-from-top, the top of the list; else the same network.
     */
    private void recache(MediationManager mm, AdsNetworkCommon net, boolean video) {
        boolean fromTop = mm.isSequential() && mm.isCacheFromTop();
        if (video) mm.cacheVideo(fromTop ? 0 : net.video_live_priority);
        else mm.cacheInterstitial(fromTop ? 0 : net.interstitial_live_priority);
    }

    private void notifyListener(AdsNetworkCommon net, int adType, boolean asVideo, int code, String msg) {
        HashMap<String, String> param = new HashMap<>();
        param.put("Ad Network", net.TAG);
        param.put("Ad type", adType == TYPE_VIDEO ? "Video" : "Interstitial");
        if (asVideo && adType != TYPE_VIDEO) param.put("show_as", "video");
        String action = code == 11 && !asVideo ? "Closed" : action(code);
        if (action == null) return;
        param.put("Action", action);
        if (code == 1 && msg == null) msg = "request timeout";
        if (msg != null) param.put("Error_Msg", msg);

        if (asVideo) {
            VideoCallback v = EventTracker.getVideoListener();
            if (v != null) {
                switch (code) {
                    case 0: v.onVideoRequestSend(new HashMap<>(param)); break;
                    case 2: v.onVideoLoaded(new HashMap<>(param)); break;
                    case 1: case 3: case 8: v.onVideoError(new HashMap<>(param)); break;
                    case 4: case 5: v.onShowVideo(new HashMap<>(param)); break;
                    case 7: v.onVideoStarted(new HashMap<>(param)); break;
                    case 9: v.onVideoClosed(new HashMap<>(param)); break;
                    case 11:
                        v.onVideoRewarded(new HashMap<>(param));
                        HashMap<String, String> closed = new HashMap<>(param);
                        closed.put("Action", "Closed");
                        v.onVideoClosed(closed);
                        break;
                    case 12: v.onVideoClicked(new HashMap<>(param)); break;
                }
            }
        } else {
            InterstitialCallback i = EventTracker.getInterstitialListener();
            if (i != null) {
                switch (code) {
                    case 0: i.onAdRequestSend(new HashMap<>(param)); break;
                    case 2: i.onAdLoaded(new HashMap<>(param)); break;
                    case 1: case 3: case 8: i.onErrorReceived(new HashMap<>(param)); break;
                    case 5: i.onShowAd(new HashMap<>(param)); break;
                    case 7: i.onAdOpened(new HashMap<>(param)); break;
                    case 9: case 11: i.onClosed(new HashMap<>(param)); break;
                    case 12: i.onAdClicked(new HashMap<>(param)); break;
                }
            }
        }
        EventTracker.logEvent(param);
    }

    private static String action(int code) {
        switch (code) {
            case 0: return "Requested";
            case 1: return "Request Timeout";
            case 2: return "Loaded";
            case 3: return "Fail To Load";
            case 4: return "ShowVideo";
            case 5: return "ShowAd";
            case 7: return "Opened";
            case 8: return "Fail To Show";
            case 9: return "Closed";
            case 11: return "Gratified";
            case 12: return "Clicked";
            default: return null;
        }
    }
}
