/*
 * Sends one HTTP request described by a JSON string and reports the outcome through
 * ResultCallback. sendRequest reads the url, body, headers and optional trimming markers from that
 * string, may replace the process-wide HTTPS defaults, then builds a Volley StringRequest whose
 * overridden body and header methods return the values it captured. The request is queued through
 * RequestManager under the instance's log tag, and Volley's listeners turn the reply or error into
 * a result and message pair. The trimming markers are stored on the instance, so they carry over
 * between calls on the same object.
 */
package com.zallavan.livedramb.network2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class CustomRequest {

    /**
     * Captured once, when the class is initialised, so that the replacement verifier installed in
     * sendRequest can still delegate to the platform's own check instead of calling itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Used as the log prefix, the Volley request tag and the queue key; the constructor replaces
     * it with the instance string when that string is non-empty.
     */
    private String logTag = CustomRequest.class.getName();
    /**
     * Start marker for trimming the response body. It is set only when the descriptor carries
     * returnFrom, and otherwise keeps whatever an earlier sendRequest on this object stored.
     */
    private String returnFrom;
    private String returnTo;

    private final Context context;

    /**
     * result is either "success" or "error". message holds the response text, an extracted
     * fragment, an HTTP status code, or a localized error string.
     */
    public interface ResultCallback {
        void onResult(String result, String message);
    }

    /**
     * A null or empty instance keeps the class name as the tag.
     */
    public CustomRequest(Context context, String instance) {
        this.context = context;
        if (StringUtils.isEmpty(instance) == false) {
            this.logTag = instance;
        }
    }

    public static String getClassName() {
        return CustomRequest.class.getName();
    }

    /**
     * Initialising the factory with a null KeyStore makes it use the system trust store. The
     * method returns the first X509TrustManager the factory offers and throws
     * NoSuchAlgorithmException if there is none.
     */
    private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }

    /**
     * url, data and headers must all be present, because getString throws when a key is missing.
     * returnFrom, returnTo and acceptSSL are optional. Malformed JSON or a missing required key is
     * only logged in the outer catch: nothing is queued and the callback is never called. An empty
     * url also queues nothing.
     */
    public void sendRequest(final String data, final ResultCallback callback) {

        Timber.d("Lana_test: Networking: %s: run ", logTag);

        try {
            JSONObject jsonData = new JSONObject(data);

            if (StringUtils.isEmpty(jsonData.getString("url")) == false) {

                String url = jsonData.getString("url");
                JSONObject headersData = null;
                String httpData = null;

                if (StringUtils.isEmpty(jsonData.getString("data")) == false) {
                    httpData = jsonData.getString("data");
                }

                if (StringUtils.isEmpty(jsonData.getString("headers")) == false) {
                    // A non-empty headers value that is not a JSON object makes getJSONObject
                    // throw, and the whole request then falls to the outer catch.
                    headersData = jsonData.getJSONObject("headers");
                }

                // optString yields "" for an absent key, so leaving the key out keeps the field
                // unchanged rather than throwing.
                if (StringUtils.isEmpty(jsonData.optString("returnFrom")) == false) {
                    returnFrom = jsonData.getString("returnFrom");
                }
                if (StringUtils.isEmpty(jsonData.optString("returnTo")) == false) {
                    returnTo = jsonData.getString("returnTo");
                }

                // When acceptSSL is "1", process-wide HttpsURLConnection defaults are replaced,
                // affecting every later HttpsURLConnection in the app, not only this request.
                if ("1".equals(jsonData.optString("acceptSSL"))) {
                    // The value is always "1" here, because the branch is entered only on that
                    // value. It is held as a final local so the anonymous classes below can
                    // capture it.
                    final String acceptSSL = jsonData.getString("acceptSSL");

                    try {
                        // Looked up before the custom manager is built. If it fails, the whole
                        // replacement is skipped and the request goes out with the existing
                        // defaults.
                        final X509TrustManager platformTrust = platformTrustManager();

                        // Trust manager that applies the platform's certificate checks only when acceptSSL is "1"
                        final TrustManager[] trustManagers = new TrustManager[]{
                                new X509TrustManager() {
                                    @Override
                                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
                                            throws java.security.cert.CertificateException {
                                        // Both checks hand the chain to the platform manager, so a
                                        // chain the platform rejects still throws a
                                        // CertificateException.
                                        if (! acceptSSL.equals("1"))
                                            throw new java.security.cert.CertificateException("");
                                        platformTrust.checkClientTrusted(chain, authType);
                                    }

                                    @Override
                                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
                                            throws java.security.cert.CertificateException {
                                        if (! acceptSSL.equals("1"))
                                            throw new java.security.cert.CertificateException("");
                                        platformTrust.checkServerTrusted(chain, authType);
                                    }

                                    @Override
                                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                                        // Reports the platform's issuer list, so peers see the
                                        // same accepted CAs as with the system manager.
                                        return platformTrust.getAcceptedIssuers();
                                    }
                                }
                        };

                        SSLContext sc = SSLContext.getInstance("TLS");
                        // Null key managers means no client certificate is offered. The resulting
                        // socket factory becomes the default for every HttpsURLConnection created
                        // afterwards.
                        sc.init(null, trustManagers, new java.security.SecureRandom());
                        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                // Host names are checked by the verifier captured at class
                                // initialisation, so they are validated as they were before the
                                // replacement.
                                return acceptSSL.equals("1")
                                        && PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
                            }
                        });
                    } catch (KeyManagementException e) {
                        // A setup failure is only printed. The previous defaults stay in place and
                        // the request still proceeds.
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    }

                }

                // For example, "data":"" gives a GET with no body, and "data":"{\"a\":1}" gives a
                // POST carrying that text.
                final int method = StringUtils.isEmpty(httpData) == false ? Request.Method.POST : Request.Method.GET;

                // httpData and headersData are reassigned above, so they are not effectively
                // final. These final copies are what the anonymous subclass captures.
                final String finalHttpData = httpData;
                final JSONObject finalHeadersData = headersData;
                StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("Lana_test: Networking: %s: result = %s", logTag, response);
                        if (StringUtils.isEmpty(response) == false) {

                            if (!StringUtils.isEmpty(returnFrom) && !StringUtils.isEmpty(returnTo)) {
                                // With the response "xx<b>42</b>yy", returnFrom "<b>" and returnTo
                                // "</b>", the result is "42". If either marker is missing from the
                                // response, substringBetween returns null, and the callback then
                                // receives null as the message.
                                response = org.apache.commons.lang3.StringUtils.substringBetween(response, returnFrom, returnTo);
                                callback.onResult("success", response);
                            } else {
                                callback.onResult("success", response);
                            }

                        } else {
                            // An empty body counts as a failure. Connectivity decides between the
                            // retry message and the no-internet message.
                            if (NetworkUtils.isOnline(context)) {
                                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                            } else {
                                callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the server answered with an HTTP error status, the code is
                        // delivered as a success message; for example, a 404 reply yields
                        // ("success", "404"). Timeouts and connection failures carry no
                        // networkResponse and become the generic retry error.
                        if (error != null && error.networkResponse != null) {
                            callback.onResult("success", Integer.toString(error.networkResponse.statusCode));
                            Timber.d("Lana_test: Networking: %s: onErrorResponse = %s", logTag, error.getMessage());
                            Timber.d("Lana_test: Networking: %s: onErrorResponse code = %s", logTag, error.networkResponse.statusCode);
                        } else {
                            callback.onResult("error", context.getResources().getString(R.string.message_try_again));
                        }
                    }
                }) {

                    @Override
                    public byte[] getBody() {
                        try {
                            // No data means no body, which matches the GET chosen above.
                            return finalHttpData == null ? null : finalHttpData.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", finalHttpData, "utf-8");
                            Timber.d("Unsupported Encoding while trying to get the bytes of %s using %s", finalHttpData, "utf-8");
                            return null;
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        // This Content-Type is declared for every body, whatever text data holds.
                        return "application/json; charset=utf-8";
                    }

                    // Map to sent HTTP headers
                    @Override
                    public Map<String, String> getHeaders() {
                        // Every top-level key of headers is copied as a string. A key whose value
                        // cannot be read is logged and skipped, and the remaining keys are still
                        // sent.
                        Map<String, String> headers = new HashMap<>();

                        if (finalHeadersData != null) {
                            Iterator iterator = finalHeadersData.keys();
                            while (iterator.hasNext()) {
                                try {
                                    String key = (String) iterator.next();
                                    headers.put(key, finalHeadersData.getString(key));
                                } catch (JSONException e) {
                                    Timber.d("Lana_test: Networking: %s: getHeaders error = %s", logTag, e.getMessage());
                                }
                            }
                        }

                        return headers;
                    }
                };
                // A 3000 ms timeout with 0 retries and a backoff multiplier of 1 means one
                // attempt, which fails after 3 s without a reply.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy((3000), 0, 1f));

                // The same tag is passed to the queue below, so all requests from this instance
                // share one tag in Volley.
                stringRequest.setTag(logTag);

                RequestManager.getInstance(context).addToRequestQueue(stringRequest, logTag);

            }
        } catch (JSONException e) {
            Timber.d("Lana_test: Networking: %s: JSONException error = %s", logTag, e.getMessage());
        }

    }
}
