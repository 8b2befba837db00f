/*
 * Tests the SDK's subscription feature under Robolectric: when the config makes it available, what
 * the backend check reports, the paywall dialog that mediation init brings up, Play purchases and
 * their signature check, and how activity results and destroy reach it. Each test goes through
 * start or gate, which restarts the SDK through TestSdk, gives the device an id, starts a backend
 * server, saves the subscription config and binds a billing binder; tearDown stops that server.
 * PaidBilling switches from unpaid answers to a buy intent and lists owned purchases. Purchases
 * signed with KEYS match the config's license_key, while those signed by a new keyPair() do not.
 * The dialog helpers wait for the newest showing dialog and click its views by resource name.
 */
package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.stubserver.BackendServer;
import in.co.cc.nsdk.stubserver.SubscriptionRoutes;
import in.co.cc.nsdk.subscription.CheckSubscriptionCallback;
import in.co.cc.nsdk.subscription.PurchaseData;
import in.co.cc.nsdk.utils.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest {

    /**
     * Written as the device's ANDROID_ID before each start; SubscriptionRoutes stores and looks up
     * records under this id.
     */
    public static final String DEVICE = "sub-device";
    /**
     * Used both as the config's subscription_id and as the purchase JSON's productId, so test
     * purchases are for the configured subscription.
     */
    public static final String SKU = "nazara_weekly";
    /** The test's own licence key pair: its public half goes into the config's license_key. */
    public static final KeyPair KEYS = keyPair();
    /**
     * Base64 of the X.509-encoded RSA public key, the form the config's license_key carries;
     * signatures from KEYS' private half verify against it.
     */
    public static final String LICENSE_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());

    /**
     * Stays null if a test fails before start returns, which tearDown checks before stopping it.
     */
    private BackendServer server;

    /**
     * Billing for a user who pays, defined in the tests only: unpaid (the stand-in's answers) until
     * {@code paid} is set, then a buy intent is handed out and {@link #result} is what Play returns.
     * Owned purchases are listed as given.
     */
    public static class PaidBilling extends UnpaidBillingService {
        /**
         * While false, every billing answer comes from the parent class, so the subscribe button
         * gets no buy intent.
         */
        public boolean paid;
        /**
         * Counted before the paid check, so it also counts the unpaid attempts.
         */
        public int buyCalls;
        /**
         * Parallel lists: the signature at index i signs the purchase JSON at index i, and own
         * appends to both to keep them aligned.
         */
        private final ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            buyCalls++;
            // Unpaid users get the parent's reply, which the tests show launches no intent sender.
            if (!paid) return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            // The intent's target does not matter; the test only reads the launched request
            // through ShadowActivity.getLastIntentSenderRequest.
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Starts from the parent's reply so its other keys stay, and adds the owned lists only
            // for the "subs" type; any other type gets the parent's reply unchanged.
            Bundle reply = super.getPurchases(apiVersion, packageName, type, token);
            if ("subs".equals(type)) {
                reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            }
            return reply;
        }

        /**
         * Signs the exact JSON text that getPurchases lists, because the signature is checked over
         * those bytes.
         */
        public void own(String orderId, KeyPair signer) {
            data.add(purchase(orderId));
            signatures.add(sign(purchase(orderId), signer));
        }

        /**
         * The purchaseToken is "tok-" plus the order id, so GPA.7 gives tok-GPA.7, the value the
         * tests expect to see recorded; the order id goes in unescaped and must not contain quotes
         * or backslashes.
         */
        public static String purchase(String orderId) {
            return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"in.co.cc.nsdk\",\"productId\":\"" + SKU
                    + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"developerPayload\":\"\","
                    + "\"purchaseToken\":\"tok-" + orderId + "\",\"autoRenewing\":true}";
        }

        /**
         * Builds the extras Play returns for a finished purchase; the signer decides whether the
         * SDK accepts the purchase.
         */
        public static Intent result(String orderId, KeyPair signer) {
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase(orderId))
                    .putExtra("INAPP_DATA_SIGNATURE", sign(purchase(orderId), signer));
        }
    }

    /**
     * Each call makes a new 1024-bit RSA pair; checked exceptions become AssertionError so KEYS
     * can be set in a static initializer.
     */
    public static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * SHA1withRSA over the UTF-8 bytes, Base64-encoded without line breaks; any failure becomes
     * AssertionError.
     */
    public static String sign(String text, KeyPair signer) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(signer.getPrivate());
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Records what the backend check hands the game. */
    public static class Reply implements CheckSubscriptionCallback {
        public String message;
        public PurchaseData data;
        /**
         * Counts callbacks so tests can wait for the nth answer, and can also tell a synchronous
         * answer from an asynchronous one.
         */
        public int calls;

        @Override
        public void onResponse(String message, PurchaseData data) {
            this.message = message;
            this.data = data;
            calls++;
        }
    }

    /** The subscription config section, with key/value pairs replacing the defaults. */
    public static void configure(BackendServer server, Object... overrides) {
        // The defaults enable the feature for versions 0.9 and 1.0, with no device ids, and point
        // check_url and add_url at this server.
        try {
            JSONObject s = new JSONObject().put("enable", true).put("versions", "0.9;1.0").put("device_ids", "")
                    .put("subscription_id", SKU).put("check_url", server.baseUrl() + "subscription/check")
                    .put("add_url", server.baseUrl() + "subscription/add").put("redirect_package", "com.other.game")
                    .put("secret", "s3cret").put("license_key", LICENSE_KEY).put("is_subscription", true)
                    .put("gratify_value", 7);
            // Overrides come as key, value pairs that replace or add keys, e.g. "versions", "2.0";
            // an odd count throws inside the try and ends as AssertionError.
            for (int i = 0; i < overrides.length; i += 2) s.put((String) overrides[i], overrides[i + 1]);
            // TestSdk.configure saves the config and also hands it to the managers, so calling
            // this again in the middle of a test changes the feature's behaviour.
            TestSdk.configure(new JSONObject().put("subscription", s).toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A fresh SDK on a device with an id, the backend stand-in, the config and the given billing service. */
    public static BackendServer start(IBinder billing, Object... overrides) {
        // The id has to be set before the SDK starts so that init reads it; the server comes
        // before configure because the config's URLs use its base URL.
        TestSdk.setDeviceId(DEVICE);
        TestSdk.start(new HashMap<>());
        BackendServer server = TestSdk.server();
        configure(server, overrides);
        bindBilling(billing);
        return server;
    }

    /** Makes the given service answer the SDK's bind to the Play billing service. */
    public static void bindBilling(IBinder billing) {
        // Robolectric answers bindService for this action and package with the given binder, so
        // the SDK's billing connection reaches it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    /**
     * Waits up to 10 seconds for a showing dialog other than previous; pass null for the first
     * dialog, or the old one to wait for the one that replaces it. A timeout fails the test.
     */
    public static Dialog awaitDialog(Dialog previous) {
        assertTrue(TestSdk.await(() -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, String id) {
        // Resolves the view id by name at run time, then idles the main looper so work posted by
        // the click handler runs before the caller checks anything.
        dialog.findViewById(ViewUtil.getResId(dialog.getContext(), id, "id")).performClick();
        TestSdk.idle();
    }

    /**
     * Mediation.init is what brings up the subscription dialog, or skips it for a subscriber, so
     * gate returns with the paywall decision under way.
     */
    private Activity gate(IBinder billing) {
        server = start(billing);
        Activity activity = TestSdk.activity();
        NAZARASDK.Mediation.init(activity, null, null);
        return activity;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void availabilityFollowsTheConfig() {
        server = start(new UnpaidBillingService());
        assertTrue(NAZARASDK.GoogleSubscription.isSubscriptionAvailable());
        assertEquals(7, NAZARASDK.GoogleSubscription.getGratify_value());
        assertFalse(NAZARASDK.GoogleSubscription.isUserSubscribe());
        NAZARASDK.GoogleSubscription.setUserSubscribe(true);
        assertTrue(NAZARASDK.GoogleSubscription.isUserSubscribe());

        // With enable false, listing this device in the semicolon-separated device_ids still keeps
        // the feature available.
        configure(server, "enable", false, "device_ids", "other;" + DEVICE);
        assertTrue(NAZARASDK.GoogleSubscription.isSubscriptionAvailable());
        // A versions list without the app's version turns the feature off.
        configure(server, "versions", "2.0");
        assertFalse(NAZARASDK.GoogleSubscription.isSubscriptionAvailable());
    }

    @Test
    public void backendCheckHandsOnTheServerMessage() {
        server = start(new UnpaidBillingService());
        Activity activity = TestSdk.activity();
        Reply reply = new Reply();
        NAZARASDK.GoogleSubscription.init(activity, reply);
        // The check answers asynchronously through the backend, so the test idles until the first
        // callback arrives.
        assertTrue(TestSdk.await(() -> reply.calls == 1, 10000));
        assertEquals("Subscription not Found", reply.message);
        assertEquals("", reply.data.userEmail);

        // A backend record for this device turns the next check into "Success".
        SubscriptionRoutes.addSubscription(DEVICE, SKU, "GPA.1", "tok-1");
        NAZARASDK.GoogleSubscription.init(activity, reply);
        assertTrue(TestSdk.await(() -> reply.calls == 2, 10000));
        assertEquals("Success", reply.message);

        configure(server, "enable", false);
        NAZARASDK.GoogleSubscription.init(activity, reply);
        // With the feature disabled, the answer comes synchronously: no wait is needed, the
        // message is "Failure" and data is null.
        assertEquals(3, reply.calls);
        assertEquals("Failure", reply.message);
        assertNull(reply.data);
    }

    @Test
    public void unpaidUserSeesThePriceAndClosingStartsAds() {
        gate(new UnpaidBillingService());
        Dialog dialog = awaitDialog(null);
        TextView price = dialog.findViewById(ViewUtil.getResId(dialog.getContext(), "subscribe_price_value_textView", "id"));
        // The dialog shows the price as ₹99, and mediation stays uninitialised while the paywall
        // is up.
        assertEquals("\u20B999", price.getText().toString());
        assertFalse(MediationManager.getInstance().checkMediationInit());

        click(dialog, "subscribe_close_imageView");
        assertFalse(dialog.isShowing());
        assertFalse(NAZARASDK.GoogleSubscription.isUserSubscribe());
        // Closing the paywall without buying is what starts mediation.
        assertTrue(MediationManager.getInstance().checkMediationInit());
    }

    @Test
    public void subscribedUserGetsNoDialogAndNoAds() {
        server = start(new UnpaidBillingService());
        SubscriptionRoutes.addSubscription(DEVICE, SKU, "GPA.1", "tok-1");
        NAZARASDK.Mediation.init(TestSdk.activity(), null, null);
        // The backend record makes this device a subscriber without any Play purchase.
        assertTrue(TestSdk.await(NAZARASDK.GoogleSubscription::isUserSubscribe, 10000));
        // A condition that never holds just idles the looper for about 200 ms, giving any dialog
        // time to appear before the check that none did.
        TestSdk.await(() -> false, 200);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(MediationManager.getInstance().checkMediationInit());
    }

    @Test
    public void playPurchaseTheBackendLacksIsRecordedAndCounts() {
        PaidBilling billing = new PaidBilling();
        // The purchase is owned on Play and validly signed, but the backend has no record of it.
        billing.own("GPA.7", KEYS);
        gate(billing);
        assertTrue(TestSdk.await(NAZARASDK.GoogleSubscription::isUserSubscribe, 10000));
        List<Map<String, String>> recorded = SubscriptionRoutes.recorded(DEVICE);
        // The SDK adds the Play purchase to the backend once, under its purchase token, and shows
        // no dialog.
        assertEquals(1, recorded.size());
        assertEquals("tok-GPA.7", recorded.get(0).get("purchase_token"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void subscribeButtonBuysOnlyWithAValidPaidPurchase() {
        PaidBilling billing = new PaidBilling();
        Activity activity = gate(billing);
        Dialog dialog = awaitDialog(null);

        // With unpaid billing, the click launches nothing and the paywall stays up.
        click(dialog, "subscribe_button");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(dialog.isShowing());

        billing.paid = true;
        click(dialog, "subscribe_button");
        // A paid click launches the buy intent with request code 5485, the code the results below
        // must carry.
        assertEquals(5485, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A purchase signed by a new key pair fails verification: the dialog stays and nothing is
        // recorded.
        NAZARASDK.onActivityResult(5485, Activity.RESULT_OK, PaidBilling.result("GPA.2", keyPair()));
        TestSdk.await(() -> false, 300);
        assertTrue(dialog.isShowing());
        assertTrue(SubscriptionRoutes.recorded(DEVICE).isEmpty());

        click(dialog, "subscribe_button");
        // A purchase signed with KEYS passes, so the paywall gives way to the congratulations
        // dialog and the order is added to the backend.
        NAZARASDK.onActivityResult(5485, Activity.RESULT_OK, PaidBilling.result("GPA.3", KEYS));
        Dialog congrats = awaitDialog(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(NAZARASDK.GoogleSubscription.isUserSubscribe());
        Map<String, String> added = SubscriptionRoutes.recorded(DEVICE).get(0);
        assertEquals("GPA.3", added.get("order_id"));
        assertEquals(SKU, added.get("subscription_id"));

        click(congrats, "bheem_congratulations_download_button");
        assertFalse(congrats.isShowing());
        // The download button opens the store page for the config's redirect_package.
        assertEquals("market://details?id=com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void activityResultsAndDestroyReachTheSubscription() {
        PaidBilling billing = new PaidBilling();
        billing.paid = true;
        Activity activity = gate(billing);
        Dialog dialog = awaitDialog(null);
        click(dialog, "subscribe_button");

        // A result with another request code is ignored even though its purchase is validly
        // signed.
        NAZARASDK.onActivityResult(3444, Activity.RESULT_OK, PaidBilling.result("GPA.4", KEYS));
        NAZARASDK.onActivityResult(5485, Activity.RESULT_CANCELED, new Intent());
        TestSdk.idle();
        assertTrue(dialog.isShowing());
        assertTrue(SubscriptionRoutes.recorded(DEVICE).isEmpty());
        // The cancelled flow has ended, so the button can start a new one.
        click(dialog, "subscribe_button");
        // One call comes from the first click and one from the click after the cancel.
        assertEquals(2, billing.buyCalls);

        NAZARASDK.GoogleSubscription.showCongratsDialog(activity);
        Dialog congrats = awaitDialog(dialog);
        // onDestroy dismisses both open dialogs and unbinds the billing connection.
        NAZARASDK.onDestroy();
        assertFalse(dialog.isShowing());
        assertFalse(congrats.isShowing());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
