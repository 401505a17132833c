/*
 * Fetches a list of apps over the network and shows them in a grid with swipe-to-refresh; tapping
 * an app opens a details dialog. The grid layout manager is built from
 * AppUtils.getScreenSizeInUnits with 120 and the current orientation, and it is rebuilt when the
 * configuration changes. loadApps fills the apps list shared with the adapter and drives the
 * spinner, so onCreateView sets up both views before the first load. onStop cancels requests
 * tagged with OurAppsRequest and sets loadCancelled if a load was pending, and onStart then
 * reloads.
 */
package com.zallavan.livedrama.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.AppGridAdapter;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedrama.chat.sync.OurAppsRequest;
import com.zallavan.livedrama.dialogs.DialogNavigator;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.models.data.AppModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;

public class OurAppsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with the adapter; loads clear and refill it in place rather than replacing it.
     */
    private ArrayList<AppModel> apps;
    private AppGridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * True only when onStop saw the spinner still running; loadApps resets it.
     */
    private boolean loadCancelled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_our_apps, container, false);

        if (getContext() == null) return v;

        // Order matters: loadApps needs apps, adapter and swipeRefreshLayout, which these two
        // calls create.
        setupRecyclerView(v);
        setupSwipeRefresh(v);
        loadApps();

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getContext() == null) return;

        // A new layout manager is built from the new orientation, so the grid is recomputed while
        // the adapter and its data stay in place.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScreenSizeInUnits(getContext(), 120.0F,
                        newConfig.orientation)));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the other screens, this also checks HomeActivity.getInstance() for null before
        // setting the title.
        if (getContext() == null || HomeActivity.getInstance() == null) return;

        HomeActivity.getInstance().setToolbarTitle(getContext().getResources().getString(R.string.drawer_item_our_apps));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loadCancelled) loadApps();
    }

    @Override
    public void onStop() {
        // A spinner that is still showing means the fetch had not returned, so onStart has to
        // repeat it.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) loadCancelled = true;
        // Same tag that loadApps passes to the OurAppsRequest constructor.
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(OurAppsRequest.getClassName());
        super.onStop();
    }

    private void loadApps() {
        if (getContext() == null || getActivity() == null) return;
        loadCancelled = false;

        // When offline, no request is sent and the grid keeps its previous contents.
        if (!(NetworkUtils.isOnline(getContext()))) {
            ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
        OurAppsRequest request = new OurAppsRequest(getContext(), OurAppsRequest.getClassName());
        request.fetchOurApps(new OurAppsRequest.OurAppsCallback() {
            @Override
            public void onResult(String status, String result) {
                // The reply can come after detach; the early return stops the toast and view
                // updates below.
                if (getContext() == null || getActivity() == null) return;

                if (status.equals("success")) {
                    // On success the whole list is replaced; on failure the old list stays and
                    // result is shown as the message.
                    apps.clear();
                    apps.addAll(AppModel.parseList(result));
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastHelper.show(result, getActivity(), Toast.LENGTH_SHORT);
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });

    }

    private void refreshApps() {
        // Covers both a missing context and being offline, and turns off the spinner that the
        // swipe started.
        if (getContext() == null || !NetworkUtils.isOnline(getContext())) {
            swipeRefreshLayout.setRefreshing(false);
            if (getActivity() == null) return;
            ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
        } else {
            loadApps();
        }
    }

    private void openApp(AppModel m) {
        DialogNavigator.showAppDetailsDialog(getContext(), m,
                getActivity().getSupportFragmentManager());
    }

    private void setupRecyclerView(View v) {
        if (getContext() == null || getActivity() == null) return;

        recyclerView = v.findViewById(R.id.recycleview);
        // The int returned for 120 and the current orientation is the second constructor argument
        // of the grid layout manager, just as in onConfigurationChanged.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScreenSizeInUnits(getContext(), 120.0F,
                        getActivity().getResources().getConfiguration().orientation)));
        apps = new ArrayList<>();
        adapter = new AppGridAdapter(getActivity(), apps,
                model -> openApp(model));
        recyclerView.setAdapter(adapter);
    }

    private void setupSwipeRefresh(View v) {
        if (getContext() == null) return;

        swipeRefreshLayout = v.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshApps());
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark);
    }

}
