/*
 * Shows the live channels of one live type, grouped by topic, as a horizontal topic strip above a
 * channel list or grid that loads from the local database in pages of 100 rows. Topics are read on
 * a background thread, then onFirstRun picks a default topic, fills the strip and builds the
 * channel list on the UI thread. Channel pages are also read off the main thread and handed back
 * to the UI thread, which fills liveModels and notifies liveAdapter. While started, EventBus
 * events drive refreshes of topics, channels and the selected topic, and an M3U download triggers
 * a JSON snapshot comparison. Activation type "FG" uses network requests; any other value uses the
 * playlist sync and local database search. The selected topic for each live type is kept in
 * SettingsStore and read by most methods.
 */
package com.zallavan.livedramb.fragments;

import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapter.LiveSearchAdapter;
import com.zallavan.livedramb.adapter.MixedListAdapter;
import com.zallavan.livedramb.adapter.TopicAdapter;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedramb.m3u.loader.ChannelSync;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.network2.LiveSearchRequest;
import com.zallavan.livedramb.network2.LiveTopicsRequest;
import com.zallavan.livedramb.network2.TopicRequest;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.EventTracker;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.ToastHelper;
import com.zallavan.livedramb.models.data.DiffCallback.LiveModelDiffCallback;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.data.TopicModel;
import com.zallavan.livedramb.models.event.CloseLiveFragmentDialog;
import com.zallavan.livedramb.models.event.EmptyLiveTopics;
import com.zallavan.livedramb.models.event.RefreshLiveByTopic;
import com.zallavan.livedramb.models.event.RefreshLiveTopics;
import com.zallavan.livedramb.models.event.SearchLive;
import com.zallavan.livedramb.models.event.UpdateSelectedLiveTopic;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveFragment extends Fragment {

    /**
     * Backing list shared with liveAdapter; typed as Object because AdHelper can insert native ad
     * entries between LiveModel rows. It is cleared and appended only inside the runnable that
     * loadChannels posts to the UI thread.
     */
    private final List<Object> liveModels = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Rows of the most recent page read by loadChannels; updateChannelView uses its size to decide
     * whether the screen changes at all.
     */
    private ArrayList<LiveModel> liveItems;
    /**
     * Replaced as a whole by loadTopics, checkForUpdates and RefreshLiveTopics events, so
     * topicAdapter only sees a new list after refreshTopicAdapter hands it over.
     */
    private ArrayList<TopicModel> topics = new ArrayList<>();
    private TopicAdapter topicAdapter;
    private WrapContentLinearLayoutManager horizontalLayoutManager;
    private MixedListAdapter liveAdapter;
    /**
     * Key for topic selection and every database query here; onViewCreated overrides it from the
     * "type" argument.
     */
    private String liveType = "tv";
    /**
     * Item layout of the current list mode, reused by updateChannelList as the skeleton
     * placeholder layout.
     */
    private int layoutResId;
    /**
     * Non-zero when the fragment serves a multi-player frame: channel clicks open a player in that
     * frame, and the native ads, interstitial, action bar title and mod bar are skipped.
     */
    private int multiPlayerFrame = 0;
    private SearchView searchView;
    /**
     * Cancelled and replaced on each submit, so only the latest query's onFinish runs.
     */
    private CountDownTimer searchTimer;
    private LiveSearchAdapter searchAdapter;
    /**
     * Index-aligned with the rows given to searchAdapter; the item click handler looks rows up by
     * position.
     */
    private ArrayList<LiveModel> searchResults;
    /**
     * Set when a bottom-of-scroll load starts and cleared at the end of updateChannelView, so
     * scroll events during a load do not start another one.
     */
    private boolean isLoadingMore = false;
    private LocalSettingsModel localSettings;
    /**
     * Number of pages already requested; the next scroll page starts at pageIndex * 100.
     */
    private int pageIndex = 0;
    /**
     * Start row of the page most recently requested; on a refresh it becomes the row limit
     * instead.
     */
    private int listOffset;
    private ProgressBar loadingProgressBar;
    private SkeletonScreen channelShimmer;
    private SkeletonScreen topicShimmer;
    /**
     * Computed on the loader thread for refreshes and dispatched to liveAdapter later on the UI
     * thread in updateChannelView.
     */
    private DiffUtil.DiffResult diffResult = null;

    /**
     * Wires the toolbar SearchView the first time the search action is chosen; the null check on
     * searchView makes later calls do nothing.
     */
    private void setupSearch(View view) {
        if (searchView == null && getContext() != null) {
            searchView = (SearchView) view;
            final SearchView.SearchAutoComplete autoComplete = searchView.findViewById(R.id.search_src_text);
            autoComplete.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
            autoComplete.setTextColor(Color.WHITE);
            autoComplete.setDropDownBackgroundResource(android.R.color.holo_blue_light);
            searchAdapter = new LiveSearchAdapter(getContext(), android.R.layout.simple_dropdown_item_1line);
            autoComplete.setAdapter(searchAdapter);

            // Opens the chosen channel after closing the keyboard and restoring the toolbar; in
            // "FG" mode it also sends a TopicRequest for the channel's type and topic.
            autoComplete.setOnItemClickListener((parent, view1, position, id) -> {
                if (getContext() == null || getActivity() == null) {
                    return;
                }
                KeyboardUtils.hideKeyboard(getActivity());
                HomeActivity.getInstance().resetToolbar();

                // Rows with a null URL are ignored.
                if (searchResults.get(position).getUrl() != null) {
                    if (getContext() != null && SettingsStore.getActivationType(getContext()).equals("FG")) {
                        new TopicRequest(getContext(), "search_live").sendRequest(searchResults.get(position).getType(),
                                searchResults.get(position).getIdTopic());
                    }
                    Navigator.openLive(getContext(), searchResults.get(position));
                }
            });
            autoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Any focus change that leaves the text field unfocused restores the toolbar.
                    if (!autoComplete.isFocused()) {
                        HomeActivity.getInstance().resetToolbar();
                    }
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (searchTimer != null)
                        searchTimer.cancel();
                    // Debounce the search while the user is typing
                    searchTimer = new CountDownTimer(400L, 500L) {
                        public void onTick(long millisUntilFinished) {
                        }

                        // Runs once the 400 ms delay passes without another submit; the empty
                        // onTick only satisfies the abstract class.
                        public void onFinish() {
                            // Queries shorter than two characters are ignored, so "a" runs no
                            // search while "ab" does.
                            if (!StringUtils.isEmpty(query) && query.length() > 1) {
                                if (getContext() == null || getActivity() == null) {
                                    return;
                                }
                                // A single placeholder row carrying the searching message is shown
                                // until real results replace it.
                                LiveModel liveModel = new LiveModel();
                                liveModel.setName(getResources().getString(R.string.message_searching));
                                liveModel.setImgUrl("Searching");
                                searchResults = new ArrayList<>();
                                searchResults.add(liveModel);
                                searchAdapter.setItems(searchResults);
                                // The dropdown is only refreshed while the search view is
                                // expanded; the items are still stored when it is collapsed.
                                if (!searchView.isIconified()) {
                                    searchAdapter.notifyDataSetChanged();
                                }

                                if (SettingsStore.getActivationType(getContext()).equals("FG")) {
                                    new LiveSearchRequest(getContext(), LiveSearchRequest.getClassName()).searchLive(query, new LiveSearchRequest.SearchCallback() {
                                        @Override
                                        public void onResult(String status, String message, SearchLive searchLive) {
                                            if (getActivity() == null || getContext() == null) {
                                                return;
                                            }
                                            Timber.d("Dev_test: SearchLive: %s", liveType);
                                            if (status.equals("success")) {
                                                // A successful reply replaces the placeholder with
                                                // the server's channel list; on failure the message
                                                // is shown as a toast and the placeholder stays.
                                                searchResults = searchLive.getChannelItemList();
                                                searchAdapter.setItems(searchResults);
                                                if ((!searchView.isIconified()))
                                                    searchAdapter.notifyDataSetChanged();
                                            } else {
                                                ToastHelper.show(message, getActivity(), Toast.LENGTH_SHORT);
                                            }

                                        }
                                    });
                                } else {
                                    // Outside "FG" mode the search is a name lookup in the local
                                    // database, and its rows become the dropdown items.
                                    searchResults = (ArrayList) LiveDatabase.getInstance(getContext()).getLiveDao().searchByName(query);
                                    searchAdapter.setItems(searchResults);
                                    if (!searchView.isIconified())
                                        searchAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }.start();
                    // Returning false leaves the SearchView's default submit handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone never searches; only a submit starts the debounce timer.
                    return false;
                }
            });
        }
    }

    /**
     * Runs after a RefreshLiveTopics event has replaced topics: if no topic is stored yet and the
     * new list is non-empty, the first topic becomes selected and its first page loads with ads;
     * the strip is refreshed either way.
     */
    private void ensureSelectedTopic() {
        if ((SettingsStore.getSelectedTopic(getContext(), liveType) == null || StringUtils.isEmpty(SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic())) && topics.size() > 0) {
            SettingsStore.setSelectedTopic(getContext(), liveType, topics.get(0));
            updateActionBarTitle();
            updateChannelList(true, false);
        }
        refreshTopicAdapter();
    }

    /**
     * Builds the horizontal topic strip and its expand button, covers the strip with a skeleton
     * and starts the background topic read; any Throwable during setup is only logged.
     */
    private void setupTopicList(View view) {
        try {
            if (getContext() == null || getActivity() == null) {
                return;
            }
            topicAdapter = new TopicAdapter(getActivity(), topics, topic -> onTopicSelected(topic), liveType);
            horizontalLayoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            RecyclerView topicList = view.findViewById(R.id.recycleview_horizontal);
            topicList.setLayoutManager(horizontalLayoutManager);
            topicList.setAdapter(topicAdapter);
            topicList.setNestedScrollingEnabled(false);

            view.findViewById(R.id.expandImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }
                    // With no topics loaded the expand button shows a toast instead of the topics
                    // dialog.
                    if (topics.size() != 0) {
                        DialogLauncher.showTopicsDialog(getContext(), liveType, topics, getActivity().getSupportFragmentManager());
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.message_topics_not_loaded), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            RecyclerViewSkeletonScreen.Builder shimmerParamsTopics = Skeleton.bind(topicList);
            shimmerParamsTopics.adapter(topicAdapter);
            shimmerParamsTopics.load(R.layout.item_live_topic_load);
            shimmerParamsTopics.color(R.color.white);
            // The skeleton stays until refreshTopicAdapter sees a non-empty topic list.
            topicShimmer = shimmerParamsTopics.show();

            // The database read runs off the main thread; loadTopics posts onFirstRun back to the
            // UI thread when done.
            new Thread(this::loadTopics).start();

        } catch (Throwable throwable) {
            Timber.d("dev_test: setupHorizontalRecycleView: error = %s", throwable.getMessage());
        }
    }

    private void onTopicSelected(TopicModel topicModel) {
        SettingsStore.setSelectedTopic(getContext(), liveType, topicModel);
        updateActionBarTitle();
        updateChannelList(true, false);
    }

    /**
     * Reads the topics of liveType from the database on the worker thread, then continues on the
     * UI thread with onFirstRun, so the channel list is only built once topics are known.
     */
    private void loadTopics() {
        try {
            topics = (ArrayList) LiveDatabase.getInstance(getContext()).getTopicDao().get(liveType);
            if (getContext() == null || getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(this::onFirstRun);
        } catch (Throwable throwable) {
            Timber.d("dev_test: setupHorizontalRecycleView: error = %s", throwable.getMessage());
        }
    }

    /**
     * Scrolls the strip so the selected topic shows with one neighbour to its left: if it is at
     * index 5, index 4 is placed at the start. If it is the first topic or no id matches, pos
     * stays 0 and the strip scrolls to the start; with duplicate ids the last match wins.
     */
    private void scrollToSelectedTopic() {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        String id = SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic();
        int pos = 0;
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getIdTopic().equals(id)) {
                pos = i;
            }
        }
        if (pos != 0) {
            horizontalLayoutManager.scrollToPositionWithOffset(pos - 1, 0);
        } else {
            horizontalLayoutManager.scrollToPositionWithOffset(pos, 0);
        }
    }

    /**
     * Handles the refresh action. In "FG" mode it reissues the selected topic's channel request
     * and the topic list request; otherwise it re-fetches the playlist from the stored Xtream URL.
     * A toast confirms the refresh.
     */
    private void refreshData() {
        if (getContext() == null) {

            return;
        }

        if (SettingsStore.getActivationType(getContext()).equals("FG")) {
            // Pending requests with the same tag are cancelled before resending, so repeated taps
            // do not stack duplicate requests.
            RequestManager.getInstance(getContext()).cancelPendingRequests(TopicRequest.getClassName());
            if (SettingsStore.getSelectedTopic(getContext(), liveType) != null && !StringUtils.isEmpty(SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic())) {
                new TopicRequest(getContext(), TopicRequest.getClassName()).sendRequest(liveType, SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic());
            }
            RequestManager.getInstance(getContext()).cancelPendingRequests(LiveTopicsRequest.getClassName());
            new LiveTopicsRequest(getContext(), LiveTopicsRequest.getClassName()).fetchLiveTopics(liveType);

        } else {
            RequestManager.getInstance(getContext()).cancelPendingRequests(ChannelSync.getClassName());
            new ChannelSync(getContext(), ChannelSync.getClassName()).fetchPlaylist(SettingsStore.getXtreamModel(getContext()).getUrl());
        }
        Toast.makeText(getContext(), getText(R.string.message_refresh_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the channel list in grid or linear mode from localSettings, installs the click
     * handlers and the bottom-of-scroll pager, then loads the first page.
     */
    private void setupChannelList(View view) {
        try {
            if (getContext() == null || getActivity() == null) {
                return;
            }
            recyclerView = view.findViewById(R.id.recycle_view);
            MixedListAdapter.MixedItemListener mixedItemListener = new MixedListAdapter.MixedItemListener() {
                @Override
                public void onItemClicked(Object item) {
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }
                    LiveModel liveModel = (LiveModel) item;
                    // In multi-player mode the click closes the dialog for that frame and opens
                    // the channel in the frame's player instead of the normal live screen.
                    if (multiPlayerFrame != 0) {
                        EventBus.getDefault().post(new CloseLiveFragmentDialog(multiPlayerFrame, true));
                        Navigator.openPlayerFragment(getActivity(), liveModel, multiPlayerFrame);
                    } else {
                        // The selected topic id is stamped onto the channel before it is opened;
                        // in "FG" mode the open is also tracked.
                        liveModel.setIdTopic(SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic());
                        Navigator.openLive(getContext(), liveModel);
                        if (getContext() != null && SettingsStore.getActivationType(getContext()).equals("FG"))
                            EventTracker.track(getContext(), "LOG_LIVE", liveModel.getIdLive());
                    }
                }

                @Override
                public void onItemLongClicked(Object item) {
                    if (getActivity() != null)
                        DialogLauncher.showLiveLongClickDialog(getContext(), (LiveModel) item, null, getActivity().getSupportFragmentManager());
                }
            };
            // Grid mode is chosen only when the stored channels view is exactly "grid"; anything
            // else, including empty, gives the vertical list.
            if (!StringUtils.isEmpty(localSettings.getChannelsView()) && localSettings.getChannelsView().equals("grid")) {
                // The grid's column count comes from AppUtils.getScaledScreenSize with 128 and the
                // current orientation; onConfigurationChanged recomputes it on rotation.
                WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), AppUtils.getScaledScreenSize(getContext(), 128, getActivity().getResources().getConfiguration().orientation));
                recyclerView.setLayoutManager(layoutManager);
                liveAdapter = new MixedListAdapter(getActivity(), liveModels, R.layout.item_grid, R.layout.item_grid_ad,
                        R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext, mixedItemListener, null);
                layoutResId = R.layout.item_grid;
            } else {
                WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);

                liveAdapter = new MixedListAdapter(getActivity(), liveModels, R.layout.item_live_list,
                        R.layout.item_ad_unified, R.layout.item_live_list_ad_startapp,
                        R.layout.item_live_list_ad_appnext, mixedItemListener, null);

                layoutResId = R.layout.item_live_list;
            }

            recyclerView.setAdapter(liveAdapter);
            // Nested scrolling is off because the list scrolls inside a NestedScrollView, whose
            // scroll listener drives paging below.
            recyclerView.setNestedScrollingEnabled(false);

            loadingProgressBar = view.findViewById(R.id.loading_more_progress_bar);

            NestedScrollView nestedScrollView = view.findViewById(R.id.nested_scroll_view);
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int scrollPX, int scrollPY) {
                    // The bottom is reached when scrollY equals the content height minus the
                    // viewport height, e.g. 3000 - 1800 = 1200.
                    if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                        if (isLoadingMore == false) {
                            // The flag is set before the load starts so further scroll callbacks
                            // at the bottom start no parallel page load.
                            isLoadingMore = true;
                            loadingProgressBar.setVisibility(View.VISIBLE);
                            updateChannelList(false, false);
                        }
                    }
                }
            });

            // The first page loads with showAds true, which shows the skeleton and resets paging
            // to page 0.
            updateChannelList(true, false);

        } catch (Throwable throwable) {
            Timber.d("dev_test: setupRecycleView: error = %s", throwable.getMessage());
        }
    }

    /**
     * Reads one page of channels for the selected topic on a worker thread and posts the list
     * change to the UI thread. A first load (showAds) restarts at page 0; a scroll reads the next
     * 100 rows; a refresh re-reads every row before the current page. Any Throwable is only
     * logged.
     */
    private void loadChannels(boolean showAds, boolean isRefreshed) {

        try {
            // The adapter's current items are captured before any change so a refresh can diff old
            // against new.
            List<LiveModel> oldItems = liveAdapter.getLiveItems();
            // Size before appending, used by updateChannelView as the start of the inserted range.
            int oldSize = liveModels.size();

            if (showAds) {
                pageIndex = 0;
            }

            // Show the next page
            listOffset = (pageIndex * 100);
            // Worked example: a first load sets pageIndex 0, so rows 0 to 99 are read and
            // pageIndex becomes 1; the next scroll reads rows 100 to 199 and pageIndex becomes 2.
            // A refresh then reads offset 0 with limit 200 and leaves pageIndex at 2.
            if (!isRefreshed) {
                pageIndex++;
            }

            int offset = listOffset;
            int limit = 100;

            // A refresh reloads everything shown before this page
            if (isRefreshed) {
                limit = listOffset;
                offset = 0;
            }

            liveItems = (ArrayList) LiveDatabase.getInstance(getContext()).getLiveDao().getByTopic(liveType,
                    SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic(), offset, limit);
            final ArrayList<LiveModel> loadedItems = liveItems;

            // The diff is computed here on the worker thread so only its dispatch runs on the UI
            // thread.
            if (isRefreshed) {
                diffResult = DiffUtil.calculateDiff(new LiveModelDiffCallback(oldItems, liveItems));
            }

            if (getContext() == null || getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                // A first load or refresh replaces the list contents; a scroll page is appended to
                // what is already shown.
                if (showAds || isRefreshed) {
                    liveModels.clear();
                }
                liveModels.addAll(loadedItems);
                updateChannelView(showAds, isRefreshed, oldSize);
            });
        } catch (Throwable throwable) {
            Timber.d("dev_test: updateListView: error = %s", throwable.getMessage());
        }
    }

    /**
     * Hands the current topics list to the strip, scrolls to the selected topic and hides the
     * topic skeleton once there is at least one topic.
     */
    private void refreshTopicAdapter() {
        topicAdapter.setItems(topics);
        topicAdapter.notifyDataSetChanged();
        scrollToSelectedTopic();
        if (topics.size() != 0 && topicShimmer != null)
            topicShimmer.hide();
    }

    /**
     * Checks a topic is selected, then loads channels on a new thread. With showAds true it also
     * shows a skeleton over the channel list and, in "FG" mode, requests the topic's channels from
     * the server.
     */
    private void updateChannelList(boolean showAds, boolean isRefreshed) {
        Timber.d("dev_test: updateRecycleView: SelectedTopic = %s", SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic());

        if (getContext() == null || getActivity() == null || SettingsStore.getSelectedTopic(getContext(), liveType) == null || StringUtils.isEmpty(SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic())) {
            return;
        }

        try {
            if (showAds) {
                // The skeleton uses layoutResId so placeholders match the real rows; it is hidden
                // in updateChannelView or showEmptyTopics.
                RecyclerViewSkeletonScreen.Builder shimmerParamsLive = Skeleton.bind(recyclerView);
                shimmerParamsLive.adapter(liveAdapter);
                shimmerParamsLive.load(layoutResId);
                shimmerParamsLive.color(R.color.white);
                channelShimmer = shimmerParamsLive.show();
                if (getContext() != null && SettingsStore.getActivationType(getContext()).equals("FG"))
                    new TopicRequest(getContext(), TopicRequest.getClassName()).sendRequest(liveType,
                            SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic());
            }
            new Thread(() -> loadChannels(showAds, isRefreshed)).start();

        } catch (Throwable throwable) {
            Timber.d("dev_test: updateListView: error = %s", throwable.getMessage());
        }
    }

    /**
     * Sets the action bar title to the selected topic's name when a topic with an id is stored;
     * any exception while doing so is ignored.
     */
    private void updateActionBarTitle() {
        if (getContext() == null) {
            return;
        }

        try {
            if (SettingsStore.getSelectedTopic(getContext(), liveType) != null && !StringUtils.isEmpty(SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic()))
                HomeActivity.getInstance().setActionBarTitle(SettingsStore.getSelectedTopic(getContext(), liveType).getNameTopic());
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the UI thread after loadTopics. If no topic id is stored and topics exist, the first
     * topic becomes selected and titles the action bar; then the strip is refreshed and the
     * channel list built.
     */
    private void onFirstRun() {
        boolean firstRun = false;
        if (StringUtils.isEmpty(SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic()) && topics.size() > 0) {
            firstRun = true;
        }
        Timber.d("dev_test: firstRun: firstRun = %s", firstRun);


        if (firstRun) {
            SettingsStore.setSelectedTopic(getContext(), liveType, topics.get(0));
            Timber.d("dev_test: firstRun: SelectedTopic = %s", SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic());
            updateActionBarTitle();
        }
        refreshTopicAdapter();
        // In "FG" mode the topic list is also requested from the server; its reply arrives later
        // as a RefreshLiveTopics event.
        if (getContext() != null && SettingsStore.getActivationType(getContext()).equals("FG"))
            new LiveTopicsRequest(getContext(), LiveTopicsRequest.getClassName()).fetchLiveTopics(liveType);
        // setupChannelList runs only here, after a topic could be chosen, so its first page query
        // has a topic id.
        setupChannelList(getView());
    }

    /**
     * Handles an EmptyLiveTopics event: shows the message, clears the strip and hides both
     * skeletons, since no topic data will arrive for this type. It also requests a channel
     * refresh.
     */
    private void showEmptyTopics(EmptyLiveTopics emptyLiveTopics) {
        Toast.makeText(getContext(), emptyLiveTopics.getMessage(), Toast.LENGTH_LONG).show();
        topics.clear();
        refreshTopicAdapter();
        if (topicShimmer != null)
            topicShimmer.hide();
        updateChannelList(false, true);
        if (channelShimmer != null)
            channelShimmer.hide();
    }

    /**
     * Entry point for RefreshLiveByTopic: re-reads every row already shown and diffs it against
     * the adapter contents.
     */
    private void refreshChannels() {
        updateChannelList(false, true);
    }

    /**
     * Applies a loaded page on the UI thread. For a non-empty page it may add native ads, picks
     * the adapter notification for the load kind and hides the channel skeleton; an empty page
     * changes nothing on screen.
     */
    private void updateChannelView(boolean showAds, boolean isRefreshed, int oldSize) {
        if (liveItems.size() > 0) {
            // Native ads are only added on a first load or refresh, outside multi-player mode, and
            // only when settings carry an ads model.
            if ((showAds || isRefreshed) && multiPlayerFrame == 0 && getContext() != null && SettingsStore.getSettings(getContext()) != null &&
                    SettingsStore.getSettings(getContext()).getAdsModel() != null) {
                AdHelper.addNativeAdToRecycle(getContext(), liveModels, liveAdapter, 3,
                        SettingsStore.getSettings(getContext()).getAdsModel().getLiveNat());
            }

            int newSize = liveModels.size();
            Timber.d("dev_test: updateListView: oldSize = %s  newSize = %s", oldSize, newSize);

            // A first load redraws everything, a refresh dispatches the precomputed diff, and a
            // scroll page notifies only the inserted range.
            if (showAds) {
                Timber.d("dev_test: updateListView: refreshFromServer ");
                liveAdapter.notifyDataSetChanged();
            } else if (isRefreshed) {
                Timber.d("dev_test: updateListView: isRefreshed ");
                if (diffResult != null) {
                    diffResult.dispatchUpdatesTo(liveAdapter); // alternative for notify
                }
            } else {
                Timber.d("dev_test: updateListView: scroll ");
                // Worked example: with oldSize 100 and newSize 200 this reports 100 rows inserted
                // starting at position 100.
                liveAdapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
            }

            if (channelShimmer != null) {
                channelShimmer.hide();
            }
        }
        // The flag and progress bar are reset even for an empty page, so a later scroll to the
        // bottom can try again.
        isLoadingMore = false;
        loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Reacts to a topic chosen elsewhere: redraws the strip, scrolls to the new selection, updates
     * the title and loads the topic's first page.
     */
    private void onTopicChanged() {
        topicAdapter.refresh();
        scrollToSelectedTopic();
        updateActionBarTitle();
        updateChannelList(true, false);
    }

    /**
     * Runs on the EventBus background thread after an M3U download, only outside "FG" mode. It
     * compares JSON of the previous topics and adapter channels with fresh database reads, posts
     * the needed UI updates and returns true if anything changed.
     */
    public boolean checkForUpdates(Context context, String liveType, ArrayList<TopicModel> oldTopicModels, MixedListAdapter adapter) {
        boolean hasUpdates = false;
        if (context == null || SettingsStore.getActivationType(context).equals("FG")) {
            return hasUpdates;
        }
        String oldTopicsInfo = null;

        if (oldTopicModels != null) {
            // oldTopicModels is the topics field, so it is serialized here before the next line
            // replaces that field.
            oldTopicsInfo = TopicModel.listToJson(new ArrayList<>(oldTopicModels));
        }
        topics = (ArrayList) LiveDatabase.getInstance(context).getTopicDao().get(liveType);
        String newTopicsInfo = TopicModel.listToJson(topics);

        String oldChannelsInfo = null;
        if (adapter != null) {
            oldChannelsInfo = LiveModel.listToJson(new ArrayList<>(adapter.getLiveItems()));
        }
        ArrayList<LiveModel> liveItems = (ArrayList) LiveDatabase.getInstance(context).getLiveDao().getByTopic(liveType,
                SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic(), 0, pageIndex * 100);
        String newChannelsInfo = LiveModel.listToJson((ArrayList<LiveModel>) liveItems);

        boolean firstRun = false;

        if ((SettingsStore.getSelectedTopic(getContext(), liveType) == null || StringUtils.isEmpty(SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic())) && topics.size() > 0) {
            firstRun = true;
        }

        boolean topicUpdate = false;
        boolean channelUpdate = false;

        // An empty new JSON string never counts as an update, even if the old one differed.
        if (!StringUtils.isEmpty(newTopicsInfo) && !newTopicsInfo.equals(oldTopicsInfo)) {
            topicUpdate = true;
        }

        if (!StringUtils.isEmpty(newChannelsInfo) && !newChannelsInfo.equals(oldChannelsInfo)) {
            channelUpdate = true;
        }
        Timber.d("Dev_test: Xtream: firstRun: %s, topicsUpdated: %s, channelsUpdated: %s", firstRun, topicUpdate, channelUpdate);


        Timber.d("Dev_test: Xtream: getSelectedTopic: %s", SettingsStore.getSelectedTopic(context, liveType).getIdTopic());
        Timber.d("Dev_test: Xtream: topicModelArrayList.size(): %s", topics.size());

        // UI changes are posted to the UI thread because this method runs on a background thread.
        if ((firstRun || topicUpdate || channelUpdate) && getActivity() != null) {
            final boolean finalFirstRun = firstRun;
            final boolean finalTopicUpdate = topicUpdate;
            final boolean finalChannelUpdate = channelUpdate;

            getActivity().runOnUiThread(() -> applyUpdates(finalFirstRun, context, liveType, finalTopicUpdate, finalChannelUpdate)
            );
        }
        hasUpdates = firstRun || topicUpdate || channelUpdate;
        return hasUpdates;
    }

    /**
     * Applies what checkForUpdates found on the UI thread: a first run selects the first topic and
     * refreshes the title and strip, a topic change refreshes the strip, and a channel change
     * re-reads the shown rows with a diff.
     */
    private void applyUpdates(boolean firstRun, Context context, String liveType, boolean topicUpdate, boolean channelUpdate) {
        if (firstRun) {
            SettingsStore.setSelectedTopic(context, liveType, topics.get(0));
            updateActionBarTitle();
            refreshTopicAdapter();
            Timber.d("Dev_test: Xtream: Topics updated");
        } else if (topicUpdate) {
            Timber.d("Dev_test: Xtream: Topics updated");
            refreshTopicAdapter();
        }
        if (channelUpdate) {
            Timber.d("Dev_test: Xtream: Channels updated");
            updateChannelList(false, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only grid mode depends on orientation, so only then is a new layout manager with a
        // recomputed column count installed.
        if (getActivity() != null && getContext() != null && !StringUtils.isEmpty(localSettings.getChannelsView()) &&
                localSettings.getChannelsView().equals("grid") && recyclerView != null) {
            WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), AppUtils.getScaledScreenSize(getContext(), 128, newConfig.orientation));
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.live_fragments_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    /**
     * Delivered on a background thread so the database reads in checkForUpdates stay off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded m3uDownloaded) {
        Timber.d("Dev_test: Xtream: M3uDownloaded");
        checkForUpdates(getContext(), liveType, topics, liveAdapter);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(EmptyLiveTopics emptyLiveTopics) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        // Events for another live type are ignored, since several instances can be registered at
        // once.
        if ((!(emptyLiveTopics.getType().equals(liveType)))) {
            return;
        }
        Timber.d("Dev_test: EmptyLiveTopics: %s", liveType);
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> showEmptyTopics(emptyLiveTopics)
            );
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic refreshLiveByTopic) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        // Ignored unless the event matches this live type and the topic currently selected for it.
        if (!(refreshLiveByTopic.getType().equals(liveType)) || SettingsStore.getSelectedTopic(getContext(), liveType) == null || !refreshLiveByTopic.getTopic().equals(SettingsStore.getSelectedTopic(getContext(), liveType).getIdTopic())) {
            return;
        }
        Timber.d("Dev_test: RefreshChannels: %s", liveType);
        getActivity().runOnUiThread(this::refreshChannels);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveTopics liveTopics) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        if (!(liveTopics.getType().equals(liveType))) {
            return;
        }
        Timber.d("Dev_test: RefreshTopics: %s", liveType);
        if (liveTopics.getTopicModels() == null) {
            return;
        }
        // The new topics replace the field on this background thread; ensureSelectedTopic then
        // applies them on the UI thread.
        topics = liveTopics.getTopicModels();
        if (getActivity() != null)
            getActivity().runOnUiThread(this::ensureSelectedTopic);
    }

    /**
     * No thread mode is given, so this runs on the posting thread and hops to the UI thread
     * itself.
     */
    @Subscribe
    public void onMessageEvent(UpdateSelectedLiveTopic updateSelectedLiveTopic) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        getActivity().runOnUiThread(this::onTopicChanged);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            setupSearch(item.getActionView());
        } else if (item.getItemId() == R.id.action_refresh) {
            refreshData();
        }
        // Returning true reports every menu item as handled here, including ones matched by
        // neither branch.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null || getActivity() == null) {
            return;
        }

        KeyboardUtils.hideKeyboard(getActivity());

        // The title and interstitial are only shown when the fragment is not serving a
        // multi-player frame.
        if (multiPlayerFrame == 0) {
            updateActionBarTitle();
            AdHelper.showInterstitial(getContext(), getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events are only received while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Pending search requests are cancelled by tag so their replies do not reach a stopped
        // fragment.
        RequestManager.getInstance(getContext()).cancelPendingRequests(LiveSearchRequest.getClassName());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Arguments are read before setupTopicList because liveType keys the topic query and
        // multiPlayerFrame changes click and ad behaviour.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("type"))
                liveType = bundle.getString("type");
            if (bundle.containsKey("KEY_MULTY_PLAYER_FRAME"))
                multiPlayerFrame = bundle.getInt("KEY_MULTY_PLAYER_FRAME");
        }

        // Local settings must be loaded before onFirstRun calls setupChannelList, which reads the
        // channels view mode from them.
        localSettings = SettingsStore.getLocalSettings(getContext());

        setupTopicList(getView());
        // The mod bar is only shown in normal mode, not when the fragment serves a multi-player
        // frame.
        if (multiPlayerFrame == 0 && getView() != null && getActivity() != null)
            DialogLauncher.showModBar(getActivity(), getView().findViewById(R.id.mod_bar_framelayout), getActivity().getSupportFragmentManager());
    }
}
