/*
 * Drives each direct ad network through the Mediation facade under Robolectric and checks the
 * exact order of callback events the game receives. Each test builds a one-network config with
 * start and passes init the recorder callbacks made by rec. These append "method=Action" strings
 * to the shared video, ads and banner lists. play then waits for availability, shows the ad and
 * waits for the final event, advancing the main looper in steps of 100. The timeout tests barely
 * run the looper and instead poll STATUS_VIDEO from the test thread in real time. The last test
 * enables all twelve config entries at once, sets the listed noFill flags, and compares
 * per-callback logs sorted by label.
 */
package in.co.cc.nsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;
import com.inmobi.ads.InMobiInterstitial;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.mobvista.msdk.MobVistaSDK;
import com.pokkt.PokktAds;
import com.redbricklane.zapr.bannersdk.ZaprInterstitialAd;
import com.redbricklane.zapr.videosdk.ZaprVideoAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.co.cc.nsdk.NAZARASDK.Mediation;
import in.co.cc.nsdk.ad.admob.AdMobAdsCallback;
import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.admob.AdMobBannerCallback;
import in.co.cc.nsdk.ad.admob.AdMobVideoCallback;
import in.co.cc.nsdk.ad.dfp.DFPInterstitialCallback;
import in.co.cc.nsdk.ad.dfp.DFPVideoCallback;
import in.co.cc.nsdk.ad.dfp.VastVideoActivity;
import in.co.cc.nsdk.ad.inmobi.InMobiAdsCallback;
import in.co.cc.nsdk.ad.inmobi.InMobiVideoCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcAdsCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcBannerCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcManager;
import in.co.cc.nsdk.ad.ironesrc.IronsrcVideoCallback;
import in.co.cc.nsdk.ad.mobvista.MobVistaCallback;
import in.co.cc.nsdk.ad.mobvista.MobVistaVideoCallback;
import in.co.cc.nsdk.ad.pokkt.PokktAdsCallback;
import in.co.cc.nsdk.ad.pokkt.PokktVideoCallback;
import in.co.cc.nsdk.ad.startapp.StartAppAdsCallback;
import in.co.cc.nsdk.ad.startapp.StartAppVideoCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsCallback;
import in.co.cc.nsdk.ad.zapr.ZaprVideoCallback;

/**
 * The direct ad networks as a game drives them through NAZARASDK.Mediation.<Network>: a config
 * enables the network, init loads, the ad becomes available, show plays it, and the game's
 * callbacks get each event with its Action.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectAdNetworksTest {

    /**
     * Event logs for the current test, written by the rec proxies. JUnit 4 makes a new instance
     * for each test method, so every test starts with empty lists. Tests clear them between phases
     * so a later assertion sees only its own events.
     */
    private final List<String> video = new ArrayList<>();
    private final List<String> ads = new ArrayList<>();
    private final List<String> banner = new ArrayList<>();
    /**
     * Reassigned by every start or startAll call. A test that calls start twice works on the
     * second activity from then on.
     */
    private Activity act;

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, since JUnit always calls @After methods.
        TestSdk.resetAdStandIns();
    }

    /** Starts the SDK with a config enabling one network (short timeouts) and makes the game activity. */
    private void start(String name, String fields) {
        // The SDK starts with an empty map before any config arrives. The fields text is spliced
        // in raw after a comma, so it must be JSON members with no leading or trailing comma. For
        // example, name "admob" with fields "\"key\":\"x\"" gives
        // {"incentive":[{"name":"admob","enable":true,"ads":true,"timeout_video":2,"timeout_interstitial":2,"key":"x"}]}.
        TestSdk.start(new HashMap<>());
        TestSdk.configure("{\"incentive\":[{\"name\":\"" + name + "\",\"enable\":true,\"ads\":true,"
                + "\"timeout_video\":2,\"timeout_interstitial\":2," + fields + "}]}");
        act = TestSdk.activity();
    }

    /** A game callback of any type that records "method=Action" for each event into the list. */
    @SuppressWarnings("unchecked")
    private static <T> T rec(Class<T> type, List<String> into) {
        // The proxy answers Object's equals, hashCode and toString itself, so the SDK can compare
        // or store the callback without writing to the log. toString returns the interface name.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0]
                        : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            // Every other call must pass a HashMap as its first argument. Its Action value is
            // logged, so a call to onRewarded with {Action=Gratified} appends
            // "onRewarded=Gratified". The handler returns null, so it suits callback methods
            // returning void or an object.
            into.add(m.getName() + "=" + ((HashMap<?, ?>) args[0]).get("Action"));
            return null;
        });
    }

    /** Runs the main looper, its clock moving on (some loads are posted with a delay), until the condition holds. */
    private void waitFor(BooleanSupplier condition) {
        // Each poll moves the main looper's clock on by 100, runs the tasks that fall due, and
        // then checks the condition. TestSdk.await gives up at 10000. The failure message prints
        // all three logs, so the last event seen shows which step never came.
        boolean held = TestSdk.await(() -> {
            TestSdk.idleFor(100);
            return condition.getAsBoolean();
        }, 10000);
        assertTrue(video + " " + ads + " " + banner, held);
    }

    /** Waits until available, shows, and waits until the list has an entry ending with the last Action. */
    private void play(BooleanSupplier available, Runnable show, List<String> log, String last) {
        waitFor(available);
        show.run();
        // Matching "=" + last pins the Action to the text after the separator. So "Closed" matches
        // "onAdClosed=Closed" but not "OnAdClosed=Button Closed".
        waitFor(() -> log.stream().anyMatch(s -> s.endsWith("=" + last)));
        // Runs tasks still queued after the final event. This is how the Unity refill's Requested
        // and Loaded entries after Gratified reach the log in unityVideo.
        TestSdk.idle();
    }

    @Test
    public void adMobVideoAndInterstitials() {
        start("admob", "\"key\":\"int-unit\",\"key2\":\"video-unit\"");
        assertTrue(Mediation.AdMob.isEnabled());
        assertTrue(Mediation.AdMob.init(act, rec(AdMobVideoCallback.class, video), rec(AdMobAdsCallback.class, ads),
                rec(AdMobBannerCallback.class, banner)));
        // After the close, isVideoAvailable reads false, so a shown video can't be shown again
        // without a new load.
        play(Mediation.AdMob::isVideoAvailable, Mediation.AdMob::showVideo, video, "Closed");
        assertEquals(asList("onRewardedVideoRequestSend=Requested", "onRewardedVideoAdLoaded=Loaded",
                "onShowRewardedVideo=ShowVideo", "onRewardedVideoStarted=Started", "onRewarded=Gratified",
                "onRewardedVideoAdClosed=Closed"), video);
        assertFalse(Mediation.AdMob.isVideoAvailable());

        play(Mediation.AdMob::isAdReady, Mediation.AdMob::showAd, ads, "Closed");
        assertEquals(asList("onAdRequestSend=Requested", "onAdLoaded=Loaded", "onShowAd=ShowAd", "onAdOpened=Opened",
                "onAdClosed=Closed"), ads);
        // The mid-level interstitial is the same ad, shown without a ShowAd event.
        ads.clear();
        // Starts a fresh interstitial request straight on the manager. The log was cleared just
        // before, so the Requested and Loaded entries checked next come from this call.
        AdMobAdsManager.getInstance().cacheAds();
        play(Mediation.AdMob::isAdReady, () -> Mediation.AdMob.showMIDAd(act, "mid"), ads, "Closed");
        assertEquals(asList("onAdRequestSend=Requested", "onAdLoaded=Loaded", "onAdOpened=Opened", "onAdClosed=Closed"), ads);
        // The config has no banner, so the banner callback never fires.
        assertTrue(banner.isEmpty());
    }

    @Test
    public void ironSourceVideoInterstitialAndBanner() {
        // banner true enables the banner path. banner_param gives only ad_size, with no align, so
        // the placement below is the default one.
        start("ironsrc", "\"key\":\"app-key\",\"banner\":true,\"banner_param\":{\"ad_size\":\"BANNER\"}");
        assertTrue(Mediation.IronsrcAds.init(act, rec(IronsrcVideoCallback.class, video), rec(IronsrcAdsCallback.class, ads),
                rec(IronsrcBannerCallback.class, banner)));
        play(Mediation.IronsrcAds::isVideoAvailable, Mediation.IronsrcAds::showVideo, video, "Closed");
        // The SDK loads the next video by itself.
        assertEquals(asList("onRewardedVideoRequestSend=Requested", "onVideoAvailabilityChanged=Loaded",
                "onShowRewardedVideo=ShowVideo", "onVideoStart=Started", "onRewardedVideoAdRewarded=Gratified",
                "onRewardedVideoAdClosed=Closed", "onVideoAvailabilityChanged=Loaded"), video);
        // The ads flow starts with a log that already holds the video events only in the video
        // list; each list is checked separately.
        play(Mediation.IronsrcAds::isAdReady, Mediation.IronsrcAds::showAd, ads, "Closed");
        // Opened and ShowSucceeded both report Opened.
        assertEquals(asList("onInterstitialRequestSend=Requested", "onInterstitialReady=Loaded", "onInterstitialShowAd=ShowAd",
                "onInterstitialOpen=Opened", "onInterstitialOpen=Opened", "onInterstitialClose=Closed"), ads);
        ads.clear();
        IronsrcManager.getInstance().cacheAds();
        play(Mediation.IronsrcAds::isAdReady, () -> Mediation.IronsrcAds.showMIDAd(act, "mid"), ads, "Closed");
        // Unlike AdMob's mid-level ad, this show does log ShowAd. Only that entry is checked.
        assertTrue(ads.contains("onInterstitialShowAd=ShowAd"));

        waitFor(Mediation.IronsrcAds::isBannerReady);
        // Before showBanner, the banner log holds just the load's two events.
        assertEquals(asList("onAdRequestSend=Requested", "onAdLoaded=Loaded"), banner);
        Mediation.IronsrcAds.showBanner();
        // The holder is taken as the first child of the content view, and the banner layout as the
        // holder's first child.
        ViewGroup holder = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(holder.getChildAt(0) instanceof IronSourceBannerLayout);
        // With no alignment in the config the banner sits at the bottom.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) holder.getChildAt(0).getLayoutParams())
                .getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        Mediation.IronsrcAds.removeBanner();
        // removeBanner empties the holder, and isBannerReady then reads false, so another banner
        // needs a new load.
        assertEquals(0, holder.getChildCount());
        assertFalse(Mediation.IronsrcAds.isBannerReady());
    }

    @Test
    public void inMobiVideoAndInterstitial() {
        start("inmobi", "\"key\":\"account\",\"key2\":\"app\",\"video_key\":\"1001\",\"interstitial_key\":\"1002\"");
        assertTrue(Mediation.InMobi.init(act, rec(InMobiVideoCallback.class, video), rec(InMobiAdsCallback.class, ads)));
        play(Mediation.InMobi::isVideoAvailable, Mediation.InMobi::showVideo, video, "Closed");
        // Both plays run before any assertion, so each list holds every event of both flows in
        // arrival order.
        play(Mediation.InMobi::isAdReady, Mediation.InMobi::showAd, ads, "Closed");
        assertEquals(asList("onVideoAdRequestSend=Requested", "onVideoLoadSucceeded=Loaded", "onShowVideo=ShowVideo",
                "onVideoDisplayed=Started", "onVideoRewardActionCompleted=Gratified", "onVideoDismissed=Closed"), video);
        // Fill goes to the interstitial callback for the video load as well.
        assertEquals(asList("onInterstitialAdRequestSend=Requested", "onAdReceived=Fill", "onAdReceived=Fill",
                "onAdLoadSucceeded=Loaded", "onShowInterstitialAd=ShowAd", "onAdDisplayed=Opened", "onAdDismissed=Closed"), ads);
    }

    @Test
    public void mobVistaVideoAndInterstitial() {
        start("mobvista", "\"key\":\"app\",\"key2\":\"app-key\",\"param\":{\"zoneid_vid\":\"rv\",\"zoneid_int\":\"int\",\"reward_vid\":\"r\",\"zoneid_vidint\":\"iv\"}");
        assertTrue(Mediation.MobVistaAd.init(act, rec(MobVistaVideoCallback.class, video), rec(MobVistaCallback.class, ads)));
        // The wait ends on Gratified because this video flow logs no Closed entry. Waiting for
        // Closed would run into the 10000 limit.
        play(Mediation.MobVistaAd::isVideoAvailable, Mediation.MobVistaAd::showVideo, video, "Gratified");
        play(Mediation.MobVistaAd::isAdReady, Mediation.MobVistaAd::showAd, ads, "Closed");
        // A completed video ends with Gratified; the interstitial close is reported once.
        assertEquals(asList("onRewardedVideoRequestSend=Requested", "onVideoAvailabilityChanged=Loaded",
                "onShowRewardedVideo=ShowVideo", "onVideoStart=Started", "onRewardedVideoAdRewarded=Gratified"), video);
        // Exactly one Closed entry, unlike IronSource's doubled Opened.
        assertEquals(asList("onInterstitialRequestSend=Requested", "onInterstitialReady=Loaded", "onInterstitialShowAd=ShowAd",
                "onInterstitialOpen=Opened", "onInterstitialClose=Closed"), ads);
    }

    @Test
    public void pokktVideoAndInterstitial() {
        start("pokkt", "\"key\":\"app\",\"key2\":\"sec\"");
        assertTrue(Mediation.PokktAd.init(act, rec(PokktVideoCallback.class, video), rec(PokktAdsCallback.class, ads)));
        play(Mediation.PokktAd::isVideoAvailable, Mediation.PokktAd::showVideo, video, "Closed");
        play(Mediation.PokktAd::isAdReady, Mediation.PokktAd::showAd, ads, "Closed");
        assertEquals(asList("onPokktVideoRequestSend=Requested", "onAdCachingCompleted=Loaded", "onPokktShowVideo=ShowVideo",
                "onAdDisplayed=Started", "onAdGratified=Gratified", "onAdClosed=Closed"), video);
        assertEquals(asList("onAdRequestSend=Requested", "onAdLoaded=Loaded", "onShowAd=ShowAd", "onAdOpened=Opened",
                "onAdClosed=Closed"), ads);
    }

    @Test
    public void startAppInterstitialAndVideo() {
        start("startapp", "\"key\":\"app\",\"key2\":\"dev\"");
        assertTrue(Mediation.StartApp.init(act, rec(StartAppVideoCallback.class, video), rec(StartAppAdsCallback.class, ads)));
        // StartApp plays its interstitial before its video, the reverse of the other tests.
        play(Mediation.StartApp::isAdReady, Mediation.StartApp::showAd, ads, "Closed");
        play(Mediation.StartApp::isVideoAvailable, Mediation.StartApp::showVideo, video, "Closed");
        assertEquals(asList("onInterstitialAdRequestSend=Requested", "onInterstitialAdLoaded=Loaded",
                "onShowInterstitialAd=ShowAd", "onInterstitialAdShown=Opened", "onInterstitialAdClosed=Closed"), ads);
        assertEquals(asList("onVideoAdRequestSend=Requested", "onAdReady=Loaded", "onShowVideo=ShowVideo",
                "onVideoAdStarted=Started", "onVideoAdFinished=Gratified", "onVideoPlayerClosed=Closed"), video);
        // The played video is used up, as with AdMob.
        assertFalse(Mediation.StartApp.isVideoAvailable());
    }

    @Test
    public void unityVideo() {
        start("unityads", "\"key\":\"game\"");
        // Unity takes a single callback, so every Unity event lands in the video list.
        assertTrue(Mediation.UnityAd.init(act, rec(UnityAdsCallback.class, video)));
        play(Mediation.UnityAd::isVideoAvailable, Mediation.UnityAd::showVideo, video, "Gratified");
        // A completed video ends with Gratified, and the next one is requested and ready at once.
        assertEquals(asList("onUnityAdsRequestSend=Requested", "onUnityAdsReady=Loaded", "onUnityAdsShow=ShowVideo",
                "onUnityAdsStart=Started", "onUnityAdsFinish=Gratified", "onUnityAdsRequestSend=Requested",
                "onUnityAdsReady=Loaded"), video);
    }

    @Test
    public void zaprVideoAndInterstitial() {
        start("zaprads", "\"key\":\"int-unit\",\"key2\":\"video-unit\"");
        assertTrue(Mediation.ZaprAds.init(act, rec(ZaprVideoCallback.class, video), rec(ZaprAdsCallback.class, ads)));
        play(Mediation.ZaprAds::isVideoAvailable, Mediation.ZaprAds::showVideo, video, "Gratified");
        // The interstitial runs after a video flow that ended on Gratified, with no Closed.
        play(Mediation.ZaprAds::isAdReady, Mediation.ZaprAds::showAd, ads, "Closed");
        // A video watched to the end closes with Gratified.
        assertEquals(asList("onVideoAdRequestSend=Requested", "onAdReady=Loaded", "onShowVideo=ShowVideo",
                "onVideoAdStarted=Started", "onVideoAdFinished=Gratified"), video);
        assertEquals(asList("onInterstitialAdRequestSend=Requested", "onInterstitialAdLoaded=Loaded",
                "onShowInterstitialAd=ShowAd", "onInterstitialAdShown=Opened", "onInterstitialAdClosed=Closed"), ads);
    }

    /** The activity the given one started last, created (its ad request sent, not yet answered). */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next activity started after the last one taken. The class check fails at once if the
        // SDK started something else. Only create() runs, so the activity has been through
        // onCreate but is not started or resumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).create().get();
    }

    @Test
    public void dfpVideoPlaysTheVastTagAndShowDfpVideoTheAppsTag() {
        // The key carries the tag the player loads.
        start("dfp", "\"key\":\"https://ads.example.com/vast.xml\"");
        assertTrue(Mediation.DFPVideo.init(act, rec(DFPVideoCallback.class, video)));
        // Available right after init with no wait. The first load happens only when showVideo
        // starts the player.
        assertTrue(Mediation.DFPVideo.isVideoAvailable());
        // A one-element array lets the lambdas count error calls, because locals captured by a
        // lambda must be effectively final.
        int[] errors = {0};
        assertTrue(Mediation.DFPVideo.showVideo(() -> errors[0]++));
        VastVideoActivity player = started(act, VastVideoActivity.class);
        // The player finishes on its own once the ad has played through, driven by waitFor running
        // the looper.
        waitFor(player::isFinishing);
        assertEquals(asList("onDFPVideoRequestSend=Requested", "onDFPVideoLoaded=Loaded", "onShowDFPVideo=Started",
                "onDFPVideoRewarded=Gratified"), video);

        // Back leaves the player with Closed.
        video.clear();
        Mediation.DFPVideo.showVideo(() -> errors[0]++);
        player = started(act, VastVideoActivity.class);
        // Back is pressed before the new request is answered, so the cleared log holds only
        // Requested and Closed.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(asList("onDFPVideoRequestSend=Requested", "onDFPVideoClosed=Closed"), video);

        // ShowDFPVideo hands over the id of the app's ad_tag_url string; the library's own is empty: an error.
        video.clear();
        Mediation.ShowDFPVideo(act);
        // peekNextStartedActivity leaves the intent queued, so started below can still take it.
        // dfp_url is an int extra: a string resource id, not the tag text.
        assertEquals(R.string.ad_tag_url, shadowOf(act).peekNextStartedActivity().getIntExtra("dfp_url", 0));
        assertTrue(started(act, VastVideoActivity.class).isFinishing());
        // errors is shared by both listeners, so exactly one error call happened across the three
        // shows.
        assertEquals(1, errors[0]);
        assertEquals(asList("onDFPVideoErrorReceived=Failed to load"), video);
    }

    @Test
    public void dfpAdsShowTheTemplateDialogUntilItsCloseButton() {
        start("dfp_ads", "\"key\":\"unit\",\"key2\":\"template\"");
        assertTrue(Mediation.DFPAds.init(act, rec(DFPInterstitialCallback.class, ads)));
        waitFor(Mediation.DFPAds::isAdReady);
        assertTrue(Mediation.DFPAds.showAds());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.mainImage)).getDrawable());
        // Clicking close logs "Button Closed" and starts a new request. The dialog's dismiss then
        // logs a second close with the Action onDismiss, ahead of the new load's Loaded.
        dialog.findViewById(R.id.button_close).performClick();
        TestSdk.idle();
        assertFalse(dialog.isShowing());
        // The dismissed ad is replaced by a new request.
        assertEquals(asList("onAdRequestSend=Requested", "OnAdLoaded=Loaded", "OnAdClosed=Button Closed",
                "onAdRequestSend=Requested", "OnAdClosed=onDismiss", "OnAdLoaded=Loaded"), ads);
    }

    @Test
    public void dfpCrossPromoTargetsGamesNotInstalledAndOpensTheirLink() {
        // packages lists two games, and one is installed just below, so com.nz.two is the only one
        // left to promote. key and key2 are ';'-separated lists of name|number entries.
        start("dfp_cp", "\"key\":\"old|0.9;unit|1.0\",\"key2\":\"template|1.0\",\"packages\":\"com.nz.one;com.nz.two\",\"retry\":2");
        install("com.nz.one");
        assertTrue(Mediation.DFPCrosspromo.init(act, rec(DFPInterstitialCallback.class, ads)));
        waitFor(Mediation.DFPCrosspromo::isAdReady);
        assertTrue(Mediation.DFPCrosspromo.showAds());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.mainImage)).getDrawable());
        // Clicking the image itself, not a close button, opens the promoted game's store page and
        // dismisses the dialog. The log shows Clicked before Closed.
        dialog.findViewById(R.id.mainImage).performClick();
        TestSdk.idle();
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=com.nz.two",
                shadowOf(act).getNextStartedActivity().getDataString());
        assertEquals(asList("onAdRequestSend=Requested", "OnAdLoaded=Loaded", "onShowAd=ShowAd", "OnAdClicked=Clicked",
                "OnAdClosed=Closed"), ads);
    }

    @Test
    public void dfpHtmlOverlayShowsAndClosesOnTheCreativesEvent() {
        start("dfp_html", "\"key\":\"unit\"");
        ViewGroup content = act.findViewById(android.R.id.content);
        // The child count is taken before init, so the check below counts only views the SDK adds.
        int views = content.getChildCount();
        assertTrue(Mediation.DFPHTML.init(act, rec(DFPInterstitialCallback.class, ads)));
        // Started again before the first view's answer: that view goes, and its answer with it.
        assertTrue(Mediation.DFPHTML.init(act, rec(DFPInterstitialCallback.class, ads)));
        waitFor(Mediation.DFPHTML::isAdReady);
        // After two inits exactly one overlay is left, added as the content's last child.
        assertEquals(views + 1, content.getChildCount());
        View overlay = content.getChildAt(content.getChildCount() - 1);
        // Loaded but hidden until showAds, and hidden again after the close.
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(Mediation.DFPHTML.showAds());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick(); // the creative's close sends the app event action/close
        assertEquals(View.GONE, overlay.getVisibility());
        // Both inits log Requested, yet only one Loaded and one Closed follow.
        assertEquals(asList("onAdRequestSend=Requested", "onAdRequestSend=Requested", "OnAdLoaded=Loaded", "OnAdClosed=Closed"), ads);
    }

    /** A game that hands a network no interstitial callback still plays its videos. */
    @Test
    public void withoutAnInterstitialCallbackVideosStillPlay() {
        start("admob", "\"key\":\"int-unit\",\"key2\":\"video-unit\"");
        // The interstitial and banner callbacks are null, and init still returns true.
        assertTrue(Mediation.AdMob.init(act, rec(AdMobVideoCallback.class, video), null, null));
        play(Mediation.AdMob::isVideoAvailable, Mediation.AdMob::showVideo, video, "Closed");
        // Restarts the SDK and makes a new activity. The video list keeps AdMob's entries.
        start("inmobi", "\"key\":\"account\",\"key2\":\"app\",\"video_key\":\"1001\",\"interstitial_key\":\"1002\"");
        // InMobi gets a null ads callback, although its video load reports Fill through that
        // callback when one is given.
        assertTrue(Mediation.InMobi.init(act, rec(InMobiVideoCallback.class, video), null));
        play(Mediation.InMobi::isVideoAvailable, Mediation.InMobi::showVideo, video, "Closed");
    }

    /** After a played video the refill is timed as well: left unanswered, it times out. */
    @Test
    public void unityRefillLeftUnansweredTimesOut() throws InterruptedException {
        start("unityads", "\"key\":\"game\"");
        assertTrue(Mediation.UnityAd.init(act, rec(UnityAdsCallback.class, video)));
        waitFor(Mediation.UnityAd::isVideoAvailable);
        Mediation.UnityAd.showVideo();
        // The video plays; the main looper is not run further, so the refill's answer waits.
        for (int i = 0; i < 100 && !video.contains("onUnityAdsFinish=Gratified"); i++) {
            // Runs main-looper tasks one at a time, at most 100, only until Gratified is logged.
            // So the refill request goes out but its answer stays queued.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        UnityAdsManager unity = UnityAdsManager.getInstance();
        // Polls in real time, sleeping 20 between reads for up to 10000. The looper is not run
        // during this wait, so the change to 9 comes from work that does not need it.
        for (long end = System.currentTimeMillis() + 10000; unity.STATUS_VIDEO != 9 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(9, unity.STATUS_VIDEO);
    }

    @Test
    public void aLoadLeftUnansweredTimesOutAndIsNotRequestedAgain() throws InterruptedException {
        start("admob", "\"key\":\"int-unit\",\"key2\":\"video-unit\"");
        assertTrue(Mediation.AdMob.init(act, rec(AdMobVideoCallback.class, video), rec(AdMobAdsCallback.class, ads), null));
        AdMobAdsManager admob = AdMobAdsManager.getInstance();
        // The main looper is not run, so the network's answer waits.
        for (long end = System.currentTimeMillis() + 10000; admob.STATUS_VIDEO != 9 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(9, admob.STATUS_VIDEO);
        // After the timeout, cacheVideo makes no new request, so the log still has a single
        // Requested.
        admob.cacheVideo();
        assertEquals(asList("onRewardedVideoRequestSend=Requested"), video);
        // A late answer still fills.
        waitFor(Mediation.AdMob::isVideoAvailable);
    }

    private void install(String pkg) {
        // Only the package name is set, which is enough for the shadow package manager to report
        // it as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(act.getPackageManager()).installPackage(info);
    }

    /** Starts the SDK with a config enabling every direct network, and makes the game activity. */
    private void startAll() {
        TestSdk.start(new HashMap<>());
        // Every entry gets the same fields, so each network finds the keys it reads. key and key2
        // use the name|number form of the cross-promo entries. banner_param aligns banners at the
        // top.
        StringBuilder config = new StringBuilder("{\"incentive\":[");
        for (String name : new String[]{"admob", "ironsrc", "inmobi", "mobvista", "pokkt", "startapp", "unityads",
                "zaprads", "dfp", "dfp_ads", "dfp_cp", "dfp_html"}) {
            config.append("{\"name\":\"").append(name).append("\",\"enable\":true,\"ads\":true,\"banner\":true,")
                    .append("\"key\":\"1|1.0\",\"key2\":\"2|1.0\",\"video_key\":\"1\",\"interstitial_key\":\"2\",")
                    .append("\"packages\":\"com.nz.one\",\"param\":{},\"banner_param\":{\"align\":\"TOP\"}},");
        }
        TestSdk.configure(config.append("]}").toString());
        act = TestSdk.activity();
    }

    /** Inits every direct network through the facade; each records its events into its own list. */
    private Map<String, List<String>> initAll() {
        // A TreeMap keeps labels sorted, so logs.toString() has a fixed order for the string
        // comparison. computeIfAbsent creates each label's list once, on first use.
        Map<String, List<String>> logs = new TreeMap<>();
        Function<String, List<String>> l = name -> logs.computeIfAbsent(name, k -> new ArrayList<>());
        // The banner callback is null, so no "admob banner" label appears in the logs.
        assertTrue(Mediation.AdMob.init(act, rec(AdMobVideoCallback.class, l.apply("admob")),
                rec(AdMobAdsCallback.class, l.apply("admob ads")), null));
        assertTrue(Mediation.IronsrcAds.init(act, rec(IronsrcVideoCallback.class, l.apply("ironsrc")),
                rec(IronsrcAdsCallback.class, l.apply("ironsrc ads")), rec(IronsrcBannerCallback.class, l.apply("ironsrc banner"))));
        assertTrue(Mediation.InMobi.init(act, rec(InMobiVideoCallback.class, l.apply("inmobi")),
                rec(InMobiAdsCallback.class, l.apply("inmobi ads"))));
        assertTrue(Mediation.MobVistaAd.init(act, rec(MobVistaVideoCallback.class, l.apply("mobvista")),
                rec(MobVistaCallback.class, l.apply("mobvista ads"))));
        assertTrue(Mediation.PokktAd.init(act, rec(PokktVideoCallback.class, l.apply("pokkt")),
                rec(PokktAdsCallback.class, l.apply("pokkt ads"))));
        assertTrue(Mediation.StartApp.init(act, rec(StartAppVideoCallback.class, l.apply("startapp")),
                rec(StartAppAdsCallback.class, l.apply("startapp ads"))));
        assertTrue(Mediation.UnityAd.init(act, rec(UnityAdsCallback.class, l.apply("unity"))));
        assertTrue(Mediation.ZaprAds.init(act, rec(ZaprVideoCallback.class, l.apply("zapr")),
                rec(ZaprAdsCallback.class, l.apply("zapr ads"))));
        assertTrue(Mediation.DFPVideo.init(act, rec(DFPVideoCallback.class, l.apply("dfp video"))));
        assertTrue(Mediation.DFPAds.init(act, rec(DFPInterstitialCallback.class, l.apply("dfp ads"))));
        assertTrue(Mediation.DFPCrosspromo.init(act, rec(DFPInterstitialCallback.class, l.apply("dfp cp"))));
        assertTrue(Mediation.DFPHTML.init(act, rec(DFPInterstitialCallback.class, l.apply("dfp html"))));
        return logs;
    }

    @Test
    public void noFillReportsAFailureToEachGameCallbackAndNothingIsAvailable() {
        // A chained assignment sets every listed class's static noFill to true. No DFP class is
        // listed, yet the DFP interstitials still log Fail To Load below, and dfp video logs
        // nothing because its init makes no request.
        MobileAds.noFill = IronSource.noFill = InMobiInterstitial.noFill = MobVistaSDK.noFill = PokktAds.noFill
                = StartAppAd.noFill = UnityAds.noFill = ZaprVideoAd.noFill = ZaprInterstitialAd.noFill = true;
        startAll();
        Map<String, List<String>> logs = initAll();
        // Advances the looper's clock by 2000 in one go, past the delayed loads, instead of
        // polling.
        TestSdk.idleFor(2000); // loads answer, some after a delay
        // Video failures read "Fail to Load", while interstitial and banner failures read "Fail To
        // Load". The comparison covers the whole string, so the case of "to" matters.
        assertEquals("{admob=[onRewardedVideoRequestSend=Requested, onRewardedVideoAdFailedToLoad=Fail to Load], "
                + "admob ads=[onAdRequestSend=Requested, onAdFailedToLoad=Fail To Load], "
                + "dfp ads=[onAdRequestSend=Requested, OnAdError=Fail To Load], "
                + "dfp cp=[onAdRequestSend=Requested, OnAdError=Fail To Load], "
                + "dfp html=[onAdRequestSend=Requested, OnAdError=Fail To Load], dfp video=[], "
                + "inmobi=[onVideoAdRequestSend=Requested, onVideoLoadFailed=Fail to Load], "
                + "inmobi ads=[onInterstitialAdRequestSend=Requested, onAdLoadFailed=Fail To Load], "
                + "ironsrc=[onRewardedVideoRequestSend=Requested, onVideoAvailabilityChanged=Fail to Load], "
                + "ironsrc ads=[onInterstitialRequestSend=Requested, onInterstitialLoadFailed=Fail To Load], "
                + "ironsrc banner=[onAdRequestSend=Requested, onAdFailedToLoad=Fail To Load], "
                + "mobvista=[onRewardedVideoRequestSend=Requested, onVideoAvailabilityChanged=Fail to Load], "
                + "mobvista ads=[onInterstitialRequestSend=Requested, onInterstitialLoadFailed=Fail To Load], "
                + "pokkt=[onPokktVideoRequestSend=Requested, onAdCachingFailed=Fail to Load], "
                + "pokkt ads=[onAdRequestSend=Requested, onAdFailedToLoad=Fail To Load], "
                + "startapp=[onVideoAdRequestSend=Requested, onVideoAdError=Fail to Load], "
                + "startapp ads=[onInterstitialAdRequestSend=Requested, onFailedToLoadInterstitialAd=Fail To Load], "
                + "unity=[onUnityAdsRequestSend=Requested, onUnityAdsError=Fail to Load], "
                + "zapr=[onVideoAdRequestSend=Requested, onVideoAdError=Fail to Load], "
                + "zapr ads=[onInterstitialAdRequestSend=Requested, onFailedToLoadInterstitialAd=Fail To Load]}", logs.toString());
        // All nineteen queries must read false. DFPVideo is not queried, since it reads available
        // right after init without any load.
        assertFalse(Mediation.AdMob.isVideoAvailable() || Mediation.AdMob.isAdReady() || Mediation.IronsrcAds.isVideoAvailable()
                || Mediation.IronsrcAds.isAdReady() || Mediation.IronsrcAds.isBannerReady() || Mediation.InMobi.isVideoAvailable()
                || Mediation.InMobi.isAdReady() || Mediation.MobVistaAd.isVideoAvailable() || Mediation.MobVistaAd.isAdReady()
                || Mediation.PokktAd.isVideoAvailable() || Mediation.PokktAd.isAdReady() || Mediation.StartApp.isVideoAvailable()
                || Mediation.StartApp.isAdReady() || Mediation.UnityAd.isVideoAvailable() || Mediation.ZaprAds.isVideoAvailable()
                || Mediation.ZaprAds.isAdReady() || Mediation.DFPAds.isAdReady() || Mediation.DFPCrosspromo.isAdReady()
                || Mediation.DFPHTML.isAdReady());
    }
}
