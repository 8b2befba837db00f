/*
 * Wraps one shared Volley request queue and image loader and turns each CommonRequest into a
 * Volley request. networkCall either stores a persistent request in the local database and starts
 * SyncService, or places it on the queue at once. getGenericRequest builds a JsonObjectRequest
 * when JSON data is present and a StringRequest otherwise, each with the request's own headers and
 * params when set. The listener classes hold the request's observers by weak reference and report
 * results through NetworkObserver.onApiResponse, except that a 401 error goes to onTokenExpired.
 */
package in.co.cc.nsdk.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.sync.SyncService;
import in.co.cc.nsdk.utils.LruCache;
import in.co.cc.nsdk.utils.NLog;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class VolleyHelper {
	public static int DEFAULT_TIMEOUT_MS = 60000;
	public static boolean expired = false;
	/**
	 * Lazily created in getInstance, which is synchronized, so concurrent first calls still build
	 * only one instance.
	 */
	private static VolleyHelper mVolleyHelperInstance = null;
	private ImageLoader imageLoader = null;
	private Context mContext = null;
	private RequestQueue requestQueue = null;

	private VolleyHelper(Context context) {
		try {
			mContext = context;
			// The queue must be built before the image loader, which takes requestQueue; failures
			// are only printed, so either field may stay null.
			setVolleyRequestQueue(mContext);
			initImageLoader();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static synchronized VolleyHelper getInstance(Context context) {
		if (mVolleyHelperInstance == null) {
			// The application context is kept instead of the caller's context, so the long-lived
			// singleton does not hold on to an Activity.
			mVolleyHelperInstance = new VolleyHelper(context.getApplicationContext());
		}
		return mVolleyHelperInstance;
	}

	private void initImageLoader() {
		try {
			if (imageLoader == null) {
				imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
					// A capacity of 100 is passed to the SDK's own LruCache; this one cache is
					// shared by every image load through this instance.
					private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(100);

					@Override
					public Bitmap getBitmap(String url) {
						try {
							// A lookup that throws is treated as a miss by returning null, so
							// ImageLoader falls back to fetching the image.
							return cache.get(url);
						} catch (Throwable t) {
							t.printStackTrace();
						}
						return null;
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						try {
							// A failed store is only printed; the bitmap is still delivered, just
							// not cached.
							cache.put(url, bitmap);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	private void setVolleyRequestQueue(Context context) {
		try {
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public RequestQueue getVolleyRequestQueue() {
		return requestQueue;
	}

	public void networkCall(CommonRequest cr) {
		try {
			NLog.d("RequestJson " + cr.getJsonData());
			// Persistent requests are not sent here; they are queued in the database for
			// SyncService, and no observer is called on this path.
			if (cr.isPersist()) {
				networkCallPersist(cr);
			} else {
				networkCallImmediate(cr);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void networkCallImmediate(CommonRequest cr) {
		try {
			if (cr == null) {
				NLog.e("Request is null aborting ");
				return;
			}
			// Null means the request could not be built, e.g. a GET carrying JSON or an exception
			// while constructing it.
			Request requestObject = getGenericRequest(cr);
			if (requestObject != null) {
				// One retry with a backoff multiplier of 1.0: Volley adds timeout times
				// multiplier, so the first attempt waits 60000 ms and the retry 120000 ms.
				requestObject.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0F));
				// Tagging with the api index lets queued requests be cancelled per API through
				// RequestQueue.cancelAll(tag).
				requestObject.setTag(cr.getApiIndex());
				requestQueue.add(requestObject);
				NLog.d("Request placed " + cr.toString());
			} else {
				String msgInvalidRequest = "Unable to make request " + cr.toString();
				NLog.e(msgInvalidRequest);
				// A request that cannot be built is reported synchronously as a failure with code
				// 0; the external observer is handed to the internal observer to forward.
				if (cr.getInternalObserver() != null && cr.getInternalObserver() instanceof NetworkObserver) {
					NetworkObserver internalNetworkObserver = (NetworkObserver) cr.getInternalObserver();
					internalNetworkObserver.onApiResponse(false, 0, msgInvalidRequest, cr.getApiIndex(),
							cr.getExternalObserver());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void networkCallPersist(CommonRequest mcr) {
		try {
			// The request is written to the database first and SyncService is started afterwards.
			MySQLiteHelper.getInstance(mContext).insertCommonRequest(mcr);
			SyncService.startService(mContext);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void destroyAllRequests() {
	}

	private Request getGenericRequest(CommonRequest cr) {
		try {
			// The presence of JSON data alone picks the request class; the HTTP method always
			// comes from cr.getRequestType().
			if (cr.getJsonData() != null) {
				return getPostJsonRequest(cr);
			} else {
				return getGenericStringRequest(cr);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	private Request getPostJsonRequest(final CommonRequest cr) {
		try {
			return new JsonObjectRequest(cr.getRequestType(), cr.getUrl(), cr.getJsonData(),
					new VolleyNetworkResponseListener(cr.getInternalObserver(), cr.getExternalObserver(),
							cr.getApiIndex()),
					new VolleyErrorListener(cr.getInternalObserver(), cr.getExternalObserver(), cr.getApiIndex(), cr)) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Headers and params from the request replace Volley's defaults only when
					// non-null.
					if (cr.getHeaders() != null)
						return cr.getHeaders();
					else
						return super.getHeaders();
				}

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					if (cr.getParam() != null)
						return cr.getParam();
					else
						return super.getParams();
				}
			};
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	private Request getGenericStringRequest(final CommonRequest cr) {
		try {
			// A GET with JSON data is rejected with null, which networkCallImmediate reports
			// through onApiResponse as an invalid request.
			if (cr.getRequestType() == Request.Method.GET && cr.getJsonData() != null) {
				NLog.e("cant process GET request with json data");
				return null;
			}
			return new StringRequest(cr.getRequestType(), cr.getUrl(),
					new VolleyStringResponseListener(cr.getInternalObserver(), cr.getExternalObserver(),
							cr.getApiIndex()),
					new VolleyErrorListener(cr.getInternalObserver(), cr.getExternalObserver(), cr.getApiIndex(), cr)) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					if (cr.getHeaders() != null)
						return cr.getHeaders();
					else
						return super.getHeaders();
				}

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					if (cr.getParam() != null)
						return cr.getParam();
					else
						return super.getParams();
				}
			};
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Static, so it holds no reference to VolleyHelper; observers are held weakly so a pending
	 * request does not keep them alive.
	 */
	private static class VolleyErrorListener implements Response.ErrorListener {
		private String requestCode = "-1";
		private WeakReference<BaseObserver> internalObserver = null;
		private WeakReference<BaseObserver> externalObserver = null;
		private CommonRequest currentRequest;

		public VolleyErrorListener(BaseObserver internalObserver, BaseObserver externalObserver, String requestCode,
				CommonRequest cr) {
			if (internalObserver != null) {
				this.internalObserver = new WeakReference<BaseObserver>(internalObserver);
			}
			if (externalObserver != null) {
				this.externalObserver = new WeakReference<BaseObserver>(externalObserver);
			}
			this.requestCode = requestCode;
			this.currentRequest = cr;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// errorCode stays 0 when Volley has no network response, e.g. a timeout or no
			// connection.
			NLog.e(error + requestCode);
			int errorCode = 0;
			String errorMsg = null;
			if (error != null) {
				errorMsg = error.getMessage();
				if (errorMsg == null) {
					try {
						// Without a message the response body is decoded with the platform default
						// charset; if networkResponse is null the exception is caught and errorMsg
						// stays null.
						errorMsg = new String(error.networkResponse.data);
						NLog.e("onErrorResponse msg " + errorMsg);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				if (error.networkResponse != null) {
					errorCode = error.networkResponse.statusCode;
					NLog.e("onErrorResponse  errorCode" + errorCode);
				}
			}

			// If the internal observer was collected or is not a NetworkObserver, the error is
			// dropped.
			if (internalObserver != null && internalObserver.get() != null
					&& internalObserver.get() instanceof NetworkObserver) {
				NetworkObserver internalNetworkObserver = (NetworkObserver) internalObserver.get();
				// A 401 hands over the whole CommonRequest instead of calling onApiResponse, so
				// the receiver gets everything needed to send it again.
				if (errorCode == 401) {

					internalNetworkObserver.onTokenExpired(currentRequest);
				} else {

					internalNetworkObserver.onApiResponse(false, errorCode, errorMsg, requestCode,
							externalObserver != null ? externalObserver.get() : null);
				}
			}
		}
	}

	private static class VolleyNetworkResponseListener implements Response.Listener<JSONObject> {

		/**
		 * Always replaced by the constructor argument; "-1" only remains if that argument is
		 * itself "-1".
		 */
		private String requestCode = "-1";
		private WeakReference<BaseObserver> internalObserver = null;
		private WeakReference<BaseObserver> externalObserver = null;

		public VolleyNetworkResponseListener(BaseObserver internalObserver, BaseObserver externalObserver,
				String index) {
			requestCode = index;
			if (internalObserver != null) {
				this.internalObserver = new WeakReference<BaseObserver>(internalObserver);
			}
			if (externalObserver != null) {
				this.externalObserver = new WeakReference<BaseObserver>(externalObserver);
			}
		}

		@Override
		public void onResponse(JSONObject response) {
			NLog.d(response + requestCode);
			if (internalObserver != null && internalObserver.get() != null
					&& internalObserver.get() instanceof NetworkObserver) {
				NetworkObserver internalNetworkObserver = (NetworkObserver) internalObserver.get();
				// Volley calls this only for successful responses and the real status is not
				// passed in, so 200 is reported for every success.
				internalNetworkObserver.onApiResponse(true, 200, response.toString(), requestCode,
						externalObserver == null ? null : externalObserver.get());
			}
		}
	}

	/**
	 * Unlike the two listeners above this is a non-static inner class, so each instance also
	 * references the enclosing VolleyHelper.
	 */
	private class VolleyStringResponseListener implements Response.Listener<String> {
		private WeakReference<BaseObserver> internalObserver = null;
		private WeakReference<BaseObserver> externalObserver = null;
		private String apiIndex;

		public VolleyStringResponseListener(BaseObserver internalObserver, BaseObserver externalObserver,
				String apiIndex) {
			this.apiIndex = apiIndex;
			if (internalObserver != null) {
				this.internalObserver = new WeakReference<BaseObserver>(internalObserver);
			}
			if (externalObserver != null) {
				this.externalObserver = new WeakReference<BaseObserver>(externalObserver);
			}
		}

		@Override
		public void onResponse(String response) {
			NLog.d("API INDEX " + apiIndex + " RESPONSE\n" + response);
			if (internalObserver != null && internalObserver.get() != null
					&& internalObserver.get() instanceof NetworkObserver) {
				NetworkObserver internalNetworkObserver = (NetworkObserver) internalObserver.get();
				// A null body counts as a failure with code 0, passing the null on as the message.
				if (response != null) {
					internalNetworkObserver.onApiResponse(true, 200, response, apiIndex,
							externalObserver == null ? null : externalObserver.get());
				} else {
					internalNetworkObserver.onApiResponse(false, 0, response, apiIndex,
							externalObserver == null ? null : externalObserver.get());
				}
			}
		}
	}
}
