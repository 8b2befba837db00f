/*
 * Wraps an IabHelper billing session for one subscription SKU behind a single shared instance tied
 * to the first Activity it was given. initGoogleSubscription stores the SKU and key, builds the
 * helper and starts setup. On success, setup asks NAZARASDK.GoogleSubscription.init for the
 * account's status, and only on "Subscription not Found" does it query the store inventory; an
 * existing purchase is then registered through AddUserDetailsSubscription before the
 * InitSubscriptionObserver is told. subscribe and getSkuPrice reuse the same helper and the shared
 * SUBSCRIPTION_ID, so they need initGoogleSubscription to have run first. Once dispose clears the
 * helper, purchases and queries return without any callback.
 */
package in.co.cc.nsdk.subscription;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.subscription.util.IabHelper;
import in.co.cc.nsdk.subscription.util.IabResult;
import in.co.cc.nsdk.subscription.util.Inventory;
import in.co.cc.nsdk.subscription.util.Purchase;
import in.co.cc.nsdk.subscription.util.SkuDetails;

import java.util.ArrayList;

public class SubscriptionBase {

	/**
	 * Static and overwritten by initGoogleSubscription; subscribe, getSkuPrice and the setup query
	 * all read it, so the SKU from the most recent init call applies.
	 */
	public static String SUBSCRIPTION_ID = "demo_infinite_weekly";

	/**
	 * Passed as the request code of the purchase flow in subscribeWithExtras.
	 */
	public static final int REQUEST_CODE_DEVICE_ID = 5485;
	public static final int REQUEST_CODE_EMAIL_ID = 3444;

	private static String TAG = "SubscriptionBase";
	/**
	 * Replaced by initGoogleSubscription; getIabHelper builds a helper from whatever value is held
	 * at that moment.
	 */
	private static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	private IabHelper iabHelper;
	/**
	 * Static and set only while no instance exists, so the first Activity passed to getInstance is
	 * the one every billing call uses.
	 */
	private static Activity mContext;
	private static SubscriptionBase sInstance;
	/**
	 * Holds the last price reported by getSkuPrice; it starts empty and keeps its previous value
	 * when a query returns no details.
	 */
	private String price = "";

	private SubscriptionBase(Activity context) {
		mContext = context;
	}

	/**
	 * A context passed on later calls is ignored once the instance exists.
	 */
	public synchronized static SubscriptionBase getInstance(Activity context) {
		if (sInstance == null) {
			mContext = context;
			sInstance = new SubscriptionBase(context);
		}
		return sInstance;
	}

	/**
	 * @param skuId                     - Subscription id
	 * @param base64EncodePublicKey     - google public key
	 * @param enableDebugLogging        - enabled or disabled
	 * @param initSubscriptionObserver callback for initialization
	 */
	public void initGoogleSubscription(String skuId,
									   String base64EncodePublicKey, boolean enableDebugLogging,
									   final InitSubscriptionObserver initSubscriptionObserver) {

		// Any null argument, or no stored Activity, returns without calling the observer, so the
		// caller receives no callback at all.
		if (skuId == null || base64EncodePublicKey == null || mContext == null)
			return;

		SUBSCRIPTION_ID = skuId;
		base64EncodedPublicKey = base64EncodePublicKey;
		// Each call builds a fresh helper and overwrites the field before setup begins.
		iabHelper = new IabHelper(mContext, base64EncodedPublicKey);
		iabHelper.enableDebugLogging(enableDebugLogging,
				"SUBSCRIPTION_BILLING");
		setup(initSubscriptionObserver);

	}

	/**
	 * Chains three asynchronous steps: helper setup, then the NAZARASDK status check, then, only
	 * if needed, an inventory query. Each step reports to the observer from its own callback.
	 */
	private void setup(final InitSubscriptionObserver initSubscriptionObserver) {
		if (iabHelper != null) {
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					// The observer is notified before dispose clears the helper, and after that
					// subscribe and getSkuPrice become no-ops until init runs again.
					if (result.isFailure()) {
						// Oh noes, there was a problem.
						Log.e(TAG, "Problem setting up In-app Billing: "
								+ result);
						initSubscriptionObserver.onFailure();
						dispose();
					} else {
						Log.e(TAG, "Setting up In-app Billing ::  SUCCESS");
						// Holds only the current SKU, read when setup finishes rather than when
						// init was called.
						final ArrayList<String> skuRequestList = new ArrayList<String>();
						skuRequestList.add(SUBSCRIPTION_ID);
                        NAZARASDK.GoogleSubscription.init(mContext, new CheckSubscriptionCallback() {
                            @Override
                            public void onResponse(String s, final PurchaseData purchaseData) {
                                // A null status or null purchaseData returns without notifying the
                                // observer.
                                if (s == null || purchaseData == null) {
                                    return;
                                }
                                try {
                                    // Statuses are matched case-insensitively: "Success" gives
                                    // onSuccess, "Subscription not Found" checks the store for an
                                    // existing purchase, "Failure" gives onFailure, and any other
                                    // string gives no callback.
                                    if (s.equalsIgnoreCase("Success")) {
                                        initSubscriptionObserver.onSuccess();
                                    } else if (s
                                            .equalsIgnoreCase("Subscription not Found")) {
                                        Log.e(TAG,
                                                "..........User still not subscribed.....");
                                        getSkuDetailsList(skuRequestList,
                                                new SubscriptionInventoryListener() {
                                                    @Override
                                                    public void onQueryInventoryFinished(
                                                            ArrayList<SkuDetails> skuDetailsList,
                                                            ArrayList<Purchase> purchaseList) {

                                                        for (int i = 0; i < skuDetailsList
                                                                .size(); i++) {
                                                            Log.e(TAG,
                                                                    "onQueryInventoryFinished :: SkuDetails :: "
                                                                            + skuDetailsList
                                                                            .get(i)
                                                                            .toString());
                                                        }
                                                        // A store purchase found after the status call
                                                        // reported none is registered, with the email from
                                                        // purchaseData attached to the first purchase.
                                                        if (purchaseList.size() > 0) {
                                                            if (purchaseData != null) {
                                                                String emailId = purchaseData.userEmail;
                                                                purchaseList.get(0)
                                                                        .setmEmailId(
                                                                                emailId);
                                                                Log.e(TAG,
                                                                        "onQueryInventoryFinished: purchaseList.size() :: "
                                                                                + purchaseList
                                                                                .size()
                                                                                + "  &&  Email id:: "
                                                                                + emailId);

                                                                // Only one SKU was queried, so purchaseList holds at
                                                                // most one entry and this runs once;
                                                                // addSubscriptionDetails reads only element 0.
                                                                for (int i = 0; i < purchaseList
                                                                        .size(); i++) {
                                                                    addSubscriptionDetails(
                                                                            initSubscriptionObserver,
                                                                            purchaseList);
                                                                }
                                                            }
                                                        } else {
                                                            // No purchase in the store means the user has never
                                                            // subscribed, reported as failure.
                                                            initSubscriptionObserver
                                                                    .onFailure();
                                                            Log.e(TAG,
                                                                    "onQueryInventoryFinished: ******** NO Purchases available :: FIRST TIME subscription **********");
                                                        }
                                                    }
                                                });
                                    } else if (s.equalsIgnoreCase("Failure")) {
                                        initSubscriptionObserver.onFailure();
                                    }

                                } catch (Error e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

					}
				}
			});
		}
	}

	/**
	 * Call to activate individual subscription
	 *
	 * @param subscriptionData- listener notified when the purchase finishes
	 */
	public void subscribe(final SubscriptionFinishedListener subscriptionData) {
		subscribeWithExtras(SUBSCRIPTION_ID, subscriptionData, "");
	}

	/**
	 * Starts the purchase flow for skuId with extraData as the flow's final argument. The listener
	 * hears only about a successful purchase whose SKU matches; failures and mismatches are only
	 * logged.
	 */
	private void subscribeWithExtras(String skuId,
									 final SubscriptionFinishedListener subscriptionFinishedListener,
									 String extraData) {

		// With no helper (never initialised or disposed) this returns without any callback.
		if (iabHelper != null) {
			try {
				iabHelper.launchSubscriptionPurchaseFlow(mContext,
						skuId, REQUEST_CODE_DEVICE_ID,
						new IabHelper.OnIabPurchaseFinishedListener() {
							@Override
							public void onIabPurchaseFinished(IabResult result,
															  Purchase purchase) {
								Log.e(TAG,
										"$$$$$$$$$$$$$ Entering onIabPurchaseFinished $$$$$$$$$$$$$$$");
								if (result.isFailure()) {
									Log.e(TAG, "Error purchasing: " + result);
									Log.e(TAG,
											"Error Message: "
													+ result.getMessage());
									Log.e(TAG,
											"Error response: "
													+ result.getResponse());
									return;
								} else {
									Log.e(TAG, "info.getSku(): "
											+ purchase.getSku()
											+ "  &&  subscriptionType: "
											+ skuId);
									if (purchase.getSku().equals(skuId)) {
										if (subscriptionFinishedListener != null)
											subscriptionFinishedListener
													.onSuccess(purchase);
										Log.e(TAG,
												"Thank you for upgrading to premium!");
									} else {
										Log.e(TAG,
												"******* Sku's dont match ********");
									}
								}
							}
						}, extraData);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Queries the inventory with details for the given ids and builds two lists, filtered to those
	 * ids. The listener is called only on a successful query.
	 */
	private void getSkuDetailsList(final ArrayList<String> skuIdsList,
								   final SubscriptionInventoryListener subscriptionInventoryListener) {

		if (iabHelper != null) {
			try {
				iabHelper.queryInventoryAsync(true, null, skuIdsList,
						new IabHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(
									IabResult result, Inventory inventory) {
								if (result.isFailure()) {
									// Handle failure
									Log.d(TAG,
											"Problem querying inventory: "
													+ result);
									// A failed query disposes the helper and never reaches the
									// listener, so later billing calls become no-ops.
									dispose();

								} else {
									SkuDetails skuDetails;
									ArrayList<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();

									ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();

									for (String skuId : skuIdsList) {
										skuDetails = inventory
												.getSkuDetails(skuId);
										if (inventory.hasPurchase(skuId)) {
											Purchase purchase = inventory
													.getPurchase(skuId);
											Log.w(TAG,
													"OrderId: "
															+ purchase
															.getOrderId());
											// Only purchases whose SKU matches the requested id,
											// ignoring case, are passed on.
											if (purchase.getSku()
													.equalsIgnoreCase(skuId))
												purchaseList.add(purchase);
										} else {
											Log.e(TAG,
													" ############ No subscriptions available #############");
										}

										// Details are added only when present and an exact SKU
										// match, so either list may be empty.
										if (skuDetails != null
												&& skuDetails.getSku().equals(
												skuId)) {
											skuDetailsList.add(skuDetails);
											skuDetails.getPrice();
										}

									}

									// A null listener is allowed; the query still runs and its
									// results are dropped.
									if (subscriptionInventoryListener != null) {
										subscriptionInventoryListener
												.onQueryInventoryFinished(
														skuDetailsList,
														purchaseList);
									}
								}
							}
						});
			} catch (IabHelper.IabAsyncInProgressException e) {
				// A busy helper is only logged; the listener is not called.
				Log.e(TAG, "EXCEPTION:" + e.getMessage());

			}
		}

	}

	/**
	 * Callback for a finished subscription purchase
	 */
	public interface SubscriptionFinishedListener {
		public void onSuccess(Purchase info);
	}

	public interface SubscriptionInventoryListener {
		public void onQueryInventoryFinished(ArrayList<SkuDetails> details,
											 ArrayList<Purchase> purchases);
	}

	/**
	 * dispose() Disposes of the subscription instance
	 */
	public void dispose() {
		if (iabHelper != null) {
			try {
				iabHelper.disposeWhenFinished();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			iabHelper = null;
		}
	}

	/**
	 * Returns the IabHelper instance, creating it if needed
	 *
	 * @return the IabHelper instance
	 */
	public IabHelper getIabHelper() {
		// The rebuilt helper uses the stored key and Activity but does not go through startSetup
		// in this class.
		if (iabHelper == null) {
			iabHelper = new IabHelper(mContext, base64EncodedPublicKey);
		}
		return iabHelper;
	}

	/**
	 * Reads ANDROID_ID from secure settings; any throwable, such as one from a null activity,
	 * gives an empty string instead.
	 */
	public static String getDeviceId(final Activity activity) {
		try {
			return Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Registers the first purchase with AddUserDetailsSubscription. Both "Added Successfully!" and
	 * "Duplicate Subscription" count as success, and any other response as failure.
	 */
	private void addSubscriptionDetails(
			final InitSubscriptionObserver initSubscriptionObserver,
			ArrayList<Purchase> purchaseList) {

		Purchase purchase = purchaseList.get(0);
		new AddUserDetailsSubscription(mContext, purchase,
				new AddUserDetailsSubscription.UserDetailsSubscriptionCallback() {

					@Override
					public void onResponse(String response) {
						if (response.equalsIgnoreCase("Added Successfully!")) {
							Log.e(TAG,
									"..........Subscription details added.....");
							initSubscriptionObserver.onSuccess();
						} else if (response
								.equalsIgnoreCase("Duplicate Subscription")) {
							Log.e(TAG,
									"..........Duplicate subscription details added..... ");
							initSubscriptionObserver.onSuccess();
						} else {
							Log.e(TAG,
									"..........Error in adding subscription details.....");
							initSubscriptionObserver.onFailure();
						}
					}
				});
	}

	/**
	 * get the sku price
	 *
	 * @param iABPriceListener receives the price
	 */
	public void getSkuPrice(final IABPriceListener iABPriceListener) {
		// Only the current SKU is queried, so at most one details entry comes back.
		ArrayList<String> skuIdsList = new ArrayList<String>();
		skuIdsList.add(SUBSCRIPTION_ID);
		getSkuDetailsList(skuIdsList, new SubscriptionInventoryListener() {
			@Override
			public void onQueryInventoryFinished(
					ArrayList<SkuDetails> skuDetailsList,
					ArrayList<Purchase> purchaseList) {

				for (int i = 0; i < skuDetailsList.size(); i++) {
					Log.e(TAG,
							"@@@@@@@@@@@ onQueryInventoryFinished :: SkuDetails :: Price :: "
									+ skuDetailsList.get(i).getPrice());
					// With one entry, price becomes that entry's price; with none, the previous
					// value (initially empty) is passed on.
					price = skuDetailsList.get(i).getPrice();
				}
				// Reached only when the inventory query succeeds; otherwise the listener is never
				// called.
				iABPriceListener.onResponse(price);
			}
		});

	}

	public interface IABPriceListener {
		void onResponse(String skuDetails);
	}
}
