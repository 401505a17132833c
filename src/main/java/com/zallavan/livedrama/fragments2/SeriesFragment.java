/*
 * Loads a list of shows from the network through ShowsTopics and shows it in a pull-to-refresh
 * grid with AdManager entries added. onViewCreated builds the list and adapter, then the refresh
 * layout, and only then starts the first load, because loadShows and its callback use all three. A
 * swipe calls refreshShows, which checks connectivity before loading. If the fragment stops while
 * a load is running, onStop cancels the tagged requests and records this in loadCancelled, and the
 * next onStart loads again. Clicking a show opens its info screen; long presses do nothing.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.adapter.ShowsAdapter;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.network2.ShowsTopics;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

public class SeriesFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ShowsAdapter adapter;
    private List<Object> items;
    /**
     * True only when onStop found a refresh in progress; reset at the start of each loadShows, so
     * one interrupted load leads to at most one reload in onStart.
     */
    private boolean loadCancelled;

    /**
     * Needs refreshLayout, items and adapter to exist, so it must run after setupRecyclerView and
     * setupRefreshLayout. When offline it shows a toast and stops the spinner without sending a
     * request.
     */
    private void loadShows() {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        loadCancelled = false;
        if (!NetworkUtils.isOnline(getContext())) {
            ToastHelper.show(getResources().getString(R.string.message_no_internet),
                    getActivity(), Toast.LENGTH_SHORT);
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        ShowsTopics showsTopics =
                new ShowsTopics(getContext(), ShowsTopics.getClassName());
        showsTopics.getShowsTopics(new ShowsTopics.ResultCallback() {
            @Override
            public void onResult(String result, String data) {
                // The response can arrive after the fragment has detached, so the context is
                // checked again before touching the views.
                if (getContext() == null || getActivity() == null) {
                    return;
                }
                // On "success", data is a JSON array that replaces items entirely, so repeated
                // refreshes do not pile up entries. Any other result shows data itself as the
                // toast text.
                if (result.equals("success")) {
                    items.clear();
                    items.addAll(ShowData.fromJsonArray(data));
                    // Ad entries are added after the shows are in the list, using 5 where
                    // HistoryFragment uses 3.
                    AdManager.addNativeAdToRecycle(getContext(), items, adapter, 5,
                            SettingsHelper.getInstance(getContext()).getSettings().getAdSettings());
                    refreshLayout.setRefreshing(false);
                    adapter.n();
                } else {
                    Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Swipe handler; when there is no context or no connection it still stops the spinner the
     * swipe started, and it shows the toast only while an activity is attached.
     */
    private void refreshShows() {
        final boolean online = getContext() != null
                && NetworkUtils.isOnline(getContext());
        if (online) {
            loadShows();
        } else {
            refreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet),
                        getActivity(), Toast.LENGTH_SHORT);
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
        // This one list is shared with the adapter; later loads clear and refill it in place,
        // which keeps the adapter pointing at the same contents.
        items = new ArrayList<>();
        adapter = new ShowsAdapter(getContext(), items,
                R.layout.item_grid, R.layout.item_grid_ad,
                R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext,
                new ShowsAdapter.ItemListener() {
            @Override
            public void onItemClick(Object item) {
                ShowData showData = (ShowData) item;
                Navigator.openShowInfo(getContext(), showData);
            }

            @Override
            public void onItemLongClick(Object item) {
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void setupRefreshLayout(View view) {
        if (getContext() == null) {
            return;
        }
        refreshLayout = view.findViewById(R.id.swipeContainer);
        refreshLayout.setOnRefreshListener(this::refreshShows);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() == null) {
            return;
        }
        // Recomputes the column count for the new orientation with the same 128 argument used at
        // setup.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScreenSizeInUnits(getContext(), 128, newConfig.orientation)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.series_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shows_topics, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item calls Navigator.openAbout, and every item is reported handled.
        if (item.getItemId() == R.id.action_search) {
            Navigator.openAbout(getContext());
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.series));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only after a load that onStop interrupted; a start after a completed load does
        // nothing.
        if (loadCancelled) loadShows();
    }

    @Override
    public void onStop() {
        // Recorded before the requests are cancelled, so onStart knows the list may never have
        // been filled.
        if (refreshLayout != null && refreshLayout.isRefreshing()) loadCancelled = true;
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ShowsTopics
                .getClassName());
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            return;
        }
        setHasOptionsMenu(true);
        AdManager.showInterstitial(getContext(), getActivity());
        // Order matters: the list and adapter first, then the refresh layout, then loadShows,
        // which uses both.
        setupRecyclerView(view);
        setupRefreshLayout(view);
        loadShows();
    }
}
