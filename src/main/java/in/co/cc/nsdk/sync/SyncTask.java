/*
 * Replays stored requests from MySQLiteHelper one at a time through Volley, with a single shared
 * instance acting as the NetworkObserver for each request. initiateSync checks connectivity and
 * the busy flag, whitelists stored requests on a background AsyncTask, then calls continueSync to
 * send the top request. Each response deletes the row or bumps its retry index and calls
 * continueSync again, until getTopRequest returns null and the SyncObserver gets a final status.
 * The per-sync flags are reset in initiateSync, and killSync and destroy cancel network and
 * whitelist work and detach the observer.
 */
package in.co.cc.nsdk.sync;

import android.content.Context;
import android.os.AsyncTask;

import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class SyncTask implements NetworkObserver {

	/**
	 * Set by initiateSync and cleared when the queue empties or by killSync and destroy; it blocks
	 * a second concurrent sync.
	 */
	private boolean isSyncing = false;
	private Context mApplicationContext ;
	private SyncObserver mSyncObserver ;
	private static SyncTask sInstance;
	/**
	 * Counts requests sent but not yet answered; continueSync sends the next request only after a
	 * response, so the count stays at 0 or 1. A fresh counter is made by initiateSync.
	 */
	private AtomicInteger mResponseCount;
	private boolean uptoDate = true;
	private boolean allRequestSucceeded;
	private AsyncTask<Void, Void, Void> whiteListTask;
	public static String SYNC_COMPLETE_STATUS = "sync_complete_status";
	public enum SyncCompleteStatus{
		SUCCESS,
		FINISHED_WITH_FAILURE,
		ALREADY_SYNCING,
		INTERNET_CONNECTIVITY_ERROR,
		DESTROY,
		UPTO_DATE,
		ACCOUNT_DELETE,
		UNKNOWN
	}

	private SyncTask(Context context) {
		mApplicationContext = context;
	}

	/**
	 * The first call fixes the application context; a non-null observer replaces the current one,
	 * while null keeps it.
	 */
	public synchronized static SyncTask getInstance(Context context,
			SyncObserver syncObserver) {
		if (sInstance == null) {
			NLog.d("SyncTask singletonCreated");
			// Keeps the application context, so the shared instance never holds an Activity.
			sInstance = new SyncTask(context.getApplicationContext());
		}
		if (syncObserver != null) {
			sInstance.updateObserver(syncObserver);
		}
		return sInstance;
	}

	private void updateObserver(SyncObserver syncObserver) {
		mSyncObserver = syncObserver ;
	}

	public boolean isSyncing() {
		return isSyncing;
	}

	@Override
	public void onApiResponse(boolean isSuccess, int statusCode,
			String response, String apiIndex, BaseObserver baseObserver) {
		onAPIResponseThread(isSuccess, response, statusCode, apiIndex);
	}

	/**
	 * The failed request goes to RefreshAccessTokenTask; continueSync is not called on this path.
	 */
	@Override
	public void onTokenExpired(CommonRequest requestFailed) {
		RefreshAccessTokenTask.refreshAccessToken(mApplicationContext,requestFailed);
	}


	/**
	 * Only a true isSuccess with 200, 201 or 202 deletes the stored row; for example, true with
	 * 204 marks the sync as failed and increments the row's retry index instead.
	 */
	private void onAPIResponseThread(boolean isSuccess,  String response, final int statusCode,final String
			apiIndex) {
		NLog.d("Request status, success: "+isSuccess+" responseCode: "+statusCode
				+" apiIndex: "+apiIndex+" response: "+response);
		mResponseCount.decrementAndGet();
		// 200 OK, 201 Created and 202 Accepted count as success
		boolean success = isSuccess&&((statusCode==201)||(statusCode==200)||(statusCode==202));
		if (success) {
			MySQLiteHelper.getInstance(mApplicationContext).deleteEntry(apiIndex);
		} else {
			allRequestSucceeded = false;
			MySQLiteHelper.getInstance(mApplicationContext).incrementRetryIndex(apiIndex);
		}
		// Sends the next stored request, keeping the chain one request at a time.
		continueSync();
	}

	/**
	 * A failure outranks uptoDate, so FINISHED_WITH_FAILURE wins whenever any request failed.
	 */
	private void allNetWorkOperationsCompleted() {
		NLog.i("allNetWorkOperationsCompletedLook");
		isSyncing = false;
		if (!allRequestSucceeded)
			notifySyncComplete(SyncCompleteStatus.FINISHED_WITH_FAILURE);
		else if (uptoDate)
			notifySyncComplete(SyncCompleteStatus.UPTO_DATE);
		else
			notifySyncComplete(SyncCompleteStatus.SUCCESS);
	}

	/**
	 * Detaches the observer without a final status. cancel(false) lets a running whitelist step
	 * finish, but onPostExecute then does not run, so no new request is sent.
	 */
	public void destroy() {
		NetworkHelper.destroyAllRequests(mApplicationContext);
		if (whiteListTask != null)
			whiteListTask.cancel(false);
		mSyncObserver = null;
		isSyncing = false;
	}

	/**
	 * Sends ACCOUNT_DELETE only if a sync was running, and does so before clearing the observer.
	 */
	public void killSync() {
		NetworkHelper.destroyAllRequests(mApplicationContext);
		if (whiteListTask != null)
			whiteListTask.cancel(false);
		if(!isSyncing)
			return;
		isSyncing = false;
		if (mSyncObserver != null)
			notifySyncComplete(SyncCompleteStatus.ACCOUNT_DELETE);
		mSyncObserver = null;
	}

	public void initiateSync() {
		NLog.d("initiateSync called");
		// With a null context the connectivity check is skipped.
		if(mApplicationContext != null ){
			// The connectivity check comes before the already-syncing check; a sync already running
			// goes on, so a later call does not start a second one.
			if( !NetworkUtil.isConnected(mApplicationContext)){
				notifySyncComplete(SyncCompleteStatus.INTERNET_CONNECTIVITY_ERROR);
				return;
			}
		}
		if(isSyncing) {
			notifySyncComplete(SyncCompleteStatus.ALREADY_SYNCING);
			return ;
		}
		// Per-sync state is reset before the background task starts, so earlier results do not
		// carry over.
		isSyncing = true;
		uptoDate = true;
		mResponseCount = new AtomicInteger(0);
		allRequestSucceeded = true;
		whiteListTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread; whitelisting makes stored requests eligible for
				// getTopRequest. continueSync starts on the main thread once this completes,
				// unless killSync or destroy cancelled the task.
				MySQLiteHelper.getInstance(mApplicationContext).whiteListAllRequests();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				NLog.d("Sync task started");
				continueSync();
			}
		}.execute();
	}

	private void continueSync() {
		CommonRequest commonRequest = MySQLiteHelper.getInstance(mApplicationContext).getTopRequest();
		// Null means no eligible stored request remains, which ends the sync.
		if (commonRequest == null) {
			isSyncing = false;
			if (allRequestSucceeded)
				notifySyncComplete(SyncCompleteStatus.SUCCESS);
			else
				notifySyncComplete(SyncCompleteStatus.FINISHED_WITH_FAILURE);
		} else {
			// Clearing the external observer leaves this task as the only receiver; the row id
			// becomes the apiIndex so the response can delete or bump that exact row.
			commonRequest.setExternalObserver(null);
			commonRequest.setInternalObserver(this);
			commonRequest.setApiIndex(commonRequest.getId());
			mResponseCount.incrementAndGet();
			NLog.d("Currently requesting "+commonRequest.toString());
			VolleyHelper.getInstance(mApplicationContext).networkCall(commonRequest);
		}
	}


	/**
	 * With no observer the status is dropped.
	 */
	private void notifySyncComplete(SyncCompleteStatus syncCompleteStatus) {
		if (mSyncObserver != null)
				mSyncObserver.syncComplete(syncCompleteStatus);
	}
}
