package in.co.cc.nsdk.example;

import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the stand-in backend and prints what came back from
 * each call: mvn test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            NAZARASDK.URL.changeBaseURL(server.baseUrl());
            // The host has no device id of its own; a phone would.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            ExampleGameActivity activity = game.get();
            waitFor(activity, "Util.isApiInited");
            waitFor(activity, "video loaded");
            activity.onRewardButton();
            waitFor(activity, "video closed");
            game.pause().stop().destroy();
            for (String line : activity.log) {
                System.out.println("[example] " + line);
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until a log line starts with the given text, for at most 10 s. */
    private static void waitFor(ExampleGameActivity activity, String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : activity.log) {
                if (line.startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(5);
        }
        System.out.println("[example] no answer for: " + prefix);
    }
}
