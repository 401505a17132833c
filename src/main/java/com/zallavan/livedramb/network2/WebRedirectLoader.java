/*
 * Loads a page described by a JSON request into a supplied WebView, either by GET with optional
 * headers or by POST with a body, and reports through a LoaderCallback. After each page finishes,
 * injected JavaScript passes the document's markup to a bridge object. The bridge returns either
 * the whole markup or only the text between two markers taken from the request. The active flag is
 * set at construction and cleared by cancel, and every callback checks it, so nothing is reported
 * after cancel. Call load once after construction; cancel may come at any point.
 */
package com.zallavan.livedramb.network2;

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

import com.zallavan.livedramb.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public class WebRedirectLoader {
    private static final String TAG = WebRedirectLoader.class.getName();
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final LoaderCallback callback;
    /**
     * Gates every callback. It is read from the JavaScript bridge and from WebView callbacks.
     */
    private boolean active;
    private final WebView webView;
    private final String requestJson;
    /**
     * Used together with returnTo: extraction happens only when both markers are non-empty,
     * otherwise the full markup is returned.
     */
    private String returnFrom;
    private String returnTo;
    private String acceptSsl = "0";

    public WebRedirectLoader(Context context, LoaderCallback callback, WebView webView, String requestJson) {
        this.context = context;
        this.callback = callback;
        this.webView = webView;
        this.requestJson = requestJson;
        this.active = true;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility", "AddJavascriptInterface"})
    public void load() {
        if (context != null && webView != null) {
            try {
                final JSONObject jsonObject = new JSONObject(requestJson);

                if (!StringUtils.isEmpty(jsonObject.getString("url"))) {
                    String url = jsonObject.getString("url");
                    String data = null;
                    Map<String, String> headers = new HashMap<>();
                    // The "data" and "headers" keys are read with getString, so both must be
                    // present, even if empty. A missing key throws JSONException and ends in the
                    // error callback below.
                    if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                        data = jsonObject.getString("data");
                    }
                    // An empty string skips headers. Any other value must parse as a JSON object,
                    // or getJSONObject throws.
                    if (!StringUtils.isEmpty(jsonObject.getString("headers"))) {
                        JSONObject jsonObjectHeaders = jsonObject.getJSONObject("headers");
                        Iterator<String> iter = jsonObjectHeaders.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                // A header value that cannot be read is logged and skipped, and
                                // the remaining headers are still collected.
                                headers.put(key, jsonObjectHeaders.getString(key));
                            } catch (JSONException e) {
                                Timber.d("Dev_test: Networking: %s: getHeaders error = %s", TAG, e.getMessage());
                            }
                        }
                    }
                    // optString yields an empty string for an absent key, so returnFrom, returnTo
                    // and acceptSSL are optional, unlike the keys above.
                    if (!StringUtils.isEmpty(jsonObject.optString("returnFrom"))) {
                        returnFrom = jsonObject.getString("returnFrom");
                    }
                    if (!StringUtils.isEmpty(jsonObject.optString("returnTo"))) {
                        returnTo = jsonObject.getString("returnTo");
                    }
                    if (!StringUtils.isEmpty(jsonObject.optString("acceptSSL"))) {
                        acceptSsl = jsonObject.getString("acceptSSL");
                    }

                    webView.getSettings().setJavaScriptEnabled(true);
                    // The name "HTMLOUT" must match the window.HTMLOUT call injected in
                    // onPageFinished.
                    webView.addJavascriptInterface(new WebRedirectLoader.HtmlInterface(), "HTMLOUT");
                    webView.getSettings().setSupportMultipleWindows(true);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(false);
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setDefaultTextEncodingName("utf-8");


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    }

                    // When data is present, its bytes (platform default charset) become the POST
                    // body, and the collected headers are not sent on that path.
                    if (data == null) {
                        webView.loadUrl(url, headers);
                    } else {
                        webView.postUrl(url, data.getBytes());
                    }

                    webView.setWebViewClient(new LoaderWebViewClient());
                }
            } catch (JSONException e) {
                Timber.d("Dev_test: GetLiveByDoubleRedirect1WebView: JSONException error = %s", e.getMessage());
                // Skips reporting if cancel ran before the request could be parsed.
                if (active) {
                    callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_try_again));
                }
            }
        }
    }

    public void cancel() {
        // Cleared before stopping so that late page or bridge events no longer reach the callback.
        active = false;
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("");
        }
    }

    public interface LoaderCallback {
        void onResult(String result, String message);
    }

    private class LoaderWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Timber.d("Dev_test: GetLiveByDoubleRedirect1WebView: url = %s", url);
            // Runs for every finished page, including pages reached through
            // shouldOverrideUrlLoading. Each one produces its own processHTML call, with the inner
            // html wrapped in head tags.
            webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reloading the URL in the same view keeps redirects inside this WebView, so this
            // client and the bridge keep handling them.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of images, scripts and other subresources are ignored; only a main-frame
            // failure ends the load with an error.
            if (!request.isForMainFrame()) return;
            if (active) {
                if (error != null) {
                    callback.onResult("error", error.toString());
                    Timber.d("Dev_test: Networking: %s: onErrorResponse code = %s", TAG, error.toString());
                } else {
                    callback.onResult("error", context.getResources().getString(com.zallavan.livedramb.R.string.message_try_again));
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The platform has rejected the page's certificate, so the load is cancelled whatever acceptSSL says
            handler.cancel();
        }

    }

    class HtmlInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            Timber.d("Dev_test: GetLiveByDoubleRedirect1WebView: html = %s", html);
            if (active) {
                Timber.d("Dev_test: GetLiveByDoubleRedirect1WebView run: html = %s", html);
                if (!StringUtils.isEmpty(returnFrom) && !StringUtils.isEmpty(returnTo)) {
                    // substringBetween returns the text between the first occurrence of returnFrom
                    // and the next returnTo. For example, html "a[X]b" with markers "[" and "]"
                    // gives "X". If either marker is missing, it gives null, which is then passed
                    // on as the success message.
                    String output = org.apache.commons.lang3.StringUtils.substringBetween(html, returnFrom, returnTo);
                    callback.onResult("success", output);
                } else {
                    callback.onResult("success", html);
                }
            }
        }
    }
}
