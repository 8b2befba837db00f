/*
 * One shared instance holds all state. enable stores the game key and debug flag, and init stores
 * the activity and server root and starts the campaigns fetch. Every other call goes through send,
 * whose Reply is turned into observer calls. Three things are filled by replies and read later:
 * the campaigns reply with its availability flag, the campaign id from a winning checkIsUserWinner
 * reply, and the player profile that submitWinnerDetails reads. So the order is enable, then init,
 * and then a winner check and a profile call before submitWinnerDetails.
 */
package in.co.cc.nsdk.rewardmerchandise;

import android.app.Activity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nazara.rewardsmodule.AddPlayerProfileDetailsObserver;
import com.nazara.rewardsmodule.CheckIfWinnerObserver;
import com.nazara.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nazara.rewardsmodule.GetPlayerProfileObserver;
import com.nazara.rewardsmodule.IsWinnerObserver;
import com.nazara.rewardsmodule.LeaderboardRewardsObserver;
import com.nazara.rewardsmodule.LevelBaseRewardsObserver;
import com.nazara.rewardsmodule.LevelBaseWinnerObserver;
import com.nazara.rewardsmodule.ScorePostObserver;
import com.nazara.rewardsmodule.UpcomingCampaignsObserver;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.network.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Client of the rewards server (campaigns, winners, rewards, scores, player profile). Every call
 * is one JSON POST to NetworkConstants.BASE_URL + "rewards/" (live) or "rewards-test/", carrying
 * the game key and NAZARASDK.Util.getUserId(); a 2xx JSON reply goes to the observer's onSuccess,
 * anything else to onFailure. enable and init must run first, else the observer gets onFailure.
 */
public class RewardMerchandiseManager {

    /**
     * Used both as the log tag and as the tag on every queued request, so these requests can be
     * cancelled together by tag.
     */
    private static final String TAG = "RewardMerchandise";
    private static RewardMerchandiseManager sInstance;

    private Activity mActivity;
    private String gameKey;
    private boolean debug;
    /**
     * Holds the server root plus "rewards/" or "rewards-test/" and stays null until init gets past
     * its checks; send appends each path to it.
     */
    private String baseUrl;
    /**
     * Both keep the last campaigns reply that arrived; a failed fetch leaves the earlier values in
     * place.
     */
    private String campaignsResponse;
    private boolean campaignsAvailable;
    /**
     * Set only by a checkIsUserWinner reply with is_winner true, and a later non-winning reply
     * keeps the earlier id; it stays null, so campaign_id is left out, if the user never won.
     */
    private String winnerCampaignId;
    /**
     * Holds the whole reply object of profile/get or profile/add; submitWinnerDetails reads its
     * top-level name, email and mobile keys.
     */
    private JSONObject playerProfile;

    /**
     * Links send to each public call: every failure path passes a null response with the error
     * text, and each caller checks response for null before using it.
     */
    private interface Reply {
        void onReply(JSONObject response, String error);
    }

    /**
     * Created lazily on the first call; it is synchronized so concurrent first calls get the same
     * instance.
     */
    public static synchronized RewardMerchandiseManager getInstance() {
        if (sInstance == null) {
            sInstance = new RewardMerchandiseManager();
        }
        return sInstance;
    }

    /**
     * Only stores the values, and it must run before init, whose gameKey check otherwise stops it;
     * debug turns on MyLog.
     */
    public void enable(String gameKey, boolean debug) {
        this.gameKey = gameKey;
        this.debug = debug;
    }

    /** Picks the live or test server and fetches the game's active campaigns once. */
    public void init(Activity activity, boolean liveUrl) {
        // Any missing piece leaves baseUrl and mActivity as they were, so if init never succeeded,
        // later calls keep failing with "Rewards not initialised".
        if (gameKey == null || activity == null || NetworkConstants.BASE_URL == null) {
            MyLog("Rewards not enabled");
            return;
        }
        mActivity = activity;
        // A slash is added only when missing: a root ending in "api" becomes "api/rewards/", not
        // "apirewards/", and one already ending in "/" is used as is.
        String root = NetworkConstants.BASE_URL.endsWith("/") ? NetworkConstants.BASE_URL : NetworkConstants.BASE_URL + "/";
        baseUrl = root + (liveUrl ? "rewards/" : "rewards-test/");
        // The reply is handled later, so isCampaignsAvailable keeps its earlier value (false at
        // first) until the reply lands, and a repeated init only replaces the values when its
        // reply succeeds.
        send("campaigns", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject response, String error) {
                if (response == null) {
                    MyLog("Campaigns not loaded: " + error);
                    return;
                }
                JSONArray campaigns = response.optJSONArray("campaigns");
                campaignsResponse = response.toString();
                // True only for a non-empty "campaigns" array; a reply without one is still stored
                // but counts as having no campaigns.
                campaignsAvailable = campaigns != null && campaigns.length() > 0;
            }
        });
    }

    public boolean isCampaignsAvailable() {
        return campaignsAvailable;
    }

    /** The raw reply of the campaigns request made by init, or null before it arrived. */
    public String getCampaignsResponse() {
        return campaignsResponse;
    }

    public void getUpcomingCampaigns(UpcomingCampaignsObserver observer) {
        send("campaigns/upcoming", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                if (r != null) observer.onSuccess(r.toString()); else observer.onFailure(e);
            }
        });
    }

    /** Whether the user won the game's current campaign. */
    public void checkIsUserWinner(CheckIfWinnerObserver observer) {
        send("winner", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                if (r == null) {
                    observer.onFailure(e);
                    return;
                }
                // The null fallback of optString keeps the id null when a winning reply carries no
                // campaign_id.
                if (r.optBoolean("is_winner")) winnerCampaignId = r.optString("campaign_id", null);
                observer.onSuccess(r.optBoolean("is_winner"), r.toString());
            }
        });
    }

    public void isUserWinner(String campaignId, IsWinnerObserver observer) {
        send("winner/campaign", body("campaign_id", campaignId), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                if (r != null) observer.onSuccess(r.optBoolean("is_winner"), r.toString()); else observer.onFailure(e);
            }
        });
    }

    /** Whether the level reached wins the gift of a level-based campaign. */
    public void checkIfUserIsLevelBaseWinner(String campaignId, String giftId, String level, LevelBaseWinnerObserver observer) {
        // body() leaves out null arguments; for example, a null giftId sends only campaign_id,
        // level, game_key and user_id.
        send("winner/level", body("campaign_id", campaignId, "gift_id", giftId, "level", level), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                if (r != null) observer.onSuccess(r.optBoolean("is_winner"), r.toString()); else observer.onFailure(e);
            }
        });
    }

    public void getLeaderboardRewards(String campaignId, LeaderboardRewardsObserver observer) {
        send("rewards/leaderboard", body("campaign_id", campaignId), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                if (r != null) observer.onSuccess(r.toString()); else observer.onFailure(e);
            }
        });
    }

    public void getLevelBaseRewards(String campaignId, LevelBaseRewardsObserver observer) {
        send("rewards/level", body("campaign_id", campaignId), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                if (r != null) observer.onSuccess(r.toString()); else observer.onFailure(e);
            }
        });
    }

    /**
     * Submits the stored player profile (from addPlayerProfileDetails or getPlayerProfile) as the
     * winner's contact details for the campaign last reported won by checkIsUserWinner.
     */
    public void submitWinnerDetails(CheckWinnerDetailsSubmitted observer) {
        // Guards the profile reads below, so no request is sent without a stored profile.
        if (playerProfile == null) {
            observer.onFailure("No player profile: add or get the player profile first");
            return;
        }
        // type_game is null, so body() omits it. Missing profile keys come back from optString as
        // empty strings and are sent that way, while a null winnerCampaignId drops campaign_id.
        submitWinnerRewardsDetails(winnerCampaignId, null, playerProfile.optString("name"),
                playerProfile.optString("email"), playerProfile.optString("mobile"), observer);
    }

    public void submitWinnerRewardsDetails(String campaignId, String typeGame, String userName, String email, String mobile,
                                           CheckWinnerDetailsSubmitted observer) {
        send("winner/details", body("campaign_id", campaignId, "type_game", typeGame, "user_name", userName,
                "email", email, "mobile", mobile), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                // A reply without "submitted" is reported as false through optBoolean.
                if (r != null) observer.onSuccess(r.optBoolean("submitted"), r.toString()); else observer.onFailure(e);
            }
        });
    }

    public void submitScore(String gameName, String score, String userName, String tag, ScorePostObserver observer) {
        send("score", body("game_name", gameName, "score", score, "user_name", userName, "tag", tag), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                if (r != null) observer.onSuccess(r.toString()); else observer.onFailure(e);
            }
        });
    }

    public void getPlayerProfile(GetPlayerProfileObserver observer) {
        send("profile/get", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                if (r == null) {
                    observer.onFailure(e);
                    return;
                }
                // Stored before the observer runs, so the observer can call submitWinnerDetails
                // right away.
                playerProfile = r;
                observer.onSuccess(r.toString());
            }
        });
    }

    public void addPlayerProfileDetails(String name, String email, String mobile, AddPlayerProfileDetailsObserver observer) {
        send("profile/add", body("name", name, "email", email, "mobile", mobile), new Reply() {
            @Override
            public void onReply(JSONObject r, String e) {
                if (r == null) {
                    observer.onFailure(e);
                    return;
                }
                // Replaces the stored profile with the server's reply, not with the arguments
                // passed in.
                playerProfile = r;
                observer.onSuccess(r.toString());
            }
        });
    }

    /** A JSON body from name/value pairs; null values are left out. */
    private static JSONObject body(String... pairs) {
        // Reads the arguments as name, value, name, value; an odd trailing name is dropped by the
        // i + 1 check, so ("a","1","b",null,"c") gives {"a":"1"}.
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] != null) body.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // After a failed put, the pairs added so far are kept and the partial body is still
            // sent.
            Log.e(TAG, "Body not built: " + e);
        }
        return body;
    }

    /**
     * The not-initialised and JSON-error cases call reply synchronously, so it can fire before
     * send returns; otherwise Volley delivers it later through the listeners below.
     */
    private void send(String path, JSONObject body, final Reply reply) {
        if (baseUrl == null || mActivity == null) {
            reply.onReply(null, "Rewards not initialised");
            return;
        }
        try {
            // Writes into the caller's own body object, overwriting any game_key or user_id the
            // caller put there.
            body.put("game_key", gameKey);
            body.put("user_id", NAZARASDK.Util.getUserId());
        } catch (JSONException e) {
            reply.onReply(null, e.toString());
            return;
        }
        MyLog("POST " + path + " " + body);
        // JsonObjectRequest sends the body as JSON and parses the reply as a JSON object, so a
        // reply that is not a JSON object arrives at the error listener.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl + path, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        reply.onReply(response, null);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        reply.onReply(null, describe(error));
                    }
                });
        // A 15 s timeout, zero retries and a backoff multiplier of 1.0 give each call a single
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        request.setTag(TAG);
        VolleyHelper.getInstance(mActivity).getVolleyRequestQueue().add(request);
    }

    /**
     * Prefers the server's status and body, as in "HTTP 404: <body>". An error without a response
     * body, such as a timeout, gives Volley's message, or the error's toString when that message
     * is null.
     */
    private static String describe(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            return "HTTP " + error.networkResponse.statusCode + ": " + new String(error.networkResponse.data, StandardCharsets.UTF_8);
        }
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    /**
     * Logs at error level, and only after enable was called with debug true.
     */
    private void MyLog(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }
}
