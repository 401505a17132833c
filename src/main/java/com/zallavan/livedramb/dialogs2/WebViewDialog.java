/*
 * Loads the page named by the "url" argument into a WebView inside a bottom sheet, with a progress
 * bar and a close button. onCreateView sets up the WebView with JavaScript, DOM storage, a
 * database path and a wide viewport, then loads the URL. PageWebViewClient hides the progress bar
 * when a page finishes and shows it again when a link is followed inside the view. When the main
 * page fails, it replaces the page with a centered connection message. onCreateDialog opens the
 * sheet fully expanded.
 */
package com.zallavan.livedramb.dialogs2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;

public class WebViewDialog extends BottomSheetDialogFragment {
  /**
   * Replaced by the "url" argument in onCreateView when one is given.
   */
  private String url = "";

  /**
   * Kept as a field so the inner PageWebViewClient can show and hide it; the client null-checks it
   * before each use.
   */
  private ProgressBar progressBar;

    private void onCloseClicked(View view) {
    this.dismiss();
  }

  @Override @SuppressLint("SetJavaScriptEnabled") public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {

    LayoutInflater mInflater = (LayoutInflater) requireActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    View view = mInflater.inflate(R.layout.dialog_web_view, container, false);
    // Without a context or activity the layout is returned and nothing is loaded.
    if (getContext() == null || getActivity() == null) return view;

    Bundle arguments = this.getArguments();
    if (arguments != null) {
      if (arguments.getString("url") != null) {
        url = arguments.getString("url");
      }
    }

    progressBar = view.findViewById(R.id.progress_bar);

    WebView webview = view.findViewById(R.id.webView);
    webview.getSettings().setLoadsImagesAutomatically(true);
    webview.getSettings().setJavaScriptEnabled(true);
    webview.getSettings().setPluginState(WebSettings.PluginState.ON);
    // Wide viewport with overview mode lays the page out at its own width, then zooms out so it
    // fits the sheet's width.
    webview.getSettings().setUseWideViewPort(true);
    webview.getSettings().setLoadWithOverviewMode(true);
    webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webview.getSettings().setDomStorageEnabled(true);
    webview.getSettings().setDatabaseEnabled(true);
    // Database files go into a "databases" folder under the app's files directory.
    webview.getSettings().setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "/databases");
    webview.loadUrl(url);
    webview.setWebViewClient(new PageWebViewClient());

    ImageButton button = view.findViewById(R.id.ok_button);
    button.setOnClickListener(this::onCloseClicked);
    button.requestFocus();

    return view;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
    // On show, the sheet container is expanded to full height and set to skip the collapsed state.
    bottomSheetDialog.setOnShowListener(dialog -> {
      FrameLayout bottomSheet =
          bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
      if (bottomSheet != null) {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    });
    return bottomSheetDialog;
  }

  /**
   * Inner class, so it reaches the dialog's progressBar field directly.
   */
  private class PageWebViewClient extends WebViewClient {

    @Override public void onPageFinished(WebView view, String url) {
      // Hides the bar only while it is visible, so later finish calls for the same view change
      // nothing.
      if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
        progressBar.setVisibility(View.GONE);
      }
    }

    public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
      super.onReceivedError(view, request, error);
      // Errors for images, scripts or other subresources are ignored; only a failed main page is
      // replaced.
      if (!request.isForMainFrame()) return;
      // Clears the view, then renders inline HTML with no base URL, using a full-size flex box to
      // center the message.
      view.loadUrl("about:blank");
      view.loadDataWithBaseURL(null, " <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n" +
          "      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n" +
          "           <h1>Please check your internet connection</h1>\n" +
          "      </div>\n" +
          " </div>", "text/html", "UTF-8", null);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Every followed link loads in this same WebView, and returning true stops the system from
      // handling it elsewhere. The progress bar is shown again until onPageFinished hides it.
      view.loadUrl(url);
      if (progressBar!= null && progressBar.getVisibility() != View.VISIBLE) {
        progressBar.setVisibility(View.VISIBLE);
      }
      return true;
    }
  }
}
