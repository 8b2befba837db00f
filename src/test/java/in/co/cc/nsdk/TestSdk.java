package in.co.cc.nsdk;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.treasuredata.android.TreasureData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import in.co.cc.nsdk.ad.RequestTimeoutObserver;
import in.co.cc.nsdk.ad.RequestTimeoutThread;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: Robolectric keeps static fields between tests, so each test starts the SDK afresh on the
 * current test's application, as a new process would.
 */
public final class TestSdk {

    private static List<Class<?>> singletons;
    private static final int REQUEST_TIMEOUT_MS = VolleyHelper.DEFAULT_TIMEOUT_MS;

    private TestSdk() {
    }

    /**
     * Forgets every singleton of the SDK (static fields holding an instance of their own class), closing
     * its database if it has one, and the Treasure Data stand-in's recorded events.
     */
    public static void reset() {
        setStatic(TreasureData.class, "shared", null);
        for (Class<?> type : singletonClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        Object old = field.get(null);
                        if (old instanceof android.database.sqlite.SQLiteOpenHelper) {
                            ((android.database.sqlite.SQLiteOpenHelper) old).close();
                        }
                        if (old != null) {
                            silenceTimers(old);
                        }
                        field.set(null, null);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /**
     * Lets the old instance's request timers run out without reaching its callbacks, which would touch
     * the next test's singleton.
     */
    private static void silenceTimers(Object manager) throws ReflectiveOperationException {
        for (Field field : manager.getClass().getDeclaredFields()) {
            if (field.getType() == RequestTimeoutThread.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                RequestTimeoutThread timer = (RequestTimeoutThread) field.get(manager);
                if (timer != null) {
                    setField(timer, "requestTimeoutObserver", new RequestTimeoutObserver() {
                        public void onTick(int counter) {
                        }

                        public void onFinish() {
                        }
                    });
                    timer.destroy();
                }
            }
        }
    }

    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A fresh start of the SDK with the given params. */
    public static Application start(HashMap<String, String> params) {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        NAZARASDK.init(app, params);
        return app;
    }

    /** Saves the config as a game does after init and hands it to the managers. */
    public static void configure(String configJson) {
        NAZARASDK.AppConfig.initialSave(configJson);
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
    }

    /** Starts the stand-in backend and points the SDK at it. */
    public static BackendServer server() {
        try {
            BackendServer server = BackendServer.start();
            NAZARASDK.URL.changeBaseURL(server.baseUrl());
            return server;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the work posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper with its clock moved on by the given time, so delayed posts falling due run too. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Key/value pairs, in turn, as the HashMap the SDK's calls take. */
    public static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Gives the device the ANDROID_ID the SDK reads as device and user id (Robolectric has none). */
    public static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Enables Treasure Data for the SDK's own events, as a game does after init. */
    public static void enableTreasureData() {
        NAZARASDK.Analytics.enable(new ArrayList<>(Arrays.asList(
                new AnalyticsType(AnalyticsType.TREASURE_DATA, "td-key", true, true, false))));
    }

    /** The rows the Treasure Data stand-in got for the table, uploaded ones first; empty if none. */
    public static List<Map<String, Object>> tdRows(String table) {
        TreasureData td = TreasureData.sharedInstance();
        List<Map<String, Object>> rows = new ArrayList<>();
        if (td.uploaded.containsKey(table)) {
            rows.addAll(td.uploaded.get(table));
        }
        if (td.buffered.containsKey(table)) {
            rows.addAll(td.buffered.get(table));
        }
        return rows;
    }

    /** Sets every ad network stand-in back to filling and answering, and forgets IronSource's init. */
    public static void resetAdStandIns() {
        com.google.android.gms.ads.MobileAds.noFill = false;
        com.ironsource.mediationsdk.IronSource.noFill = false;
        setStatic(com.ironsource.mediationsdk.IronSource.class, "appKey", null); // announces a video once set
        com.inmobi.ads.InMobiInterstitial.noFill = false;
        com.mobvista.msdk.MobVistaSDK.noFill = false;
        com.pokkt.PokktAds.noFill = false;
        com.startapp.android.publish.adsCommon.StartAppAd.noFill = false;
        com.unity3d.ads.UnityAds.noFill = false;
        com.redbricklane.zapr.videosdk.ZaprVideoAd.noFill = false;
        com.redbricklane.zapr.bannersdk.ZaprInterstitialAd.noFill = false;
        com.appnext.core.FullscreenAd.noFill = false;
        com.appnext.core.FullscreenAd.noAnswer = false;
        com.facebook.ads.RewardedVideoAd.noFill = false; // shared by every FAN format
    }

    /** Puts back the SDK's request timeout, which tests shorten through NAZARASDK.Util.setReuqestTimeout. */
    public static void restoreRequestTimeout() {
        VolleyHelper.DEFAULT_TIMEOUT_MS = REQUEST_TIMEOUT_MS;
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static synchronized List<Class<?>> singletonClasses() {
        if (singletons == null) {
            singletons = new ArrayList<>();
            try {
                File self = new File(TestSdk.class.getClassLoader().getResource("in/co/cc/nsdk/NAZARASDK.class").toURI());
                File root = self.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
                collect(root, root, singletons);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return singletons;
    }

    private static void collect(File root, File dir, List<Class<?>> out) throws ClassNotFoundException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(root, file, out);
            } else if (file.getName().endsWith(".class") && !file.getName().contains("$")) {
                String path = root.toURI().relativize(file.toURI()).getPath();
                String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
                if (name.startsWith("in.co.cc.nsdk.") && !name.startsWith("in.co.cc.nsdk.R")) {
                    out.add(Class.forName(name, false, TestSdk.class.getClassLoader()));
                }
            }
        }
    }
}
