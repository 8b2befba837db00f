/*
 * Parses one purchase JSON into fields fixed at construction and keeps the raw text for toString.
 * The item type comes from the caller, not the JSON, and Inventory uses it to group owned SKUs;
 * only the email can change afterwards, through setmEmailId.
 */
package in.co.cc.nsdk.subscription.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, parsed from the billing service's INAPP_PURCHASE_DATA JSON (its signature is checked
 * before it is made).
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final String mDeveloperPayload;
    private final String mToken;
    private final boolean mAutoRenewing;
    private String mEmailId = "";

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        // productId is read with getString, so JSON without it throws JSONException and no
        // Purchase is made; every other field uses opt and falls back to an empty string, 0 or
        // false.
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        // The token comes from "purchaseToken", or from "token" when that key is absent, or is
        // empty if neither is present.
        mToken = o.optString("purchaseToken", o.optString("token"));
        mAutoRenewing = o.optBoolean("autoRenewing");
    }

    String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }

    public String getmEmailId() {
        return mEmailId;
    }

    public void setmEmailId(String emailId) {
        // Null is stored as an empty string, and the field starts empty, so getmEmailId never
        // returns null.
        mEmailId = emailId == null ? "" : emailId;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(" + mItemType + "):" + mOriginalJson;
    }
}
