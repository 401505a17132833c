/*
 * Loads a URL described by a JSON request into a supplied WebView, then captures each finished
 * page's HTML through a JavaScript bridge and hands it to a LoadCallback. load() parses the
 * request, configures the WebView, issues a GET with headers or a POST with the body, and attaches
 * RedirectWebViewClient. That client keeps every navigation inside the same view and, after each
 * page finishes, injects script that calls HtmlBridge.processHTML. The active flag, set in the
 * constructor and cleared by stop(), is read by the bridge, the client and load's error path, and
 * decides whether any result still reaches the callback.
 */
package com.zallavan.livedrama.chat.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedramb.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleRedirectLoader {
    private static final String TAG = DoubleRedirectLoader.class.getName();

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final LoadCallback callback;
    private final WebView webView;
    private final String requestJson;

    /**
     * Cleared only by stop(); while false, HtmlBridge, onReceivedError and the JSON error path
     * drop their results.
     */
    private boolean active;
    /**
     * Holds the request's acceptSSL value, staying "0" when the key is missing or empty.
     */
    private String acceptSsl = "0";
    /**
     * returnFrom and returnTo change the reported HTML only when both are non-empty; otherwise the
     * raw HTML is returned.
     */
    private String returnFrom;
    private String returnTo;


    public DoubleRedirectLoader(Context context, LoadCallback callback, WebView webView, String requestJson) {
        this.context = context;
        this.callback = callback;
        this.webView = webView;
        this.requestJson = requestJson;
        this.active = true;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility", "AddJavascriptInterface"})
    public void load() {
        // With no context or no WebView the call does nothing and the callback is never invoked.
        if (context != null && this.webView != null) {
            try {
                JSONObject requestObj = new JSONObject(requestJson);
                // getString throws JSONException when a key is missing, so url, data and headers
                // must all be present, even if empty; a missing one ends in the catch below as an
                // "error" result. An empty url returns silently with no callback.
                if (!StringUtils.isEmpty(requestObj.getString("url"))) {
                    String url = requestObj.getString("url");
                    String data = null;
                    if (!StringUtils.isEmpty(requestObj.getString("data"))) {
                        data = requestObj.getString("data");
                    }

                    JSONObject headers;
                    Map<String, String> headerMap = new HashMap<>();
                    if (!StringUtils.isEmpty(requestObj.getString("headers"))) {
                        // headers must hold a JSON object: for example "headers":"x" passes the
                        // emptiness check, then getJSONObject throws and an "error" result is
                        // sent.
                        headers = requestObj.getJSONObject("headers");
                        Iterator<String> iterator = headers.keys();
                        while (iterator.hasNext()) {
                            try {
                                String key = iterator.next();
                                // A value that fails to read is skipped and the remaining headers
                                // are still collected.
                                headerMap.put(key, headers.getString(key));
                            } catch (JSONException e) {
                                m.a.a.a("Kira_test: Networking: %s: getHeaders error = %s", DoubleRedirectLoader.TAG, e.getMessage());
                            }
                        }
                    }

                    // These three keys are read with optString first, so unlike url, data and
                    // headers they may be absent.
                    if (!StringUtils.isEmpty(requestObj.optString("returnFrom"))) {
                        this.returnFrom = requestObj.getString("returnFrom");
                    }

                    if (!StringUtils.isEmpty(requestObj.optString("returnTo"))) {
                        this.returnTo = requestObj.getString("returnTo");
                    }

                    if (!StringUtils.isEmpty(requestObj.optString("acceptSSL"))) {
                        this.acceptSsl = requestObj.getString("acceptSSL");
                    }

                    this.webView.getSettings().setJavaScriptEnabled(true);
                    // The name HTMLOUT is what the script injected in onPageFinished calls.
                    this.webView.addJavascriptInterface(new DoubleRedirectLoader.HtmlBridge(), "HTMLOUT");
                    this.webView.getSettings().setSupportMultipleWindows(true);
                    this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                    this.webView.getSettings().setDomStorageEnabled(true);
                    this.webView.getSettings().setLoadWithOverviewMode(true);
                    this.webView.getSettings().setUseWideViewPort(true);
                    this.webView.getSettings().setBuiltInZoomControls(true);
                    this.webView.getSettings().setDisplayZoomControls(false);
                    this.webView.getSettings().setSupportZoom(true);
                    this.webView.getSettings().setDefaultTextEncodingName("utf-8");
                    // setMediaPlaybackRequiresUserGesture exists only from API 17.
                    if (Build.VERSION.SDK_INT >= 17) {
                        this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    }

                    // Headers are sent only on the GET path; a POST sends just the data bytes,
                    // encoded with the platform default charset.
                    if (data == null) {
                        this.webView.loadUrl(url, headerMap);
                    } else {
                        this.webView.postUrl(url, data.getBytes());
                    }

                    this.webView.setWebViewClient(new DoubleRedirectLoader.RedirectWebViewClient());
                }
            } catch (JSONException e) {
                m.a.a.a("Kira_test: GetLiveByDoubleRedirect1WebView: JSONException error = %s", e.getMessage());
                if (this.active) {
                    this.callback.onResult("error", this.context.getResources().getString(R.string.message_try_again));
                }
            }

        }
    }

    /**
     * After stop() no further result reaches the callback, even if a page finishes or fails
     * afterwards.
     */
    public void stop() {
        this.active = false;
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.loadUrl("");
        }
    }

    class HtmlBridge {
        @JavascriptInterface
        public void processHTML(String html) {
            m.a.a.a("Kira_test: GetLiveByDoubleRedirect1WebView: html = %s", html);
            if (DoubleRedirectLoader.this.active) {
                m.a.a.a("Kira_test: GetLiveByDoubleRedirect1WebView run: html = %s", html);
                if (!StringUtils.isEmpty(DoubleRedirectLoader.this.returnFrom) && !StringUtils.isEmpty(DoubleRedirectLoader.this.returnTo)) {
                    DoubleRedirectLoader.this.callback.onResult("success", l.a.a.b.b.a(html, DoubleRedirectLoader.this.returnFrom, DoubleRedirectLoader.this.returnTo));
                } else {
                    DoubleRedirectLoader.this.callback.onResult("success", html);
                }
            }

        }
    }

    private class RedirectWebViewClient extends WebViewClient {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Runs after every finished page, including intermediate redirect pages, so one load may
         * deliver several "success" results; the HTML is wrapped in head tags as it is sent.
         */
        public void onPageFinished(WebView view, String url) {
            m.a.a.a("Kira_test: GetLiveByDoubleRedirect1WebView: url = %s", url);
            DoubleRedirectLoader.this.webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        /**
         * Loading the URL here and returning true keeps each navigation inside this WebView
         * instead of leaving it to the default handling.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The platform has rejected the page's certificate, so the load is cancelled whatever acceptSSL says
            handler.cancel();

        }

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failed subresources such as images or scripts are ignored; only a failure of the
            // main document is reported.
            if (!request.isForMainFrame()) return;
            if (DoubleRedirectLoader.this.active) {
                if (error != null) {
                    DoubleRedirectLoader.this.callback.onResult("error", error.toString());
                    m.a.a.a("Kira_test: Networking: %s: onErrorResponse code = %s", DoubleRedirectLoader.TAG, error.toString());
                } else {
                    DoubleRedirectLoader.this.callback.onResult("error", DoubleRedirectLoader.this.context.getResources().getString(R.string.message_try_again));
                }
            }

        }
    }

    /**
     * result is "success" with page HTML or "error" with a message.
     */
    public interface LoadCallback {
        void onResult(String result, String data);
    }
}
