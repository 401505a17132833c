/*
 * Shows a grid of apps fetched from the server, with swipe-to-refresh, and opens a dialog for the
 * tapped app. The column count comes from AppUtils.getScaledScreenSize with 120 and the
 * orientation, and is computed at setup and again on each configuration change. loadApps clears
 * and refills the list the adapter holds and keeps an in-flight flag. onStop cancels pending
 * requests by their tag and copies that flag into reloadOnStart, so onStart fetches again when a
 * load was cut off.
 */
package com.zallavan.livedramb.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedramb.adapter.AppGridAdapter;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.models.data.AppModel;
import com.zallavan.livedramb.network2.OurAppsRequest;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.ToastHelper;

import java.util.ArrayList;

public class OurAppsFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ArrayList<AppModel> apps;
    private AppGridAdapter adapter;
    /**
     * True from the start of a fetch until its callback runs or onStop cancels it.
     */
    private boolean fetchInFlight;
    /**
     * Copied from fetchInFlight in onStop and consumed once by onStart.
     */
    private boolean reloadOnStart;

    private void loadApps() {
        if (getContext() == null || getActivity() == null) return;

        if (!NetworkUtils.isOnline(getContext())) {
            ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
            swipeRefresh.setRefreshing(false);
            return;
        }

        swipeRefresh.setRefreshing(true);
        // Set only after the offline check, so an offline attempt leaves it false and never causes
        // a reload in onStart.
        fetchInFlight = true;

        new OurAppsRequest(getContext(), OurAppsRequest.getClassName()).fetchOurApps(new OurAppsRequest.OurAppsCallback() {
            @Override
            public void onResult(String status, String result) {
                // Cleared before the detached check, so a late callback still marks the fetch as
                // finished even when its result is dropped.
                fetchInFlight = false;
                if (getContext() == null || getActivity() == null) return;

                if (status.equals("success")) {
                    apps.clear();
                    apps.addAll(AppModel.parseList(result));
                    swipeRefresh.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure, result is shown as the message, and the grid keeps its previous
                    // apps.
                    ToastHelper.show(result, getActivity(), Toast.LENGTH_SHORT);
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void openApp(AppModel app) {
        DialogLauncher.showAppDialog(getContext(), app, getActivity().getSupportFragmentManager());
    }

    /**
     * Swipe handler: with no context or no network it only stops the spinner and shows the
     * no-internet toast; otherwise it delegates to loadApps.
     */
    private void refreshApps() {
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            loadApps();
        } else {
            swipeRefresh.setRefreshing(false);
            if (getActivity() != null) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
            }
        }
    }

    private void setupRecyclerView(View view) {
        if (getContext() == null || getActivity() == null) return;

        recyclerView = view.findViewById(R.id.recycleview);
        // The column count depends on the current orientation; onConfigurationChanged repeats this
        // calculation with the new orientation.
        int columns = AppUtils.getScaledScreenSize(getContext(), 120.0F, getActivity().getResources().getConfiguration().orientation);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), columns));

        apps = new ArrayList<>();
        adapter = new AppGridAdapter(getActivity(), apps, this::openApp);
        recyclerView.setAdapter(adapter);
    }

    private void setupSwipeRefresh(View view) {
        if (getContext() == null) return;

        swipeRefresh = view.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(this::refreshApps);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_our_apps, container, false);

        if (getContext() == null) return root;

        setupRecyclerView(root);
        setupSwipeRefresh(root);

        loadApps();

        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() == null) return;

        int columns = AppUtils.getScaledScreenSize(getContext(), 120.0F, newConfig.orientation);
        // Only the layout manager is replaced; the adapter and its list stay as they are.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), columns));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when HomeActivity has an instance to receive it.
        if (getContext() == null || HomeActivity.getInstance() == null) return;
        HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.drawer_item_our_apps));
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fetch that was cancelled by onStop is started again when the fragment comes back.
        if (reloadOnStart && !fetchInFlight) {
            reloadOnStart = false;
            loadApps();
        }
    }

    @Override
    public void onStop() {
        // The flag is read before it is cleared, and it is cleared because the pending request is
        // cancelled on the next line.
        reloadOnStart = fetchInFlight;
        fetchInFlight = false;
        RequestManager.getInstance(getContext()).cancelPendingRequests(OurAppsRequest.getClassName());
        super.onStop();
    }

}
