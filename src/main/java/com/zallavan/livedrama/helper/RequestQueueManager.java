/*
 * Holds one process-wide Volley RequestQueue behind a synchronized lazy singleton. The context
 * from the first getInstance call is kept in a static field, and later contexts are ignored. The
 * queue is built lazily from that context's application context.
 */
package com.zallavan.livedrama.helper;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueManager {
    @SuppressLint("StaticFieldLeak")
    private static RequestQueueManager instance;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private RequestQueue requestQueue;


    private RequestQueueManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null)
            instance = new RequestQueueManager(context);

        return instance;
    }

    /**
     * Cancelling first leaves only the newest request for a key pending. cancelAll matches request
     * tags, and this method does not set one, so the request must already carry requestKey as its
     * tag for a later call to cancel it.
     */
    public <T> void addToRequestQueue(Request<T> request, String requestKey) {
        // Cancel all previous pending requests with the same tag
        getRequestQueue().cancelAll(requestKey);

        // Add the request to the Request queue.
        getRequestQueue().add(request);
    }

    public <T> void cancelRequestsByTag(String requestKey) {
        getRequestQueue().cancelAll(requestKey);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());

        return requestQueue;
    }
}
