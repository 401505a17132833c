/*
 * Shows the day's matches in a swipe-to-refresh list that mixes match rows with ad rows, and opens
 * a live stream when a match is tapped. onCreateView builds the list and the refresh control,
 * sends a topic request for the same "tv" topic the click handler later reads from the database,
 * and starts the first load. loadMatches clears and refills the list the adapter already holds, so
 * a notifyDataSetChanged is enough to show new rows. onStop cancels pending match requests by
 * their tag and notes whether a load was still showing, so that onResume can start it again. A tap
 * opens the stored live whose id equals the match's channel.
 */
package com.zallavan.livedramb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedramb.adapter.MatchesAdapter;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.MatchModel;
import com.zallavan.livedramb.network2.MatchesRequest;
import com.zallavan.livedramb.network2.TopicRequest;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MatchesOfDayFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shared with the adapter built in setupRecyclerView; loadMatches only clears and refills it,
     * so the adapter keeps pointing at the same list.
     */
    private List<Object> matches;
    private MatchesAdapter adapter;
    /**
     * Set by onStop when the refresh spinner was still on, meaning a load was cut off by the
     * cancel; read and reset by onResume.
     */
    private boolean reloadOnResume;

    private void loadMatches() {
        // Context and activity are both needed for resources, settings and toasts; if either is
        // missing the fragment is detached and the load is skipped.
        if (getContext() == null || getActivity() == null) return;

        if (!NetworkUtils.isOnline(getContext())) {
            ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
            swipeRefresh.setRefreshing(false);
            return;
        }

        // The spinner is turned on here, not only by the swipe gesture, so the first load from
        // onCreateView and a reload from onResume also show it, and onStop can read it to decide
        // on a reload.
        swipeRefresh.setRefreshing(true);
        // The request is tagged with MatchesRequest.getClassName(), the same tag onStop passes to
        // cancelPendingRequests.
        new MatchesRequest(getContext(), MatchesRequest.getClassName()).fetchMatches(new MatchesRequest.MatchesCallback() {
            @Override
            public void onResult(String status, String result) {
                // The callback can arrive after the fragment is detached; in that case the result
                // is dropped.
                if (getContext() == null || getActivity() == null) return;

                if (status.equals("success")) {
                    // Old rows, ads included, are removed first, so a refresh replaces the list
                    // instead of appending to it.
                    matches.clear();
                    matches.addAll(MatchModel.parseList(result));

                    String amount = SettingsStore.getSettings(getContext()).getAdsModel().getSportNat();
                    // Ads are inserted into the same list with 3 and the sportNat setting as
                    // arguments, before the notify, so one redraw shows matches and ads together.
                    AdHelper.addNativeAdToRecycle(getContext(), matches, adapter, 3, amount);

                    swipeRefresh.setRefreshing(false);
                    adapter.notifyDataSetChanged();

                    Timber.d("Dev_test: MatchesOfDayFragment: result = %s", result);
                } else {
                    // On failure, result carries the message shown to the user, and the list keeps
                    // its previous rows.
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Swipe handler: with no context or no network it only stops the spinner and shows the
     * no-internet toast with -1 as the duration argument; otherwise it delegates to loadMatches.
     */
    private void refreshMatches() {
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            loadMatches();
        } else {
            swipeRefresh.setRefreshing(false);
            if (getActivity() != null) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), -1);
            }
        }
    }

    private void setupRecyclerView(View view) {
        if (getContext() == null || getActivity() == null) return;

        RecyclerView recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(mDividerItemDecoration);

        matches = new ArrayList<>();
        // One match layout and three ad layouts are handed to the adapter, which uses them for the
        // two kinds of rows in the shared list.
        adapter = new MatchesAdapter(getActivity(), matches, R.layout.item_match, R.layout.item_ad_unified, R.layout.item_match_ad_startapp, R.layout.item_match_ad_appnext, new MatchesAdapter.MatchListener() {
            @Override
            public void onItemClicked(Object item) {
                if (getContext() == null || getActivity() == null) return;

                MatchModel match = (MatchModel) item;
                // A match with an empty url counts as not yet broadcast and falls through to the
                // toast at the end.
                if (!StringUtils.isEmpty(match.getUrl())) {
                    // Reads the stored lives for the same "tv" topic that onCreateView requests
                    // from the server.
                    ArrayList<LiveModel> lives = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).getLiveDao().getByTopic("tv", "ar_4");

                    // fall back to the default channel when the match names none
                    if (StringUtils.isEmpty(match.getChannel())) {
                        // The default is written into the match object itself, so a later tap on
                        // the same match finds the channel already set.
                        match.setChannel("live_tv_beinsport1");
                    }

                    // Linear search by live id: the first live whose id equals the channel is
                    // opened; if none matches, the tap does nothing and no toast is shown.
                    for (int i = 0; i < lives.size(); i++) {
                        LiveModel live = lives.get(i);
                        if (live.getIdLive().equals(match.getChannel())) {
                            Navigator.openLive(getContext(), lives.get(i));
                            return;
                        }
                    }
                    return;
                }

                ToastHelper.show(getResources().getString(R.string.message_broadcast_is_not_available_yet), getActivity(), -1);
            }

            @Override
            public void onItemLongClicked(Object item) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupSwipeRefresh(View view) {
        if (getContext() == null) return;

        swipeRefresh = view.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(() -> refreshMatches());
        swipeRefresh.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_matches_of_day, container, false);
        if (getContext() == null) return root;

        // An interstitial is requested each time the view is created, before the list is built.
        AdHelper.showInterstitial(getContext(), getActivity());
        setupRecyclerView(root);
        setupSwipeRefresh(root);

        new TopicRequest(getContext(), TopicRequest.getClassName()).sendRequest("tv", "ar_4");

        // setupSwipeRefresh must have run first, because loadMatches uses swipeRefresh.
        loadMatches();

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() != null)
            HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.match_today));

        // A load that was cancelled in onStop is started again here.
        if (reloadOnResume) {
            // The flag is cleared before loading so each cut-off load is restarted only once.
            reloadOnResume = false;
            loadMatches();
        }
    }

    @Override
    public void onStop() {
        // This check runs before the cancel: a spinner still on means no response has arrived yet,
        // so the next onResume reloads.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) reloadOnResume = true;
        RequestManager.getInstance(getContext()).cancelPendingRequests(MatchesRequest.getClassName());
        super.onStop();
    }
}
