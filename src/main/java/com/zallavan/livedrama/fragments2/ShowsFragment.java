/*
 * Displays shows in one of two modes chosen from the arguments: a paged network list for a parent
 * show given as "KEY_DATA" JSON, or the stored favourites when "type" is "KEY_FAVOURITE_SHOWS".
 * ShowsPage fetches pages, and data containing the "myWebDoubleRedirect_" prefix is resolved
 * through a DoubleRedirectLoader on the WebView and a ShowsRedirect request; both paths end in
 * handleResult. page and isLoading coordinate scroll paging, refresh and rollback after a failure.
 * Favourites are re-read from ShowDatabase on a worker thread at each resume and swapped in on the
 * UI thread when they have changed. The resumed instance is reachable through getInstance, for
 * example for removeCurrentItem.
 */
package com.zallavan.livedrama.fragments2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedrama.adapter.ShowsAdapter;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLoader;
import com.zallavan.livedrama.dialog.DialogLauncher;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.EventTracker;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.network2.ShowsPage;
import com.zallavan.livedrama.network2.ShowsRedirect;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedrama.shows.db.ShowDatabase;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

import m.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowsFragment extends Fragment {

    /**
     * Set in onResume and cleared in onPause, so getInstance returns null unless a ShowsFragment
     * is resumed; with several instances, it is the one resumed last.
     */
    private static ShowsFragment current;

    private RecyclerView recyclerView;
    private ShowsAdapter adapter;
    private List<Object> items;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ShowsRedirect redirectLoader;
    private DoubleRedirectLoader webRedirectLoader;

    /**
     * True means a paged network list of showData's children, false means favourites from the
     * database. The value is fixed in onViewCreated from the arguments.
     */
    private boolean isSeriesList = true;

    /**
     * Set only in series mode. Its id is the request key and becomes the parent id of each opened
     * show.
     */
    private ShowData showData;
    /**
     * The last long-pressed show, which removeCurrentItem later looks up in items.
     */
    private ShowData selectedShow;

    /**
     * Stops the scroll listener from starting a second page while one is in flight. Every
     * completion and every offline path clears it.
     */
    private boolean isLoading = false;
    /**
     * The 1-based number of the last requested page. Page 1 replaces the list and higher pages
     * append to it.
     */
    private int page = 1;
    private boolean reloadOnResume;

    public ShowsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shows, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            setHasOptionsMenu(true);
            AdManager.showInterstitial(getContext(), getActivity());

            Bundle bundle = getArguments();
            // A favourites type takes precedence over KEY_DATA, and in favourites mode showData
            // stays null, so the series-only branches must not run.
            if (bundle != null && !StringUtils.isEmpty(bundle.getString("type"))
                    && bundle.getString("type").equals("KEY_FAVOURITE_SHOWS")) {
                isSeriesList = false;
            } else if (bundle != null && !StringUtils.isEmpty(bundle.getString("KEY_DATA"))) {
                showData = ShowData.fromJson(bundle.getString("KEY_DATA"));
            }

            setupRecyclerView(view);
            setupSwipeRefresh(view);
            // In favourites mode this call returns at once, and the load comes from
            // loadShows(true) in onResume.
            loadShows(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            current = this;
            if (!isSeriesList) {
                HomeActivity.getInstance().setTitle(getContext().getResources().getString(R.string.favourites));
                // Favourites are re-read on every resume, so changes made on other screens show
                // up.
                loadShows(true);
            }
            if (reloadOnResume) {
                reloadOnResume = false;
                // Restarts a series load that onStop cancelled. reloadOnResume can only be true in
                // series mode.
                loadShows(false);
            }
        }
    }

    @Override
    public void onPause() {
        current = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        // Both tags are cancelled because a load may be in its first request or in the redirect
        // request.
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ShowsPage.getClassName());
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ShowsRedirect.getClassName());
        // Once this is null, handleDoubleRedirect ignores late WebView results.
        if(webRedirectLoader!=null){
            webRedirectLoader=null;
        }
        // A page load cancelled here is started again by onResume.
        reloadOnResume = isSeriesList && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
        super.onStop();
    }

    private void setupSwipeRefresh(View view) {
        if (getContext() != null) {
            swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
            swipeRefreshLayout.setOnRefreshListener(this::refresh);
            swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_green_light,
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_blue_dark);
        }
    }

    private void setupRecyclerView(View view) {
        if (getContext() != null && getActivity() != null) {
            recyclerView = view.findViewById(R.id.recycleview);
            // The span count is derived from 128 units and the current orientation, and
            // onConfigurationChanged recomputes it.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                    AppUtils.getScreenSizeInUnits(getContext(), 128.0f,
                            getActivity().getResources().getConfiguration().orientation)));

            items = new ArrayList<>();
            adapter = new ShowsAdapter(getContext(), items, R.layout.item_grid,
                    R.layout.item_grid_ad, R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext,
                    new ShowsAdapter.ItemListener() {
                        @Override
                        public void onItemClick(Object item) {
                            ShowData show = (ShowData) item;
                            // In series mode the opened show records the current parent's id.
                            // Favourites are opened unchanged.
                            if (isSeriesList) {
                                show.setParentId(showData.getId());
                            }
                            Navigator.openShowDetail(getContext(), show);
                            EventTracker.logEvent(getContext(), "LOG_SERIES", show.getName());
                        }

                        @Override
                        public void onItemLongClick(Object item) {
                            ShowData show = (ShowData) item;

                            if (isSeriesList) {
                                show.setParentId(showData.getId());
                            }

                            // Remembered so that a later removeCurrentItem call knows which entry
                            // to drop.
                            selectedShow = show;

                            DialogLauncher.showShowActions(getContext(), show, requireActivity().getSupportFragmentManager());
                        }
                    });
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    //check for scroll down
                    if (!recyclerView.canScrollVertically(1)) {
                        //Loading data
                        if (!isSeriesList || isLoading) {
                            return;
                        }

                        // The flag is set before the request, so further idle events at the bottom
                        // return early until a result arrives.
                        isLoading = true;
                        swipeRefreshLayout.setRefreshing(true);
                        // page is raised before the request. A failed page is rolled back, so
                        // the next scroll asks for the same page again.
                        page++;
                        requestShows();
                    }
                }
            });
        }
    }

    /**
     * There are three cases: true in favourites mode reads the database on a new thread, false in
     * series mode checks connectivity and then requests the current page, and any other pairing
     * does nothing. So onViewCreated's call only loads series lists, and onResume's background
     * call only loads favourites.
     */
    private void loadShows(boolean inBackground) {
        if (getContext() != null && getActivity() != null) {
            if (inBackground && !isSeriesList) {
                //refresh favourite list
                new Thread(() -> refreshFavourites()).start();
                return;
            } else if (!inBackground && isSeriesList) {
                // Uses showData, which series mode reads from KEY_DATA in onViewCreated.
                HomeActivity.getInstance().setTitle(showData.getName());

                if (!NetworkUtils.isOnline(getContext())) {
                    ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
                    swipeRefreshLayout.setRefreshing(false);

                    // Cleared so that a later scroll can try again once connectivity returns.
                    isLoading = false;
                    return;
                }
            } else {
                return;
            }
            swipeRefreshLayout.setRefreshing(true);
            requestShows();
        }
    }

    /**
     * Requests page number page of showData's children, tagged with the ShowsPage class name so
     * that onStop can cancel it. Only the series path reaches it, since showData is null for
     * favourites.
     */
    private void requestShows() {
        new ShowsPage(getContext(), ShowsPage.getClassName()).getShowsPage(showData.getId(), page, new ShowsPage.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
                handleResult(status, data);
            }
        });
    }

    /**
     * Pull-to-refresh resets paging and reloads the active mode: series fetches page 1 from the
     * network, and favourites re-reads the database. The connectivity check applies to both modes,
     * so when offline the favourites list is not refreshed either.
     */
    private void refresh() {
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            page = 1;
            loadShows(!isSeriesList);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
            if (getActivity() != null) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
            }
        }
    }

    private void startWebRedirect(String url) {
        // All occurrences of the prefix are stripped. The remainder is what the WebView loader
        // opens and what handleDoubleRedirect later parses as JSON.
        String cloudUrl = url.replace("myWebDoubleRedirect_", "");
        if (getView() == null) {
            return;
        }
        WebView webView = getView().findViewById(R.id.shows_webView);
        // The spinner stays on for the whole redirect and goes off only when handleResult or
        // processData finishes.
        swipeRefreshLayout.setRefreshing(true);
        DoubleRedirectLoader.ResultCallback resultCallback = (result, error) -> handleDoubleRedirect(cloudUrl, result, error);
        webRedirectLoader = new DoubleRedirectLoader(getContext(), resultCallback, webView, cloudUrl);
        webRedirectLoader.load();
    }

    /**
     * On success, the stripped payload is read as JSON. Its "url" field, or an empty string if it
     * is missing or unparsable, addresses a ShowsRedirect request together with the loader's
     * second value. On failure, the loader's values go straight to handleResult. Nothing happens
     * once onStop has set webRedirectLoader to null.
     */
    private void handleDoubleRedirect(String dataCloudUrl, String result, String error) {
        a.a("Dev_test: ShowsFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", error);
        if (webRedirectLoader != null && result.equals("success")) {
            String resultUrl = "";
            try {
                JSONObject redirectUrlObject = new JSONObject(dataCloudUrl);
                if (!StringUtils.isEmpty(redirectUrlObject.getString("url"))) {
                    resultUrl = redirectUrlObject.getString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            redirectLoader = new ShowsRedirect(getContext(), ShowsRedirect.getClassName());
            redirectLoader.getShowsByDoubleRedirect(resultUrl, error, new ShowsRedirect.ResultCallback() {
                @Override
                public void onResult(String result, String error) {
                    a.a("Dev_test: ShowsFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", error);
                    // Results pass through only while a second-stage loader is set.
                    if (redirectLoader != null) {
                        handleResult(result, error);
                    }
                }
            });
        } else if (webRedirectLoader != null) {
            handleResult(result, error);
        }
    }

    /**
     * Common sink for direct and redirected responses, where data is the payload on success and
     * the toast text on failure. A failure also ends loading and undoes the page step, which never
     * goes below 1.
     */
    private void handleResult(String result, String data) {
        if (getContext() != null && getActivity() != null) {
            if (result.equals("success")) {
                processData(data);
            } else {
                ToastHelper.show(data, getActivity(), Toast.LENGTH_SHORT);
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                if (page > 1) {
                    page--;
                }
            }
        }
    }

    private void processData(String data) {
        // prefixed data has to be resolved through the web redirect first
        if (!data.contains("myWebDoubleRedirect_")) {
            // Page 1 replaces the list and later pages are appended. For example, a refresh sets
            // page 1 so items is cleared, while a scroll to page 3 adds to the rows of pages 1 and
            // 2.
            if (page == 1) {
                items.clear();
            }
            items.addAll(ShowData.fromJsonArray(data));
            // Ads are added only with the first page, and only when a settings config is
            // available.
            if (page == 1) {
                if (getContext() != null && SettingsHelper.getInstance(getContext()) != null && SettingsHelper.getInstance(getContext()).getConfig() != null) {
                    AdManager.addNativeAdToRecycle(getContext(), items, adapter, 5,
                            SettingsHelper.getInstance(getContext()).getConfig().getAdUnitId());
                }
            }

            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
            adapter.notifyDataSetChanged();
        } else {
            // page is left unchanged here, so the redirected data is later cleared or appended as
            // the same page.
            startWebRedirect(data);
        }
    }

    /**
     * Runs on the worker thread started by loadShows. It serializes adapter.getShows() and the
     * database's "fav" rows to JSON and compares the two strings. items is replaced only when the
     * new JSON is non-empty and different, and both the replacement and the spinner update are
     * posted to the UI thread.
     */
    private void refreshFavourites() {
        if (getContext() != null && getActivity() != null) {
            String currentFavJson = adapter != null
                    ? ShowData.toJsonList(new ArrayList<>(adapter.getShows()))
                    : null;

            ArrayList<ShowData> favList = (ArrayList<ShowData>) ShowDatabase
                    .getInstance(getContext()).showDao()
                    .getByType("fav");

            String newFavJson = ShowData.toJsonList(favList);
            // Favourites JSON that StringUtils.isEmpty reports as empty counts as no change, so
            // the list keeps its rows.
            boolean updated = !StringUtils.isEmpty(newFavJson) && !newFavJson.equals(currentFavJson);

            a.a("Dev_test: favourite Updated: %s", updated);

            if (updated) {
                // items is changed on the UI thread together with the adapter update.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        items.clear();
                        items.addAll(favList);
                        updateAdapter();
                    });
                }
            } else if (getActivity() != null) {
                getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
            }
        }
    }

    /**
     * Runs on the UI thread after items has been filled. It adds native ads when a config is
     * available, then ends loading and redraws the grid.
     */
    private void updateAdapter() {
        if (getContext() != null && SettingsHelper.getInstance(getContext()) != null && SettingsHelper.getInstance(getContext()).getConfig() != null) {
            AdManager.addNativeAdToRecycle(getContext(), items, adapter, 5,
                    SettingsHelper.getInstance(getContext()).getConfig().getAdUnitId());
        }
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;

        adapter.notifyDataSetChanged();
    }

    /**
     * Favourites mode only: removes selectedShow from items by equality and tells the adapter
     * which position went away. It depends on an earlier long press having set selectedShow to an
     * entry that is still in the list.
     */
    public void removeCurrentItem() {
        if (!isSeriesList) {
            // favourites list mode: remove the selected element
            a.a("Dev_test: removeItemFromListView:");
            int index = items.indexOf(selectedShow);
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.series_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // action_search calls Navigator.openAbout. Every item returns true, so no selection falls
        // through to other handlers.
        if (id == R.id.action_search) {
            Navigator.openAbout(getContext());
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() != null) {
            // Only the layout manager is replaced, while items, adapter and page are kept.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                    AppUtils.getScreenSizeInUnits(getContext(), 128.0f, newConfig.orientation)));
        }
    }

    /**
     * Returns the resumed instance or null, so callers must handle null.
     */
    public static ShowsFragment getInstance() {
        return current;
    }
}
