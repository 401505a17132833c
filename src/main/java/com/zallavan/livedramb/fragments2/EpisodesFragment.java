/*
 * Shows the episode grid for one show, which arrives as JSON under KEY_DATA in the arguments, and
 * lets the user toggle that show as a favourite. After the view is built, loadEpisodes parses the
 * show and fetches its episodes. The answer goes to onDataLoaded, which either fills the items
 * list shared with the adapter or, when the answer carries the double-redirect marker, resolves it
 * through a WebView and a second request that comes back into onDataLoaded. The swipe spinner also
 * serves as the "load running" flag: onStop cancels pending requests and, if the spinner was still
 * on, sets loadCancelled so that onResume loads again.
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
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.shows.adapter.ShowsAdapter;
import com.zallavan.livedramb.network3.DoubleRedirectEpisodesApi;
import com.zallavan.livedramb.network3.EpisodesApi;
import com.zallavan.livedramb.dialogs3.DialogLauncher;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.shows.db.ShowDatabase;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.EventTracker;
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

public class EpisodesFragment extends Fragment {


    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list object, so changes reach the screen through adapter
     * notifications and the list is never replaced.
     */
    private List<Object> items;
    private ShowsAdapter adapter;
    /**
     * Parsed again from the arguments on each loadEpisodes call. Its name is the key for the
     * favourite lookup, and it is merged into tapped episodes.
     */
    private ShowData showData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Non-null only while a WebView redirect is pending. onStop clears it, and
     * handleDoubleRedirect then drops any result that arrives late.
     */
    private WebRedirectLoader webRedirectHelper;
    private DoubleRedirectEpisodesApi doubleRedirectTask;
    /**
     * Set when onStop cut off a load that still had the spinner on; onResume clears it and starts
     * the load again.
     */
    private boolean loadCancelled;

    /**
     * Kept from onCreateOptionsMenu so the favourite icon can be changed later. It stays null
     * until the menu is created.
     */
    Menu menu;


    public EpisodesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episodes, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bails out before any views or the adapter are set up when the fragment has no context.
        if (getContext() == null) {
            return;
        }
        setHasOptionsMenu(true);

        AdHelper.showInterstitial(getContext(), getActivity());

        setupRecyclerView(view);

        setupSwipeRefresh(view);

        // Must run after both setups, because the load turns on the swipe spinner and later fills
        // the adapter's list.
        loadEpisodes();
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.episodes_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The menu must be stored before the update, because updateFavouriteIcon returns early
        // while the field is null.
        this.menu = menu;
        updateFavouriteIcon();
    }



    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_favourite) {
            // Favourites are rows of type "fav" matched by show name, so a tap toggles: an
            // existing row is deleted, otherwise the show is inserted with that type.
            if (ShowDatabase.getInstance(getContext()).getShowDao().existsByTypeAndName("fav", showData.getName())) {
                ShowDatabase.getInstance(getContext()).getShowDao().deleteByTypeAndName("fav", showData.getName());
                item.setIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_heart_outline_black_24dp, null));

            } else {
                // The type is set on the shared showData object itself before it is inserted.
                showData.setType("fav");
                ShowDatabase.getInstance(getContext()).getShowDao().insert(showData);
                EventTracker.track(getContext(), "FAVOURITE_SERIES", showData.getId());
                item.setIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_heart_black_24dp, null));
            }
        }
        // Returns true for every item, so any selection counts as handled here.
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() != null) {
            // Rebuilds the grid for the new orientation, with AppUtils.getScaledScreenSize given
            // 128 and that orientation.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), AppUtils.getScaledScreenSize(getContext(), 128, newConfig.orientation)));
        }
    }

    @Override
    public void onStop() {
        // Cancels pending requests under the tags that loadEpisodes and handleDoubleRedirect
        // create their API objects with, first and second request alike.
        RequestManager.getInstance(getContext()).cancelPendingRequests(EpisodesApi.getClassName());
        RequestManager.getInstance(getContext()).cancelPendingRequests(DoubleRedirectEpisodesApi.getClassName());
        // A spinner still turning means the cancel above cut a load short, so it is remembered for
        // onResume.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            loadCancelled = true;
        }
        // Listener for DoubleWebRedirect
        if (webRedirectHelper != null) {
            // Clearing the helper makes handleDoubleRedirect ignore a WebView result that arrives
            // after stop.
            webRedirectHelper = null;
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (loadCancelled) {
            loadCancelled = false;
            // Restarts the load that onStop cut off; the flag is cleared first so it runs once.
            loadEpisodes();
        }
        updateFavouriteIcon();
    }



    private void setupRecyclerView(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        recyclerView = view.findViewById(R.id.recycleview);
        // The column count follows the current orientation, and onConfigurationChanged redoes this
        // on rotation.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), AppUtils.getScaledScreenSize(getContext(), 128, getActivity().getResources().getConfiguration().orientation)));

        items = new ArrayList<>();
        adapter = new ShowsAdapter(getContext(), items, R.layout.item_grid, R.layout.item_grid_ad, R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext, new ShowsAdapter.ClickListener() {
            @Override
            public void onClick(@NonNull Object obj) {
                ShowData data = (ShowData) obj;
                // The tapped episode is combined with the parent show through
                // ShowData.mergeWithNewer before it is stored and shown.
                data = ShowData.mergeWithNewer(data, showData);

                Timber.d("Tess_test: Tess_test: Tess_test: Tess_test id = %s", data.id);
                Timber.d("Tess_test: Tess_test: Tess_test: Tess_test agent = %s", data.agent);
                Timber.d("Tess_test: Tess_test: Tess_test: Tess_test backup = %s", data.backup);

                // The episode is saved with type "his" before the dialog opens.
                data.setType("his");
                ShowDatabase.getInstance(getContext()).getShowDao().insert(data);

                DialogLauncher.showSmartSearch(data, requireActivity().getSupportFragmentManager());

            }

            @Override
            public void onLongClick4(@NonNull Object obj) {
                ShowData data = (ShowData) obj;
                // A long press opens the options dialog for the episode without storing it.
                DialogLauncher.showOptionsDialog(getContext(), data, requireActivity().getSupportFragmentManager());
            }
        });
        recyclerView.setAdapter(adapter);

    }


    private void setupSwipeRefresh(View view) {
        if (getContext() == null) {
            return;
        }
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshEpisodes());
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_blue_light, android.R.color.holo_blue_dark);
    }

    private void refreshEpisodes() {
        // Offline, the spinner started by the pull is stopped at once and a message is shown, with
        // no request made.
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            loadEpisodes();

        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
            }
        }
    }


    private void loadEpisodes() {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // The show is parsed anew on every load, including reloads from refresh and onResume.
        showData = ShowData.fromJson(bundle.getString("KEY_DATA"));
        HomeActivity.getInstance().setActionBarTitle(showData.getName());

        if (!NetworkUtils.isOnline(getContext())) {
            ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Spinner on marks a running load; onStop reads it to decide whether to reload later.
        swipeRefreshLayout.setRefreshing(true);

        EpisodesApi api = new EpisodesApi(getContext(), EpisodesApi.getClassName());
        // The result comes to onDataLoaded as a status string plus either the body or error text.
        api.fetchEpisodes(showData.getId(), this::onDataLoaded);

    }

    private void onDataLoaded(String status, @NonNull String data) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Any status other than "success" is an error, and its data is shown as the message.
        if (status.equals("success")) {
            processData(data);
        } else {
            ToastHelper.show(data, getActivity(), Toast.LENGTH_SHORT);
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    private void processData(@NonNull String data) {
        // A marked answer has to be resolved through the WebView before the list can be shown
        if (data.contains("myWebDoubleRedirect_")) {
            // The spinner stays on while the redirect runs; processData is reached again once the
            // second request answers.
            startWebRedirect(data);
        } else {

            items.clear();
            // Episodes arrive in one request, so the list is replaced rather than appended.
            items.addAll(ShowData.fromJsonArray(data));

            // AdHelper is handed the same list and adapter, with 5 and the home native setting, so
            // ad entries can sit among the episodes.
            AdHelper.addNativeAdToRecycle(getContext(), items, adapter, 5, SettingsStore.getSettings(getContext()).getAdsModel().getHomeNat());

            swipeRefreshLayout.setRefreshing(false);
            // The filter is set from the current show before the grid is redrawn.
            adapter.setFilter(showData);
            adapter.notifyDataSetChanged();
        }
    }

    private void startWebRedirect(@NonNull String data) {
        // Strips the marker. The rest is the payload that goes to the WebView helper and is later
        // read as JSON for its url field.
        String redirectData = data.replace("myWebDoubleRedirect_", "");

        if (getView() == null) {
            return;
        }

        WebView webView = getView().findViewById(R.id.shows_webView);

        // The callback keeps the payload so the second request can use it together with the URL
        // the WebView reached.
        webRedirectHelper = new WebRedirectLoader(getContext(), (status, url) -> handleDoubleRedirect(redirectData, status, url), webView, redirectData);
        webRedirectHelper.load();
    }

    private void handleDoubleRedirect(String redirectData, String status, String url) {
        Timber.d("Tess_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", url);
        // A null helper means onStop ran after the redirect started, so the result is dropped.
        if (webRedirectHelper != null) {
            if (status.equals("success")) {
                // Stays empty when the payload is not JSON, lacks url, or has an empty url. The
                // second request is still made with it.
                String finalUrl = "";
                try {
                    JSONObject ob = new JSONObject(redirectData);
                    if (!StringUtils.isEmpty(ob.getString("url"))) {
                        finalUrl = ob.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                doubleRedirectTask = new DoubleRedirectEpisodesApi(getContext(), DoubleRedirectEpisodesApi.getClassName());
                // The answer goes through onDataLoaded again, so a reply that carries the marker
                // once more starts another redirect.
                doubleRedirectTask.fetchEpisodesByRedirect(finalUrl, url, (status1, data) -> {
                    Timber.d("Tess_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data);
                    if (doubleRedirectTask != null) {
                        onDataLoaded(status1, data);
                    }
                });
            } else {
                // A failed redirect only stops the spinner; no message is shown.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void updateFavouriteIcon() {
        if (menu == null) {
            return;
        }

        // Reads the stored favourites by show name each time, so the icon matches the database
        // after changes made elsewhere.
        if (ShowDatabase.getInstance(getContext()).getShowDao().existsByTypeAndName("fav", showData.getName())) {
            menu.findItem(R.id.action_favourite).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_black_24dp, null));
        } else {
            menu.findItem(R.id.action_favourite).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_outline_black_24dp, null));
        }
    }
}
