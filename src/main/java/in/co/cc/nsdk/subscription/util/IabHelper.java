/*
 * The caller creates the helper with the public key, calls startSetup and waits for an OK result.
 * It can then query the inventory or launch a subscription purchase, forwarding its activity
 * results to handleActivityResult, and finally calls disposeWhenFinished. mAsyncOperation is the
 * lock shared by the inventory thread and the purchase flow: flagStartAsync takes it, and
 * flagEndAsync releases it and also runs a deferred dispose. mService is filled when the service
 * connects and cleared on disconnect or dispose. After dispose, the helper cannot be set up again.
 */
package in.co.cc.nsdk.subscription.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API 3) over the Play Store billing service: binds the service, checks support,
 * queries owned purchases and SKU details, runs the subscription purchase flow and verifies every
 * purchase signature with the app's base64 RSA public key. Results always reach the listeners on
 * the main thread; failures come as failing IabResults, not exceptions. Only one asynchronous
 * operation (inventory query or purchase flow) runs at a time.
 */
public class IabHelper {
    /**
     * Codes that come from the billing service itself; getResponseDesc also names the codes that
     * have no constant (2 and 4 to 8).
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes are produced by this helper, so they cannot clash with the service's
     * codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_NOT_READY = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Item types sent to the service; the purchase flow and handleActivityResult use only
     * ITEM_TYPE_SUBS.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Sent with every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Keys of the Bundles and Intent extras exchanged with the billing service.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";

    /**
     * Holds the application context, so no Activity is kept; bindService and unbindService both go
     * through it.
     */
    private final Context mContext;
    /**
     * The key for every signature check, for both owned and newly bought purchases.
     */
    private final String mSignatureBase64;
    /**
     * Posts results to the main thread, including those from the inventory thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    /**
     * The query methods copy it to a local before each binder call, so it cannot turn null between
     * the check and the call.
     */
    private IInAppBillingService mService;
    /**
     * Kept so dispose can unbind; it is set even when binding fails.
     */
    private ServiceConnection mServiceConn;
    /**
     * True only after billing v3 support for in-app items was confirmed; dispose sets it back to
     * false.
     */
    private boolean mSetupDone = false;
    /**
     * Once true it never goes back: startSetup then reports not ready, and a late connection is
     * ignored.
     */
    private boolean mDisposed = false;
    /**
     * When false, the inventory query skips subscriptions and the purchase flow refuses with
     * -1009; it does not fail setup.
     */
    private boolean mSubscriptionsSupported = false;
    /**
     * The name of the running async operation, or null when idle; only flagStartAsync,
     * flagEndAsync and dispose change it.
     */
    private String mAsyncOperation = null;
    /**
     * Set by disposeWhenFinished during an inventory query, so that flagEndAsync disposes
     * afterwards.
     */
    private boolean mDisposeAfterAsync = false;

    /**
     * Both are set when a buy intent starts; handleActivityResult acts only while
     * mPurchaseListener is non-null and the request code matches.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * inventory is null only when the helper was not ready; after a failed query it holds whatever
     * was read before the failure.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * purchase is non-null on success and on a failed signature check, where the unverified
     * purchase is passed so its SKU is known; check the result before trusting it.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Thrown when an asynchronous operation is started while another one is running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Nothing is bound here; startSetup does the binding.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds the billing service and checks that in-app billing and subscriptions are supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second call after a successful setup posts OK without binding again, and a call after
        // dispose posts -1008.
        if (mDisposed || mSetupDone) {
            post(listener, new IabResult(mSetupDone ? BILLING_RESPONSE_RESULT_OK : IABHELPER_NOT_READY,
                    mSetupDone ? "Setup already done." : "IAB helper was disposed."));
            return;
        }
        final String packageName = mContext.getPackageName();
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // In-app support is checked first; a non-OK code fails setup with that code,
                    // and mSetupDone stays false.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                    logDebug("Billing v3 supported, subscriptions " + mSubscriptionsSupported);
                    // Set before the listener runs, so the listener can start a query or a
                    // purchase right away.
                    mSetupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // mSetupDone stays true, so later calls see a null service: the purchase flow
                // reports -1008, and inventory queries return 3 (billing unavailable).
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on newer
        // Android versions.
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // A false result means no billing service could be bound; a SecurityException is
            // logged and leaves bound false as well.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(mDebugTag, "Binding the billing service was refused: " + e);
        }
        if (!bound) {
            // The result is posted rather than called directly, so the listener runs on the main
            // thread after startSetup returns.
            post(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Queries owned purchases (and, if asked, SKU details of the owned and the given SKUs) on a
     * background thread; the listener gets the result on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        if (!mSetupDone || mDisposed) {
            // No async flag was taken on this path, so endAsync is false and nothing is released.
            postInventory(listener, new IabResult(IABHELPER_NOT_READY, "IAB helper is not set up."), null, false);
            return;
        }
        // Throws before the thread starts, so a rejected call leaves the running operation
        // untouched and its listener is not called.
        flagStartAsync("refresh inventory");
        // Binder calls block, so the query runs off the main thread; only the result crosses back
        // through postInventory.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = queryInventory(inventory, querySkuDetails, moreItemSkus, moreSubsSkus);
                postInventory(listener, result, inventory, true);
            }
        }, "IabHelper-inventory").start();
    }

    private void postInventory(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inventory,
                               final boolean endAsync) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is released before the listener runs, so the listener can start the
                // next operation; a deferred dispose also happens here, before the result is
                // delivered.
                if (endAsync) flagEndAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) {
        try {
            // The steps run in this order: in-app purchases, in-app details, subscription
            // purchases, subscription details. Each runs only if the previous one returned OK, and
            // the first failing code becomes the result; for example, a failed in-app signature
            // (-1003) means subscriptions are never queried.
            int r = queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                r = querySkuDetails(ITEM_TYPE_INAPP, inventory, moreItemSkus);
            }
            if (r == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                r = queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                    r = querySkuDetails(ITEM_TYPE_SUBS, inventory, moreSubsSkus);
                }
            }
            return new IabResult(r, r == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException | RuntimeException e) {
            // The RuntimeException branch covers malformed bundles such as a null list and reports
            // them as -1002.
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing inventory: " + e.getMessage());
        }
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        IInAppBillingService service = mService;
        if (service == null) return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, null);
        // responseCode treats a missing code as OK, so a bundle without a code goes on to the list
        // checks.
        int response = responseCode(owned == null ? null : owned.get(RESPONSE_CODE));
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        if (!owned.containsKey(INAPP_PURCHASE_ITEM_LIST) || !owned.containsKey(INAPP_PURCHASE_DATA_LIST)
                || !owned.containsKey(INAPP_DATA_SIGNATURE_LIST)) {
            return IABHELPER_BAD_RESPONSE;
        }
        ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
        for (int i = 0; i < dataList.size(); i++) {
            // When the signature list is shorter than the data list, the extra purchases get a
            // null signature, which fails verification.
            String signature = i < signatureList.size() ? signatureList.get(i) : null;
            // A failed purchase is skipped but the loop goes on: with three purchases and a bad
            // second one, the first and third are added and the result is -1003.
            if (!verifyPurchase(mSignatureBase64, dataList.get(i), signature)) {
                Log.e(mDebugTag, "Purchase signature verification FAILED, purchase skipped.");
                verificationFailed = true;
                continue;
            }
            Purchase purchase = new Purchase(itemType, dataList.get(i));
            // A verified purchase without a token ends the query at once with -1002; purchases
            // added before it stay in the inventory.
            if (TextUtils.isEmpty(purchase.getToken())) {
                return IABHELPER_BAD_RESPONSE;
            }
            inventory.addPurchase(purchase);
        }
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned SKUs of this type come first, followed by the extra SKUs not yet present: owned
        // [a] and extra [a, b] give [a, b].
        ArrayList<String> skus = new ArrayList<>(inventory.getOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // With nothing to ask for, the result is success and no service call is made.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList(ITEM_ID_LIST, skus);
        IInAppBillingService service = mService;
        if (service == null) return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        if (details == null || !details.containsKey(DETAILS_LIST)) {
            int response = responseCode(details == null ? null : details.get(RESPONSE_CODE));
            // A missing DETAILS_LIST with an OK or absent code still counts as a bad response.
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : details.getStringArrayList(DETAILS_LIST)) {
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks the billing service for a buy intent and starts it for result with requestCode; the
     * result comes back through handleActivityResult. A failing response goes to the listener.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // These refusals are posted to the main thread without taking the async flag.
        if (!mSetupDone || mDisposed || mService == null) {
            postPurchase(listener, new IabResult(IABHELPER_NOT_READY, "IAB helper is not set up."));
            return;
        }
        if (!mSubscriptionsSupported) {
            postPurchase(listener, new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."));
            return;
        }
        // Taken before the binder call. Each failure path below releases it, while a flow that
        // starts keeps it until handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            int response = responseCode(buyIntentBundle == null ? null : buyIntentBundle.get(RESPONSE_CODE));
            // BUY_INTENT is read only for an OK response; a missing intent with an OK code is
            // reported as -1002.
            PendingIntent pendingIntent = response == BILLING_RESPONSE_RESULT_OK ? buyIntentBundle.<PendingIntent>getParcelable(BUY_INTENT) : null;
            if (pendingIntent == null) {
                flagEndAsync();
                postPurchase(listener, new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                        "Unable to buy item"));
                return;
            }
            // Stored before the intent starts, because the result can only be matched by this code
            // and this listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clears the listener stored above, so a later activity result with this code is
            // ignored.
            mPurchaseListener = null;
            flagEndAsync();
            postPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
        } catch (RemoteException e) {
            flagEndAsync();
            postPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
        }
    }

    /**
     * Handles the result of the purchase flow started by this helper. Returns false for any other
     * request code (including when no purchase flow of this helper is pending).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        // The listener and the flag are cleared before any callback, so the listener can start a
        // new purchase flow; it is called directly, on the thread that delivered the activity
        // result.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Missing extras, or extras without a code, count as OK, so RESULT_OK alone is enough to
        // reach the data checks.
        int response = responseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data or signature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsed before verification so that a failed check can still name the SKU.
                purchase = new Purchase(ITEM_TYPE_SUBS, purchaseData);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // The activity finished but the service reported a failure; for example, code 7 (item
            // already owned) is passed on as 7.
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A user cancel is reported with the helper's code -1005, not the service's code 1.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Disposes now, or after a running inventory query has finished. A purchase flow still waiting
     * for its activity result is dropped at once: its result would reach a new helper, never this one.
     */
    public void disposeWhenFinished() {
        // Deferred only while an inventory query runs (flag taken, no purchase pending); when
        // idle, it disposes immediately.
        if (mAsyncOperation != null && mPurchaseListener == null) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    /**
     * Disposal is permanent: mDisposed is never reset, so a disposed helper cannot be set up again
     * and a new one is needed.
     */
    private void dispose() {
        mSetupDone = false;
        mDisposed = true;
        if (mServiceConn != null) {
            try {
                // Throws IllegalArgumentException when the connection was never bound, as after a
                // failed bindService, so that case is only logged.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logDebug("Billing service was not bound: " + e.getMessage());
            }
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
        mAsyncOperation = null;
    }

    /**
     * Allows one operation name at a time; otherwise the caller gets the exception, which names
     * both operations.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Also performs a dispose deferred by disposeWhenFinished.
     */
    private void flagEndAsync() {
        mAsyncOperation = null;
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    private void post(final OnIabSetupFinishedListener listener, final IabResult result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Used for failures only, so the purchase passed is always null.
     */
    private void postPurchase(final OnIabPurchaseFinishedListener listener, final IabResult result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /** A missing code means OK; a code that is no number is a bad response. */
    private static int responseCode(Object code) {
        // Bundles may hold the code as an Integer or a Long: 3L gives 3, while the String "0"
        // gives -1002.
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Integer) return (Integer) code;
        if (code instanceof Long) return ((Long) code).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Checks the SHA1withRSA signature of signedData against the base64 X.509 public key. Anything
     * missing or malformed fails.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The public key is decoded and rebuilt on each call; nothing is cached between
            // checks.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // Checked over the UTF-8 bytes of the exact string received, so the data must be
            // passed on unchanged, not re-serialised.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("IabHelper", "Signature check failed: " + e);
            return false;
        }
    }

    /**
     * Returns text in the form "code:description"; an unlisted code such as 9 gives "9:Unknown".
     */
    static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case 2: return "2:Service Unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_NOT_READY: return "-1008:IAB helper not ready";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE: return "-1009:Subscriptions not available";
            default: return code + ":Unknown";
        }
    }

    /**
     * Writes debug output only when enableDebugLogging turned it on, under the tag given there.
     */
    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
