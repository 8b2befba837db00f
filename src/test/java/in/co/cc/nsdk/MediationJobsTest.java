package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mediation.VideoCallback;

@RunWith(RobolectricTestRunner.class)
public class MediationJobsTest {

    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        com.appnext.core.FullscreenAd.noFill = false;
    }

    private Object recorder(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (a != null && a[0] instanceof HashMap) {
                events.add(((HashMap<?, ?>) a[0]).get("Ad Network") + ":" + m.getName());
            }
            return null;
        });
    }

    private Activity startMediation(String entries) {
        TestSdk.start(new HashMap<>());
        TestSdk.configure("{\"incentive\":[{\"name\":\"sequential\",\"enable\":true}," + entries + "]}");
        Activity act = TestSdk.activity();
        NAZARASDK.Mediation.init(act, (VideoCallback) recorder(VideoCallback.class),
                (InterstitialCallback) recorder(InterstitialCallback.class));
        return act;
    }

    private static final String APPNEXT = "{\"name\":\"appnext\",\"tag\":\"appnext\",\"enable\":true,\"key\":\"an\",\"key2\":\"an\","
            + "\"video_key\":\"an-v\",\"interstitial_key\":\"an-i\",\"video\":true,\"interstitial\":true,\"priority\":0,\"ads_priority\":1}";
    private static final String FAN = "{\"name\":\"fan\",\"tag\":\"fan\",\"enable\":true,\"key\":\"fb\",\"key2\":\"fb\","
            + "\"video_key\":\"fb-v\",\"interstitial_key\":\"fb-i\",\"video\":true,\"interstitial\":true,\"priority\":1,\"ads_priority\":0}";

    @Test
    public void explore() {
        startMediation(APPNEXT + "," + FAN);
        TestSdk.idle();
        System.out.println("EVENTS1 " + events);
        events.clear();
        assertTrue(NAZARASDK.Mediation.isVideoAvailable());
        NAZARASDK.Mediation.showVideo();
        TestSdk.idle();
        System.out.println("EVENTS2 " + events);
        events.clear();
        assertTrue(NAZARASDK.Mediation.isAdReady());
        NAZARASDK.Mediation.showAd();
        TestSdk.idle();
        System.out.println("EVENTS3 " + events);
    }
}
