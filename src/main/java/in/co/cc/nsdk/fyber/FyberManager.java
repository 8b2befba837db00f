/*
 * Single shared manager around the Fyber offer wall. enable stores the key and token, and init
 * starts the Fyber SDK and requests an offer wall. The request callback keeps the wall's intent
 * and a static availability flag. showOfferwall launches that intent for a result;
 * onActivityResult then queries virtual currency behind a spinner and adds the returned delta to a
 * total kept in default SharedPreferences. Each step sends an analytics event through
 * sendFyberEvent. The order is enable, init, showOfferwall, then onActivityResult, because the
 * requesters, context, preferences and editor are only set in init and checkOffer, and members
 * read state through sInstance.
 */
package in.co.cc.nsdk.fyber;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.network.observers.FyberObserver;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.HashMap;

public class FyberManager {

    /**
     * Created by getInstance; both callbacks and most methods read and write state through it
     * rather than through this.
     */
    private static FyberManager sInstance;
    private String TAG = "Fyber";
    /**
     * Last error text, set just before each sendFyberEvent(ACTION_ERROR) so that event carries it
     * as error_msg.
     */
    private String ERROR_STR = null;

    private FyberCallback fyberCallback = null;
    /**
     * Used both to launch the wall and to recognise its result in onActivityResult.
     */
    protected static final int OFFER_WALL_REQUEST_CODE = 1234;
    /**
     * Becomes true only in onAdAvailable; init and both failure callbacks set it back to false.
     */
    public static boolean isOfferAvailable;
    /**
     * Intent from the latest onAdAvailable, returned by openOfferWall; it is null until an offer
     * has arrived.
     */
    private static Intent callBackIntent;

    private Activity mContext;
    SharedPreferences sharedPreferences = null;
    private String key = null;
    private String securityToken = null;
    private boolean debug=false;
    private boolean sdk_debug=false;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static FyberManager getInstance() {
        if (sInstance == null) {
            sInstance = new FyberManager();
        }

        return sInstance;
    }

    private OfferWallRequester mOfferWallRequester;
    /**
     * Receives the offer wall request outcome from checkOffer. Each branch updates the
     * availability flag, forwards to fyberCallback when one is set, and sends an analytics event.
     */
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onRequestError(RequestError requestError) {
            isOfferAvailable = false;
            if(sInstance.fyberCallback != null ) {
                sInstance.fyberCallback.onRequestError(requestError.getDescription());
            }
            // ERROR_STR must be set before the event is sent, because sendFyberEvent reads it for
            // error_msg.
            sInstance.ERROR_STR = "RequestError "+requestError.getDescription();
            sInstance.sendFyberEvent(ACTION_ERROR, null);
        }

        @Override
        public void onAdAvailable(Intent intent) {
            isOfferAvailable = true;
            // showOfferwall later launches this exact intent.
            callBackIntent = intent;
            if(sInstance.fyberCallback != null ) {
                sInstance.fyberCallback.onAdAvailable();
            }
            sInstance.sendFyberEvent(ACTION_OFFER_AVAILABLE, null);
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            isOfferAvailable = false;
            if(sInstance.fyberCallback != null ) {
                sInstance.fyberCallback.onAdNotAvailable(adFormat.toString());
            }
            sInstance.ERROR_STR = "Ad Not Available";
            sInstance.sendFyberEvent(ACTION_ERROR, null);
        }
    };


    /**
     * Returns without doing anything unless enable supplied a key. Any exception is caught and
     * logged, and the fields assigned after the failing step stay as they were.
     */
    public void init(Activity context) {
        try{
            if (isEnabled() == false) {
                MyLog("Fyber not initialised");
                return;
            }
            sInstance.mContext = context;
            isOfferAvailable = false;
            // The debug flag controls Fyber's own logging, while sdk_debug controls only MyLog.
            FyberLogger.enableLogging(sInstance.debug);
            Fyber.with(sInstance.key, this.mContext).withUserId(NAZARASDK.Util.getUserId())
                    .withSecurityToken(sInstance.securityToken).start();
            // mContext must already be set, since checkOffer sends the request with it.
            sInstance.checkOffer();
            sInstance.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
            // onActivityResult writes coin totals through this editor, so the preferences depend
            // on init having run.
            sInstance.editor = sInstance.sharedPreferences.edit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Fyber", "Unity init exc "+e.toString());
        }
    }

    /**
     * Builds a fresh offer wall requester and sends a request, so calling it again asks for a new
     * offer. It also creates the currency requester that getCoinsEarned needs.
     */
    public void checkOffer() {
        sInstance.mOfferWallRequester = OfferWallRequester.create(sInstance.requestCallback);
        sInstance.mOfferWallRequester.closeOnRedirect(false);
        sInstance.mOfferWallRequester.request(sInstance.mContext);
        sInstance.mVirtualCurrencyRequester = VirtualCurrencyRequester.create(sInstance.virtualCurrencyCallback);
    }

    /**
     * Opens nothing itself; it only hands back the cached intent, which is null before any offer.
     */
    public Intent openOfferWall() {
        return callBackIntent;
    }


    /**
     * Running coin sum, persisted as FYBER_TOTAL_COINS.
     */
    private double totalCoins;

    /**
     * Coin amount from the latest currency response.
     */
    private double deltaOfCoins;
    private FyberGetCoinsCallback mGetCoinsListener;
    private ProgressBar mProgressBar;

    private VirtualCurrencyRequester mVirtualCurrencyRequester;

    AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private ProgressBar progressBar;
    SharedPreferences.Editor editor;

    /**
     * Handles the request started by getCoinsEarned and forwards each result to the listener that
     * call stored. It then logs an event.
     */
    private VirtualCurrencyCallback virtualCurrencyCallback = new VirtualCurrencyCallback() {
        @Override
        public void onError(VirtualCurrencyErrorResponse error) {
            sInstance.mGetCoinsListener.onError(error.getErrorMessage());
            sInstance.ERROR_STR = "VirtualCurrencyErrorResponse "+error.getErrorMessage();
            sInstance.sendFyberEvent(ACTION_ERROR, null);
            FyberManager.this.MyLog("VCS error received - " + error.getErrorMessage());
        }

        @Override
        public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
            sInstance.deltaOfCoins = virtualCurrencyResponse.getDeltaOfCoins();
            sInstance.mGetCoinsListener.onCoinsReceived(sInstance.deltaOfCoins);
            HashMap<String,String> data = new HashMap<>();
            data.put("currency_id",virtualCurrencyResponse.getCurrencyId());
            data.put("currency_name",virtualCurrencyResponse.getCurrencyName());
            data.put("delta_coins",""+virtualCurrencyResponse.getDeltaOfCoins());
            data.put("latest_transaction_id",virtualCurrencyResponse.getLatestTransactionId());
            // A positive delta sends GRATIFY; zero or a negative delta sends COMPLETE. For
            // example, a delta of 5.0 gives GRATIFY and 0.0 gives COMPLETE.
            if(virtualCurrencyResponse != null && virtualCurrencyResponse.getDeltaOfCoins() > 0) // coins were earned
            {
                sInstance.sendFyberEvent(ACTION_GRATIFY,data);
            }
            else // no coins earned
            {
                sInstance.sendFyberEvent(ACTION_COMPLETE,data);
            }
            FyberManager.this.MyLog("onSuccess() called with: virtualCurrencyResponse" + " :: " + "deltaOfCoins = [" + sInstance.deltaOfCoins + "]" +
                    "" + "latestTransactionId = [" + virtualCurrencyResponse.getLatestTransactionId() + "]");
        }

        @Override
        public void onRequestError(RequestError requestError) {
            sInstance.mGetCoinsListener.onError(requestError.getDescription());
            sInstance.ERROR_STR = "VCConRequestError "+requestError.getDescription();
            sInstance.sendFyberEvent(ACTION_ERROR, null);
            FyberManager.this.MyLog("request error: " + requestError.getDescription());
        }
    };

    RelativeLayout relativeLayout = null;
    FrameLayout mFrameLayout = null;

    /**
     * sendFyberEvent maps each code to an action string.
     */
    private final int ACTION_OFFER_AVAILABLE = 0;
    private final int ACTION_OFFER_OPEN = 1;
    private final int ACTION_OFFER_CLICKED = 2;
    private final int ACTION_CLOSED = 3;
    private final int ACTION_ERROR = 4;

    private final int ACTION_GRATIFY = 5;
    private final int ACTION_COMPLETE = 6;
    //Activity methods

    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Only the wall's own request code is handled; all other results are ignored.
        if (requestCode == OFFER_WALL_REQUEST_CODE) {
            if(sInstance == null) {
                return;
            }
            // When offline or without a context, nothing happens: no closed event, no spinner and
            // no coin query.
            if(sInstance.mContext != null && NetworkUtil.isConnected(sInstance.mContext)) {
                // The spinner appears before the query, and each callback branch dismisses it.
                sInstance.showProgressDialog();
                sInstance.sendFyberEvent(ACTION_CLOSED, null);
                sInstance.getCoinsEarned(new FyberGetCoinsCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        sInstance.fyberObserver.onFyberError(errorMessage);
                        sInstance.dismissProgressDialog();
                    }

                    @Override
                    public void onCoinsReceived(double coins) {
                        sInstance.dismissProgressDialog();
                        deltaOfCoins = coins;
                        FyberManager.this.MyLog("Total energy for now is : " + coins);
                        // The total goes on from the one stored in earlier sessions.
                        totalCoins = Double.parseDouble(sInstance.sharedPreferences.getString("FYBER_TOTAL_COINS", "0")) + deltaOfCoins;
                        // Values are saved as double strings for getDeltaCoins and getTotalCoins.
                        // For example, a stored total "10.0" and a delta of 5.0 save "15.0", and
                        // the observer receives 5.
                        editor.putString("FYBER_DELTA_COINS",coins+"");
                        editor.putString("FYBER_TOTAL_COINS",totalCoins+"");
                        editor.apply();
                        // The cast drops any fraction, so 2.7 coins report as 2.
                        sInstance.fyberObserver.onFyberCoinsReceived((int) deltaOfCoins);
                    }
                });

            }
        }

    }

    /**
     * Sends a currency query with the requester from checkOffer; virtualCurrencyCallback passes
     * the result on to callback. Each call replaces the previous listener.
     */
    public void getCoinsEarned(FyberGetCoinsCallback callback) {
        sInstance.mVirtualCurrencyRequester.request(sInstance.mContext);
        sInstance.mGetCoinsListener = callback;
    }

    /**
     * Adds a full-size, centred RelativeLayout holding a large indeterminate spinner to the
     * window's root view. It is skipped while the activity is finishing, and each call adds
     * another layout and overwrites mProgressBar.
     */
    public void showProgressDialog() {
        if(sInstance.mContext.isFinishing())
            return;
        ViewGroup contentViewGroup = (ViewGroup) sInstance.mContext.findViewById(android.R.id.content).getRootView();
        mProgressBar = new ProgressBar(sInstance.mContext, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setIndeterminate(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rl = new RelativeLayout(sInstance.mContext);
        rl.setGravity(Gravity.CENTER);
        rl.addView(mProgressBar);
        contentViewGroup.addView(rl, params);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no spinner is recorded or the activity is finishing.
     */
    public void dismissProgressDialog() {
        if(sInstance.mContext.isFinishing())
            return;
        if(sInstance.mProgressBar != null) {
            // The spinner is hidden and its layout taken off the window, so repeated closes add no views.
            mProgressBar.setVisibility(View.INVISIBLE);
            View layout = (View) mProgressBar.getParent();
            ((ViewGroup) layout.getParent()).removeView(layout);
            mProgressBar = null;
        }
    }

    /**
     * Returns false when the manager is disabled or before init set a context. Otherwise it
     * returns the flag left by the last request callback.
     */
    public boolean isOfferAvailable() {
        if (isEnabled() == false) {
            MyLog("Fyber not initialised");
            return false;
        }
        if(mContext == null) {
            MyLog("Fyber isAdReadyToShow failed");
            return false;
        }
        MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + isOfferAvailable);
        return isOfferAvailable;
    }

    private FyberObserver fyberObserver;
    /**
     * The observer is stored even when no offer is ready. The wall's result only comes back if the
     * host activity passes its onActivityResult on to this manager's method.
     */
    public void showOfferwall(FyberObserver fyberObserver) {
        if (isEnabled() == false) {
            MyLog("Fyber not initialised");
            return;
        }
        if (sInstance.mContext == null) {
            return;
        }
        this.fyberObserver = fyberObserver;
        if (!sInstance.isOfferAvailable()) {
            return;
        }
        // startActivityForResult is posted to the activity's UI thread.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = sInstance.openOfferWall();
                sInstance.mContext.startActivityForResult(intent, OFFER_WALL_REQUEST_CODE);
                sInstance.sendFyberEvent(ACTION_OFFER_OPEN, null);
            }
        });
    }

    /**
     * Reads the last saved delta, dropping any fraction. A missing key gives 0, and an unparsable
     * value is logged and also gives 0.
     */
    public int getDeltaCoins(){
        String coins = sInstance.sharedPreferences.getString("FYBER_DELTA_COINS", "0");
        int deltaCoins = 0;
        try {
            // stored as a double string, e.g. "5.0"
            deltaCoins = (int) Double.parseDouble(coins);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deltaCoins;
    }
    /**
     * Reads the saved running total the same way, with the fraction dropped and 0 when the value
     * is missing or unparsable.
     */
    public int getTotalCoins(){
        String coins = sInstance.sharedPreferences.getString("FYBER_TOTAL_COINS", "0");
        int total = 0;
        try {
            // stored as a double string, e.g. "5.0"
            total = (int) Double.parseDouble(coins);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * A non-null key turns the manager on.
     */
    public void enable(String key, String securityToken,boolean debug,boolean sdk_debug) {
        Log.e("Fyber", "Unity enable debug "+debug+" "+sdk_debug);
        this.key = key;
        this.securityToken = securityToken;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }
    /**
     * Clearing the key makes isEnabled false; the token and debug flags are kept.
     */
    public void disable() {
        key = null;
    }

    public boolean isEnabled() {
        if (key == null) {
            return false;
        }
        return true;
    }


    /**
     * Writes at error level under the "Fyber" tag, but only when sdk_debug is set on sInstance.
     */
    public void MyLog(String message) {
        if(sInstance != null && sInstance.sdk_debug == true) {
            Log.e(TAG, message);
        }
    }

    /**
     * Only logs when disabled; otherwise it does nothing.
     */
    public void onResume() {
        if (isEnabled() == false) {
            MyLog("Fyber not initialised");
            return;
        }

    }

    /**
     * Only logs when disabled; otherwise it does nothing.
     */
    public void onPause() {
        if (isEnabled() == false) {
            MyLog("Fyber not initialised");
            return;
        }

    }

    /**
     * Starts from a new map when data is null and adds the action name. An unknown code adds no
     * action. ACTION_ERROR also adds error_msg from ERROR_STR.
     */
    public void sendFyberEvent(int actionType, HashMap<String, String> data) {
        if (data == null) {
            data = new HashMap<String, String>();
        }
        switch (actionType) {
            case ACTION_OFFER_AVAILABLE: {
                data.put("action", "OFFERWALL_AVAILABLE");
                break;
            }
            case ACTION_OFFER_OPEN: {
                data.put("action", "OFFERWALL_OPEN");
                break;
            }
            case ACTION_OFFER_CLICKED: {
                data.put("action", "OFFERWALL_CLICKED");
                break;
            }
            case ACTION_CLOSED: {
                data.put("action", "OFFERWALL_CLOSED");
                break;
            }
            case ACTION_ERROR: {
                data.put("action", "OFFERWALL_ERROR");
                data.put("error_msg", ERROR_STR);
                break;
            }
            case ACTION_GRATIFY: {
                data.put("action", "OFFERWALL_GRATIFY");
                break;
            }
            case ACTION_COMPLETE: {
                data.put("action", "OFFERWALL_COMPLETE");
                break;
            }
        }
        MyLog("Unity send Fyber " + actionType);
        sInstance.TDLogEvent(data);
    }

    /**
     * Adds user_id and a connection value of online or offline, then sends everything under the
     * event name "fyber_offerwall".
     */
    public void TDLogEvent(HashMap<String, String> data) {
        if (data == null) {
            return;
        }
        data.put("user_id", NAZARASDK.Util.getUserId());
        if (sInstance != null && NetworkUtil.isConnected(sInstance.mContext)) {
            data.put("connection", "online");
        } else {
            data.put("connection", "offline");
        }
        NAZARASDK.Analytics.TDLogEvent("fyber_offerwall", data);
    }
}
