/*
 * Displays a web page inside a bottom sheet. The page address comes from the "url" argument and
 * otherwise stays the empty string set in the constructor. onCreateView configures the WebView,
 * starts the load and installs PageClient. PageClient keeps link navigations inside this WebView,
 * shows the progress bar while a followed link loads and hides it when a page finishes. A
 * main-frame load error replaces the page with an inline HTML message, and the close button calls
 * l().
 */
package com.zallavan.livedrama.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;

public class WebViewDialog extends BottomSheetDialogFragment {
    /**
     * Starts as "" and is replaced only by a non-null "url" argument.
     */
    private String url;
    /**
     * Shared with PageClient, which toggles its visibility; it stays null if onCreateView skipped
     * setup, and PageClient checks for null before using it.
     */
    private ProgressBar progressBar;

    public WebViewDialog() {
        url = "";
    }

    private void onCloseClicked(View view) {
        l();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater baseInflater = (LayoutInflater) requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        final View view = baseInflater.inflate(R.layout.dialog_web_view, container, false);

        if ((getContext() != null) && (getActivity() != null)) {

            final Bundle args = getArguments();
            if ((args != null) && (args.getString("url") != null)) {
                url = args.getString("url");
            }

            progressBar = view.findViewById(R.id.progress_bar);
            final WebView webView = view.findViewById(R.id.webView);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setDomStorageEnabled(true); // Enable DOM Storage
            webView.getSettings().setDatabaseEnabled(true);
            // Web databases go in a "databases" folder under the app's private files directory,
            // for example <filesDir>/databases.
            webView.getSettings().setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "/databases");
            webView.loadUrl(url);
            webView.setWebViewClient(new PageClient());

            final ImageButton closeButton = view.findViewById(R.id.ok_button);
            closeButton.setOnClickListener(view1 -> {
                onCloseClicked(view1);
            });
            closeButton.requestFocus();
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // At show time, the sheet frame found by design_bottom_sheet has B0 and C0 applied to its
        // behavior; a null lookup skips both calls.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.B0(true);
                behavior.C0(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    /**
     * Inner class, so it reads the enclosing dialog's progressBar field directly.
     */
    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps the navigation in this WebView instead
            // of handing it elsewhere; the bar is then shown for the new load.
            view.loadUrl(url);

            if ((progressBar != null) && (progressBar.getVisibility() != View.VISIBLE)) {
                progressBar.setVisibility(View.VISIBLE);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar is hidden only if it is currently visible; a bar that is already GONE is
            // left alone.
            if ((progressBar != null) && (progressBar.getVisibility() == View.VISIBLE)) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * On API 23 and above, a main-frame load error replaces the page with a centered connection message.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            super.onReceivedError(view, req, rerr);
            // Errors for images, scripts and other subresources are ignored, so one failed asset
            // does not replace a page that otherwise loaded.
            if (!req.isForMainFrame()) {
                return;
            }

            // about:blank clears the failed page before the message HTML is loaded with no base
            // URL. The flex wrapper is pinned to all four edges and the inner block uses
            // margin:auto, which centers the heading on both axes.
            view.loadUrl("about:blank");
            view.loadDataWithBaseURL(null," <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n" +
                    "      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n" +
                    "           <h1>Please check your internet connection</h1>\n" +
                    "      </div>\n" +
                    " </div>","text/html", "UTF-8", null);
        }
    }
}
