/*
 * Fetches the show topics list through ShowsTopicsApi and shows it in a grid, with native ads
 * added with the argument 5. onViewCreated builds the recycler (list plus adapter), then the swipe
 * layout, and only then starts the first load, because loadShows uses both. Pull-to-refresh goes
 * through checkNetworkAndLoad. The refresh spinner doubles as an in-flight flag: onStop cancels
 * the tagged requests and, if the spinner was still showing, marks the load to be restarted in
 * onResume.
 */
package com.zallavan.livedramb.fragments2;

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

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.shows.adapter.ShowsAdapter;
import com.zallavan.livedramb.network3.ShowsTopicsApi;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SeriesFragment extends Fragment {
    /**
     * Created in setupRecycler and shared with the adapter; loads clear and refill it rather than
     * replacing it.
     */
    private List<Object> shows;
    private SwipeRefreshLayout swipeRefresh;
    private ShowsAdapter showsAdapter;
    private RecyclerView recyclerView;
    /**
     * True only when onStop interrupted a running load; onResume consumes and resets it.
     */
    private boolean reloadOnResume;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_shows_topics, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getContext() == null) {
            return;
        }
        setHasOptionsMenu(true);

        AdHelper.showInterstitial(getContext(), getActivity());
        // Must come before setupSwipeRefresh and loadShows, since both the load and its callback
        // use showsAdapter and shows.
        setupRecycler(view);
        setupSwipeRefresh(view);

        loadShows();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.series_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_search) {
            Navigator.openDefaultFragment(getContext());
        }
        // All menu selections are reported as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null) {
            return;
        }
        HomeActivity.getInstance().setActionBarTitle(
                getContext().getResources().getString(R.string.series)
        );

        // A load that was cancelled in onStop is started again here.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadShows();
        }
    }

    @Override
    public void onStop() {
        // The spinner still turning means the load never finished, so it is noted here before the
        // cancel below discards it.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) reloadOnResume = true;
        RequestManager.getInstance(getContext()).cancelPendingRequests(ShowsTopicsApi.getClassName());
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (getContext() == null) {
            return;
        }
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScaledScreenSize(getContext(), 128, configuration.orientation)));
    }

    /**
     * When offline, it shows a toast and stops the spinner without sending anything. Otherwise it
     * turns the spinner on and sends one ShowsTopicsApi request whose callback fills the grid.
     */
    private void loadShows() {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        if (!NetworkUtils.isOnline(getContext())) {
            ToastHelper.show(getResources().getString(R.string.message_no_internet),
                    getActivity(), Toast.LENGTH_SHORT);
            swipeRefresh.setRefreshing(false);
            return;
        }
        swipeRefresh.setRefreshing(true);
        final ShowsTopicsApi topicWebRequest = new ShowsTopicsApi(getContext(), ShowsTopicsApi.getClassName());
        topicWebRequest.fetchShowsTopics((status, data) -> {
            // The callback can arrive after the fragment has lost its context or activity; it is
            // dropped in that case.
            if (Objects.isNull(getContext()) || Objects.isNull(getActivity())) {
                return;
            }
            // Any status other than "success" treats data as message text and shows it in a toast.
            if (status.equals("success")) {
                shows.clear();
                shows.addAll(ShowData.fromJsonArray(data));
                // Ads are inserted after the rows are added and before the single notify, so the
                // grid redraws once.
                AdHelper.addNativeAdToRecycle(getContext(), shows, showsAdapter, 5,
                        SettingsStore.getSettings(getContext()).getAdsModel().getHomeNat());
                swipeRefresh.setRefreshing(false);
                showsAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Target of the swipe gesture; the offline toast is skipped when no activity is attached, and
     * the spinner is stopped either way.
     */
    private void checkNetworkAndLoad() {
        if (getContext() == null || !NetworkUtils.isOnline(getContext())) {
            swipeRefresh.setRefreshing(false);
            if (getActivity() != null) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet),
                        getActivity(), Toast.LENGTH_SHORT);
            }
        } else {
            loadShows();
        }
    }

    private void setupRecycler(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScaledScreenSize(getContext(), 128, getActivity().getResources().getConfiguration().orientation)));
        // A new list for each view; the adapter below is bound to this instance.
        this.shows = new ArrayList<>();

        showsAdapter = new ShowsAdapter(getContext(), shows, R.layout.item_grid,
                R.layout.item_grid_ad, R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext,
                new ShowsAdapter.ClickListener() {
                    @Override
                    public void onClick(Object obj) {
                        ShowData destinationShow = (ShowData) obj;
                        // Opens the show info screen; the history and search grids call
                        // openShowFragment instead.
                        Navigator.openShowInfoFragment(getContext(), destinationShow);
                    }
                    // Long clicks have no action in this grid.
                    @Override
                    public void onLongClick4(Object obj) {
                    }
                });
        recyclerView.setAdapter(showsAdapter);
    }

    private void setupSwipeRefresh(View view) {
        if (getContext() == null) {
            return;
        }
        swipeRefresh = view.findViewById(R.id.swipeContainer);
        // Pull-to-refresh also passes the network check before loadShows runs.
        swipeRefresh.setOnRefreshListener(this::checkNetworkAndLoad);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark);
    }

}
