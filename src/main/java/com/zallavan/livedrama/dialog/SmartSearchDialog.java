/*
 * Bottom sheet that searches for links to one show and opens the first result. onCreateView reads
 * the ShowData from "KEY_DATA" and starts AnalyzeSearch by show id, and onSearchResult and
 * handleLinks choose what happens next. Data carrying the double-redirect marker first goes
 * through a WebView page load and AnalyzeSearchRedirect, then reaches the same open-or-toast step.
 * onDismiss clears the loader and resolver fields, and the late callbacks return without acting
 * when they find them null.
 */
package com.zallavan.livedrama.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLoader;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.network2.AnalyzeSearch;
import com.zallavan.livedrama.network2.AnalyzeSearchRedirect;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedramb.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartSearchDialog extends BottomSheetDialogFragment {
    /**
     * The show from the arguments; it is passed as the second argument to mergeEpisode along with
     * each result that is opened.
     */
    private ShowData showData;
    /**
     * Non-null from the start of the WebView load until dismissal; handleDoubleRedirect ignores
     * page results once it is null.
     */
    private DoubleRedirectLoader redirectLoader;
    /**
     * Replaced on each redirect lookup and cleared on dismissal; its callback checks it before
     * acting.
     */
    private AnalyzeSearchRedirect redirectResolver;

    private void handleDoubleRedirect(String doubleRedirect, String status, String htmlData) {
        m.a.a.a("Mira_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", htmlData);

        // With any status other than "success", or after dismissal, no redirect lookup is made.
        if (redirectLoader == null || !status.equals("success")) return;

        String redirectUrl = "";

        // Parses doubleRedirect as a JSON object and keeps its "url" value only when it is
        // non-empty; a missing key or a JSONException leaves redirectUrl as "", and the lookup
        // below still runs with it and the page HTML.
        try {
            JSONObject jsonObject = new JSONObject(doubleRedirect);

            if (!StringUtils.isEmpty(jsonObject.getString("url"))) {
                redirectUrl = jsonObject.getString("url");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        redirectResolver = new AnalyzeSearchRedirect(getContext(), AnalyzeSearchRedirect.getClassName());
        redirectResolver.analyzeSearchByDoubleRedirect(redirectUrl, htmlData, (status1, data) -> {
            m.a.a.a("Mira_test: ShowServersDialog: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);

            // This guards against a late callback. The resolver field is cleared when the sheet
            // is dismissed, so a reply arriving after that is ignored.
            if (redirectResolver == null) return;

            // Only the first entry of the returned array is used; empty data or an empty array
            // leads to the not-found toast, but only while the fragment is still attached.
            if (!StringUtils.isEmpty(data) && ShowData.fromJsonArray(data).size() > 0) {
                ShowData newShowData = ShowData.fromJsonArray(data).get(0);

                // On this path l() runs before openLive, while handleLinks calls it after.
                l();
                Navigator.openLive(getContext(), ShowData.toLiveModel(
                        ShowData.mergeEpisode(newShowData, showData)));
            } else if ((getActivity() != null) && (getContext() != null)) {
                l();
                ToastHelper.showToast(getContext().getResources().getString(R.string.message_links_not_found),
                        getActivity(), Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadRedirectPage(String data) {
        // replace removes every occurrence of the marker, so "myWebDoubleRedirect_abc" becomes
        // "abc".
        String url = data.replace("myWebDoubleRedirect_", "");

        // The WebView comes from the inflated layout; without a view no page load starts and
        // redirectLoader stays unset.
        if (getView() == null) return;

        WebView webView = getView().findViewById(R.id.shows_webView);
        redirectLoader =
                new DoubleRedirectLoader(getContext(), (status, htmlData) -> {
                    handleDoubleRedirect(url, status, htmlData);
                }, webView, url);
        redirectLoader.load();
    }

    private void onSearchResult(String status, String data) {
        if (getContext() == null || getActivity() == null) return;

        // A non-success status shows the returned data itself as the toast text.
        if (status.equals("success")) {
            handleLinks(data);
        } else if ((getActivity() != null) && (getContext() != null)) {
            l();
            ToastHelper.showToast(data, getActivity(), Toast.LENGTH_SHORT);
        }
    }

    private void handleLinks(String data) {
        // Links behind a double redirect are resolved through a WebView first
        if (data.contains("myWebDoubleRedirect_")) {
            loadRedirectPage(data);
        } else if (!StringUtils.isEmpty(data) && ShowData.fromJsonArray(data).size() > 0) {
            ShowData newShowData = ShowData.fromJsonArray(data).get(0);
            Navigator.openLive(getContext(), ShowData.toLiveModel(
                    ShowData.mergeEpisode(newShowData, showData)));
            l();
        } else if ((getActivity() != null) && (getContext() != null)) {
            l();
            ToastHelper.showToast(getContext().getResources().getString(R.string.message_links_not_found),
                    getActivity(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = ((LayoutInflater) requireActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_smart_search, container,
                false);

        if (getContext() != null && getActivity() != null) {
            Bundle bundle = getArguments();

            // showData is set only when "KEY_DATA" is present.
            if (bundle != null && bundle.getString("KEY_DATA") != null) {
                showData = ShowData.fromJson(bundle.getString("KEY_DATA"));
            }

            TextView titleTextView = view.findViewById(R.id.title_text_view);
            titleTextView.setText(showData.getName());

            // The class name passed here is the same tag that onDismiss cancels by.
            AnalyzeSearch searchResolver = new AnalyzeSearch(getContext(), AnalyzeSearch.getClassName());
            searchResolver.analyzeSearch(showData.getId(), (status, data) -> {
                onSearchResult(status, data);
            });
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pending search requests are cancelled by their tag, so a late reply cannot act on a
        // closed dialog. Redirect requests use their own tag and are not cancelled here; clearing
        // the resolver makes their late replies return without acting.
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(AnalyzeSearch.getClassName());
        redirectLoader = null;
        redirectResolver = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog1) {
                // The container is looked up when the dialog is shown; when it is found, B0
                // receives true and C0 receives STATE_EXPANDED, otherwise the sheet keeps its
                // defaults.
                FrameLayout bottomSheetContainer = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);

                if (bottomSheetContainer != null) {
                    BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheetContainer);
                    behaviour.B0(true);
                    behaviour.C0(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }
}
