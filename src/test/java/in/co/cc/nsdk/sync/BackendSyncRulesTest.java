/*
 * Drives the SDK against a stub backend server and checks what the server receives and which
 * completion statuses the sync reports. Each test first sets a 5000 ms request timeout, starts the
 * SDK and waits for the init call to succeed. It then creates the sync task with a listener that
 * records statuses. Queuing an event starts a sync, and SyncService.startService starts another
 * one. Teardown stops the server, restores the timeout and closes the database helper.
 */
package in.co.cc.nsdk.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestSdk;
import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.stubserver.BackendServer;
import in.co.cc.nsdk.sync.SyncTask.SyncCompleteStatus;

/** Sync runs that end without sending: refused token refresh, no network. Neither leaves it stuck. */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncRulesTest {

    private BackendServer server;
    /**
     * Statuses may be added from another thread while TestSdk.await polls the list from the test
     * thread.
     */
    private final List<SyncCompleteStatus> statuses = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the init observer may write the flag from another thread while await reads
     * it.
     */
    private volatile boolean inited;

    @Before
    public void setUp() {
        server = TestSdk.server();
        NAZARASDK.Util.setReuqestTimeout(5000);
        TestSdk.start(new HashMap<>());
        init();
        // Registers statuses::add with the sync task before any event is queued.
        SyncTask.getInstance(RuntimeEnvironment.getApplication(), statuses::add);
    }

    @After
    public void tearDown() {
        server.stop();
        TestSdk.restoreRequestTimeout();
        MySQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    private void init() {
        // Reset so that await waits for this call's answer and not for an earlier init.
        inited = false;
        InitApiObserver observer = (s, body) -> inited = s;
        NAZARASDK.Api.apiInit(observer);
        assertTrue(TestSdk.await(() -> inited, 10000));
    }

    private void event(String name) {
        NAZARASDK.Event.event(NAZARASDK.Event.getEventBuilder().setName(name).build());
    }

    @Test
    public void aRefusedRefreshKeepsTheRequestForTheNextSync() {
        // Tokens expire, and the next two refresh calls answer 401. The sync must end with
        // FINISHED_WITH_FAILURE, must not stay syncing, and must send nothing.
        server.expireAccessTokens();
        server.failNext("token/refresh", 401);
        server.failNext("token/refresh", 401);
        event("kept");
        assertTrue(TestSdk.await(() -> statuses.contains(SyncCompleteStatus.FINISHED_WITH_FAILURE), 10000));
        assertFalse(SyncTask.getInstance(RuntimeEnvironment.getApplication(), null).isSyncing());
        assertTrue(server.events().isEmpty());

        // A fresh init followed by a restart sends the held event exactly once.
        init();
        SyncService.startService(RuntimeEnvironment.getApplication());
        assertTrue(TestSdk.await(() -> server.events().size() == 1, 10000));
        assertTrue(TestSdk.await(() -> statuses.contains(SyncCompleteStatus.SUCCESS), 10000));
    }

    @Test
    public void offlineTheRequestWaitsUntilOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline. The status is read at once without await, so the
        // connectivity error is expected as the first status.
        shadowOf(cm).setActiveNetworkInfo(null);
        event("later");
        assertEquals(SyncCompleteStatus.INTERNET_CONNECTIVITY_ERROR, statuses.get(0));

        // Puts back the network info saved above, which makes the device online again.
        shadowOf(cm).setActiveNetworkInfo(online);
        SyncService.startService(RuntimeEnvironment.getApplication());
        assertTrue(TestSdk.await(() -> server.events().size() == 1, 10000));
    }

    /** A queued request goes out once: an offline call leaves the running sync alone, a killed sync sends nothing. */
    @Test
    public void aQueuedRequestIsSentOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The server holds back the event answer for 1000 ms. The sync is therefore still running
        // during both service starts below.
        server.delayNext("event", 1000);
        event("once");
        assertTrue(TestSdk.await(() -> server.events().size() == 1, 10000)); // sent, its answer held back
        shadowOf(cm).setActiveNetworkInfo(null);
        SyncService.startService(app);
        shadowOf(cm).setActiveNetworkInfo(online);
        SyncService.startService(app);
        // Neither the offline start nor the online start resends the event: the count stays at 1
        // for 2 s.
        assertFalse(TestSdk.await(() -> server.events().size() > 1, 2000));
        assertTrue(TestSdk.await(() -> statuses.contains(SyncCompleteStatus.SUCCESS), 10000));

        event("killed");
        // After killSync the queued event is not sent. Re-registering the listener and restarting
        // the service sends it, for a total of 2 events.
        SyncTask.getInstance(app, null).killSync();
        assertFalse(TestSdk.await(() -> server.events().size() > 1, 1000));
        SyncTask.getInstance(app, statuses::add);
        SyncService.startService(app);
        assertTrue(TestSdk.await(() -> server.events().size() == 2, 10000));
    }
}
