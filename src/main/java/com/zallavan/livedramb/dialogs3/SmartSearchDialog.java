/*
 * Shows a bottom sheet titled with a show's name while it looks up a playable live source for that
 * show, then opens that source or reports that no links were found. onCreateView starts a search
 * by the show id, and onResolved sends a success payload to handleUrl. handleUrl either opens the
 * first result directly or, for payloads with the myWebDoubleRedirect_ prefix, loads a page in the
 * sheet's WebView and passes its output to a second redirect lookup. The loader and resolver
 * fields also mark the sheet as still open: onDismiss cancels pending search requests and nulls
 * both, and late callbacks return early when they find null.
 */
package com.zallavan.livedramb.dialogs3;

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

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.network3.DoubleRedirectSearchApi;
import com.zallavan.livedramb.network3.SearchApi;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.ToastHelper;
import com.zallavan.livedramb.network2.WebRedirectLoader;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SmartSearchDialog extends BottomSheetDialogFragment {

    /**
     * Read from "KEY_DATA" in onCreateView; also the parent that the chosen result is merged with
     * before opening.
     */
    private ShowData showData;

    private WebRedirectLoader webLoader;

    private DoubleRedirectSearchApi redirectResolver;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pending requests are cancelled by the SearchApi tag, the same tag the search in
        // onCreateView was created with.
        RequestManager.getInstance(getContext()).cancelPendingRequests(SearchApi.getClassName());
        // Nulling these makes callbacks that arrive after dismissal return without acting.
        webLoader = null;
        redirectResolver = null;
    }

    private void loadRedirect(String data, String status, String u) {
        Timber.d("Nora_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", u);

        // A null loader means the sheet was already dismissed, so the result is ignored; only a
        // "success" status goes on.
        if (webLoader != null) {
            if (status.equals("success")) {
                // Stays an empty string when the payload is not JSON or its url field is empty,
                // and that empty value is still passed to the resolver.
                String jsonData = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (!StringUtils.isEmpty(jsonObject.getString("url"))) {
                        jsonData = jsonObject.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                redirectResolver = new DoubleRedirectSearchApi(getContext(), DoubleRedirectSearchApi.getClassName());
                redirectResolver.analyzeSearchByRedirect(jsonData, u, new DoubleRedirectSearchApi.ResultCallback() {
                    @Override
                    public void onResult(String status, String data) {
                        Timber.d("Nora_test: ShowServersDialog: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);

                        if (redirectResolver == null) {
                            return;
                        }

                        // The payload is parsed as a ShowData array. With at least one entry, the
                        // first is merged with the dialog's show and opened live; otherwise the
                        // sheet closes with a links-not-found toast.
                        if (!StringUtils.isEmpty(data) && ShowData.fromJsonArray(data).size() > 0) {
                            ShowData chosenShow = ShowData.fromJsonArray(data).get(0);
                            dismiss();
                            Navigator.openLive(getContext(), ShowData.toLiveModel(ShowData.mergeWithParent(chosenShow, showData)));
                        } else {
                            if (getActivity() != null && getContext() != null) {
                                dismiss();
                                ToastHelper.show(getContext().getResources().getString(R.string.message_links_not_found),
                                        getActivity(), 0);
                            }
                        }
                    }
                });
            }
        }
    }

    private void loadWebRedirect(String sourceUrl) {
        // Removes every occurrence of the prefix, for example "myWebDoubleRedirect_abc" becomes
        // "abc".
        String u = sourceUrl.replace("myWebDoubleRedirect_", "");

        // The WebView lives in the sheet's own layout, so without a view there is nothing to load
        // into.
        if (getView() == null) {
            return;
        }

        WebView webView = getView().findViewById(R.id.shows_webView);

        webLoader = new WebRedirectLoader(getContext(), (s, d) -> {
            loadRedirect(u, s, d);
        }, webView, u);
        webLoader.load();
    }


    private void onResolved(String status, String data) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (status.equals("success")) {
            handleUrl(data);
        } else {
            if (getActivity() == null || getContext() == null) {
                return;
            }
            // On failure the data string itself becomes the toast text.
            dismiss();
            ToastHelper.show(data, getActivity(), 0);
        }
    }

    private void handleUrl(String data) {
        // A payload containing the redirect marker needs a web page load first; any other payload
        // is read as a JSON array of results.
        if (data.contains("myWebDoubleRedirect_")) {
            loadWebRedirect(data);
        } else {
            if (!StringUtils.isEmpty(data) && ShowData.fromJsonArray(data).size() > 0) {
                ShowData chooseShowData = ShowData.fromJsonArray(data).get(0);
                Navigator.openLive(getContext(), ShowData.toLiveModel(ShowData.mergeWithParent(chooseShowData, showData)));
                this.dismiss();
            } else {
                if (getActivity() == null || getContext() == null) {
                    return;
                }
                this.dismiss();
                ToastHelper.show(getContext().getResources().getString(R.string.message_links_not_found),
                        getActivity(), 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_smart_search, container, false);

        if (getContext() == null || getActivity() == null) {
            return view;
        }

        Bundle extras = this.getArguments();

        if (extras != null && extras.getString("KEY_DATA") != null) {
            this.showData = ShowData.fromJson(extras.getString("KEY_DATA"));
        }

        TextView descriptionTextView = view.findViewById(R.id.title_text_view);

        descriptionTextView.setText(showData.getName());

        // The search starts as soon as the view is created and carries the SearchApi class name as
        // its tag, which is what lets onDismiss cancel it.
        SearchApi searchApi = new SearchApi(getContext(), SearchApi.getClassName());
        searchApi.analyzeSearch(showData.getId(), new SearchApi.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
                onResolved(status, data);
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Opens fully expanded and skips the collapsed state, so the sheet never rests at its peek
        // height.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    bottomSheetBehavior.setSkipCollapsed(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }
}
