/*
 * Runs an app referral flow: it builds short dynamic links carrying this user's referral code,
 * reads such a link when the app opens from one, and reports referral records to a backend over
 * HTTP. One shared instance holds the settings from enable(), which must run before init() because
 * init() reads the excluded versions and the enabled flag. init() chains parseDeepLink(), which
 * posts the sender's code through saveReferral(), into checkReferral(), which calls
 * updateReferral() for each matching record and adds points to a static total. shareLink() sends
 * the link through a share intent, and the HTTP calls share one Volley queue.
 */
package in.co.cc.nsdk.modules.firebase.referral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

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
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ProgressBarHandler;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Used as a lazily created singleton. Most instance methods read state through referralInstance
 * rather than this; both are the same object once getInstance() has run, so getInstance() must be
 * called before any other method.
 */
public class ReferralManager {
    private static final String TAG = "REFERRAL_MANAGER";

    /**
     * Set by getInstance() on its first call and kept from then on; every later getInstance()
     * returns this object.
     */
    private static ReferralManager referralInstance;
    /**
     * The activity passed to init(). It is used to read the launch intent, to run share code on
     * its UI thread, to start share activities and to locate the cache directory, so init() must
     * run before shareLink() or any request.
     */
    private Activity mContext = null;
    /**
     * Created in init() only when referral is enabled; otherwise getRequestQueue() builds one on
     * first use.
     */
    private RequestQueue mReferralRequestQueue;
    /**
     * Made in init() when enabled, or lazily by shareLink(); it is shown while a short link is
     * built and hidden when the build reports back.
     */
    private ProgressBarHandler mProgressBarHandler;

    /**
     * Configuration flag from enable(); together with excludedVersion it decides isEnabled().
     */
    private boolean enableReferral;
    /**
     * Semicolon-separated list of app versions for which referral is turned off, parsed by
     * checkReferralVersion().
     */
    private String excludedVersions;
    private boolean showLog;
    /**
     * Set in init() to true when the running app version appears in excludedVersions; stays false
     * when the list is null, empty or has no match.
     */
    private boolean excludedVersion = false;
    /**
     * Base URL to which the endpoints "/NZReferral/", "/NZReferral/save" and "/NZReferral/update"
     * are appended.
     */
    private String referralBaseUrl;
    private String linkDomain;
    private String packageName;
    private String referralTitle;
    private String referralMessage;
    private String storeUrl;
    private String utmSrc;
    /**
     * Points per referral as a decimal string; sent to the server by saveReferral() and used as
     * the divisor in getTotalReferrerInstallCount().
     */
    private String referralPoints;
    /**
     * Selects the share target in shareLink() and the link format in getDynamicLink(); compared
     * case-insensitively, so it must be non-null before shareLink() runs.
     */
    private String shareVia;

    /**
     * Read from the app in init() and compared with the version matched in the excluded list.
     */
    private String gameVersion = null;
    /**
     * The user id captured in init(), sent as device_id in every request body.
     */
    private String strDeviceId;

    /**
     * Static running total of points granted by successful updates. It is cleared by
     * resetReferralPoints() or by a non-success check result in init().
     */
    private static int totalPointsToGive;
    /**
     * Counts finished records in the current checkReferral() array response; reset to 1 for each
     * array and compared with the array length to detect the last one.
     */
    private static int counter = 1;

    /**
     * Lazily creates the shared instance; the other methods rely on referralInstance having been
     * set by this call.
     */
    public static ReferralManager getInstance() {
        if (referralInstance == null) {
            referralInstance = new ReferralManager();
        }
        return referralInstance;
    }

    /**
     * Binds the activity, works out whether this app version is excluded and, if enabled, starts
     * the asynchronous link-parsing then check chain. It returns before any network result
     * arrives.
     */
    public void init(final Activity activity) {
        referralInstance.mContext = activity;
        referralInstance.gameVersion = NAZARASDK.Util.getAppVersion();

        // checkReferralVersion() returns only a value equal to the app version, so the comparison
        // below is true whenever it returns non-null.
        String temp_gameVersion = checkReferralVersion(referralInstance.excludedVersions);
        if (temp_gameVersion != null) {
            referralInstance.excludedVersion = (temp_gameVersion.equals(referralInstance.gameVersion));
            ReferralLog("referralInstance.excludedVersion :: " + referralInstance.excludedVersion);
        } else {
            ReferralLog("temp_gameVersion is null");
        }

        referralInstance.strDeviceId = NAZARASDK.Util.getUserId();

        // isEnabled() must follow the exclusion check above, since it reads the excludedVersion
        // value set there.
        if (isEnabled()) {
            referralInstance.mReferralRequestQueue = Volley.newRequestQueue(referralInstance.mContext);
            referralInstance.mProgressBarHandler = new ProgressBarHandler(activity);

            // The check step starts only after link parsing reports completion, so checkReferral()
            // is sent after the save request, if any, has answered.
            parseDeepLink(new DeepLinkParsingObserver() {
                @Override
                public void onDeepLinkParsingCompleted() {

                    checkReferral(new CheckReferralObserver() {
                        @Override
                        public void onCheckAPIResponse(String status, String pointsToGive) {

                            // A success callback leaves totalPointsToGive as the update callbacks
                            // accumulated it; any other status zeroes it, discarding points gained
                            // earlier in the process.
                            if (status.equalsIgnoreCase("Success")) {
                                ReferralLog("checkReferralAPI :: onCheckAPIResponse: Points to give :: " + pointsToGive);
                            } else {
                                ReferralLog("REFERRAL NOT SUCCESSFUL OR INITIATED");
                                totalPointsToGive = 0;
                            }
                        }
                    });
                }
            });
        } else {
            ReferralLog("Referral is disable");
        }
    }

    /**
     * Stores the configuration only; nothing is validated or parsed here, so a non-numeric
     * referral_points surfaces later in getTotalReferrerInstallCount(). Must be called before
     * init(), which reads enable and excluded_versions.
     */
    public void enable(boolean enable, String excluded_versions, String link_domain, String package_name, String title, String message, String play_store_url, String utm_source, String referral_points,
                        boolean show_log, String share_via, String referral_base_url) {
        // This log prints only if showLog was already true from an earlier call, because show_log
        // is stored further down.
        ReferralLog("enable = [" + enable + "], excluded_versions = [" + excluded_versions + "], link_domain = [" + link_domain + "], package_name = [" + package_name + "], title = [" + title + "], message = [" + message + "], play_store_url = [" + play_store_url + "], utm_source = [" + utm_source + "], referral_points = [" + referral_points + "], show_log = [" + show_log + "], share_via = [" + share_via + "], referral_base_url = [" + referral_base_url + "]");

        this.enableReferral = enable;
        this.excludedVersions = excluded_versions;
        this.linkDomain = link_domain;
        this.packageName = package_name;
        this.referralTitle = title;
        this.referralMessage = message;
        this.storeUrl = play_store_url;
        this.utmSrc = utm_source;
        this.referralPoints = referral_points;
        this.showLog = show_log;
        this.shareVia = share_via;
        this.referralBaseUrl = referral_base_url;
    }

    /**
     * True only when enable() turned referral on and init() did not find the app version in the
     * excluded list; before init() runs, excludedVersion is still false.
     */
    public boolean isEnabled() {
        ReferralLog("===== Referral init enable " + referralInstance.enableReferral + " &&  !excludedVersion: " + !referralInstance.excludedVersion);
        return (referralInstance.enableReferral && !referralInstance.excludedVersion);
    }

    /**
     * Writes at error level under TAG, and only when the instance exists and show_log was true in
     * enable(); the class routes its diagnostics through here.
     */
    private void ReferralLog(String message) {
        if (referralInstance == null || !referralInstance.showLog) {
            return;
        }
        Log.e(TAG, message);
    }

    /**
     * Returns characters 4 to 11 of the user id, eight in all; for an id "abcd12345678" it gives
     * "12345678". The id must be at least 12 characters long or substring throws. getDynamicLink()
     * and checkReferral() repeat the same slice, so all three must stay in step.
     */
    public String getReferrerCode() {
        return NAZARASDK.Util.getUserId().substring(4, 12);
    }

    public boolean isReferralPointsAvailable() {
        // Any non-zero total counts as available points.
        return !(ReferralManager.totalPointsToGive == 0);
    }

    public int getTotalReferralPoints() {
        return ReferralManager.totalPointsToGive;
    }

    public void resetReferralPoints() {
        ReferralManager.totalPointsToGive = 0;
    }

    /**
     * Integer division of the point total by the per-referral points: a total of 150 with
     * referralPoints "50" returns 3. referralPoints must parse as a non-zero integer, or parseInt
     * or the division throws.
     */
    public int getTotalReferrerInstallCount() {
        return ReferralManager.totalPointsToGive / Integer.parseInt(referralInstance.referralPoints);
    }

    /**
     * Returns the configured per-referral points string as stored, unparsed.
     */
    public String getTotalReferrerPointsToShow() {
        return referralInstance.referralPoints;
    }

    /**
     * Walks the semicolon-separated list and returns the first entry equal to the app version,
     * else null. For "1.0;1.2;2.0" with app version "1.2", "1.0" fails, the rest becomes
     * "1.2;2.0", and "1.2" is returned. Entries are not trimmed, so "1.0; 1.2" does not match
     * "1.2".
     */
    private String checkReferralVersion(String version) {
        while (version != null && !version.isEmpty()) {
            ReferralLog("getVersionKey semiColon index " + version.indexOf(';') + " localKey " + version);
            // The last entry, with no semicolon after it, decides the result on its own and ends
            // the walk.
            if (version.indexOf(';') == -1) {
                if (NAZARASDK.Util.getAppVersion().equals(version)) {
                    return version;
                } else {
                    return null;
                }
            }

            String key_version = version.substring(0, version.indexOf(';'));
            ReferralLog("getVersionKey key_version " + key_version + " version " + key_version + " Version " + NAZARASDK.Util.getAppVersion());

            if (NAZARASDK.Util.getAppVersion().equals(key_version)) {
                return key_version;
            }

            // Drops the checked entry and its semicolon; a trailing semicolon leaves an empty
            // remainder, which ends the loop with null.
            version = version.substring(version.indexOf(';') + 1);
        }

        return null;
    }

    /**
     * Reads the dynamic link that launched the activity. On success with or without a code, after
     * a save result, or on lookup failure it calls onDeepLinkParsingCompleted() so that init()
     * moves on to the check step.
     */
    private void parseDeepLink(final DeepLinkParsingObserver mListener) {
        try {
            ReferralLog("********************** Inside parseDeepLink() called ************************");
            // The listeners are registered with the activity, so the Tasks API drops them if the
            // activity stops before the lookup finishes.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(mContext.getIntent())
                    .addOnSuccessListener(mContext, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Null data means the app was not opened through a dynamic link.
                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                if (deepLink != null) {
                                    ReferralLog("--------- onSuccess called :: deepLink:" + deepLink.toString());
                                } else {
                                    ReferralLog("---------  deepLink is null ");
                                }

                                // The invitation id is only logged; nothing below depends on it.
                                FirebaseAppInvite invite = FirebaseAppInvite.getInvitation(pendingDynamicLinkData);
                                if (invite != null) {
                                    String invitationId = invite.getInvitationId();
                                    ReferralLog("---------  invitationId= [" + invitationId + "]");
                                } else {
                                    ReferralLog("---------  invitationId is null ");
                                }

                                // getBooleanQueryParameter returns false when the parameter is
                                // absent, and also for the values "false" or "0", so such links
                                // take the no-code branch.
                                if (deepLink != null && deepLink.getBooleanQueryParameter("referralCode", false)) {
                                    String senderReferralCode = deepLink.getQueryParameter("referralCode");
                                    ReferralLog("----******** REFERRER_CODE :: getInvitation: Code : " + senderReferralCode);

                                    ReferralLog("----******** REFERRER_CODE :: getInvitation: referralInstance.packageName : " + referralInstance.packageName);
                                    ReferralLog("----******** REFERRER_CODE :: getInvitation: referralInstance.referralPoints : " + referralInstance.referralPoints);

                                    HashMap<String, String> param = new HashMap<String, String>();
                                    // The analytics event carries this receiving user's own code,
                                    // not the sender's code read above.
                                    param.put("referrer_code", getReferrerCode());
                                    param.put("referral_points", referralInstance.referralPoints);
                                    NAZARASDK.Analytics.TDLogEvent("Referral_Receiver",param);

                                    // Posts the sender's code with this app's package and
                                    // configured points; parsing completes the same way whether
                                    // the save succeeds or fails.
                                    saveReferral(senderReferralCode, referralInstance.packageName, referralInstance.referralPoints,
                                            new SaveReferralObserver() {
                                                @Override
                                                public void onSaveReferralResponse(String status) {
                                                    if (status.equalsIgnoreCase("Success")) {
                                                        ReferralLog("Sender's REFERRER CODE sent to Server ::     SUCCESS");
                                                        mListener.onDeepLinkParsingCompleted();
                                                    } else {
                                                        ReferralLog("Sender's REFERRER CODE sent to Server ::     FAILURE");
                                                        mListener.onDeepLinkParsingCompleted();
                                                    }
                                                }
                                            });
                                } else {
                                    ReferralLog("----******** getInvitation: No Code parameter found ");
                                    mListener.onDeepLinkParsingCompleted();
                                }
                            } else {
                                ReferralLog("----******** getInvitation: no data");
                                mListener.onDeepLinkParsingCompleted();
                            }
                        }
                    })
                    .addOnFailureListener(mContext, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            ReferralLog("^^^^^^^^^ getDynamicLink:onFailure");
                            e.printStackTrace();
                            mListener.onDeepLinkParsingCompleted();
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions raised while starting the lookup; in that path no listener is
            // called and the check step does not start.
            e.printStackTrace();
        }

    }

    /**
     * Asks Firebase Dynamic Links to shorten the long link from getDynamicLink() and reports the
     * short URL to the listener, or the literal "Error" when the task fails; shareLink() tests for
     * that sentinel.
     */
    private void buildLink(final BuildLinkObserver mListener) {
        String fullUrl = getDynamicLink();
        ReferralLog("---------- Full url :: " + fullUrl);
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(Uri.parse(fullUrl))
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // getResult() is read only after isSuccessful(), so it returns the
                            // built link rather than throwing.
                            Uri shortLink = task.getResult().getShortLink();
                            ReferralLog("---------- onComplete: " + shortLink.toString());
                            mListener.onBuildLinkCompletedResponse(shortLink.toString());
                        } else {
                            mListener.onBuildLinkCompletedResponse("Error");
                            ReferralLog("---------- Error retrieving link ");
                        }
                    }
                });

    }

    /**
     * Needs init() and enable() first, since it uses the stored activity and shareVia. The work is
     * posted to the activity's UI thread, where the progress indicator and activity starts happen;
     * the progress stays visible until the asynchronous short-link callback arrives.
     */
    public void shareLink() {
        referralInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Covers the case where init() ran with referral disabled and so created no
                // progress handler.
                if (referralInstance.mProgressBarHandler == null) {
                    referralInstance.mProgressBarHandler = new ProgressBarHandler(referralInstance.mContext);
                }

                referralInstance.mProgressBarHandler.show();

                buildLink(new BuildLinkObserver() {
                    @Override
                    public void onBuildLinkCompletedResponse(String shortUrl) {
                        try {
                            ReferralLog("-------- @@@@@@@@@@@@@@  onBuildLinkCompletedResponse() called with: shortUrl = [" + shortUrl + "]");
                            // Hidden before the result is inspected, so a failed build also clears
                            // the indicator.
                            referralInstance.mProgressBarHandler.hide();
                            // On "Error" nothing is shared and no analytics event is logged; the
                            // user only sees the progress indicator disappear.
                            if (!shortUrl.equalsIgnoreCase("Error")) {

                                // The short URL is URL-decoded before parsing; a malformed result
                                // throws and is caught below, which skips the share.
                                URL url = new URL(URLDecoder.decode(shortUrl, "UTF-8"));
                                HashMap<String, String> param = new HashMap<String, String>();
                                param.put("action", "share_click");
                                param.put("referrer_code", getReferrerCode());
                                param.put("url", url.toString());
                                NAZARASDK.Analytics.TDLogEvent("Referral_Share_Click",param);

                                // Four fixed values route to a specific app package through
                                // shareToSpecificApp(); any other value opens the generic chooser
                                // built below.
                                if (shareVia.equalsIgnoreCase("whatsapp")) {
                                    shareToSpecificApp(url, "com.whatsapp");
                                } else if (shareVia.equalsIgnoreCase("twitter")) {
                                    shareToSpecificApp(url, "com.twitter.android");
                                } else if (shareVia.equalsIgnoreCase("sms")) {
                                    shareToSpecificApp(url, "com.android.mms");
                                } else if (shareVia.equalsIgnoreCase("facebook")) {
                                    shareToSpecificApp(url, "com.facebook.katana");
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, referralInstance.referralMessage + "\n" + url.toString());
                                    intent.putExtra(Intent.EXTRA_SUBJECT, referralInstance.referralTitle);
                                    referralInstance.mContext.startActivity(Intent.createChooser(intent, "Share using"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the message and link straight to packageName if that app is installed; otherwise it
     * shows the system chooser with the same intent, so a missing target app still gets a share
     * sheet.
     */
    private void shareToSpecificApp(URL url, String packageName) {
        ReferralLog("-------- @@@@@@@@@@@@@@ URL = " + url.toString());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, referralInstance.referralMessage + "\n" + url.toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, referralInstance.referralTitle);
        if (GeneralUtil.isAppInstalled(referralInstance.mContext, packageName)) {
            intent.setPackage(packageName);
            referralInstance.mContext.startActivity(intent);
        } else {
            referralInstance.mContext.startActivity(Intent.createChooser(intent, "Share using"));
        }
    }

    private String getDynamicLink() {
        String shareLink = null;
        String referrerCode = NAZARASDK.Util.getUserId().substring(4, 12);

        // The first fixed share target also gets st and sd, the encoded title and message, as link
        // preview parameters.
        if (referralInstance.shareVia.equalsIgnoreCase("whatsapp")) {
            shareLink = "https://" + referralInstance.linkDomain + "/?link=" + referralInstance.storeUrl + "?referralCode=" + referrerCode + "&apn=" + referralInstance.packageName + "&st=" + Uri.encode(referralInstance.referralTitle) + "&sd=" + Uri.encode(referralInstance.referralMessage) + "&utm_source=" + referralInstance.utmSrc;
        } else {
            shareLink = "https://" + referralInstance.linkDomain + "/?link=" + referralInstance.storeUrl + "?referralCode=" + referrerCode + "&apn=" + referralInstance.packageName + "&utm_source=" + referralInstance.utmSrc;
        }
        return shareLink;
    }

    /**
     * Posts this user's device id and referral code to the base endpoint. A JSON object with a
     * code field reports "Failure" whatever the code. A JSON array holds referral records: each
     * whose package matches calls updateReferral(), and the total is reported once the last record
     * is counted.
     */
    private void checkReferral(final CheckReferralObserver mListener) {
        String url = referralBaseUrl + "/NZReferral/";
        ReferralLog(url);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ReferralLog("CheckReferral :: Response : " + response);
                try {

                    // Now we need to check whether the response is JSONObject or JSONArray
                    Object jsonResponse = new JSONTokener(response).nextValue();

                    if (jsonResponse instanceof JSONObject) {
                        // It's an JSONObject
                        JSONObject jObj = new JSONObject(response);
                        // An object without a code field produces no callback, so the listener
                        // never learns the result.
                        if (jObj.has("code")) {
                            String code = jObj.getString("code");
                            String status = jObj.getString("status");

                            if (code.equalsIgnoreCase("200")) {
                                mListener.onCheckAPIResponse("Failure", null);
                            } else {
                                ReferralLog("Referral issue :: Record already exists");
                                mListener.onCheckAPIResponse("Failure", null);
                            }
                        }
                    } else if (jsonResponse instanceof JSONArray) {
                        // It's an JSONArray
                        final JSONArray jArray = new JSONArray(response);
                        // Counting restarts at 1 so the record whose callback finds counter equal
                        // to the array length is the last. Non-matching records are counted during
                        // the loop, matching ones only when their update reply arrives. Three
                        // matching records get 1, 2, 3 in reply order, and the third reply reports
                        // the total. An empty array reports nothing.
                        counter = 1;
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jsonObj = jArray.getJSONObject(i);

                            // getString and getBoolean throw when a field is missing, which
                            // abandons the remaining records through the catch below.
                            String uniqueServerCode = jsonObj.getString("id");
                            String referralCode = jsonObj.getString("referral_code");
                            String packageId = jsonObj.getString("package_id");
                            boolean isCompleted = jsonObj.getBoolean("isreferral");
                            String strPointsToGive = jsonObj.getString("points");
                            String deviceId = jsonObj.getString("device_id");

                            ReferralLog("^^^^^^^^^ Referral User-" + i + " :: uniqueServerCode: " + uniqueServerCode + "    referralCode: " + referralCode + "    isReferralCompleted: " + isCompleted + "     pointsToGive: " + strPointsToGive + "    deviceId : " + deviceId + "     packageId: " + packageId);

                            // Package ids are compared case-insensitively; only records for this
                            // app's configured package earn points.
                            if (packageId.equalsIgnoreCase(referralInstance.packageName)) {
                                ReferralLog("@@@@@@@@ PACKAGE NAME ARE EQUAL :: Updating Points @@@@@@@@@");
                                // Parsed before the update request, so a non-numeric points value
                                // throws here and the update is never sent.
                                final int pointsToGive = Integer.parseInt(strPointsToGive);
                                updateReferral(referralCode, uniqueServerCode, new UpdateReferralObserver() {
                                    @Override
                                    public void onUpdateReferralResponse(String status) {
                                        if (status.equalsIgnoreCase("Success")) {
                                            ReferralLog("POINTS to be GIVEN AS REFERRAL FLOW IS SUCCESS :: counter: " + counter + " & jArray.length(): " + jArray.length());
                                            // Points are added to the static total, so they
                                            // accumulate with any earlier total not yet reset.
                                            totalPointsToGive = totalPointsToGive + pointsToGive;
                                        } else {
                                            // Only this record's points are not given; those of the records updated already stay.
                                            ReferralLog("POINTS not GIVEN AS REFERRAL FLOW IS FAILURE");
                                        }

                                        // Every record is counted, so the total is reported once all are done.
                                        if (counter == jArray.length()) {
                                            ReferralLog("TOTAL POINTS :: " + totalPointsToGive);
                                            mListener.onCheckAPIResponse("Success", "" + totalPointsToGive);
                                        }
                                        // Incremented after the last-record test, so each reply
                                        // compares the number of records finished before it, plus
                                        // one, with the array length.
                                        counter++;
                                    }
                                });

                            } else {
                                ReferralLog("@@@@@@@@ PACKAGE NAME not EQUAL :: NOT Updating Points @@@@@@@@@");
                                // Non-matching records advance the count immediately so they do
                                // not hold back the final report.
                                counter++;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Each Volley error is logged by type and then reported as "Failure", which makes
                // init() zero the point total.
                ReferralLog("Error: checkReferral:: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ReferralLog("Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    ReferralLog("AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    ReferralLog("ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    ReferralLog("NetworkError. Try again");
                } else if (error instanceof ParseError) {
                    ReferralLog("ParseError. Try again");
                }
                mListener.onCheckAPIResponse("Failure", null);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Same eight-character slice of the user id as getReferrerCode().
                String referrerCode = NAZARASDK.Util.getUserId().substring(4, 12);
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", referralInstance.strDeviceId);
                params.put("referral_code", referrerCode);
                ReferralLog("---- checkReferral called :: referral_code : " + referrerCode);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley encodes getParams() into the request body; this header declares that body
                // as form data.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above starts with a 30-second timeout and allows three retries; with
        // the default backoff multiplier of 1 the timeouts run 30, 60, 120 and 240 seconds before
        // the error listener fires. The tag lets cancelPendingRequests() cancel this request by
        // name.
        addToRequestQueue(strReq, "json_obj_req_check_referral");
    }

    /**
     * Posts the sender's code together with this device, package and points. A reply whose status
     * is "Done" maps to "Success" and any other status to "Failure".
     */
    private void saveReferral(final String strReferralCode, final String strPackageId, final String strPoints, final SaveReferralObserver mListener) {
        String url = referralBaseUrl + "/NZReferral/save";
        ReferralLog(url);

        ReferralLog("ReferralCode :: " + strReferralCode + "  &&  strPackageId :: " + strPackageId + "  &&  strPoints :: " + strPoints);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ReferralLog("SaveReferral:: Response : " + response);
                try {
                    // A reply that is not a JSON object, or that has no status, throws into the
                    // catch; then the listener is not called and parseDeepLink() does not continue
                    // to the check step.
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    if (status.equalsIgnoreCase("Done")) {
                        mListener.onSaveReferralResponse("Success");
                    } else {
                        mListener.onSaveReferralResponse("Failure");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ReferralLog("Error: saveReferral:: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ReferralLog("Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    ReferralLog("AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    ReferralLog("ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    ReferralLog("NetworkError. Try again");
                } else if (error instanceof ParseError) {
                    ReferralLog("ParseError. Try again");
                }
                // Network and HTTP errors still report "Failure", so link parsing completes and
                // init() proceeds.
                mListener.onSaveReferralResponse("Failure");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("referral_code", strReferralCode);
                params.put("device_id", referralInstance.strDeviceId);
                params.put("package_id", strPackageId);
                params.put("points", strPoints);

                ReferralLog("---- saveReferral called ------");
                ReferralLog("device_id : " + referralInstance.strDeviceId);
                ReferralLog("referral_code : " + strReferralCode);
                ReferralLog("package_id : " + strPackageId);
                ReferralLog("points : " + strPoints);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the same retry policy and timeouts as the check request; its own tag lets it be
        // cancelled on its own.
        addToRequestQueue(strReq, "json_obj_req_save_referral");
    }

    /**
     * Marks one server record, identified by its id and referral code, as handled for this device;
     * only a JSON object whose code is "200" counts as "Success".
     */
    private void updateReferral(final String strReferralCode, final String strServerId, final UpdateReferralObserver mListener) {
        String url = referralBaseUrl + "/NZReferral/update";
        ReferralLog(url);
        ReferralLog("ReferralCode :: " + strReferralCode + "  &&  strServerId :: " + strServerId);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ReferralLog("UpdateReferral:: Response : " + response);
                try {

                    // Now we need to check whether the response is JSONObject or JSONArray
                    Object jsonResponse = new JSONTokener(response).nextValue();

                    // An array reply, or an object without a code, produces no callback;
                    // checkReferral() then never counts this record, and its final total is not
                    // reported.
                    if (jsonResponse instanceof JSONObject) {
                        // It's an JSONObject
                        JSONObject jObj = new JSONObject(response);
                        if (jObj.has("code")) {
                            String code = jObj.getString("code");
                            String status = jObj.getString("status");

                            if (code.equalsIgnoreCase("200")) {
                                mListener.onUpdateReferralResponse("Success");
                            } else {
                                ReferralLog("Update Referral issue :: Record already exists");
                                mListener.onUpdateReferralResponse("Failure");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ReferralLog("Error: UpdateReferral:: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ReferralLog("Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    ReferralLog("AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    ReferralLog("ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    ReferralLog("NetworkError. Try again");
                } else if (error instanceof ParseError) {
                    ReferralLog("ParseError. Try again");
                }
                // Errors report "Failure" so checkReferral() still counts the record toward its
                // final report.
                mListener.onUpdateReferralResponse("Failure");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", strServerId);
                params.put("referral_code", strReferralCode);
                params.put("device_id", referralInstance.strDeviceId);
                ReferralLog("---- updateReferral called ------");
                ReferralLog("serverId : " + strServerId);
                ReferralLog("referral_code : " + strReferralCode);
                ReferralLog("device_id : " + referralInstance.strDeviceId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(strReq, "json_obj_req_update_referral");
    }

    /**
     * Falls back to a queue with a disk cache in the activity's cache directory, capped at 10 *
     * 1024 * 1024 = 10,485,760 bytes, when init() created none, as happens when referral is
     * disabled. It needs mContext set by init().
     */
    private RequestQueue getRequestQueue() {
        if (referralInstance.mReferralRequestQueue == null) {
            DiskBasedCache cache = new DiskBasedCache(referralInstance.mContext.getCacheDir(),
                    10 * 1024 * 1024);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            referralInstance.mReferralRequestQueue = new RequestQueue(cache, network);
            // A hand-built RequestQueue processes nothing until it is started.
            referralInstance.mReferralRequestQueue.start();
        }
        return referralInstance.mReferralRequestQueue;
    }

    /**
     * Tags requests so cancelPendingRequests() can cancel them by tag; a null or empty tag falls
     * back to TAG.
     */
    private <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Public variant that tags with TAG, so cancelPendingRequests(TAG) cancels these but not the
     * referral requests, which carry their own tags.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Acts only once a queue exists, created in init() or by getRequestQueue(); before that there
     * is nothing to cancel.
     */
    public void cancelPendingRequests(Object tag) {
        if (referralInstance.mReferralRequestQueue != null) {
            referralInstance.mReferralRequestQueue.cancelAll(tag);
        }
    }
}
