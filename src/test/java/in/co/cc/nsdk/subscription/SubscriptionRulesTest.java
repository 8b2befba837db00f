package in.co.cc.nsdk.subscription;

import static in.co.cc.nsdk.SubscriptionJobsTest.DEVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.SubscriptionJobsTest;
import in.co.cc.nsdk.SubscriptionJobsTest.PaidBilling;
import in.co.cc.nsdk.SubscriptionJobsTest.Reply;
import in.co.cc.nsdk.TestSdk;
import in.co.cc.nsdk.stubserver.BackendServer;
import in.co.cc.nsdk.stubserver.SubscriptionRoutes;
import in.co.cc.nsdk.subscription.util.Purchase;
import in.co.cc.nsdk.utils.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionRulesTest {

    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Overrides alternate key and value, e.g. "versions", "1.0;2.0".
     */
    private boolean available(Object... overrides) {
        SubscriptionJobsTest.configure(server, overrides);
        return NAZARASDK.GoogleSubscription.isSubscriptionAvailable();
    }

    @Test
    public void versionAndDeviceListsMatchWholeEntries() {
        server = SubscriptionJobsTest.start(new UnpaidBillingService());
        // Versions match whole ';'-separated entries: "1.0" is found in "1.0;2.0" and in
        // "0.9;1.0;" with its trailing empty entry.
        assertTrue(available("versions", "1.0;2.0"));
        assertTrue(available("versions", "0.9;1.0;"));
        // "1.0.1", "1." and "10" are no exact entry for 1.0.
        assertFalse(available("versions", "1.0.1;1.;10"));
        assertFalse(available("versions", ""));
        assertFalse(available("enable", false));
        assertTrue(available("enable", false, "versions", "", "device_ids", DEVICE));
        // "<DEVICE>-2" is not a whole-entry match for DEVICE.
        assertFalse(available("versions", "2.0", "device_ids", "sub-dev;" + DEVICE + "-2"));
    }

    @Test
    public void unreachableCheckGivesAMessageWithoutData() throws Exception {
        server = SubscriptionJobsTest.start(new UnpaidBillingService());
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the check's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        SubscriptionJobsTest.configure(server, "check_url", "http://127.0.0.1:" + port + "/subscription/check");
        Reply reply = new Reply();
        NAZARASDK.GoogleSubscription.init(TestSdk.activity(), reply);
        assertTrue(TestSdk.await(() -> reply.calls == 1, 10000));
        // Exactly one reply, carrying no data.
        assertNull(reply.data);
    }

    @Test
    public void addDetailsPostsThePurchaseAndHandsBackTheServerMessage() throws Exception {
        server = SubscriptionJobsTest.start(new UnpaidBillingService());
        Activity activity = TestSdk.activity();
        // The purchase built from order "GPA.5" carries the token "tok-GPA.5" that the form sends.
        Purchase purchase = new Purchase("subs", PaidBilling.purchase("GPA.5"));
        purchase.setmEmailId("player@example.com");
        List<String> messages = new ArrayList<>();
        // The constructor sends the request itself; the server's message comes back through the
        // callback.
        new AddUserDetailsSubscription(activity, purchase, messages::add);
        assertTrue(TestSdk.await(() -> messages.size() == 1, 10000));
        // Posting the same purchase again gets the duplicate message.
        new AddUserDetailsSubscription(activity, purchase, messages::add);
        assertTrue(TestSdk.await(() -> messages.size() == 2, 10000));
        assertEquals(Arrays.asList("Added Successfully!", "Duplicate Subscription"), messages);
        // The server records forms per device; the first is the successful post.
        Map<String, String> form = SubscriptionRoutes.recorded(DEVICE).get(0);
        assertEquals("tok-GPA.5", form.get("purchase_token"));
        assertEquals("player@example.com", form.get("email_id"));
        assertEquals("in.co.cc.nsdk", form.get("package_name"));
        // Purchase time is sent as epoch milliseconds in text.
        assertEquals("1700000000000", form.get("purchase_time"));
        assertEquals("true", form.get("auto_renewing"));

        // With an empty add URL the message arrives without a request, so it is checked at once
        // with no wait.
        SubscriptionJobsTest.configure(server, "add_url", "");
        new AddUserDetailsSubscription(activity, purchase, messages::add);
        assertEquals("Subscription add is not configured", messages.get(2));
    }

    @Test
    public void offerWithoutSubscriptionOpensTheInstalledApp() {
        // The stub config marks the offer as not a subscription.
        server = SubscriptionJobsTest.start(new UnpaidBillingService(), "is_subscription", false);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.game";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installs the other app and registers its launcher activity so a launch intent for the
        // package resolves to com.other.game.Main.
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.other.game";
        launcher.activityInfo.name = "com.other.game.Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.other.game"), launcher);
        Activity activity = TestSdk.activity();
        List<String> outcomes = new ArrayList<>();
        NAZARASDK.GoogleSubscription.showDialog(activity, null, new SubscriptionDialogListener() {
            @Override
            public void onSuccess(String response) {
                outcomes.add(response);
            }

            @Override
            public void onError(String response) {
                outcomes.add(response);
            }
        });
        Dialog dialog = SubscriptionJobsTest.awaitDialog(null);
        TextView price = dialog.findViewById(ViewUtil.getResId(activity, "subscribe_price_value_textView", "id"));
        // No price is shown for this offer, only "-".
        assertEquals("-", price.getText().toString());

        SubscriptionJobsTest.click(dialog, "subscribe_button");
        assertFalse(dialog.isShowing());
        // Subscribing instead starts the installed app and closes the dialog.
        assertEquals("com.other.game.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Neither listener method is called on this path.
        assertTrue(outcomes.isEmpty());
    }
}
