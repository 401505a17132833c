/*
 * Shows a grid of shows in one of two modes, chosen from the arguments. The first is a paged
 * listing for a parent entry passed as JSON under KEY_DATA; the second, when type is
 * KEY_FAVOURITE_SHOWS, is the favourites read from the local database. In paged mode, fetchPage
 * requests the current page and onDataLoaded with processData replaces or appends to the shared
 * items list. Scrolling to the bottom raises page and fetches the next one. A marked answer is
 * first resolved through a WebView and a second request. In favourite mode each onResume compares
 * stored favourites with the shown list off the UI thread and rebuilds the list on the UI thread
 * when they differ.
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
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.shows.adapter.ShowsAdapter;
import com.zallavan.livedramb.network3.DoubleRedirectShowsApi;
import com.zallavan.livedramb.network3.ShowsPageApi;
import com.zallavan.livedramb.dialogs3.DialogLauncher;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.shows.db.ShowDatabase;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.EventTracker;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.ToastHelper;
import com.zallavan.livedramb.network2.WebRedirectLoader;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowsFragment extends Fragment {


    /**
     * Set in onResume and cleared in onPause, so getInstance gives null whenever the fragment is
     * not resumed.
     */
    private static ShowsFragment instance;

    private RecyclerView recyclerView;
    private List<Object> items;
    private ShowsAdapter adapter;
    private ShowData showData;
    /**
     * The show last long-pressed; removeSelectedItem takes it out of the favourites list.
     */
    private ShowData selectedShow;
    /**
     * False only in favourite mode. It decides which load path runs and whether showData is
     * touched.
     */
    private boolean paginated = true;
    /**
     * True while a scroll-started page load runs. It blocks further scroll loads and tells error
     * paths to undo the page step.
     */
    private boolean loadingMore = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page of the latest request, starting at 1. Page 1 replaces the list; higher pages are
     * appended.
     */
    private int page = 1;
    /**
     * Set by onStop when a paged load was cut off; onResume then reloads once.
     */
    private boolean reloadOnResume;
    private WebRedirectLoader webRedirectHelper;
    private DoubleRedirectShowsApi doubleRedirectTask;


    public ShowsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shows, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            return;
        }
        setHasOptionsMenu(true);

        AdHelper.showInterstitial(getContext(), getActivity());

        Bundle bundle = getArguments();
        // Favourite mode wins over KEY_DATA. In that mode showData is not set, so each use of it
        // below sits behind a paginated check.
        if (bundle != null && !StringUtils.isEmpty(bundle.getString("type"))
                && bundle.getString("type").equals("KEY_FAVOURITE_SHOWS")) {
            paginated = false;
        } else if (bundle != null && !StringUtils.isEmpty(bundle.getString("KEY_DATA"))) {
            showData = ShowData.fromJson(bundle.getString("KEY_DATA"));
        }

        setupRecyclerView(view);

        setupSwipeRefresh(view);

        // Back from a show the view is made again, and the list starts again at the first page.
        page = 1;

        // Does nothing in favourite mode, because loadShows(false) only fetches when paginated.
        // That list is filled from onResume instead.
        loadShows(false);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.series_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The search action opens the default fragment through Navigator; other items are
            // ignored.
            Navigator.openDefaultFragment(getContext());
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() != null) {
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), AppUtils.getScaledScreenSize(getContext(), 128, newConfig.orientation)));
        }
    }

    @Override
    public void onPause() {
        // Cleared before the pause so getInstance no longer hands out a fragment that is leaving
        // the foreground.
        instance = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        RequestManager.getInstance(getContext()).cancelPendingRequests(ShowsPageApi.getClassName());
        RequestManager.getInstance(getContext()).cancelPendingRequests(DoubleRedirectShowsApi.getClassName());

        // Clearing the helper makes handleDoubleRedirect drop a WebView result that arrives after
        // stop.
        if (webRedirectHelper != null) {
            webRedirectHelper = null;
        }
        // A page load cancelled here is started again by onResume.
        reloadOnResume = paginated && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null) {
            return;
        }
        instance = this;
        if (!paginated) {
            // Favourite mode reloads on every resume, so changes to stored favourites made while
            // away show up on return.
            HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.favourites));
            loadShows(true);
        }
        if (reloadOnResume) {
            reloadOnResume = false;
            loadShows(false);
        }
    }



    private void setupRecyclerView(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), AppUtils.getScaledScreenSize(getContext(), 128, getActivity().getResources().getConfiguration().orientation)));

        items = new ArrayList<>();
        adapter = new ShowsAdapter(getContext(), items, R.layout.item_grid, R.layout.item_grid_ad, R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext, new ShowsAdapter.ClickListener() {
            @Override
            public void onClick(@NonNull Object obj) {
                ShowData data = (ShowData) obj;
                // In paged mode the tapped show is tagged with the parent entry's id before
                // navigation.
                if (paginated) {
                    data.setParentId(showData.getId());
                }

                Navigator.openShowFragment(getContext(), data);
                EventTracker.track(getContext(), "LOG_SERIES", data.getName());
            }

            @Override
            public void onLongClick4(@NonNull Object obj) {
                ShowData data = (ShowData) obj;
                if (paginated) {
                    data.setParentId(showData.getId());
                }

                // Remembered so that removeSelectedItem knows which row to drop later.
                selectedShow = data;

                DialogLauncher.showSearchDialog(getContext(), data, requireActivity().getSupportFragmentManager());
            }
        });
        recyclerView.setAdapter(adapter);

        // Loads the next page once the list is scrolled to the bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom of the list, and loadingMore keeps
                // repeated scroll events from asking twice. With page 1 shown, reaching the bottom
                // sets page to 2 and fetches it, and processData appends because page is not 1.
                if (!recyclerView.canScrollVertically(1) && paginated && !loadingMore) {
                    loadingMore = true;
                    swipeRefreshLayout.setRefreshing(true);
                    page++;
                    fetchPage();
                }
            }
        });
    }


    private void setupSwipeRefresh(View view) {
        if (getContext() == null) {
            return;
        }
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshShows());
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_blue_light, android.R.color.holo_blue_dark);
    }


    private void refreshShows() {
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            // A pull always restarts at page 1, so processData will replace the list.
            page = 1;
            // Paged mode fetches page 1, and favourite mode runs the database check. The spinner
            // is stopped here for favourites because that check only touches it when the list
            // changed.
            loadShows(!paginated);
            if (!paginated) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            // Also frees the scroll guard so a later bottom scroll can try again.
            loadingMore = false;
            if (getActivity() != null) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
            }
        }
    }


    private void loadShows(boolean favourite) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (favourite && !paginated) {
            // The database read runs on a new thread, and checkFavouriteChanges posts any list
            // change back to the UI thread.
            new Thread(this::checkFavouriteChanges).start();
            return;
        }

        if (!favourite && paginated) {
            HomeActivity.getInstance().setActionBarTitle(showData.getName());

            if (!NetworkUtils.isOnline(getContext())) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
                // Offline, both the spinner and the scroll flag are reset, so a later pull or
                // scroll can retry.
                swipeRefreshLayout.setRefreshing(false);
                loadingMore = false;
                return;
            }

            swipeRefreshLayout.setRefreshing(true);

            fetchPage();
        }

    }

    public static ShowsFragment getInstance() {
        return instance;
    }

    private void fetchPage() {

        ShowsPageApi api = new ShowsPageApi(getContext(), ShowsPageApi.getClassName());
        // Asks for the current page of the parent entry; the answer goes to onDataLoaded.
        api.fetchShowsPage(showData.getId(), page, this::onDataLoaded);
    }

    private void onDataLoaded(String status, @NonNull String data) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (status.equals("success")) {
            processData(data);
        } else {
            ToastHelper.show(data, getActivity(), Toast.LENGTH_SHORT);
            swipeRefreshLayout.setRefreshing(false);
            // A failed next-page load steps page back so the next bottom scroll asks for the same
            // page. For example, page 3 failing returns to 2, and the next scroll requests 3
            // again. Page 1 is never decremented.
            if (loadingMore && page > 1) {
                page--;
            }
            loadingMore = false;
        }

    }

    private void processData(@NonNull String data) {
        // A marked answer has to be resolved through the WebView before the list can be shown
        if (data.contains("myWebDoubleRedirect_")) {
            startWebRedirect(data);
        } else {
            // Only the first page clears the list; later pages are added after what is already
            // shown.
            if (page == 1) {
                items.clear();
            }
            items.addAll(ShowData.fromJsonArray(data));

            // AdHelper is called only with the first page, so appended pages bring no further ad
            // insertion.
            if (page == 1 && getContext() != null && SettingsStore.getSettings(getContext()) != null) {
                AdHelper.addNativeAdToRecycle(getContext(), items, adapter, 5, SettingsStore.getSettings(getContext()).getAdsModel().getHomeNat());
            }

            swipeRefreshLayout.setRefreshing(false);
            loadingMore = false;
            adapter.notifyDataSetChanged();
        }
    }

    private void startWebRedirect(@NonNull String data) {
        String redirectData = data.replace("myWebDoubleRedirect_", "");

        if (getView() == null) {
            return;
        }

        WebView webView = getView().findViewById(R.id.shows_webView);

        // Keeps the spinner on while the WebView resolves the redirect, which also holds the
        // stop-and-resume reload in place.
        swipeRefreshLayout.setRefreshing(true);

        webRedirectHelper = new WebRedirectLoader(getContext(), (status, url) -> handleDoubleRedirect(redirectData, status, url), webView, redirectData);
        webRedirectHelper.load();
    }

    private void handleDoubleRedirect(String redirectData, String status, String url) {
        Timber.d("Tess_test: ShowsFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", url);
        // A null helper means onStop ran after the redirect started, so the result is dropped.
        if (webRedirectHelper != null) {
            if (status.equals("success")) {
                // Stays empty if the payload is not JSON or has no non-empty url. The second
                // request is still made.
                String finalUrl = "";
                try {
                    JSONObject ob = new JSONObject(redirectData);
                    if (!StringUtils.isEmpty(ob.getString("url"))) {
                        finalUrl = ob.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                doubleRedirectTask = new DoubleRedirectShowsApi(getContext(), DoubleRedirectShowsApi.getClassName());
                // The answer goes through onDataLoaded again, with the same page rules as a direct
                // fetch.
                doubleRedirectTask.fetchShowsByRedirect(finalUrl, url, (status1, data) -> {
                    Timber.d("Tess_test: ShowsFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
                    if (doubleRedirectTask != null) {
                        onDataLoaded(status1, data);
                    }
                });
            } else {
                swipeRefreshLayout.setRefreshing(false);
                // Rolls back the page step of a failed scroll load, as in onDataLoaded.
                if (loadingMore && page > 1) {
                    page--;
                }
                loadingMore = false;
            }
        }
    }

    private void checkFavouriteChanges() {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Stays null without an adapter, and then any non-empty stored list counts as changed.
        String oldList = null;
        if (adapter != null) {
            // The shown shows are copied and turned into JSON so both lists are compared as text.
            oldList = ShowData.toJsonList(new ArrayList<>(adapter.getShows()));
        }

        ArrayList<ShowData> newList = (ArrayList<ShowData>) ShowDatabase.getInstance(getContext()).getShowDao().getShowsByType("fav");
        String newListGsonString = ShowData.toJsonList(newList);
        // The list is rebuilt only when the stored favourites give non-empty JSON that differs
        // from the shown list.
        boolean isUpdated = !StringUtils.isEmpty(newListGsonString) && !newListGsonString.equals(oldList);
        Timber.d("Tess_test: favourite Updated: %s", isUpdated);
        if (isUpdated) {
            if (getActivity() != null) {
                // The list change, the ads and the adapter notification have to run on the UI thread.
                getActivity().runOnUiThread(() -> {
                    items.clear();
                    items.addAll(newList);
                    updateListUi();
                });
            }
        }
    }

    private void updateListUi() {
        // Ad entries can be added to the rebuilt favourites list, with the same arguments as for a
        // first page.
        if (getContext() != null && SettingsStore.getSettings(getContext()) != null) {
            AdHelper.addNativeAdToRecycle(getContext(), items, adapter, 5, SettingsStore.getSettings(getContext()).getAdsModel().getHomeNat());
        }

        // Resets the load state in case a pull or scroll had set it before the favourites changed.
        swipeRefreshLayout.setRefreshing(false);
        loadingMore = false;
        adapter.notifyDataSetChanged();
    }

    public void removeSelectedItem() {
        if (!paginated) {
            Timber.d("Tess_test: removeItemFromListView:");
            // The row is found by equality in items, the same list the adapter displays.
            int position = items.indexOf(selectedShow);
            items.remove(position);
            // notifyItemRemoved updates only that row instead of redrawing the whole grid.
            adapter.notifyItemRemoved(position);
        }
    }
}
