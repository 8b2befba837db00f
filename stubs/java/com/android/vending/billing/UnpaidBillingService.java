/* Stand-in for the Play Store billing service behind IInAppBillingService: it answers as for a user who has not paid. */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Billing is supported, the user owns nothing, every SKU asked for is listed at one price,
 * and a buy intent is refused (RESPONSE_CODE 3, billing unavailable, no BUY_INTENT).
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {
    private static final String PRICE = "\u20B999.00";

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + PRICE + "\"}");
            }
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 3);
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return reply;
    }
}
