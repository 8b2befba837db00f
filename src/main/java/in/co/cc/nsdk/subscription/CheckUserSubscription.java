/*
 * Keeps one shared object that decides whether subscription checks are switched on, asks a remote
 * endpoint for the user's subscription state, and shows the subscribe and congratulations dialogs.
 * A host calls enable first to store the settings and compute the version and device-id match
 * flags. It then calls init, which reaches checkSubscription only when isEnabled passes, and the
 * POST result goes to the CheckSubscriptionCallback. showDialog either starts a purchase through
 * SubscriptionBase and records it with AddUserDetailsSubscription, or sends the user to another
 * app. User actions are reported through TDLogEvent, and onDestroy dismisses both static dialogs
 * and disposes the billing helper.
 */
package in.co.cc.nsdk.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.subscription.util.Purchase;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Nazara Subscribe class
 */
public class CheckUserSubscription {

	/**
	 * Used as the log tag and as the default Volley request tag in addToRequestQueue.
	 */
	private static String TAG = CheckUserSubscription.class.getSimpleName();

	/**
	 * Most instance methods read and write fields through sInstance rather than this, so
	 * getInstance must have run before any of them is called.
	 */
	private static CheckUserSubscription sInstance = null;
	/**
	 * Static so onDestroy can reach them; each showDialog or showCongratulationsDialog call
	 * replaces the stored reference with a new dialog.
	 */
	private static Dialog subscriptionDialog = null, congratsDialog = null;
	private Activity mActivity;

	/**
	 * Raw ';'-separated lists and the flag from enable; the match flags below are derived from the
	 * two lists.
	 */
	private boolean enable = false;
	private String versions, device_ids;
	private boolean test_enable = false;

	/**
	 * Set by enable; subscriptionURL is the POST target, and app_secret is sent as a request
	 * header.
	 */
	public String subscriptionID = null;
	public String subscriptionURL = null;
	private String redir_app_package = null;
	public boolean debug = false;
	public String app_secret = null, license_key = null;

	/**
	 * Chooses what the subscribe button does: true starts the purchase flow, false redirects to
	 * redir_app_package.
	 */
	private boolean is_subscription = false;

	private SubscriptionDialogListener subscriptionDialogListener;
	private CheckSubscriptionCallback mListener;
	private RequestQueue mRequestQueue;
	/**
	 * Changed only through setUserSubscribe; checkSubscription does not set it.
	 */
	private boolean IS_USER_SUBSCRIBE = false;

	/**
	 * Sent as the email_id request parameter and copied into every PurchaseData handed to the
	 * callback.
	 */
	private String emailAddress = "";

	/**
	 * Stored by enable and returned unchanged by getGratify_value.
	 */
	private int gratify_value;


	/**
	 * To check whether subscribe is enable for not .
	 */
	private boolean enableVersion = false, enableDeviceId = false;



	/**
	 * Index-aligned with subscription_images: the package at position i uses the image name at
	 * position i.
	 */
	private ArrayList<String> default_packages = new ArrayList<String>() {
		{
			add("com.nazara.tinylabproductions.chhotabheem");
			add("com.nazara.chotabheemthehero");
			add("com.nazara.hanumanrun");
			add("com.nazara.motupatluhillracing");
			add("com.nazara.tinylabproductions.mpsr");
			add("com.nazara.mightyraju3dhero");
		}
	};

	/**
	 * Holds one more entry than default_packages; the last entry is the fallback image for any
	 * package not in the list.
	 */
	private ArrayList<String> subscription_images = new ArrayList<String>() {
		{
			add("bheem_subscribe_cbsr");
			add("bheem_subscribe_cb_hero");
			add("bheem_subscribe_hr");
			add("bheem_subscribe_mp_kohr");
			add("bheem_subscribe_mpsr");
			add("bheem_subscribe_mr3dh");
			add("bheem_subscribe_default");
		}
	};

	/**
	 * To get the current instance .
	 *
	 * @return the current instance
	 */
	public static CheckUserSubscription getInstance() {
		// Created lazily on the first call and reused after that.
		if (sInstance == null)
			sInstance = new CheckUserSubscription();
		return sInstance;
	}

	/**
	 * Replaces the activity used by the dialogs and, if the queue does not exist yet, by the
	 * request queue.
	 */
	public void setContext(Activity activity){
		mActivity = activity;
	}

	/**
	 * Init.
	 *
	 * @param activity the activity
	 * @param listener the listener
	 * 
	 *                 To set up all the required initial variables
	 */
	public void init(Activity activity, CheckSubscriptionCallback listener) {


		// The gate uses flags computed in enable. When it fails, the listener gets "Failure" with
		// null data, and mActivity and mListener keep their old values.
		if (!isEnabled()) {
			MyLog("Subscription not initialised");
			listener.onResponse("Failure", null);
			return;
		}

		// Must be stored before checkSubscription: the first getRequestQueue call builds the queue
		// from mActivity, and the response handlers report to mListener.
		mActivity = activity;
		mListener = listener;


		// Any throwable raised while building or queuing the request is only printed, so in that
		// case the listener is never called.
		try {
			sInstance.checkSubscription();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

	}

	/**
	 * Enable.
	 *
	 * @param enabled        the enabled flag
	 * @param gameVersion    the game version
	 * @param deviceId       the user id
	 * @param testMode       the test mode flag
	 * @param subId          the subscription id
	 * @param checkSubUrl    the check subscription url
	 * @param redirPkg       the redirection package
	 * @param enableLogs     the enable logs flag
	 * @param secret         the secret
	 * @param licence_key    the application specific licence key of the user
	 *                       <p>
	 *                       To set the variables from the user provided values
	 */
	public void enable(boolean enabled, String gameVersion, String deviceId, boolean testMode, String subId, String checkSubUrl, String redirPkg, boolean enableLogs, String secret, String licence_key, boolean isSubscription, int gratify_value ) {
		Log.e(TAG, "enable " + enabled + " " + subId + " debug " + enableLogs + " " + checkSubUrl);
		enable = enabled;
		versions = gameVersion;
		device_ids = deviceId;

		test_enable = testMode;
		subscriptionID = subId;
		subscriptionURL = checkSubUrl;
		redir_app_package = redirPkg;
		app_secret = secret;
		debug = enableLogs;
		this.license_key = licence_key;
		this.gratify_value=gratify_value;
		this.is_subscription = isSubscription;

		// Both flags are recomputed on every enable call, so a later call with empty lists clears
		// an earlier match.
		setVersionEnable(versions);
		setDeviceEnable(device_ids);


	}


	/**
	 * Sets the version enable flag when the app version is in the
	 * ';' separated version list.
	 */
	private void setVersionEnable(String versions) {
		// Walks the list one ';' segment at a time. Example: "1.0;1.2" with app version "1.2": the
		// head "1.0" does not match, the remainder becomes "1.2", it has no ';' and equals the
		// version, so the flag is true. A null or empty remainder, such as after a trailing ';',
		// ends the walk with false.
		sInstance.enableVersion = false;
		String localVersions = versions;
		while (true) {
			if (localVersions == null || localVersions.isEmpty() || localVersions.equals("")) {
				sInstance.enableVersion = false;
				break;
			} else if (localVersions.indexOf(';') == -1) {
				if (localVersions.equals(NAZARASDK.Util.getAppVersion())) {
					sInstance.enableVersion = true;
					break;
				}
			} else {
				String value = localVersions.substring(0, localVersions.indexOf(';'));
				if (NAZARASDK.Util.getAppVersion().equals(value)) {
					sInstance.enableVersion = true;
					break;
				}
			}

			// With no ';' left the last segment has already been compared, so the walk stops
			// without a match.
			if (localVersions.indexOf(';') == -1) {
				sInstance.enableVersion = false;
				break;
			} else {
				localVersions = localVersions.substring(localVersions.indexOf(';') + 1);
			}
		}

		MyLog("===== setVersionEnable localVersions " + localVersions + " enableVersion " + sInstance.enableVersion);


	}

	/**
	 * Sets the device enable flag when the user id is in the
	 * ';' separated device id list.
	 */
	private void setDeviceEnable(String deviceId) {
		// Same walk as setVersionEnable, comparing each ';' segment with the SDK user id. Example:
		// "a;b" with user id "b" matches on the second pass.
		sInstance.enableDeviceId = false;
		String localVersions = deviceId;
		while (true) {
			if (localVersions == null || localVersions.isEmpty() || localVersions.equals("")) {
				sInstance.enableDeviceId = false;
				break;
			} else if (localVersions.indexOf(';') == -1) {
				if (NAZARASDK.Util.getUserId().equals(localVersions)) {
					sInstance.enableDeviceId = true;
					break;
				}
			} else {
				String value = localVersions.substring(0, localVersions.indexOf(';'));
				if (NAZARASDK.Util.getUserId().equals(value)) {
					sInstance.enableDeviceId = true;
					break;
				}
			}

			if (localVersions.indexOf(';') == -1) {
				sInstance.enableDeviceId = false;
				break;
			} else {
				localVersions = localVersions.substring(localVersions.indexOf(';') + 1);
			}
		}

		MyLog("===== setDeviceEnable localVersions " + localVersions + " enableDeviceId " + sInstance.enableDeviceId);


	}

	/**
	 * Checks whether the subscription is enabled.
	 *
	 * @return true, if successful
	 */
	public boolean isEnabled() {

		// Written to the log on every call, whatever the debug flag says.
		Log.e("NSDK_SUBS", "===== Mediation init enable " + sInstance.enable +
				" enableVersion " + sInstance.enableVersion +
				" enableDeviceId " + sInstance.enableDeviceId);

		// A device-id match enables checks on its own, even when enable was false. Otherwise both
		// the enable flag and a version match are needed. Example: enable true with no version
		// match and no device match gives false.
		return (sInstance.enable && sInstance.enableVersion) || sInstance.enableDeviceId;
	}


	/**
	 * To set the log values
	 */
	public void MyLog(String msg) {
		// Logs only when enable was last called with enableLogs true.
		if (sInstance != null) {
			if (sInstance.debug) {
				Log.e(TAG, msg);
			}
		}
	}

	/**
	 * Sets user subscribed.
	 *
	 * @param isUserSubscribe the is user subscribed flag
	 */
	// set the user subscribed or not.
	public void setUserSubscribe(boolean isUserSubscribe) {
		sInstance.IS_USER_SUBSCRIBE = isUserSubscribe;
	}

	/**
	 * Gets user subscribed.
	 *
	 * @return the user subscribed flag
	 */
	// return the user subscribed or not.
	public boolean getUserSubscribe() {
		return sInstance.IS_USER_SUBSCRIBE;
	}

	public int getGratify_value(){
		return sInstance.gratify_value;
	}

	/**
	 * Check subscription.
	 * 
	 * To call the API inside the application
	 */
	private void checkSubscription() {
		// POSTs to the URL set in enable; the body comes from getParams and the headers from
		// getHeaders.
		String requestURL = sInstance.subscriptionURL;
		Log.v(TAG, requestURL);

		StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, requestURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e(TAG, response);
						try {
							// "status" and "message" are read with getString, so if either is
							// missing a JSONException jumps to the catch below and the listener is
							// not called.
							JSONObject responseJSON = new JSONObject(response);
							String status = responseJSON.getString("status");
							String message = responseJSON.getString("message");
							// Each "data" entry is mapped field by field. "token" is read with
							// getString, so one entry without it aborts handling of the whole
							// response.
							if (!responseJSON.isNull("data")) {
							    JSONArray dataJsonArray = responseJSON.getJSONArray("data");
								for (int i=0 ; i<dataJsonArray.length();i++){
									JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
									PurchaseData data = new PurchaseData();
									data.orderId = dataJsonObject.optString("order_id");
									data.packageName = dataJsonObject.optString("package_name");
									data.productId = dataJsonObject.optString("subscription_id");
									data.purchaseTime = dataJsonObject.optLong("start_time_millis",0);
									data.expiryTime = dataJsonObject.optLong("expiry_time_millis",0);
									// payment_state is used as an index into
									// PurchaseState.values(), defaulting to 1. A value outside the
									// enum's range throws and lands in the catch below.
									data.purchaseState = PurchaseState.values()[dataJsonObject.optInt("payment_state", 1)];
									data.developerPayload = dataJsonObject.optString("developer_payload");
									data.purchaseToken = dataJsonObject.getString("token");
									data.autoRenewing = dataJsonObject.optBoolean("auto_renewing");
									data.userEmail = emailAddress;
								}
							}
							// For every status the listener gets the server message and a new
							// PurchaseData that holds only the email address.
							if (status.equalsIgnoreCase("200")) {
								PurchaseData data = new PurchaseData();
								data.userEmail = emailAddress;
								mListener.onResponse(message, data);
							} else if (status.equalsIgnoreCase("201")) {
								PurchaseData data = new PurchaseData();
								data.userEmail = emailAddress;
								mListener.onResponse(message, data);
							} else {
								PurchaseData data = new PurchaseData();
								data.userEmail = emailAddress;
								mListener.onResponse(message, data);
							}

						} catch (Exception e) {
							// Parse failures are only printed, so the listener gets no callback
							// for a malformed body.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Error: " + error.getMessage());

						// The listener is told first, with Volley's message (which may be null)
						// and null data; the type checks below only choose a log line.
						mListener.onResponse(error.getMessage(), null);

						// Timeout and no-connection come before NetworkError because Volley's
						// NoConnectionError is a subclass of NetworkError and would otherwise be
						// logged as a connectivity problem.
						if (error instanceof TimeoutError || error instanceof NoConnectionError) {
							Log.e(TAG, "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {
							Log.e(TAG, "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {
							Log.e(TAG, "ServerError. Try again");
						} else if (error instanceof NetworkError) {
							Log.e(TAG, "Network Connectivity problem. Check you internet connection and try again.");
						} else if (error instanceof ParseError) {
							Log.e(TAG, "ParseError. Try again");
						}
					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> mHeader = new HashMap<String, String>();
				// The content type matches the form-encoded body Volley builds from getParams.
				mHeader.put("x-nazara-app-secret-key", sInstance.app_secret);
				mHeader.put("Content-Type", "application/x-www-form-urlencoded");
				mHeader.put("Accept", "application/json");
				return mHeader;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// The subscription id is read only for the log line; the request sends
				// subscription_id as an empty string.
				String deviceId = NAZARASDK.Util.getUserId();
				String subscriptionId = sInstance.subscriptionID;
				Map<String, String> parameters = new HashMap<String, String>();
				Log.d(TAG, "deviceId :: " + deviceId + "  &&  email id  :: " + emailAddress + "  &&  subscriptionId :: " + subscriptionId+" is passing blank");
				parameters.put("device_id", deviceId);
				parameters.put("email_id", emailAddress);
				parameters.put("subscription_id", "");


				return parameters;
			}
		};

		// Volley grows the timeout by timeout times multiplier on each retry, so with 1.0 the four
		// attempts wait 15 s, 30 s, 60 s and 120 s.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1.0f));
		// The fixed tag lets the queue cancel this request by tag.
		addToRequestQueue(jsonObjectRequest, "json_obj_req_check_subscription");
	}

	/**
	 * Maps a package to an index into subscription_images. Example: null or an unknown package
	 * gives 6, the last (fallback) entry, and the third listed package gives 2.
	 */
	private int getGameIndex(String packageName) {
		int index = subscription_images.size() - 1;

		if (packageName == null) {
			return index;
		}

		index = default_packages.indexOf(packageName);

		if (index == -1) {
			index = subscription_images.size() - 1;
		}

		return index;
	}

	/**
	 * Built once from whichever activity is current then, and reused even if mActivity changes
	 * later.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mActivity);
		}
		return mRequestQueue;
	}

	private <T> void addToRequestQueue(Request<T> req, String tag) {
		// An empty or null tag falls back to TAG.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}


	/**
	 * Show popup dialog with price value
	 *
	 * @param activity the Activity
	 * @param price 		the String
	 *  @param subscriptionDialogListener 		the SubscriptionDialogListener
	 *  <p>
	 *  To show the subscription dialog inside the activity
	 */
	public void showDialog(Activity activity, String price, SubscriptionDialogListener subscriptionDialogListener) {

		// Returns without showing anything when getInstance has never run.
		if (sInstance == null) return;

		sInstance.mActivity = activity;
		sInstance.subscriptionDialogListener = subscriptionDialogListener;

		subscriptionDialog = new Dialog(sInstance.mActivity);

		subscriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Layout, view and image ids are looked up by name through ViewUtil.getResId, so the
		// resources must exist under these names in the app.
		subscriptionDialog.setContentView(ViewUtil.getResId(sInstance.mActivity, "activity_subscription_screen", "layout"));

		// Only the back key or the close image can close it. Both report onError "Close button
		// press" but log different actions.
		subscriptionDialog.setCanceledOnTouchOutside(false);
		subscriptionDialog.setCancelable(true);
		subscriptionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (subscriptionDialog.isShowing()) {
					subscriptionDialog.dismiss();
				}
				sInstance.subscriptionDialogListener.onError("Close button press");

				HashMap<String, String> eventMap = new HashMap<>();
				eventMap.put("action", "BACK_BUTTON_PRESSED");
				sInstance.TDLogEvent(eventMap);
			}
		});
		ImageView subsImage = (ImageView) subscriptionDialog.findViewById(ViewUtil.getResId(sInstance.mActivity, "subscribe_ip_imageView", "id"));
		int orientation = sInstance.mActivity.getResources().getConfiguration().orientation;
		int index = getGameIndex(NAZARASDK.Util.getGamePackage());
		// In landscape "_land" is added to the chosen name. Example: an unknown package in
		// landscape loads the last list entry plus "_land".
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			subsImage.setImageResource(ViewUtil.getResId(sInstance.mActivity, subscription_images.get(index), "drawable"));
		} else {
			subsImage.setImageResource(ViewUtil.getResId(sInstance.mActivity, subscription_images.get(index) + "_land", "drawable"));
		}

		Button subscribeBtn = (Button) subscriptionDialog.findViewById(ViewUtil.getResId(sInstance.mActivity, "subscribe_button", "id"));
		subscribeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log .e(TAG, "..........User still not subscribed.....");
				// The purchase path leaves the dialog open until the server answers whether the
				// purchase details were recorded.
				if (sInstance.is_subscription) {
					SubscriptionBase.getInstance(sInstance.mActivity).subscribe(new SubscriptionBase.SubscriptionFinishedListener() {
						@Override
						public void onSuccess(Purchase info) {
							Log.e(TAG, "^^^^^^^^^ onProductPurchased() called with: productId = [" + info.getSku() + "], details = [" + info.toString() + "]");
							HashMap<String, String> eventMap = new HashMap<>();
							eventMap.put("action", "SUBSCRIPTION_SUCCESS");
							eventMap.put("product_id", info.getSku());
							eventMap.put("trans_details", info.toString());
							sInstance.TDLogEvent(eventMap);

							// then add user subscription details to the user
								final Purchase purchaseDetails = info;

								// The server's status text decides the outcome, compared ignoring
								// case: "Added Successfully!" and "Duplicate Subscription" both
								// count as success and close the dialog.
								new AddUserDetailsSubscription(sInstance.mActivity, info, new AddUserDetailsSubscription.UserDetailsSubscriptionCallback() {

									@Override
									public void onResponse(String status) {

										HashMap<String, String> eventMap = new HashMap<>();
										if(status.equalsIgnoreCase("Added Successfully!")) {

											Log.e(TAG, "..........Subscription details added..... ");
											sInstance.subscriptionDialogListener.onSuccess("Subscription details added");
											eventMap.put("product_id", purchaseDetails.getSku());
											eventMap.put("trans_details", purchaseDetails.toString());
											eventMap.put("action", "SUBSCRIPTION_ADDED_SUCCESS");
											sInstance.TDLogEvent(eventMap);

											if (subscriptionDialog.isShowing()) {
												subscriptionDialog.dismiss();
											}
										}else if(status.equalsIgnoreCase("Duplicate Subscription")){

											Log.e(TAG, "..........Duplicate subscription details added..... ");
											sInstance.subscriptionDialogListener.onSuccess("Duplicate subscription details added");
											eventMap.put("product_id", purchaseDetails.getSku());
											eventMap.put("trans_details", purchaseDetails.toString());
											eventMap.put("action", "DUPLICATE_SUBSCRIPTION_ADDED");
											sInstance.TDLogEvent(eventMap);

											if (subscriptionDialog.isShowing()) {
												subscriptionDialog.dismiss();
											}
										}else{
											// Any other status reports onError and leaves the
											// dialog on screen, so the user can try again or close
											// it.
											Log.e(TAG, "..........Error in adding subscription details.....");
											sInstance.subscriptionDialogListener.onError("Error in adding subscription details");
											eventMap.put("product_id", purchaseDetails.getSku());
											eventMap.put("trans_details", purchaseDetails.toString());
											eventMap.put("action", "ERROR_ADDING_SUBSCRIPTION");
											sInstance.TDLogEvent(eventMap);
										}
									}
								});
						}
					});
				}else{
					// The redirect path closes the dialog first, then opens the store page if the
					// target app is missing, or launches it otherwise.
					if (subscriptionDialog.isShowing()) {
						subscriptionDialog.dismiss();
					}
					if(!GeneralUtil.isAppInstalled(sInstance.mActivity, sInstance.redir_app_package)){
						GeneralUtil.openGameInPlayStore(sInstance.mActivity, sInstance.redir_app_package);
					}else{
						Intent launchIntent = sInstance.mActivity.getPackageManager().getLaunchIntentForPackage(sInstance.redir_app_package);
						sInstance.mActivity.startActivity(launchIntent);
					}
				}
			}
		});

		ImageView closeBtn = (ImageView) subscriptionDialog.findViewById(ViewUtil.getResId(sInstance.mActivity, "subscribe_close_imageView", "id"));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (subscriptionDialog.isShowing()) {
					subscriptionDialog.dismiss();
				}
				sInstance.subscriptionDialogListener.onError("Close button press");

				HashMap<String, String> eventMap = new HashMap<>();
				eventMap.put("action", "CLOSE_BUTTON_PRESSED");
				sInstance.TDLogEvent(eventMap);
			}
		});

		TextView priceValueTV = (TextView) subscriptionDialog.findViewById(ViewUtil.getResId(sInstance.mActivity, "subscribe_price_value_textView", "id"));
		// Only the part before the first '.' is shown. Example: "49.99" becomes "49". A null or
		// empty price leaves the layout's own text.
		if(price!=null && price.length()>0){
			Log.e(TAG,"------------ Before skuPrice: "+price);

			if(price.contains(".")){
				Log.e(TAG,"------------ In If skuPrice: "+price);
				price = price.substring(0,price.indexOf("."));
			}
			Log.e(TAG,"------------ After skuPrice: "+price);
			priceValueTV.setText(price);

		}else{
			Log.e(TAG,"------------ price is null --------- ");
		}


		// show is posted to the UI thread and skipped if the activity is finishing. The event
		// below is logged once the show is posted, not when the dialog actually appears.
		sInstance.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!sInstance.mActivity.isFinishing()) {
					subscriptionDialog.show();
				}
			}
		});

		HashMap<String, String> eventMap = new HashMap<>();
		eventMap.put("action", "SUBSCRIPTION_DIALOG_SHOWN_SUCCESS");
		sInstance.TDLogEvent(eventMap);
	}

	/**
	 * Show popup dialog for subscription congratulations
	 * To show the congratulations dialog inside the activity
	 */
	public void showCongratulationsDialog(Activity activity) {
		if (sInstance == null) return;

		sInstance.mActivity = activity;

		// Built the same way as the subscribe dialog, but it calls no listener; every action only
		// logs an analytics event.
		congratsDialog = new Dialog(sInstance.mActivity);

		congratsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		congratsDialog.setContentView(ViewUtil.getResId(sInstance.mActivity, "bheem_activity_congratulations_screen", "layout"));

		congratsDialog.setCanceledOnTouchOutside(false);
		congratsDialog.setCancelable(true);
		congratsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (congratsDialog.isShowing()) {
					congratsDialog.dismiss();
				}

				HashMap<String, String> eventMap = new HashMap<>();
				eventMap.put("action", "CONGRATS_BACK_BUTTON_PRESSED");
				sInstance.TDLogEvent(eventMap);
			}
		});

		Button downloadBtn = (Button) congratsDialog.findViewById(ViewUtil.getResId(sInstance.mActivity, "bheem_congratulations_download_button", "id"));
		downloadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e(TAG, "..........Download button clicked :: Redirecting to App.....");

				if (congratsDialog.isShowing()) {
					congratsDialog.dismiss();
				}

				HashMap<String, String> eventMap = new HashMap<>();
				eventMap.put("action", "CONGRATS_DOWNLOAD_BUTTON_PRESSED");
				sInstance.TDLogEvent(eventMap);

				// Same redirect rule as the subscribe dialog: store page if the app is missing,
				// otherwise launch it.
				if(!GeneralUtil.isAppInstalled(sInstance.mActivity, sInstance.redir_app_package)){
					GeneralUtil.openGameInPlayStore(sInstance.mActivity, sInstance.redir_app_package);
				}else{
					Intent launchIntent = sInstance.mActivity.getPackageManager().getLaunchIntentForPackage(sInstance.redir_app_package);
					sInstance.mActivity.startActivity(launchIntent);
				}
			}
		});

		ImageView closeBtn = (ImageView) congratsDialog.findViewById(ViewUtil.getResId(sInstance.mActivity, "bheem_congratulations_close_imageView", "id"));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (congratsDialog.isShowing()) {
					congratsDialog.dismiss();
				}

				HashMap<String, String> eventMap = new HashMap<>();
				eventMap.put("action", "CONGRATS_CLOSE_BUTTON_PRESSED");
				sInstance.TDLogEvent(eventMap);
			}
		});


		// Posted to the UI thread; the shown event below is logged right after the show is posted.
		sInstance.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				congratsDialog.show();
			}
		});

		HashMap<String, String> eventMap = new HashMap<>();
		eventMap.put("action", "CONGRATULATIONS_DIALOG_SHOWN_SUCCESS");
		sInstance.TDLogEvent(eventMap);
	}

	/**
	 * Dispose the subscription dialog before leaving the activity
	 */
	public void onDestroy() {
		if (sInstance == null) return;

		// Each dialog is dismissed if visible and then dropped, so the next show call builds a new
		// one.
		if (subscriptionDialog != null) {
			if (subscriptionDialog.isShowing()) {
				subscriptionDialog.dismiss();
			}
			subscriptionDialog = null;
		}

		if (congratsDialog != null) {
			if (congratsDialog.isShowing()) {
				congratsDialog.dismiss();
			}
			congratsDialog = null;
		}

		// The billing helper is looked up with the last stored activity and disposed.
		if (sInstance != null && sInstance.mActivity != null) {
			if (SubscriptionBase.getInstance(sInstance.mActivity) != null) {
				SubscriptionBase.getInstance(sInstance.mActivity).dispose();
			}
		}
	}

	/**
	 * Adds user_id and a connection field to the caller's map itself, so the caller's map is
	 * changed. Connection is "offline" both when there is no network and when the SDK activity is
	 * null.
	 */
	public void TDLogEvent(HashMap<String, String> eventMap) {
		if (eventMap == null) return;

		eventMap.put("user_id", NAZARASDK.Util.getUserId());

		if (NAZARASDK.mActivity != null && NetworkUtil.isConnected(NAZARASDK.mActivity)) {
			eventMap.put("connection", "online");
		} else {
			eventMap.put("connection", "offline");
		}


		// Every event from this file is sent under one event name, with the action key telling
		// them apart.
		NAZARASDK.Analytics.TDLogEvent("nazara_google_subscription", eventMap);
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e(TAG, "000000000000000 onActivityResult: requestCode :: " + requestCode);


		// A result with request code 3444 and resultCode -1 (Activity.RESULT_OK) is not handled
		// here. Any other result with request code 5485 goes to the billing helper's
		// handleActivityResult, and all remaining results are only logged as a cancelled pop-up.
		if (requestCode != 3444 || resultCode != -1) {
			if (requestCode == 5485) {
				Log.e(TAG, "33333333333333 onActivityResult 3333333333333333333 ");
				// Pass on the activity result to the helper for handling
				if (!SubscriptionBase.getInstance(mActivity).getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
					// not handled by the helper
					Log.e(TAG, " ********** Entered onActivityResult ************ sb.handleActivityResult :: 0000000000000");
				} else {
					Log.e(TAG, "44444444444444 onActivityResult 44444444444444444444 ");
				}
			} else {
				Log.e(TAG, "22222222222222 onActivityResult: User cancelled the pop up....");
			}
		}
	}


}
