package in.co.cc.nsdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class NetworkHelper {

    /**
     * Cancels every request still waiting in the Volley queue; their listeners are not called.
     */
    public static void destroyAllRequests(Context context) {
        RequestQueue queue = VolleyHelper.getInstance(context).getVolleyRequestQueue();
        if (queue == null) {
            return;
        }
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
