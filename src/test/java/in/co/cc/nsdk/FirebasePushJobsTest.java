/*
 * Drives the SDK's Firebase entry points the way a game calls them: anonymous sign-in with the
 * first-launch token event, token delivery to a registered observer, a push that posts a
 * notification with a downloaded image, the bitmap memory cache, and the lookup of the activity a
 * push opens. Each test starts its own SDK through TestSdk.start. setUp and tearDown reset
 * analytics state so firebaseEvent finds only events the current test logged. The push test also
 * needs a local HTTP server for its image, which tearDown stops, and application meta-data written
 * straight into the shadowed package info.
 */
package in.co.cc.nsdk;

import static in.co.cc.nsdk.AnalyticsJobsTest.firebaseEvent;
import static in.co.cc.nsdk.TestSdk.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.fcm.FcmManager;
import in.co.cc.nsdk.managers.SPManager;

/** Firebase sign-in, push token and push notifications as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePushJobsTest {

    /** The activity a push opens, named in the FCMReceivingActivity meta-data. */
    public static class PushActivity extends Activity {
    }

    /**
     * Null until serveImage runs; kept in a field so tearDown can stop the server even when an
     * assertion fails partway through a test.
     */
    private HttpServer imageServer;

    @Before
    public void setUp() {
        AnalyticsJobsTest.resetAnalyticsState();
    }

    @After
    public void tearDown() {
        if (imageServer != null) {
            // A delay of 0 closes the server at once instead of waiting for open exchanges to
            // finish.
            imageServer.stop(0);
        }
        AnalyticsJobsTest.resetAnalyticsState();
    }

    /**
     * Serves a 7x5 PNG at /push.png on a free local port; returns its URL. Served as octet-stream:
     * for image types the desktop JVM's URL.getContent() gives an AWT image source where Android
     * gives a stream.
     */
    private String serveImage() throws Exception {
        // The pixels are blank; only the size matters, because the push test reads width 7 back
        // from the bitmap cache.
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL; a backlog of 0 takes the default.
        imageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        imageServer.createContext("/push.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // The exact byte count is sent as the content length, so the client reads a
            // fixed-length body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        imageServer.start();
        return "http://127.0.0.1:" + imageServer.getAddress().getPort() + "/push.png";
    }

    private static void setMetaData(Application app, String key, String value) {
        Bundle metaData = new Bundle();
        metaData.putString(key, value);
        // Replaces the whole meta-data bundle in the shadowed package info, so after each call
        // only this one key is present.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void anonymousSignInStoresUidAndLogsTheTokenEvent() {
        Application app = TestSdk.start(map());
        ArrayList<AnalyticsType> types = new ArrayList<>();
        // A single FIREBASE analytics type whose app name MyGame comes back as app_name in the
        // token event.
        types.add(new AnalyticsType(AnalyticsType.FIREBASE, "MyGame", true, true, true));
        NAZARASDK.Analytics.enable(types);
        SPManager.getInstance(app).setApiCreateUserCall(true);
        // A ten-character token lets the split be checked: fcm_token_first holds the first five
        // characters and fcm_token_second the other five.
        FcmManager.getInstance().onNewToken("abcdefghij");

        // The callback is empty; the uid and the token event asserted next must already exist when
        // askPermission returns.
        NAZARASDK.Util.askPermission(TestSdk.activity(), granted -> { });

        String uid = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
        assertNotNull(uid);
        assertEquals(uid, SPManager.getInstance(app).getFirebaseAuthId());
        // The same uid must be both in the stored preferences and set as the Firebase Analytics
        // user id.
        assertEquals(uid, NAZARASDK.FirebaseNSDK.getFirebaseAnalytics().userId);
        Bundle token = firebaseEvent("First_Launch_Event_Fcm_token").params;
        assertEquals("MyGame", token.getString("app_name"));
        assertEquals("abcde", token.getString("fcm_token_first"));
        assertEquals("fghij", token.getString("fcm_token_second"));
        assertEquals("abcdefghij", NAZARASDK.FirebaseNSDK.getFCMTokenId());

        // Auth and analytics pass-throughs.
        FirebaseAuth auth = NAZARASDK.FirebaseNSDK.getFirebaseAuth();
        // Exactly one auth-state listener exists after start, and the remove and add calls keep
        // the count at zero or one.
        assertEquals(1, auth.listeners.size());
        NAZARASDK.FirebaseNSDK.removeAuthStateListener();
        assertTrue(auth.listeners.isEmpty());
        NAZARASDK.FirebaseNSDK.addAuthStateListener();
        assertEquals(1, auth.listeners.size());
        // A null params bundle is accepted and the event is still logged.
        NAZARASDK.FirebaseNSDK.logFirebaseEvent("Boss_Beaten", null);
        assertNotNull(firebaseEvent("Boss_Beaten"));
    }

    @Test
    public void aNewTokenReachesTheStoredListener() {
        TestSdk.start(map());
        // A set token is read back unchanged before any observer is registered.
        NAZARASDK.FirebaseNSDK.setFCMTokenId("stored-token");
        assertEquals("stored-token", NAZARASDK.FirebaseNSDK.getFCMTokenId());

        final List<String> heard = new ArrayList<>();
        // The method reference makes every token the observer receives get appended to heard.
        in.co.cc.nsdk.fcm.FCMTokenObserver listener = heard::add;
        NAZARASDK.FirebaseNSDK.initFirebasePush(listener);
        assertSame(listener, NAZARASDK.FirebaseNSDK.getFCMTokenListener());

        // A token arriving through FcmManager after initFirebasePush reaches the stored observer
        // exactly once.
        FcmManager.getInstance().onNewToken("fresh-token");
        assertEquals(1, heard.size());
        assertEquals("fresh-token", heard.get(0));
    }

    @Test
    public void pushPostsANotificationOpeningTheReceivingActivity() throws Exception {
        Application app = TestSdk.start(map());
        // Naming PushActivity here makes the notification's content intent target it.
        setMetaData(app, "FCMReceivingActivity", PushActivity.class.getName());
        String url = serveImage();

        // notification_id 42 becomes the id the notification is posted under and the base of the
        // cached file name 42.png.
        NAZARASDK.FirebaseNSDK.sendFCMPush(map("notification_id", "42", "title", "Daily reward",
                "message", "Come back for gems", "image_url", url));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is only posted after the image download finishes, so the test polls for
        // up to 10000 ms.
        assertTrue(TestSdk.await(() -> shadowOf(manager).getNotification(42) != null, 10000));
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("Daily reward", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back for gems", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent inside the pending intent names the activity given in the meta-data.
        assertEquals(PushActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Daily reward", NAZARASDK.FirebaseNSDK.getFirebasePushPayload().get("title"));

        // No icon map was saved: an empty one, not null.
        assertTrue(SPManager.getInstance(app).getIconMap().isEmpty());
        // The image was written as <id>.png and cached under its URL.
        File png = new File(app.getCacheDir(), "42.png");
        assertTrue(png.length() > 0);
        // The cache key is the full image URL, and width 7 shows the bitmap was decoded from the
        // served PNG.
        assertEquals(7, NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(url).getWidth());
    }

    @Test
    public void bitmapCacheKeepsTheFirstBitmapForAKey() {
        TestSdk.start(map());
        Bitmap first = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // A second add under the same key is ignored, so the 2x2 bitmap stays cached, not the 3x3
        // one.
        NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache("key", first);
        NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache("key", Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        assertSame(first, NAZARASDK.FirebaseNSDK.getBitmapFromMemCache("key"));
    }

    @Test
    public void openDefaultClassFallsBackToTheContextsClass() {
        Application app = TestSdk.start(map());
        // No meta-data, and a class name that does not exist: the context's own class.
        assertSame(app.getClass(), NAZARASDK.FirebaseNSDK.openDefaultClass(app, null));
        // An unknown class name is not an error; like null, it falls back to the context's class.
        assertSame(app.getClass(), NAZARASDK.FirebaseNSDK.openDefaultClass(app, "no.such.Activity"));
        // With the meta-data an empty name opens its class; a named class is loaded as given.
        setMetaData(app, "FCMReceivingActivity", PushActivity.class.getName());
        // With the meta-data set, an empty name resolves to the meta-data activity.
        assertSame(PushActivity.class, NAZARASDK.FirebaseNSDK.openDefaultClass(app, ""));
        // A loadable name is used even when it differs from the meta-data entry.
        assertSame(Activity.class, NAZARASDK.FirebaseNSDK.openDefaultClass(app, Activity.class.getName()));
    }
}
