/*
 * Shows a horizontal strip of topics and a paged list of live channels for one content type, plus
 * a search box in the options menu. onViewCreated reads the arguments and settings, then
 * setupTopics loads topics on a worker thread; onFirstRun follows on the UI thread, picks a topic
 * if none is stored and only then builds the channel list through setupRecycle. Channel pages are
 * read from LiveDatabase on worker threads by loadLives and applied on the UI thread to the shared
 * items list by applyListUpdate. The selected topic lives in SettingsHelper, keyed by content
 * type, and is re-read at most steps rather than cached. The @Subscribe methods react to topic,
 * channel and selection events; with source type "FG" server requests are also sent, otherwise
 * playlist downloads are compared with what is shown in checkForUpdates.
 */
package com.zallavan.livedrama.fragments;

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
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedrama.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.LiveRecycleAdapter;
import com.zallavan.livedrama.adapters.SearchResultAdapter;
import com.zallavan.livedrama.adapters.TopicsAdapter;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedrama.channel.ChannelListLoader;
import com.zallavan.livedrama.chat.sync.LiveByTopicRequester;
import com.zallavan.livedrama.chat.sync.LiveTopicsRequest;
import com.zallavan.livedrama.chat.sync.SearchLiveRequest;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.dialogs.DialogNavigator;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.EventTracker;
import com.zallavan.livedrama.helper.KeyboardUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.models.data.DiffCallback.LiveModelDiffCallback;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedrama.models.data.TopicModel;
import com.zallavan.livedrama.models.event.CloseLiveFragmentDialog;
import com.zallavan.livedrama.models.event.EmptyLiveTopics;
import com.zallavan.livedrama.models.event.RefreshLiveByTopic;
import com.zallavan.livedrama.models.event.RefreshLiveTopics;
import com.zallavan.livedrama.models.event.SearchLive;
import com.zallavan.livedrama.models.event.UpdateSelectedLiveTopic;
import com.zallavan.livedramb.R;

import e.b.a.c_2;
import e.b.a.e_2;
import e.b.a.g_2;

import java.util.ArrayList;
import java.util.List;

import m.a.a;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveFragment extends Fragment {

	/**
	 * Backing list handed to LiveRecycleAdapter, so it stays the same instance. It holds the
	 * channel rows plus anything AdManager.addNativeAdToRecycle inserts, and it is changed only
	 * inside code posted to the UI thread.
	 */
	private final List<Object> items = new ArrayList<>();
	/**
	 * Replaced wholesale by loadTopics, checkForUpdates and the RefreshLiveTopics handler;
	 * TopicsAdapter gets the new list only when refreshTopicsView calls replaceItems.
	 */
	private ArrayList<TopicModel> topics = new ArrayList<>();

	/**
	 * Rows returned by the latest loadLives query; applyListUpdate does nothing to the adapter
	 * when this is empty.
	 */
	private ArrayList<LiveModel> liveModels;

	/**
	 * Built from e_2's builder over the topic and channel recyclers; a() is called on them once
	 * rows are in place, and liveLoader is rebuilt on each load that starts from scratch.
	 */
	private g_2 topicLoader, liveLoader;
	private LiveRecycleAdapter liveAdapter;
	private RecyclerView recycleView;
	private TopicsAdapter topicAdapter;
	private SearchResultAdapter searchAdapter;
	private WrapContentLinearLayoutManager topicLayoutManager;
	private ProgressBar loadingProgressBar;
	private SearchView searchView;
	/**
	 * Each query-text callback cancels the previous timer before starting a new one, so only the
	 * last text typed within 400 ms gets searched.
	 */
	private CountDownTimer searchDebounceTimer;

	private LocalSettingsModel settings;
	private int itemLayoutId;

	/**
	 * Set from the "type" argument; it keys the stored selected topic, the DAO queries and which
	 * events this fragment accepts.
	 */
	private String contentType = "tv";
	/**
	 * A non-zero value comes from "KEY_MULTY_PLAYER_FRAME"; it sends clicks to that frame and
	 * skips native ads, the title, the interstitial and the mod bar.
	 */
	private int playerFrame = 0; // 0 means no frame
	/**
	 * Set by the scroll listener before a page load and cleared at the end of applyListUpdate, so
	 * bottom-of-scroll events start only one load at a time.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Number of pages loaded since the last load from scratch; checkForUpdates also reads
	 * pageIndex * 100 rows to compare against the adapter.
	 */
	private int pageIndex = 0;
	private int pageOffset;
	private ArrayList<LiveModel> searchResults;
	/**
	 * Computed on the worker thread only for refreshes and dispatched on the UI thread by
	 * applyListUpdate.
	 */
	private DiffUtil.DiffResult diffResult = null;

	/**
	 * Runs on the UI thread after a RefreshLiveTopics event replaced topics. If no topic with a
	 * non-empty id is stored and the list has rows, the first topic is selected and its channels
	 * are loaded from scratch; the topic strip is redrawn in every case.
	 */
	private void selectFirstTopicIfNeeded() {
		if ((SettingsHelper.getSelectedTopic(getContext(), contentType) == null
				|| StringUtils.isEmpty(SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic()))
				&& topics.size() > 0) {
			SettingsHelper.setSelectedTopic(getContext(), contentType, topics.get(0));
			updateActivityTitle();
			refreshLiveList(true, false);
		}
		refreshTopicsView();
	}

	/**
	 * UI-thread reaction to an EmptyLiveTopics event for this type. The strip is cleared, and the
	 * channel refresh still runs, but refreshLiveList returns early unless a topic with a
	 * non-empty id is still stored.
	 */
	private void showEmptyTopics(EmptyLiveTopics event) {
		Toast.makeText(getContext(), event.getMessage(), Toast.LENGTH_LONG).show();
		topics.clear();
		refreshTopicsView();
		if (topicLoader != null) {
			topicLoader.a();
		}

		refreshLiveList(false, true);
		if (liveLoader != null) {
			liveLoader.a();
		}
	}

	/**
	 * A refresh rather than a load from scratch: the pages already loaded are re-read and changes
	 * go through DiffUtil, so the scroll position is kept.
	 */
	private void refreshChannels() {
		refreshLiveList(false, true);
	}

	/**
	 * Runs on the UI thread with the flags from checkForUpdates. topics.get(0) is reached only
	 * when firstRun is true, which requires a non-empty topic list; a first run alone does not
	 * reload channels, only channelsUpdated does.
	 */
	private void applyUpdates(boolean firstRun, Context context,
							   String type, boolean topicsUpdated, boolean channelsUpdated) {
		if (firstRun) {
			SettingsHelper.setSelectedTopic(context, type, topics.get(0));
			updateActivityTitle();
			refreshTopicsView();
			a.a("Tova_test: Xtream: Topics updated");
		} else if (topicsUpdated) {
			a.a("Tova_test: Xtream: Topics updated");
			refreshTopicsView();
		}
		if (channelsUpdated) {
			a.a("Tova_test: Xtream: Channels updated");
			refreshLiveList(false, true);
		}
	}

	/**
	 * position indexes searchResults, the list last given to searchAdapter. Rows with a null URL
	 * do nothing beyond closing the search; for "FG" the row's topic is requested, tagged
	 * "search_live", before the live screen opens.
	 */
	private void onSearchItemClick(AdapterView parent, View view, int position, long id) {
		if (getContext() == null || getActivity() == null) {
			return;
		}
		KeyboardUtils.hideKeyboard(getActivity());
		HomeActivity.getInstance().closeSearch();
		if (searchResults.get(position).getUrl() != null) {
			if (getContext() != null && SettingsHelper.getSourceType(getContext()).equals("FG")) {
				new LiveByTopicRequester(getContext(), "search_live").sendRequest(
						searchResults.get(position).getType(), searchResults.get(position).getIdTopic());
			}
			Navigator.openLive(getContext(), searchResults.get(position));
		}
	}

	/**
	 * Callback from TopicsAdapter: stores the tapped topic, then reloads its channels from the
	 * first page.
	 */
	private void selectTopic(TopicModel model) {
		SettingsHelper.setSelectedTopic(getContext(), contentType, model);
		updateActivityTitle();
		refreshLiveList(true, false);
	}

	/**
	 * Runs on the thread started by setupTopics. If the DAO read throws, the error is only logged
	 * and onFirstRun, and therefore setupRecycle, is not reached.
	 */
	private void loadTopics() {
		try {
			topics = (ArrayList<TopicModel>) LiveDatabase.getInstance(getContext()).getTopicDao()
					.get(contentType);
			if (getContext() == null || getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(() -> onFirstRun());
		} catch (Throwable throwable) {
			a.a("tova_test: setupHorizontalRecycleView: error = %s",
					throwable.getMessage());
		}
	}

	/**
	 * Called on a worker thread by refreshLiveList. refreshFromServer starts again from page 0 and
	 * replaces the list; isRefreshed re-reads every page loaded so far, e.g. with pageIndex 3 it
	 * sets pageOffset 300 and reads rows 0 to 299 without advancing the index; with neither flag
	 * the next 100 rows are appended.
	 */
	private void loadLives(boolean refreshFromServer, boolean isRefreshed) {
		try {
			// Taken before the new query so that a refresh can diff the rows the adapter currently
			// holds against the re-read rows.
			List<LiveModel> oldLives = liveAdapter.getLiveItems();
			int defaultOffset = 0;
			if (refreshFromServer) {
				pageIndex = 0;
			}

			// Pages are 100 rows each: pageIndex 0 gives offset 0, pageIndex 2 gives offset 200.
			// A page load advances the index here, before the query, so after loading page 2
			// pageIndex is 3 and pageOffset is 200. A refresh keeps the index.
			pageOffset = pageIndex * 100;
			if (!isRefreshed) {
				pageIndex++;
			}

			// a refresh reloads every page loaded so far, otherwise the next page is loaded
			liveModels =
					(ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).getLiveDao().getLivesByTopic(
							contentType,
							SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic(),
							(isRefreshed ? defaultOffset : pageOffset),
							(isRefreshed ? pageOffset : 100));
			// Holds this load's rows for the posted runnable even if a later load reassigns
			// liveModels before it runs.
			final List<LiveModel> pageRows = liveModels;

			if (isRefreshed) {
				diffResult = DiffUtil.calculateDiff(new LiveModelDiffCallback(oldLives, liveModels));
			}

			if (getContext() == null || getActivity() == null) {
				return;
			}

			// This runs on a background thread. List changes, adapter notifications and view
			// changes are posted to the UI thread.
			getActivity().runOnUiThread(() -> {
				// Size before clearing or appending; for a scroll load it is where the new rows
				// start, e.g. 100 items plus a 100-row page gives s(100, 100) in applyListUpdate.
				int oldSize = items.size();
				if (refreshFromServer || isRefreshed) {
					items.clear();
				}
				items.addAll(pageRows);
				applyListUpdate(refreshFromServer, isRefreshed, oldSize);
			});
		} catch (Throwable throwable) {
			a.a("tova_test: updateListView: error = %s", throwable.getMessage());
		}
	}

	/**
	 * Handles the refresh menu action. For "FG" pending requests with the same tags are cancelled
	 * before new ones for the selected topic's channels and the topic list are sent; otherwise the
	 * playlist at the stored URL is fetched again. A toast is shown either way.
	 */
	private void refreshAll() {
		if (getContext() == null) {
			return;
		}

		if (SettingsHelper.getSourceType(getContext()).equals("FG")) {
			RequestQueueManager.getInstance(getContext())
					.cancelRequestsByTag(LiveByTopicRequester.getClassName());
			if (SettingsHelper.getSelectedTopic(getContext(), contentType) != null
					&& !StringUtils.isEmpty(SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic())) {
				new LiveByTopicRequester(getContext(), LiveByTopicRequester.getClassName())
						.sendRequest(
								contentType,
								SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic());
			}

			RequestQueueManager.getInstance(getContext())
					.cancelRequestsByTag(LiveTopicsRequest.getClassName());
			new LiveTopicsRequest(getContext(), LiveTopicsRequest.getClassName())
					.fetchLiveTopics(contentType);
		} else {
			RequestQueueManager.getInstance(getContext())
					.cancelRequestsByTag(ChannelListLoader.getDefaultTag());
			new ChannelListLoader(getContext(), ChannelListLoader.getDefaultTag())
					.fetchChannels(SettingsHelper.getPlaylist(getContext()).getUrl());
		}

		Toast.makeText(getContext(), getText(R.string.message_refresh_message), Toast.LENGTH_LONG).show();
	}

	/**
	 * Finds the last topic whose id equals the stored one; with no stored topic or no match the
	 * position stays 0. A match at 5 passes 4 to I2, and a match at 0 passes 0.
	 */
	private void scrollToSelectedTopic() {
		if (getContext() == null || getActivity() == null) {
			return;
		}
		String selectedTopic;
		TopicModel storedTopic = SettingsHelper.getSelectedTopic(getContext(), contentType);
		selectedTopic = (storedTopic == null) ? null : storedTopic.getIdTopic();
		int position = 0;
		for (int i = 0; i < topics.size(); i++) {
			if (topics.get(i).getIdTopic().equals(selectedTopic)) {
				position = i;
			}
		}

		if (position != 0) {
			topicLayoutManager.I2(position - 1, 0);
		} else {
			topicLayoutManager.I2(position, 0);
		}
	}

	/**
	 * Runs each time the search action is chosen; the first call wires up the search field and
	 * later calls return at once because searchView is kept.
	 */
	private void setupSearch(View view) {

		if (searchView != null) {
			return;
		}

		if (getContext() == null) {
			return;
		}

		searchView = (SearchView) view;
		SearchView.SearchAutoComplete searchAutoComplete =
				searchView.findViewById(com.appnext.R.id.search_src_text);
		searchAutoComplete.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
		searchAutoComplete.setTextColor(Color.WHITE);
		searchAutoComplete.setDropDownBackgroundResource(android.R.color.holo_blue_light);
		searchAdapter = new SearchResultAdapter(
				getContext(), android.R.layout.simple_dropdown_item_1line);
		searchAutoComplete.setAdapter(searchAdapter);

		searchAutoComplete.setOnItemClickListener((AdapterView, view1, i, id) -> {
			onSearchItemClick(AdapterView, view1, i, id);
		});

		// Losing focus on the search text closes the search in HomeActivity.
		searchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!searchAutoComplete.isFocused()) {
					HomeActivity.getInstance().closeSearch();
				}
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean a(String query) {
				if (searchDebounceTimer != null) {
					searchDebounceTimer.cancel();
				}
				// 400 ms total with a 500 ms interval: onTick does nothing, and onFinish runs 400
				// ms after the last text change unless a newer change cancels the timer.
				searchDebounceTimer = new CountDownTimer(400, 500) {
					@Override
					public void onTick(long millis) {

					}

					@Override
					public void onFinish() {

						// Queries shorter than two characters are dropped, e.g. "a" does nothing
						// while "ab" searches.
						if (StringUtils.isEmpty(query) || query.length() < 2) {
							return;
						}

						if (getContext() == null ||
								getActivity() == null) {
							return;
						}

						// A one-row placeholder carrying the searching message is shown until
						// results replace searchResults.
						LiveModel searchingModel = new LiveModel();
						searchingModel.setName(getResources().getString(R.string.message_searching));
						searchingModel.setImgUrl("Searching");
						searchResults = new ArrayList<>();
						searchResults.add(searchingModel);
						searchAdapter.setItems(searchResults);
						if (!searchView.L()) {
							searchAdapter.notifyDataSetChanged();
						}

						// "FG" searches the server and updates the list in the callback; other
						// sources search the local database right away.
						if (SettingsHelper.getSourceType(getContext()).equals("FG")) {
							new SearchLiveRequest(getContext(), SearchLiveRequest.getClassName()).
									searchLive(query, new SearchLiveRequest.SearchCallback() {
										@Override
										public void onResult(
												String resultType, String message, SearchLive searchLiveResult) {
											if (getActivity() == null ||
													getContext() == null) {
												return;
											}

											a.a("Tova_test: SearchLive: %s", contentType);
											// Any result other than "success" shows the message in
											// a toast and leaves the placeholder row in the list.
											if (resultType.equals("success")) {
												searchResults = searchLiveResult.getChannelItemList();
												searchAdapter.setItems(searchResults);
												if (!searchView.L()) {
													searchAdapter.notifyDataSetChanged();
												}
											} else {
												ToastHelper.show(
														message, LiveFragment.this.getActivity(), Toast.LENGTH_SHORT);
											}
										}
									});
						} else {
							searchResults =
									(ArrayList<LiveModel>)
											LiveDatabase.getInstance(getContext()).getLiveDao().searchLives(query);
							searchAdapter.setItems(searchResults);
							if (!searchView.L()) {
								searchAdapter.notifyDataSetChanged();
							}
						}
					}
				};
				searchDebounceTimer.start();
				return false;
			}

			@Override
			public boolean b(String query) {
				return false;
			}
		});
	}

	/**
	 * The adapter is built with the current topics list; later lists reach it through
	 * refreshTopicsView. The expand button opens a dialog with every topic, or a toast when none
	 * are loaded. The database read is started last, and its UI-thread follow-up onFirstRun is
	 * what builds the channel list.
	 */
	private void setupTopics(View view) {
		try {
			if (getContext() == null ||
					getActivity() == null) {
				return;
			}
			topicAdapter =
					new TopicsAdapter(
							getActivity(),
							topics,
							(TopicModel model) -> selectTopic(model),
							contentType);
			topicLayoutManager =
					new WrapContentLinearLayoutManager(getActivity(),
							LinearLayoutManager.HORIZONTAL, false);
			RecyclerView recyclerView = view.findViewById(R.id.recycleview_horizontal);
			recyclerView.setLayoutManager(topicLayoutManager);
			recyclerView.setAdapter(topicAdapter);
			recyclerView.setNestedScrollingEnabled(false);

			view.findViewById(R.id.expandImageView)
					.setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (getContext() == null ||
											getActivity() == null) {
										return;
									}
									if (topics.size() != 0) {
										DialogNavigator.showTopicsDialog(
												getContext(),
												contentType,
												topics,
												getActivity().getSupportFragmentManager());
									} else {
										Toast.makeText(
														getContext(),
														getResources().getString(R.string.message_topics_not_loaded),
														Toast.LENGTH_SHORT)
												.show();
									}
								}
							});

			c_2.b builder = e_2.a(recyclerView);
			builder.j(topicAdapter);
			builder.l(R.layout.item_live_topic_load);
			builder.k(R.color.white);
			topicLoader = builder.m();

			new Thread(
					() -> {
						loadTopics();
					})
					.start();
		} catch (Throwable throwable) {
			a.a("tova_test: setupHorizontalRecycleView: error = %s",
					throwable.getMessage());
		}
	}

	/**
	 * Called from onFirstRun once topics are known. It picks grid or list layouts from the local
	 * settings, remembers the item layout for liveLoader, adds infinite scroll and starts the
	 * first load from scratch.
	 */
	private void setupRecycle(View view) {

		try {
			if (getContext() == null ||
					getActivity() == null) {
				return;
			}

			recycleView = view.findViewById(R.id.recycle_view);

			LiveRecycleAdapter.LiveListener listener =
					new LiveRecycleAdapter.LiveListener() {
						@Override
						public void onClick(Object liveModel) {

							if (getContext() == null ||
									getActivity() == null) {
								return;
							}

							LiveModel model = (LiveModel) liveModel;

							// Inside a multi-player frame, a CloseLiveFragmentDialog for that
							// frame is passed to EventBus's n and the channel opens in that frame;
							// otherwise the selected topic id is stamped on the model before the
							// live screen opens.
							if (playerFrame != 0) {
								EventBus.getDefault()
										.n(new CloseLiveFragmentDialog(playerFrame, true));
								Navigator.openPlayerInFrame(getActivity(), model, playerFrame);
							} else {
								model.setIdTopic(
										SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic());
								Navigator.openLive(getContext(), model);
								if (getContext() != null && SettingsHelper.getSourceType(getContext())
										.equals("FG")) {
									EventTracker.logEvent(getContext(), "LOG_LIVE", model.getIdLive());
								}
							}
						}

						@Override
						public void onLongClick2(Object liveModel) {
							if (getActivity() == null) {
								return;
							}
							DialogNavigator.showLiveLongClickDialog(
									getContext(),
									(LiveModel) liveModel,
									null,
									getActivity().getSupportFragmentManager());
						}
					};

			// Grid mode only when the stored channels view is "grid"; the column count comes from
			// AppUtils.getScreenSizeInUnits with 128 and the current orientation, the same
			// computation onConfigurationChanged repeats.
			if (!StringUtils.isEmpty(settings.getChannelsView())
					&& settings.getChannelsView().equals("grid")) {
				WrapContentGridLayoutManager layoutManager =
						new WrapContentGridLayoutManager(
								getActivity(),
								AppUtils.getScreenSizeInUnits(
										getContext(),
										128,
										getActivity().getResources().getConfiguration().orientation));
				recycleView.setLayoutManager(layoutManager);

				liveAdapter =
						new LiveRecycleAdapter(getActivity(),
								items,
								R.layout.item_grid,
								R.layout.item_grid_ad,
								R.layout.item_grid_ad_startapp,
								R.layout.item_grid_ad_appnext,
								listener,
								null);
				itemLayoutId = R.layout.item_grid;
			} else {
				WrapContentLinearLayoutManager layoutManager =
						new WrapContentLinearLayoutManager(getActivity(),
								LinearLayoutManager.VERTICAL, false);
				recycleView.setLayoutManager(layoutManager);

				liveAdapter =
						new LiveRecycleAdapter(
								getActivity(),
								items,
								R.layout.item_live_list,
								R.layout.item_ad_unified,
								R.layout.item_live_list_ad_startapp,
								R.layout.item_live_list_ad_appnext,
								listener,
								null);

				itemLayoutId = R.layout.item_live_list;
			}

			recycleView.setAdapter(liveAdapter);
			recycleView.setNestedScrollingEnabled(false);

			loadingProgressBar = view.findViewById(R.id.loading_more_progress_bar);

			// load the next page once the scroll view reaches its bottom
			NestedScrollView nestedScrollView = view.findViewById(R.id.nested_scroll_view);
			nestedScrollView.setOnScrollChangeListener(
					new NestedScrollView.OnScrollChangeListener() {
						@Override
						public void onScrollChange(
								NestedScrollView v,
								int scrollX,
								int scrollY,
								int scrollOldX,
								int scrollOldY) {

							// The bottom is reached when scrollY equals the content height minus
							// the viewport height; only exact equality starts the next page load.
							if (scrollY ==
									(v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
								if (!isLoadingMore) {
									isLoadingMore = true;
									loadingProgressBar.setVisibility(View.VISIBLE);
									refreshLiveList(false, false);
								}
							}
						}
					});

			refreshLiveList(true, false);
		} catch (Throwable throwable) {
			a.a("tova_test: setupRecycleView: error = %s", throwable.getMessage());
		}
	}

	/* update the content using the items objects */

	private void refreshTopicsView() {

		// Pushes the current topics into the adapter, calls its n(), and re-scrolls to the
		// selection. topicLoader.a() is called here only for a non-empty list; showEmptyTopics
		// calls it itself for the empty case.
		topicAdapter.replaceItems(topics);
		topicAdapter.n();
		scrollToSelectedTopic();
		if (topics.size() != 0) {
			if (topicLoader != null) {
				topicLoader.a();
			}
		}
	}

	/**
	 * Does nothing until a topic with a non-empty id is stored for this type. A load from scratch
	 * rebuilds liveLoader with the current item layout and, for "FG", asks the server for the
	 * topic's channels; the database read then runs on a new thread in every case.
	 */
	private void refreshLiveList(boolean refreshFromServer, boolean isRefreshed) {
		if (getContext() == null ||
				getActivity() == null ||
				SettingsHelper.getSelectedTopic(getContext(), contentType) == null ||
				StringUtils.isEmpty(
						SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic())) {
			return;
		}

		// The selected topic is logged once it is known to be set.
		a.a("tova_test: updateRecycleView: SelectedTopic = %s",
				SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic());

		try {
			if (refreshFromServer) {
				c_2.b builder = e_2.a(recycleView);
				builder.j(liveAdapter);
				builder.l(itemLayoutId);
				builder.k(R.color.white);
				liveLoader = builder.m();

				if (getContext() != null && SettingsHelper.getSourceType(getContext())
						.equals("FG")) {
					new LiveByTopicRequester(getContext(), LiveByTopicRequester.getClassName())
							.sendRequest(
									contentType,
									SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic());
				}
			}
			new Thread(
					() -> {
						loadLives(refreshFromServer, isRefreshed);
					})
					.start();
		} catch (Throwable throwable) {
			a.a("tova_test: updateListView: error = %s", throwable.getMessage());
		}
	}

	/**
	 * Sets the toolbar title to the stored topic's name; any exception from HomeActivity is
	 * swallowed so a missing activity instance does not break callers.
	 */
	private void updateActivityTitle() {
		if (getContext() == null) {
			return;
		}
		try {
			if (SettingsHelper.getSelectedTopic(getContext(), contentType) != null &&
					!StringUtils.isEmpty(
							SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic())) {
				HomeActivity.getInstance().setToolbarTitle(
						SettingsHelper.getSelectedTopic(getContext(), contentType).getNameTopic());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Runs on the UI thread once loadTopics has read the database. A missing or empty stored topic
	 * is replaced by the first topic; for "FG" a fresh topic list is requested. setupRecycle runs
	 * last, so before this point liveAdapter and recycleView are still null.
	 */
	private void onFirstRun() {
		boolean firstRun = false;
		if ((SettingsHelper.getSelectedTopic(getContext(), contentType) == null
				|| StringUtils.isEmpty(
				SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic()))
				&& topics.size() > 0) {
			firstRun = true;
		}

		a.a("tova_test: firstRun: firstRun = %s", firstRun);
		if (firstRun) {
			SettingsHelper.setSelectedTopic(getContext(), contentType, topics.get(0));
			a.a("tova_test: firstRun: SelectedTopic = %s",
					SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic());
			updateActivityTitle();
		}

		this.refreshTopicsView();

		if (getContext() != null) {
			if (SettingsHelper.getSourceType(getContext()).equals("FG")) {
				new LiveTopicsRequest(getContext(), LiveTopicsRequest.getClassName())
						.fetchLiveTopics(contentType);
			}
		}
		this.setupRecycle(getView());
	}

	/**
	 * Runs on the UI thread after each loadLives. When the last query returned rows, a native ad
	 * may be inserted on first loads and refreshes outside a multi-player frame, then the adapter
	 * is told: n() for a first load, the diff for a refresh, or s(oldSize, added count) for a
	 * scroll load. The loading flag and spinner are reset even for an empty page, so reaching the
	 * bottom again can retry.
	 */
	private void applyListUpdate(boolean isFirstLoad, boolean isRefreshed, int oldSize) {
		if (liveModels.size() > 0) {
			if ((isFirstLoad || isRefreshed)
					&& playerFrame == 0) { // only show the ad if not multi player activity
				if (getContext() != null) {
					if (SettingsHelper.getAppConfig(getContext()) != null) {
						if (SettingsHelper.getAppConfig(getContext()).getAdsConfig() != null) {
							AdManager.addNativeAdToRecycle(
									getContext(),
									items,
									liveAdapter,
									3,
									SettingsHelper.getAppConfig(getContext()).getAdsConfig().getNativeAdId());
						}
					}
				}
			}

			int newSize = items.size();
			a.a("tova_test: updateListView: oldSize = %s  newSize = %s",
					oldSize, newSize);

			if (isFirstLoad) {
				a.a("tova_test: updateListView: refreshFromServer ");
				liveAdapter.n();
			} else {
				if (isRefreshed) {
					a.a("tova_test: updateListView: isRefreshed ");
					if (diffResult != null) {
						diffResult.dispatchUpdatesTo(liveAdapter);
					}
				} else {
					a.a("tova_test: updateListView: scroll ");
					liveAdapter.s(oldSize, newSize - oldSize);
				}
			}
			if (liveLoader != null) {
				liveLoader.a();
			}
		}
		isLoadingMore = false;
		loadingProgressBar.setVisibility(View.GONE);
	}

	private void onTopicSelectedUpdate() {

		topicAdapter.refreshSelection();
		scrollToSelectedTopic();
		updateActivityTitle();
		refreshLiveList(true, false);
	}

	/* check if contents had been updated in database */

	public boolean checkForUpdates(Context context, String type, ArrayList<TopicModel> topicList,
								   LiveRecycleAdapter liveAdapter) {
		boolean updated = false;

		if (context == null || SettingsHelper.getSourceType(context).equals("FG")) {
			return updated;
		}

		// The old JSON is built before the next step reassigns topics, because the caller passes
		// that same field as topicList.
		String oldTopics =
				(topicList != null) ? TopicModel.listToJson(new ArrayList(topicList)) : null;

		topics = (ArrayList<TopicModel>) LiveDatabase.getInstance(context).getTopicDao().get(type);
		String newTopics = TopicModel.listToJson(topics);

		String oldChannels =
				(liveAdapter != null)
						? LiveModel.listToJson(new ArrayList(liveAdapter.getLiveItems()))
						: null;
		TopicModel selectedTopic = SettingsHelper.getSelectedTopic(getContext(), type);
		ArrayList<LiveModel> channelsList = (selectedTopic == null) ? new ArrayList<>() :
				(ArrayList<LiveModel>)
						LiveDatabase.getInstance(context).getLiveDao().getLivesByTopic(type,
								selectedTopic.getIdTopic(),
								0,
								pageIndex * 100);

		String newChannels = LiveModel.listToJson(channelsList);

		boolean firstRun = false;
		if ((SettingsHelper.getSelectedTopic(getContext(), type) == null ||
				StringUtils.isEmpty(
						SettingsHelper.getSelectedTopic(getContext(), type).getIdTopic()))
				&& topics.size() > 0) {
			firstRun = true;
		}

		boolean topicsUpdated = false;
		// An empty JSON string never counts as a change, for topics or for channels.
		if (!StringUtils.isEmpty(newTopics) && !newTopics.equals(oldTopics)) {
			topicsUpdated = true;
		}
		boolean channelsUpdated = false;
		if (!StringUtils.isEmpty(newChannels) && !newChannels.equals(oldChannels)) {
			channelsUpdated = true;
		}

		a.a("Tova_test: Xtream: firstRun: %s, topicsUpdated: %s, channelsUpdated: %s",
				firstRun, topicsUpdated, channelsUpdated);
		a.a("Tova_test: Xtream: getSelectedTopic: %s",
				selectedTopic == null ? null : selectedTopic.getIdTopic());
		a.a("Tova_test: Xtream: topicModelArrayList.size(): %s", topics.size());

		if ((firstRun || topicsUpdated || channelsUpdated) && getActivity() != null) {
			// Copied into final locals so the posted lambda can capture them.
			boolean finalFirstRun = firstRun;
			boolean finalTopicsUpdated = topicsUpdated;
			boolean finalChannelsUpdated = channelsUpdated;
			getActivity().runOnUiThread(() -> applyUpdates(
					finalFirstRun, context, type, finalTopicsUpdated, finalChannelsUpdated));
		}

		if (firstRun || topicsUpdated || channelsUpdated) {
			updated = true;
		}

		return updated;
	}

	/**
	 * Only grid mode is rebuilt, with a column count for the new orientation; the list layout
	 * needs no change.
	 */
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getActivity() == null ||
				getContext() == null) {
			return;
		}
		if (!StringUtils.isEmpty(settings.getChannelsView())
				&& settings.getChannelsView().equals("grid")
				&& recycleView != null) {
			recycleView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(),
					AppUtils.getScreenSizeInUnits(getContext(), 128, newConfig.orientation)));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.live_fragments_actionbarmenu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live, container, false);
	}

	/* eventBus stuff */

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEvent(M3uDownloaded event) {
		a.a("Tova_test: Xtream: M3uDownloaded");
		checkForUpdates(getContext(), contentType, topics, liveAdapter);
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEvent(EmptyLiveTopics event) {
		if (getActivity() == null ||
				getContext() == null) {
			return;
		}
		if (event.getType().equals(contentType)) {
			a.a("Tova_test: EmptyLiveTopics: %s", contentType);
			if (getActivity() != null) {
				getActivity().runOnUiThread(() -> showEmptyTopics(event));
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEvent(RefreshLiveByTopic event) {
		if (getActivity() == null ||
				getContext() == null) {
			return;
		}
		if (event.getType().equals(contentType)
				&& SettingsHelper.getSelectedTopic(getContext(), contentType) != null
				&& event.getTopic().equals(
				SettingsHelper.getSelectedTopic(getContext(), contentType).getIdTopic())) {
			a.a("Tova_test: RefreshChannels: %s", contentType);
			getActivity().runOnUiThread(() -> refreshChannels());
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEvent(RefreshLiveTopics event) {
		if (getActivity() == null ||
				getContext() == null) {
			return;
		}
		if (event.getType().equals(contentType)) {
			a.a("Tova_test: RefreshTopics: %s", contentType);
			if (event.getTopicModelArrayList() == null) {
				return;
			}
			topics = event.getTopicModelArrayList();
			if (getActivity() != null) {
				getActivity().runOnUiThread(() -> selectFirstTopicIfNeeded());
			}
		}
	}

	@Subscribe
	public void onMessageEvent(UpdateSelectedLiveTopic event) {
		if (getActivity() == null ||
				getContext() == null) {
			return;
		}
		getActivity().runOnUiThread(() -> onTopicSelectedUpdate());
	}

	/**
	 * Every menu item is reported as handled; search wires up its action view and refresh
	 * re-fetches data.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_search) {

			View view = item.getActionView();
			setupSearch(view);
		} else if (item.getItemId() == R.id.action_refresh) {
			refreshAll();
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getContext() == null ||
				getActivity() == null) {
			return;
		}

		KeyboardUtils.hideKeyboard(getActivity());
		if (playerFrame == 0) {
			updateActivityTitle();
			AdManager.showInterstitial(getContext(), getActivity());
		}
	}

	/**
	 * The subscriber methods above are passed to EventBus's p here and to its r in onStop.
	 */
	@Override
	public void onStart() {

		super.onStart();
		EventBus.getDefault().p(this);
	}

	/**
	 * Pending server searches are cancelled when the fragment stops.
	 */
	@Override
	public void onStop() {
		RequestQueueManager.getInstance(getContext())
				.cancelRequestsByTag(SearchLiveRequest.getClassName());

		EventBus.getDefault().r(this);
		super.onStop();
	}

	/**
	 * Arguments and settings are read before setupTopics because contentType, playerFrame and the
	 * channels view setting are used by every later step.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);

		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("type")) {
				contentType = bundle.getString("type");
			}
			if (bundle.containsKey("KEY_MULTY_PLAYER_FRAME")) {
				playerFrame = bundle.getInt("KEY_MULTY_PLAYER_FRAME");
			}
		}
		settings = SettingsHelper.getLocalSettings(getContext());
		setupTopics(this.getView());

		if (playerFrame == 0 && getView() != null &&
				getActivity() != null) {
			DialogNavigator.showModBar(
					getActivity(),
					getView().findViewById(R.id.mod_bar_framelayout),
					getActivity().getSupportFragmentManager());
		}
	}
}
