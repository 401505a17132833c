/*
 * Searches shows by text typed into the action-bar SearchView and lists the results in a grid with
 * AdManager entries. Each call to the listener's a method restarts a 400 ms CountDownTimer. When
 * the timer finishes, a query of two or more characters goes to ShowSearch, whose callback feeds
 * onSearchResult. A successful result containing "myWebDoubleRedirect_" is not parsed as shows.
 * Instead, the text with that marker removed goes to DoubleRedirectLoader and its WebView, and the
 * redirected URL is then sent through DoubleRedirectSearch, whose result comes back through
 * onSearchResult. onStop cancels both request tags and drops the loader, and onDestroy cancels a
 * pending timer.
 */
package com.zallavan.livedrama.fragments2;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.adapter.ShowsAdapter;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLoader;
import com.zallavan.livedrama.dialog.DialogLauncher;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.EventTracker;
import com.zallavan.livedrama.helper.KeyboardUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.network2.DoubleRedirectSearch;
import com.zallavan.livedrama.network2.ShowSearch;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedramb.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import m.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartSearchFragment extends Fragment {

    private ShowsAdapter adapter;
    private List<Object> items;
    private RecyclerView recyclerView;
    private CountDownTimer searchTimer;
    private DoubleRedirectLoader redirectWebLoader;
    private DoubleRedirectSearch redirectRequest;

    /**
     * Called back by DoubleRedirectLoader with its result and the URL the WebView reached.
     * redirectInfo is the same marker-stripped text startDoubleRedirect gave the loader, read here
     * as a JSON object for its "url" field. If parsing fails or the field is missing, selectedUrl
     * stays empty and the request is still sent.
     */
    private void onRedirectUrlLoaded(String redirectInfo, String result, String redirectedUrl) {
        a.a("Lana_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s",
                redirectedUrl);

        // onStop sets redirectWebLoader to null, so a WebView callback arriving after the fragment
        // stopped is ignored.
        if (redirectWebLoader != null) {
            if (result.equals("success")) {

                String selectedUrl = "";
                try {
                    JSONObject jsonObject = new JSONObject(redirectInfo);
                    if (!StringUtils.isEmpty(jsonObject.getString("url"))) {
                        selectedUrl = jsonObject.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                redirectRequest =
                        new DoubleRedirectSearch(getContext(),
                                DoubleRedirectSearch.getClassName());
                redirectRequest.searchByDoubleRedirect(selectedUrl, "true", redirectedUrl,
                        new DoubleRedirectSearch.SearchCallback() {
                            @Override
                            public void onResult(String result, String data) {
                                a.a("Lana_test: EpisodesFragment: getData: " +
                                        "KEY_DOUBLE_REDIRECT 2: data = %s", data);
                                if (redirectRequest == null) {
                                    return;
                                }
                                onSearchResult(result, data);
                            }
                        });
            } else {
                // On failure, redirectedUrl is passed as the data, so onSearchResult shows that
                // URL as the toast text and clears the loading state.
                onSearchResult(result, redirectedUrl);
            }
        }
    }

    private void startDoubleRedirect(String doubleRedirectShows) {

        // replace removes every occurrence of the marker, not only a leading one:
        // "myWebDoubleRedirect_X" becomes "X".
        String showUrl = doubleRedirectShows.replace(
                "myWebDoubleRedirect_", "");

        // The WebView lives in this fragment's layout, so without a view the redirect is not
        // started.
        if (getView() == null) {
            return;
        }
        WebView webView = getView().findViewById(R.id.shows_webView);
        redirectWebLoader = new DoubleRedirectLoader(getContext(),
                (result, data) ->  onRedirectUrlLoaded(showUrl, result, data),
                webView, showUrl);
        redirectWebLoader.load();
    }

    /**
     * The shared end point for ShowSearch, DoubleRedirectSearch and the loader's failure path. It
     * returns early when detached, because any of these can call back late.
     */
    private void onSearchResult(String result, String data) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        a.a("Lana_test: SmartSearchShow: %s", data);
        if (result.equals("success")) {
            handleSearchResults(data);
        } else {
            ToastHelper.show(data, getActivity(), Toast.LENGTH_SHORT);
            setSearchLoading(false);
        }
    }

    private void handleSearchResults(String data) {
        // contains is used rather than startsWith, so the marker anywhere in the response starts a
        // redirect. The loading state stays on until the redirect's own result arrives.
        if (data.contains("myWebDoubleRedirect_")) {
            startDoubleRedirect(data);
        } else {
            items.clear();
            items.addAll(ShowData.fromJsonArray(data));
            // Ads are added only when at least one show came back, so an empty result leaves items
            // empty and setSearchLoading then shows the start-search prompt.
            if (items.size() > 0) {
                AdManager.addNativeAdToRecycle(getContext(), items, adapter, 5,
                        SettingsHelper.getInstance(getContext()).getSettings().getAdSettings());
            }
            adapter.n();
            setSearchLoading(false);
        }
    }

    /**
     * Looks up the status views on every call and does nothing without a view. With false, 12
     * results hide the whole panel, while 0 results hide only the spinner and show the
     * start-search prompt.
     */
    private void setSearchLoading(boolean searchLoading) {
        a.a("Lana_test: Lana_test: %s", searchLoading);
        if (getView() == null) {
            return;
        }
        RelativeLayout infoLayout =
                getView().findViewById(R.id.info_relative);
        TextView statusText =
                getView().findViewById(R.id.status_textView);
        AVLoadingIndicatorView loadingView =
                getView().findViewById(R.id.avi);

        if (searchLoading) {
            loadingView.setVisibility(View.VISIBLE);
            statusText.setText(R.string.message_searching);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            if (items != null && items.size() > 0) {
                infoLayout.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.message_start_search);
                infoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupRecyclerView(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScreenSizeInUnits(getContext(), 128,
                getActivity().getResources().getConfiguration().orientation)));
        // Shared with the adapter; handleSearchResults and the timer clear and refill this same
        // list in place.
        items = new ArrayList<>();
        adapter = new ShowsAdapter(getContext(), items,
                R.layout.item_grid, R.layout.item_grid_ad,
                R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext,
                new ShowsAdapter.ItemListener() {
            @Override
            public void onItemClick(Object item) {
                // Hides the keyboard and tells HomeActivity before opening the detail screen, then
                // logs a "LOG_SERIES" event with the show's name.
                KeyboardUtils.hideKeyboard(getActivity());
                HomeActivity.getInstance().onShowSelected();
                ShowData showData = (ShowData) item;
                Navigator.openShowDetail(getContext(), showData);
                EventTracker.logEvent(getContext(), "LOG_SERIES",
                        showData.getName());
            }

            @Override
            public void onItemLongClick(Object item) {
                ShowData showData = (ShowData) item;
                DialogLauncher.showShowActions(getContext(),
                        showData, requireActivity().getSupportFragmentManager());
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void setupSearchView(View view) {

        if (getContext() == null) {
            return;
        }
        // The action view is cast to the appcompat SearchView; the inner text field, found by the
        // search_src_text id, is restyled with the toolbar colour and white text.
        SearchView searchView = (SearchView) view;
        SearchView.SearchAutoComplete searchEditText = searchView
                .findViewById(com.appnext.R.id.search_src_text);
        searchEditText.setBackgroundColor(getResources()
                .getColor(R.color.colorToolbar));
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setDropDownBackgroundResource(android.R.color.holo_blue_light);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean a(String query) {
                // Cancelling the previous timer means only the last call within 400 ms reaches
                // onFinish. For example, "ab" followed by "abc" 200 ms later searches only "abc".
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                // Debounce: the search starts only once typing has paused
                searchTimer = new CountDownTimer(400, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // One-character queries are ignored: "a" does nothing, while "ab" is
                        // searched. When offline, a toast is shown and the current results are
                        // kept.
                        if (!StringUtils.isEmpty(query)
                                && query.length() > 1) {
                            if (!NetworkUtils.isOnline(getContext())) {
                                ToastHelper.show(getResources()
                                                .getString(R.string.message_no_internet),
                                        requireActivity(),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                            // Old results are cleared and the spinner shown before the request, so
                            // earlier results are not visible while the new search runs.
                            items.clear();
                            adapter.n();
                            setSearchLoading(true);
                            ShowSearch search = new ShowSearch(getContext(),
                                    ShowSearch.getClassName());
                            search.searchShows(query, "true",
                                    new ShowSearch.SearchCallback() {
                                        @Override
                                        public void onResult(String result, String data) {
                                            onSearchResult(result, data);
                                        }
                                    });
                        }
                    }
                };
                searchTimer.start();
                return false;
            }

            @Override
            public boolean b(String newText) {
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() == null) {
            return;
        }
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScreenSizeInUnits(getContext(), 128, newConfig.orientation)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.series_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // setupSearchView runs each time the menu is built, and the search item is expanded at
        // once so the field is open without a tap.
        MenuItem searchAction = menu.findItem(R.id.action_search);
        setupSearchView(searchAction.getActionView());
        searchAction.expandActionView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_search, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported handled without any action; searching is driven by the SearchView
        // listener instead.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.smart_search));
            // Each resume resets the status panel: it is hidden when items already hold results,
            // and shows the start-search prompt otherwise.
            setSearchLoading(false);
        }
    }

    @Override
    public void onStop() {
        // Both request tags are cancelled, since a search may be waiting on either ShowSearch or
        // the redirect request.
        RequestQueueManager rqm = RequestQueueManager.getInstance(getContext());
        rqm.cancelRequestsByTag(ShowSearch.getClassName());
        rqm.cancelRequestsByTag(DoubleRedirectSearch.getClassName());
        if (redirectWebLoader != null) {
            redirectWebLoader = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A search still waiting to start would otherwise run once the fragment has left its activity
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            return;
        }
        // Enabling the options menu is what later calls onCreateOptionsMenu, where the search
        // field is wired.
        setHasOptionsMenu(true);
        AdManager.showInterstitial(getContext(), getActivity());
        setupRecyclerView(getView());
    }

}
