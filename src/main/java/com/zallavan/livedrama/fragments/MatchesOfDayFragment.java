/*
 * Shows the day's matches in a swipe-to-refresh list that also holds native ads, and opens a live
 * channel when a match is tapped. onCreateView builds the list and the swipe layout first, because
 * loadMatches uses the shared matches list, the adapter and swipeRefreshLayout. It also asks for
 * live entries by topic, which the tap handler later reads back from LiveDatabase with the same
 * topic arguments. onStop cancels match requests by tag and sets loadCancelled if a refresh was
 * still running, so that onStart loads again.
 */
package com.zallavan.livedrama.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.MatchesRecycleAdapter;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedrama.chat.sync.LiveByTopicRequester;
import com.zallavan.livedrama.chat.sync.MatchesRequest;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.data.MatchModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

import m.a.a;

public class MatchesOfDayFragment extends Fragment {

    /**
     * Backing list given to the adapter; it holds MatchModel items mixed with ad entries, hence
     * Object. Loads clear and refill it in place so the adapter keeps reading the same reference.
     */
    private List<Object> matches;
    private MatchesRecycleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by onStop only while the spinner is showing, meaning a fetch had not returned yet;
     * loadMatches clears it on every run.
     */
    private boolean loadCancelled;

    public MatchesOfDayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_matches_of_day, container, false);

        // With no context, no views are set up and swipeRefreshLayout, matches and adapter stay
        // null.
        if (getContext() == null) return v;

        AdManager.showInterstitial(getContext(), getActivity());
        // Order matters: setupRecyclerView creates matches and adapter, and setupSwipeRefresh
        // assigns swipeRefreshLayout, all of which loadMatches below uses.
        setupRecyclerView(v);
        setupSwipeRefresh(v);

        // Uses the same "tv" and "ar_4" arguments that the click handler passes to getAllByTopic,
        // so a match can only open a channel that is stored under those arguments.
        LiveByTopicRequester request = new LiveByTopicRequester(getContext(), LiveByTopicRequester.getClassName());
        request.sendRequest("tv", "ar_4");

        loadMatches();
        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null)
            HomeActivity.getInstance().setToolbarTitle(getContext().getResources().getString(R.string.match_today));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeats a load that onStop interrupted.
        if (loadCancelled) loadMatches();
    }

    @Override
    public void onStop() {
        // Records the interruption before cancelling, while the spinner still shows the fetch as
        // pending.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) loadCancelled = true;
        // Uses the same tag that loadMatches passes to the MatchesRequest constructor.
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(MatchesRequest.getClassName());
        super.onStop();
    }

    private void loadMatches() {
        if (getContext() == null || getActivity() == null) return;
        loadCancelled = false;

        // When offline, no request is sent and the list keeps what it showed before.
        if (!(NetworkUtils.isOnline(getContext()))) {
            ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), 0);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
        MatchesRequest request = new MatchesRequest(getContext(), MatchesRequest.getClassName());
        request.fetchMatches(new MatchesRequest.MatchesCallback() {
            @Override
            public void onResult(String status, String result) {
                // The callback may run after the fragment is detached; without this check the
                // getContext() calls below would get null.
                if (getContext() == null || getActivity() == null) return;

                // Only the literal "success" counts; any other status treats result as a message
                // and shows it in a toast.
                if (status.equals("success")) {
                    matches.clear();
                    matches.addAll(MatchModel.parseList(result));
                    // Ads go into matches before notifyDataSetChanged, so the adapter redraws
                    // matches and ads in one pass; the 3 and the configured native ad type are
                    // passed through unchanged.
                    AdManager.addNativeAdToRecycle(getContext(), matches, adapter, 3,
                            SettingsHelper.getInstance(getContext()).getSettings().getNativeAdsType());
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    a.a("Dev_test: MatchesOfDayFragment: result = %s", result);
                } else {
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });

    }

    /**
     * Swipe handler; when offline it turns off the spinner that the swipe gesture started.
     */
    private void refreshMatches() {
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            loadMatches();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (getActivity() == null) return;

            ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), -1);

        }
    }

    private void setupRecyclerView(View v) {
        if (getContext() == null || getActivity() == null) return;

        RecyclerView recyclerView = v.findViewById(R.id.recycleview);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        matches = new ArrayList<>();
        adapter = new MatchesRecycleAdapter(getActivity(), matches,
                R.layout.item_match,
                R.layout.item_ad_unified,
                R.layout.item_match_ad_startapp,
                R.layout.item_match_ad_appnext,
                new MatchesRecycleAdapter.MatchListener() {
                    @Override
                    public void onClick(final Object match) {
                        if (getContext() == null || getActivity() == null) return;

                        // The cast assumes each item that reaches onClick is a MatchModel.
                        MatchModel m = (MatchModel) match;
                        // A match with an empty URL is reported as not yet broadcast, and no
                        // channel lookup runs.
                        if (!StringUtils.isEmpty(m.getUrl())) {
                            List<LiveModel> allLiveByTopic = LiveDatabase.getInstance(getContext())
                                    .getLiveDao().getAllByTopic("tv", "ar_4");
                            // Fall back to the default channel when the match has none
                            if (StringUtils.isEmpty(m.getChannel())) m.setChannel("live_tv_beinsport1");
                            // Opens the first stored live entry whose id equals the match's
                            // channel; if none matches, nothing opens and no message is shown.
                            for (int i = 0; i < allLiveByTopic.size(); i++) {
                                if (allLiveByTopic.get(i).getIdLive().equals(m.getChannel())) {
                                    Navigator.openLive(getContext(), allLiveByTopic.get(i));
                                    break;
                                }
                            }
                        } else {
                            ToastHelper.show(getResources().getString(R.string.message_broadcast_is_not_available_yet), getActivity(), -1);
                        }
                    }

                    @Override
                    public void onLongClick3(Object video) {
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    private void setupSwipeRefresh(View v) {
        if (getContext() == null) return;

        swipeRefreshLayout = v.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshMatches());
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark);
    }
}
