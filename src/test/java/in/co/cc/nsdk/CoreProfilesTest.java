/*
 * Tests the Device, App, User and Token parts of NAZARASDK against Robolectric shadows and a stub
 * BackendServer. Device values come from the telephony shadow, or from a stored MCC/MNC line when
 * no operator is set. App and user updates are checked after a second TestSdk.start. The token
 * test calls the stub backend and checks whether requests succeed with tokens cleared or restored.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.TestSdk.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import in.co.cc.nsdk.managers.AppManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.managers.UserManager;
import in.co.cc.nsdk.stubserver.BackendServer;

/** Device, app and user profiles and the tokens, as a game reads and writes them. */
@RunWith(RobolectricTestRunner.class)
public class CoreProfilesTest {

    /**
     * Only the token test starts the server; tearDown stops it only when it was set.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void deviceInfoComesFromTheSystem() {
        Application app = TestSdk.start(null);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        // No operator from the network: the stored MCC/MNC line answers, an update over the first.
        SPManager.getInstance(app).initialSaveMCCMNC("404,10,in,India,Airtel");
        SPManager.getInstance(app).updateMCCMNC("405,840,in,India,Jio");
        assertEquals("405 840", NAZARASDK.Device.getMcc() + " " + NAZARASDK.Device.getMnc());
        // With an operator of "40410" the network wins: the first three digits give MCC 404 and
        // the rest give MNC 10.
        tm.setNetworkOperator("40410");
        tm.setDeviceId("imei-1");
        tm.setSubscriberId("imsi-1");

        assertEquals("404 10 imei-1 imsi-1", String.join(" ", NAZARASDK.Device.getMcc(), NAZARASDK.Device.getMnc(),
                NAZARASDK.Device.getIMEI(), NAZARASDK.Device.getIMSI()));
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // The SDK's id is expected to match the one from the Play services client, and the test
        // waits up to 10000 ms for it.
        assertTrue(TestSdk.await(() -> adId.equals(NAZARASDK.Device.getAdvertisingId()), 10000));

        NAZARASDK.Device.updateAdditionalParams(map("ram", "4g"));
        NAZARASDK.Device.updateAdditionalParams(map("gpu", "mali"));
        // Both updates are kept and come out in the order they were added.
        assertEquals("{\"ram\":\"4g\",\"gpu\":\"mali\"}", NAZARASDK.Device.getAdditionalAttributes());
        assertNotNull(NAZARASDK.Device.getUpdatedOnTime());
        NAZARASDK.Device.clearAdditionalParam();
        // Clearing leaves an empty JSON object.
        assertEquals("{}", NAZARASDK.Device.getAdditionalAttributes());
    }

    @Test
    public void appProfileIsKeptAcrossStarts() throws Exception {
        Application app = TestSdk.start(null);
        // A fresh start reports version 1.0.
        assertEquals("1.0", NAZARASDK.App.getAppVersion());
        String created = NAZARASDK.App.getCreatedOnTime();
        NAZARASDK.App.updateVersion("2.1");
        NAZARASDK.App.updateAppName("Chess");
        NAZARASDK.App.updateAdditionalParams(map("store", "play"));

        TestSdk.start(null);
        assertEquals("2.1 Chess", NAZARASDK.App.getAppVersion() + " " + NAZARASDK.App.getAppName());
        // The created time from before the restart is kept while version and name change.
        assertEquals(created, NAZARASDK.App.getCreatedOnTime());
        assertNotNull(NAZARASDK.App.getUpdatedOnTime());
        assertEquals("play", AppManager.getsInstance(app).getAdditionalAttributes().getString("store"));
        NAZARASDK.App.clearAdditionalParam();
        assertEquals(0, AppManager.getsInstance(app).getAdditionalAttributes().length());
    }

    @Test
    public void userProfileIsKeptAcrossStarts() throws Exception {
        Application app = TestSdk.start(null);
        NAZARASDK.User.updateFirstName("Asha");
        NAZARASDK.User.updateLastName("Rao");
        NAZARASDK.User.updateEmail("a@r.in");
        NAZARASDK.User.updateAge("30");
        NAZARASDK.User.updateGender("f");
        NAZARASDK.User.updateCity("Pune");
        NAZARASDK.User.updateAddress("MG Road");
        NAZARASDK.User.updatePhone("98");
        NAZARASDK.User.updateProfilePic("p.png");
        NAZARASDK.User.updateGameInterests("chess");
        NAZARASDK.User.updateAdditionalParams(map("level", "7"));

        TestSdk.start(null);
        assertEquals("Asha Rao a@r.in 30 f Pune MG Road 98 p.png chess", String.join(" ",
                NAZARASDK.User.getFirstName(), NAZARASDK.User.getLastName(), NAZARASDK.User.getEmail(),
                NAZARASDK.User.getAge(), NAZARASDK.User.getGender(), NAZARASDK.User.getCity(),
                NAZARASDK.User.getAddress(), NAZARASDK.User.getPhone(), NAZARASDK.User.getProfilePic(),
                NAZARASDK.User.getGameInterests()));
        assertNotNull(NAZARASDK.User.getUpdatedOnTime());
        // No nazara id exists before apiInit has run.
        assertNull(NAZARASDK.User.getNazaraId());
        assertEquals("7", UserManager.getsInstance(app).getAdditionalAttributes().getString("level"));
        NAZARASDK.User.updateCity(null);
        // Setting null clears the city, so the getter returns null.
        assertNull(NAZARASDK.User.getCity());
        NAZARASDK.User.clearAdditionalParam();
        assertEquals(0, UserManager.getsInstance(app).getAdditionalAttributes().length());
    }

    /**
     * Gives the request a one-element array to write its reply into, then waits up to 10000 ms for
     * it; replies join ok and body, such as "true" followed by the JSON.
     */
    private static String call(java.util.function.Consumer<String[]> request) {
        String[] reply = new String[1];
        request.accept(reply);
        assertTrue(TestSdk.await(() -> reply[0] != null, 10000));
        return reply[0];
    }

    @Test
    public void tokensDecideWhatTheApiSends() throws Exception {
        server = TestSdk.server();
        Application app = TestSdk.start(null);
        String init = call(r -> NAZARASDK.Api.apiInit((ok, body) -> r[0] = ok + body));
        assertTrue(init, init.startsWith("true"));
        // substring(4) drops the leading "true" and keeps the JSON body.
        JSONObject user = new JSONObject(init.substring(4)).getJSONObject("user");
        assertEquals(user.getString("nazara_id"), NAZARASDK.User.getNazaraId());
        assertEquals(user.getString("created_on"), NAZARASDK.User.getCreatedOnTime());

        TokenManager tokens = TokenManager.getsInstance(app);
        // The tokens are copied before clearing so that they can be restored later with an expiry
        // of 3600.
        HashMap<String, String> given = map("access_token", tokens.getAccessToken(),
                "refresh_token", tokens.getRefreshToken(), "expires_in", "3600");
        NAZARASDK.Token.clearTokens();
        // With the tokens cleared, the API no longer counts as initialised and the profile request
        // fails.
        assertFalse(NAZARASDK.Util.isApiInited());
        assertTrue(call(r -> NAZARASDK.Api.getUserProfile((ok, body) -> r[0] = ok + body)).startsWith("false"));

        NAZARASDK.Token.updateTokens(given);
        assertTrue(NAZARASDK.Util.isApiInited());
        String profile = call(r -> NAZARASDK.Api.getUserProfile((ok, body) -> r[0] = ok + body));
        // After the tokens are restored, the profile request succeeds and carries the same nazara
        // id.
        assertTrue(profile, profile.startsWith("true") && profile.contains(user.getString("nazara_id")));
    }
}
