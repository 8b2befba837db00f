/*
 * Tests access-token handling against a local stub backend. setUp starts the SDK with a 5 s
 * request timeout, runs apiInit to obtain tokens, and waits for the follow-up push/enable request
 * so later token changes cannot race it. Observers store their outcome in a volatile field that
 * awaitReply polls and then clears, so each call waits for exactly one new reply. Tests expire
 * tokens on the server or queue 401 replies, then check the refreshes counted by server.hits and
 * whether isApiInited still holds.
 */
package in.co.cc.nsdk.managers;

import static in.co.cc.nsdk.TestSdk.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestSdk;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.stubserver.BackendServer;

/** Access token rules of ApiManager and TokenManager: expiry, refresh on 401, refused refresh. */
@RunWith(RobolectricTestRunner.class)
public class BackendTokenRulesTest {

    private BackendServer server;
    /**
     * Written from callback threads and polled by the test thread, hence volatile; null means no
     * reply yet.
     */
    private volatile Boolean success;

    private final UserProfileObserver profile = (s, body) -> success = s;

    @Before
    public void setUp() {
        server = TestSdk.server();
        // The timeout is changed globally, so tearDown restores it.
        NAZARASDK.Util.setReuqestTimeout(5000);
        TestSdk.start(new HashMap<>());
        InitApiObserver init = (s, body) -> success = s;
        NAZARASDK.Api.apiInit(init);
        assertTrue(awaitReply());
        // The init reply also switches push on; let that request finish before tokens are expired.
        assertTrue(TestSdk.await(() -> server.hits("push/enable") == 1, 10000));
    }

    @After
    public void tearDown() {
        server.stop();
        TestSdk.restoreRequestTimeout();
    }

    private boolean awaitReply() {
        assertTrue("no reply", TestSdk.await(() -> success != null, 10000));
        // Clearing to null makes the next awaitReply wait for a fresh reply instead of seeing this
        // one.
        boolean result = success;
        success = null;
        return result;
    }

    @Test
    public void expiryDecidesWhetherTheApiIsInited() {
        NAZARASDK.Token.updateTokens(map("access_token", "a", "expires_in", "-1"));
        assertFalse(NAZARASDK.Util.isApiInited());
        NAZARASDK.Token.updateTokens(map("access_token", "b"));
        assertTrue(NAZARASDK.Util.isApiInited());
        NAZARASDK.Token.clearTokens();
        assertFalse(NAZARASDK.Util.isApiInited());
    }

    @Test
    public void a401RefreshesOnceAndResends() {
        // The server now refuses current tokens: the profile call gets 401, triggers one refresh
        // and succeeds on the resend.
        server.expireAccessTokens();
        NAZARASDK.Api.getUserProfile(profile);
        assertTrue(awaitReply());
        assertEquals(1, server.hits("token/refresh"));

        // Still refused after the refresh: a failure, not another refresh. Volley retries a 401 once.
        for (int i = 0; i < 4; i++) {
            server.failNext("user", 401);
        }
        NAZARASDK.Api.getUserProfile(profile);
        assertFalse(awaitReply());
        // Two refreshes in total: the one above and one for this call, with no third after the
        // resend fails.
        assertEquals(2, server.hits("token/refresh"));
        // A failed resend keeps the tokens, unlike a refused refresh.
        assertTrue(NAZARASDK.Util.isApiInited());
    }

    @Test
    public void aRefusedRefreshTokenClearsTheTokensAndFails() {
        server.expireAccessTokens();
        // Queued twice because Volley retries a 401 once, so both tries of the refresh are
        // refused.
        server.failNext("token/refresh", 401);
        server.failNext("token/refresh", 401);
        NAZARASDK.Api.getUserProfile(profile);
        assertFalse(awaitReply());
        assertFalse(NAZARASDK.Util.isApiInited());
    }
}
