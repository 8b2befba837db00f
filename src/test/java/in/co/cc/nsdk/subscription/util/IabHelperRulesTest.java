/*
 * Tests IabHelper's purchase-signature check, its setup outcome when billing is missing or
 * refuses, and its handling of a purchase result under Robolectric. setUp binds the given billing
 * binder, if any, and builds a helper with LICENSE_KEY. It starts setup with the shared results
 * list as the callback, then idles the SDK before returning.
 */
package in.co.cc.nsdk.subscription.util;

import static in.co.cc.nsdk.SubscriptionJobsTest.KEYS;
import static in.co.cc.nsdk.SubscriptionJobsTest.LICENSE_KEY;
import static in.co.cc.nsdk.SubscriptionJobsTest.SKU;
import static in.co.cc.nsdk.SubscriptionJobsTest.keyPair;
import static in.co.cc.nsdk.SubscriptionJobsTest.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.UnpaidBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.co.cc.nsdk.SubscriptionJobsTest;
import in.co.cc.nsdk.SubscriptionJobsTest.PaidBilling;
import in.co.cc.nsdk.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class IabHelperRulesTest {

    /**
     * Setup callbacks append here. JUnit 4 makes a new instance for each test, so the list starts
     * empty every time.
     */
    private final List<IabResult> results = new ArrayList<>();

    private IabHelper setUp(IBinder billing) {
        if (billing != null) SubscriptionJobsTest.bindBilling(billing);
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), LICENSE_KEY);
        helper.startSetup(results::add);
        // Lets queued work run so that results holds the setup outcome before the caller reads
        // results.get(0).
        TestSdk.idle();
        return helper;
    }

    @Test
    public void signatureMustMatchTheLicenceKey() {
        String data = PaidBilling.purchase("GPA.1");
        assertTrue(IabHelper.verifyPurchase(LICENSE_KEY, data, sign(data, KEYS)));
        assertFalse(IabHelper.verifyPurchase(LICENSE_KEY, data, sign(data, keyPair())));
        // The data is altered after signing, so the signature no longer matches.
        assertFalse(IabHelper.verifyPurchase(LICENSE_KEY, data.replace("GPA.1", "GPA.9"), sign(data, KEYS)));
        assertFalse(IabHelper.verifyPurchase(LICENSE_KEY, data, ""));
        // A licence key that cannot be parsed also fails, even with a valid signature.
        assertFalse(IabHelper.verifyPurchase("not-a-key", data, sign(data, KEYS)));
    }

    @Test
    public void setupFailsWithoutUsableBilling() {
        setUp(null);
        // With no binder bound, setup reports billing unavailable.
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, results.get(0).getResponse());
        // Cleared so that get(0) below reads the second setup's result rather than the first
        // one's.
        results.clear();
        setUp(new UnpaidBillingService() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 2;
            }
        });
        assertEquals(2, results.get(0).getResponse());
    }

    @Test
    public void aResultWithoutPurchaseDataIsNoPurchase() throws Exception {
        PaidBilling billing = new PaidBilling();
        billing.paid = true;
        IabHelper helper = setUp(billing);
        // No flow has been launched, so the helper does not claim request code 5485, even for a
        // signed purchase.
        assertFalse(helper.handleActivityResult(5485, Activity.RESULT_OK, PaidBilling.result("GPA.1", KEYS)));

        List<IabResult> purchases = new ArrayList<>();
        helper.launchSubscriptionPurchaseFlow(TestSdk.activity(), SKU, 5485, (result, purchase) -> purchases.add(result), "");
        // After the launch, a RESPONSE_CODE of 0 with no purchase data is still claimed, but it
        // reaches the listener as IABHELPER_BAD_RESPONSE.
        assertTrue(helper.handleActivityResult(5485, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)));
        assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, purchases.get(0).getResponse());
    }
}
