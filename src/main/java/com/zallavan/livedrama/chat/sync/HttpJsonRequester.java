/*
 * Performs a generic HTTP call that is described entirely by a JSON string, without the AES
 * encryption the other requesters use. sendRequest reads url, data and headers from that JSON and
 * picks POST when data is non-empty, GET otherwise. It can optionally reset the process-wide HTTPS
 * defaults, then queues a Volley StringRequest whose overrides supply the body and headers.
 * Results come back through HttpResultCallback as the raw reply, the reply passed through
 * l.a.a.b.b.a with returnFrom and returnTo, or an HTTP status code. returnFrom and returnTo are
 * instance fields, so a value set by one call stays for later calls on the same instance unless a
 * new one replaces it.
 */
package com.zallavan.livedrama.chat.sync;

import android.content.Context;

import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedramb.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonRequester {
    private String tag;

    /**
     * Set only when the request JSON has a non-empty value for that key, and never cleared.
     * onResponse transforms the reply only when both are non-empty.
     */
    private String returnFrom;
    private String returnTo;

    private final Context context;

    /**
     * Captured once, when the class loads, before sendRequest can replace the default verifier.
     * The wrapper installed below therefore forwards to the verifier that was the default at that
     * time.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static String getClassName() {
        return HttpJsonRequester.class.getName();
    }

    public HttpJsonRequester(Context context, String tag) {
        this.tag = HttpJsonRequester.class.getName();
        this.context = context;
        if (!StringUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    public void sendRequest(String json, HttpResultCallback callback) {

        m.a.a.a("Nora_test: Networking: %s: run ", tag);

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!StringUtils.isEmpty(jsonObject.getString("url"))) {

                String url = jsonObject.getString("url");
                // Empty data becomes null, which selects GET below and makes getBody return no
                // body.
                String data = StringUtils.isEmpty(jsonObject.getString("data")) ? null : jsonObject.getString("data");
                // headers is read as text only to test whether it is empty. A non-empty value that
                // is not a JSON object throws here, and the call ends without a callback.
                JSONObject headers = StringUtils.isEmpty(jsonObject.getString("headers")) ? null : jsonObject.getJSONObject("headers");

                int methodType = Request.Method.POST;
                if (StringUtils.isEmpty(data)) {
                    methodType = Request.Method.GET;
                }

                if (!StringUtils.isEmpty(jsonObject.optString("returnFrom"))) {
                    returnFrom = jsonObject.getString("returnFrom");
                }
                if (!StringUtils.isEmpty(jsonObject.optString("returnTo"))) {
                    returnTo = jsonObject.getString("returnTo");
                }

                // Any non-empty acceptSSL value triggers this block, even "false". It builds a TLS
                // context with the platform default key and trust managers (the null arguments)
                // and makes it the default socket factory for every later HttpsURLConnection in
                // the process. It then installs a hostname verifier that just forwards to
                // DEFAULT_HOSTNAME_VERIFIER. If the context can't be built, the error is printed
                // and the request continues with the existing defaults.
                if (!StringUtils.isEmpty(jsonObject.optString("acceptSSL"))) {
                    // Install the platform default trust managers
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, null, new SecureRandom());
                        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

                        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
                            }
                        });

                    } catch (KeyManagementException | NoSuchAlgorithmException e) {
                        // ignore
                        e.printStackTrace();
                    }
                }

                StringRequest stringRequest = new StringRequest(methodType,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                m.a.a.a("Nora_test: Networking: %s: result = %s", tag, result);
                                if (!StringUtils.isEmpty(result)) {

                                    // When both fields are set, the reply is passed with them to
                                    // l.a.a.b.b.a and that return value is reported as success.
                                    // Otherwise the raw reply is reported.
                                    if (StringUtils.isEmpty(returnFrom) || StringUtils.isEmpty(returnTo)) {
                                        callback.onResult("success", result);
                                    } else {
                                        String data = l.a.a.b.b.a(result, returnFrom, returnTo);
                                        callback.onResult("success", data);
                                    }
                                } else {
                                    String message;
                                    if (NetworkUtils.isOnline(context)) {
                                        message = context.getResources().getString(R.string.message_try_again);
                                    } else {
                                        message = context.getResources().getString(R.string.message_no_internet);
                                    }
                                    callback.onResult("error", message);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // If Volley received an HTTP response it treats as an error, the
                                // call is still reported as success, with the status code as text:
                                // a 404 reply gives onResult("success", "404"). Only failures that
                                // carry no network response report error.
                                if (error != null && error.networkResponse != null) {
                                    callback.onResult("success", Integer.toString(error.networkResponse.statusCode));
                                    m.a.a.a("Nora_test: Networking: %s: onErrorResponse = %s", tag, error.getMessage());
                                    m.a.a.a("Nora_test: Networking: %s: onErrorResponse code = %s", tag, error.networkResponse.statusCode);
                                } else{
                                    String message = context.getResources().getString(R.string.message_try_again);
                                    callback.onResult("error", message);
                                }
                            }
                        }) {

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody() {
                        try {
                            // data is the local captured by this anonymous class; when it is null
                            // (the GET case) no body is sent.
                            return data == null ? null : data.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.f("Unsupported Encoding while trying to get the bytes of %s using %s",
                                    data, "utf-8");
                            m.a.a.a("Unsupported Encoding while trying to get the bytes of %s using %s",
                                    data, "utf-8");
                            return null;
                        }
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        // Headers are copied from the headers object each time Volley asks for
                        // them. A key whose value can't be read is logged and skipped rather than
                        // failing the request, and a null headers object gives an empty map.
                        Map<String, String> headerMap = new HashMap<>();
                        if (headers != null) {
                            for (final Iterator<String> i = headers.keys(); i.hasNext(); ) {
                                try {
                                    String key = i.next();
                                    headerMap.put(key, headers.getString(key));
                                } catch (JSONException e) {
                                    m.a.a.a("Nora_test: Networking: %s: getHeaders error = %s", tag, e.getMessage());
                                }

                            }
                        }
                        return headerMap;
                    }
                };
                // A 3000 ms timeout with 0 retries means one attempt of at most three seconds; the
                // backoff multiplier of 1 is unused.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1));
                stringRequest.setTag(tag);
                RequestQueueManager.getInstance(context).addToRequestQueue(stringRequest, tag);
            }
        } catch (JSONException e) {
            m.a.a.a("Nora_test: Networking: %s: JSONException error = %s", tag, e.getMessage());
        }
    }

    /**
     * status is "success" or "error". Depending on the path, message carries the reply body, the
     * transformed reply, the HTTP status code as text, or a user-facing error text.
     */
    public interface HttpResultCallback {
        void onResult(String status, String message);
    }
}
