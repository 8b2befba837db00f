/*
 * Tests the Util helpers, resource lookups, Logger file output, base URL and timeout changes, and
 * install-referrer attribution, from broadcast receipt to a single upload to the stub backend.
 * These change static values, so tearDown restores the base URL, request timeout, log level, file
 * logging and acquisition source, and stops the server if one was started.
 */
package in.co.cc.nsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.stubserver.BackendServer;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.PreferenceUtils;

/** NAZARASDK.Util, Resource, Logger and URL, and install attribution. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

    /**
     * Kept when the test object is built so that tearDown can undo changeBaseURL.
     */
    private final String baseUrl = NetworkConstants.BASE_URL;
    private BackendServer server;

    @After
    public void tearDown() {
        NetworkConstants.BASE_URL = baseUrl;
        TestSdk.restoreRequestTimeout();
        NAZARASDK.Logger.setLogLevel(Log.DEBUG);
        NAZARASDK.Logger.enableFileLogging(false);
        NAZARASDK.Acquisition.setSource(false);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void utilitiesAnswerForThisInstall() throws Exception {
        Application app = TestSdk.start(null);
        TestSdk.setDeviceId("aid-9");
        // Here getUserId returns the id set through TestSdk.setDeviceId.
        assertEquals("aid-9", NAZARASDK.Util.getUserId());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), NAZARASDK.Util.getCurrentDate());
        assertTrue(NAZARASDK.Util.getCurrentTime().matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d"));
        assertEquals("1.0 " + app.getPackageName(), NAZARASDK.Util.getAppVersion() + " " + NAZARASDK.Util.getGamePackage());
        assertEquals(0, NAZARASDK.Util.getLifeTimeSessionNumber());
        NAZARASDK.Util.setLifeTimeSessionNumber();
        NAZARASDK.Util.setLifeTimeSessionNumber();
        // Each call adds one, from 0 to 2.
        assertEquals(2, NAZARASDK.Util.getLifeTimeSessionNumber());
        // 84 hours is 3.5 days, and the lifetime day reads 3, so partial days are dropped.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 84 * 3600 * 1000L;
        assertEquals(3, NAZARASDK.Util.getLifeTimeDay());
        assertTrue(NAZARASDK.Util.isOnline());
        // With no referrer received yet, no subscription is reported.
        assertFalse(NAZARASDK.Util.checkAppSubscription());
        assertEquals(R.layout.dfp_custom_template_ad, NAZARASDK.Resource.getApplicationResourceId("dfp_custom_template_ad", "layout"));
        assertEquals(android.R.string.ok, NAZARASDK.Resource.getSystemResourceId("ok", "string"));

        NAZARASDK.URL.changeBaseURL("http://backend.test/");
        // An empty URL leaves the previous base URL in place.
        NAZARASDK.URL.changeBaseURL("");
        assertEquals("http://backend.test/", NetworkConstants.BASE_URL);
        NAZARASDK.Util.setReuqestTimeout(1500);
        // setReuqestTimeout (spelled as in the API) changes the shared Volley timeout.
        assertEquals(1500, VolleyHelper.DEFAULT_TIMEOUT_MS);

        File logFile = new File(System.getProperty("java.io.tmpdir"), "nsdk_log.txt");
        // The file is deleted first so that only lines from this test are read.
        Files.deleteIfExists(logFile.toPath());
        NAZARASDK.Logger.setLogLevel(Log.ERROR);
        NAZARASDK.Logger.enableFileLogging(true);
        NAZARASDK.clearAllParams();
        NAZARASDK.URL.changeBaseURL(null);
        String log = new String(Files.readAllBytes(logFile.toPath()));
        // At ERROR level the clear message is not written, but the empty-URL error is, with the
        // NSDK tag.
        assertFalse(log, log.contains("cleared"));
        assertTrue(log, log.contains("E/NSDK: changeBaseURL url is empty"));
    }

    @Test
    public void theBackendIdAndTheNetworkDecide() throws Exception {
        Application app = TestSdk.start(null);
        PreferenceUtils.saveAppId(app, "app-5");
        assertEquals("app-5", NAZARASDK.Util.getUserId());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.1.2.3"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("10.1.2.3", NAZARASDK.Util.getLocalIPAddress());
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, no local IP is reported.
        assertNull(NAZARASDK.Util.getLocalIPAddress());
    }

    /**
     * Sends the install-referrer broadcast with a referrer extra and runs the main looper so the
     * receiver handles it.
     */
    private static void receive(Application app, String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        TestSdk.idle();
    }

    @Test
    public void aReceivedReferrerReachesTheGame() {
        Application app = TestSdk.start(null);
        // One counter for the Acquisition listener, one for the tracking listener.
        int[] installs = {0, 0};
        NAZARASDK.Acquisition.init(() -> installs[0]++);
        assertNull(NAZARASDK.Acquisition.getInstallData());
        receive(app, "utm_source=google&utm_campaign=subscription_summer");
        assertEquals(1, installs[0]);
        assertEquals("google", NAZARASDK.Acquisition.getInstallData().get("utm_source"));
        // After this referrer arrives, checkAppSubscription reports true where it reported false
        // before.
        assertTrue(NAZARASDK.Util.checkAppSubscription());

        // A later start still reads the stored referrer; the tracking listener hears the next one.
        TestSdk.start(null);
        assertEquals("google", NAZARASDK.Acquisition.getInstallData().get("utm_source"));
        // NazaraInstallTacking (spelled as in the API) returns true from init.
        assertTrue(NAZARASDK.Acquisition.NazaraInstallTacking.init(() -> installs[1]++));
        receive(app, "utm_source=fb");
        assertEquals(1, installs[1]);
    }

    private static void runInstallReferrer() {
        NAZARASDK.sdkInstallReferrer();
        // Advances the looper by 4000 ms so delayed work from the referrer call runs.
        TestSdk.idleFor(4000);
    }

    @Test
    public void theReferrerIsUploadedOnceAndMarkedSent() throws Exception {
        server = TestSdk.server();
        Application app = TestSdk.start(null);
        NAZARASDK.Api.apiInit((ok, body) -> { });
        assertTrue(TestSdk.await(NAZARASDK.Util::isApiInited, 10000));
        receive(app, "utm_source=fb&utm_medium=cpc");
        // The upload runs with the source set to true; tearDown sets it back to false.
        NAZARASDK.Acquisition.setSource(true);

        runInstallReferrer();
        assertTrue(TestSdk.await(() -> server.hits("install_referrer") == 1, 10000));
        JSONObject sent = server.lastBody("install_referrer");
        // The body carries the utm source, INSTALL_REFERRER as app_name, and version 1.0.
        assertEquals("fb INSTALL_REFERRER 1.0", sent.getString("utm_source") + " " + sent.getString("app_name")
                + " " + sent.getString("app_version"));
        assertEquals(app.getPackageName(), sent.getString("package_name"));
        assertEquals(NAZARASDK.Util.getUserId(), sent.getString("android_id"));
        // After the upload, install_analytics holds INSTALL_SEND.
        assertEquals("INSTALL_SEND", ManageInstallReceiver.getInstance().getInstallTracking(app, "install_analytics"));

        runInstallReferrer();
        String[] reply = new String[1];
        // Waiting for a profile reply gives a second upload time to reach the server before the
        // hit count is checked.
        NAZARASDK.Api.getUserProfile((ok, body) -> reply[0] = body);
        assertTrue(TestSdk.await(() -> reply[0] != null, 10000));
        assertEquals(1, server.hits("install_referrer"));
    }
}
