/*
 * Holds one process-wide Volley RequestQueue behind a synchronized lazy singleton, so all callers
 * share one queue and can cancel requests by tag.
 */
package com.zallavan.livedramb.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    @SuppressLint("StaticFieldLeak")
    private static RequestManager instance;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Volley request queue
     */
    private RequestQueue requestQueue;

    /**
     * The context from the first getInstance call is kept for the life of the process, and later
     * contexts are ignored. The queue itself is built on that context's application context.
     */
    private RequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * Cancels queued requests that carry tag before adding req, so only the newest request per tag
     * stays live. This works only if the caller has set req's tag to the same value, because this
     * method does not tag it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        getRequestQueue().cancelAll(tag);
        getRequestQueue().add(req);
    }

    public <T> void cancelPendingRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
