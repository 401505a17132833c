/*
 * Displays the episode grid for one show whose JSON arrives under the "KEY_DATA" argument:
 * ShowEpisodes fetches the list, and parsed ShowData items plus native ads fill a ShowsAdapter.
 * Data containing the "myWebDoubleRedirect_" prefix is first resolved by a DoubleRedirectLoader on
 * the layout's WebView and then by a ShowEpisodesRedirect request; both paths end in handleResult.
 * The refresh spinner marks a load in flight, so onStop cancels the tagged requests and onStart
 * repeats an interrupted load. A menu heart toggles a "fav" database row for the show, and tapping
 * an episode stores a "his" row before opening a dialog.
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
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedrama.adapter.ShowsAdapter;
import com.zallavan.livedrama.chat.sync.DoubleRedirectLoader;
import com.zallavan.livedrama.dialog.DialogLauncher;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.EventTracker;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedrama.network2.ShowEpisodes;
import com.zallavan.livedrama.network2.ShowEpisodesRedirect;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedrama.shows.db.ShowDatabase;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

import m.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, adapter and list exist only after onViewCreated, so every method that touches
 * swipeRefreshLayout or adapter assumes it has run.
 */
public class EpisodesFragment extends Fragment {

    private RecyclerView recyclerView;
    private ShowsAdapter adapter;
    /**
     * Handed to the adapter when it is built. processData clears and refills this same list rather
     * than assigning a new one, then notifies the adapter.
     */
    private List<Object> items;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set for each second-stage request. Its callback only forwards a result while this field is
     * non-null.
     */
    private ShowEpisodesRedirect episodesLoader;
    /**
     * Non-null from startWebRedirect until onStop. handleDoubleRedirect drops any WebView result
     * that arrives after onStop has cleared it.
     */
    private DoubleRedirectLoader webRedirectLoader;

    /**
     * Parsed again from the arguments on every loadData. It supplies the title, the request id and
     * the favourite toggle, and it is merged into each tapped episode.
     */
    private ShowData showData;
    /**
     * Set by onStop when a load was still spinning, so onStart knows to repeat a load whose
     * requests were cancelled.
     */
    private boolean reloadOnStart;

    Menu menu;

    public EpisodesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episodes, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is false on the first start, because onViewCreated has already issued the initial
        // load. It is true only after a stop interrupted a load.
        if(reloadOnStart) {
            reloadOnStart = false;
            loadData();
        }
    }

    @Override
    public void onStop() {
        // The spinner is the only in-flight marker here: it is switched on before a request and
        // the result handlers switch it off, so if it is still refreshing, the response never
        // arrived.
        reloadOnStart = swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
        // Both tags are cancelled because a load may be in its first request or in the
        // second-stage redirect request.
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ShowEpisodes.getClassName());
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ShowEpisodesRedirect.getClassName());
        // Clearing the loader makes handleDoubleRedirect ignore a late WebView callback.
        if(webRedirectLoader!=null){
            webRedirectLoader=null;
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getContext() != null) {
            setHasOptionsMenu(true);
            AdManager.showInterstitial(getContext(), getActivity());

            // Order matters: loadData uses swipeRefreshLayout and processData uses adapter and
            // items, so both setups must run before the first load.
            setupRecyclerView(view);
            setupSwipeRefresh(view);
            loadData();
        }
    }

    private void setupSwipeRefresh(View view) {
        if(getContext() != null) {
            swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
            swipeRefreshLayout.setOnRefreshListener(this::refresh);
            swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_green_light,
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_blue_dark);
        }
    }

    private void setupRecyclerView(View view) {
        if(getContext() != null && getActivity() != null) {
            recyclerView = view.findViewById(R.id.recycleview);
            // The value from AppUtils.getScreenSizeInUnits for 128 units and the current
            // orientation goes to the grid layout manager. onConfigurationChanged recomputes it
            // when the orientation changes.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                    AppUtils.getScreenSizeInUnits(getContext(),128.0f,
                            getActivity().getResources().getConfiguration().orientation)));

            items = new ArrayList<>();
            adapter = new ShowsAdapter(getContext(), items, R.layout.item_grid,
                    R.layout.item_grid_ad, R.layout.item_grid_ad_startapp,
                    R.layout.item_grid_ad_appnext, new ShowsAdapter.ItemListener() {
                @Override
                public void onItemClick(Object item) {
                    ShowData show = (ShowData) item;
                    // The tapped item and the parent showData pass through ShowData.mergeShows,
                    // and the returned object is the one that is stored and opened.
                    show = ShowData.mergeShows(show, showData);
                    a.a("Dev_test: Dev_test: Dev_test: Dev_test id = %s", show.id);
                    a.a("Dev_test: Dev_test: Dev_test: Dev_test agent = %s", show.agent);
                    a.a("Dev_test: Dev_test: Dev_test: Dev_test backup = %s", show.backup);

                    // remember the opened episode in the history
                    show.setType("his");
                    // The insert runs synchronously in the click handler, before the dialog opens.
                    ShowDatabase.getInstance(getContext()).showDao().insert(show);

                    DialogLauncher.showSmartSearchDialog(show, requireActivity().getSupportFragmentManager());
                }

                @Override
                public void onItemLongClick(Object item) {
                    // A long press opens the menu for the raw item, without merging in the parent
                    // data.
                    DialogLauncher.showShowMenu(getContext(), (ShowData) item, requireActivity().getSupportFragmentManager());
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Re-reads KEY_DATA on every call, so a refresh uses the same arguments. Without arguments
     * nothing loads and the spinner keeps its current state.
     */
    private void loadData() {
        if(getContext() != null && getActivity() != null) {
            Bundle bundle = getArguments();
            if(bundle == null) {
                return;
            }
            showData = ShowData.fromJson(bundle.getString("KEY_DATA"));
            // The title is set before the connectivity check, so it appears even when offline.
            HomeActivity.getInstance().setTitle(showData.getName());

            if(!NetworkUtils.isOnline(getContext())) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            swipeRefreshLayout.setRefreshing(true);
            // The request is tagged with the ShowEpisodes class name, which is what onStop cancels
            // by.
            new ShowEpisodes(getContext(), ShowEpisodes.getClassName()).getShowEpisodes(showData.getId(), new ShowEpisodes.ResultCallback() {
                @Override
                public void onResult(String result, String error) {
                    handleResult(result, error);
                }
            });
        }
    }

    /**
     * Second stage of a redirected load, called with the WebView loader's outcome. On success,
     * dataCloudUrl (the payload with its prefix removed) is read as a JSON object, and its "url"
     * field becomes the address for ShowEpisodesRedirect; the loader's second value is passed
     * along with it. A missing or unparsable field leaves the address empty. On failure, the
     * outcome goes straight to handleResult, which shows it as a toast. Both branches do nothing
     * once onStop has set webRedirectLoader to null.
     */
    private void handleDoubleRedirect(String dataCloudUrl, String result, String error) {
        a.a("Dev_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", error);
        if(webRedirectLoader!=null && result.equals("success")) {
            String resultUrl="";
            try {
                JSONObject redirectUrlObject = new JSONObject(dataCloudUrl);
                if(!StringUtils.isEmpty(redirectUrlObject.getString("url"))){
                    resultUrl = redirectUrlObject.getString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            episodesLoader = new ShowEpisodesRedirect(getContext(), ShowEpisodesRedirect.getClassName());
            episodesLoader.getShowEpisodesByDoubleRedirect(resultUrl, error, new ShowEpisodesRedirect.ResultCallback() {
                @Override
                public void onResult(String result, String error) {
                    a.a("Dev_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", error);
                    // Results are forwarded only while a second-stage loader is set.
                    if(episodesLoader!=null){
                        handleResult(result, error);
                    }
                }
            });
        } else if(webRedirectLoader!=null) {
            handleResult(result, error);
        }
    }

    /**
     * Pull-to-refresh entry point. When offline, it stops the spinner that the gesture started and
     * shows a toast instead of calling loadData.
     */
    private void refresh() {
        if(getContext() != null && NetworkUtils.isOnline(getContext())) {
            loadData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if(getActivity() != null) {
                ToastHelper.show(getResources().getString(R.string.message_no_internet), getActivity(), Toast.LENGTH_SHORT);
            }
        }
    }

    private void startWebRedirect(String url) {
        // Every occurrence of the prefix is removed. The remainder is both opened by the WebView
        // loader and later parsed as JSON by handleDoubleRedirect.
        String cloudUrl = url.replace("myWebDoubleRedirect_","");
        // Without a view there is no WebView to drive, so the redirect is abandoned and the
        // spinner keeps its state.
        if(getView()==null){
            return;
        }
        WebView webView = getView().findViewById(R.id.shows_webView);
        // The lambda captures cloudUrl so that the second stage can read the "url" field from the
        // same text.
        DoubleRedirectLoader.ResultCallback resultCallback = (result, error) -> handleDoubleRedirect(cloudUrl, result, error);
        webRedirectLoader = new DoubleRedirectLoader(getContext(), resultCallback, webView, cloudUrl);
        webRedirectLoader.load();
    }

    /**
     * Common sink for the direct and the redirected responses. The second argument is the payload
     * on success and the message to show otherwise. Results are ignored once the fragment has no
     * context or activity.
     */
    private void handleResult(String result, String data) {
        if(getContext() != null && getActivity() != null) {
            if (result.equals("success")) {
                processData(data);
            } else {
                ToastHelper.show(data, getActivity(), Toast.LENGTH_SHORT);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void processData(String data) {
        // prefixed data has to be resolved through the web redirect first
        if(!data.contains("myWebDoubleRedirect_")){
          // Each successful load replaces the whole list, so a refresh never duplicates episodes.
          items.clear();
          items.addAll(ShowData.fromJsonArray(data));

          // Native ads are inserted after the episodes are added, into the same list the adapter
          // reads.
          AdManager.addNativeAdToRecycle(getContext(), items, adapter, 5,
                  SettingsHelper.getInstance(getContext()).getConfig().getAdUnitId());

          swipeRefreshLayout.setRefreshing(false);
          // The parent show is given to the adapter as its filter before the notify, so the redraw
          // already uses it.
          adapter.setFilterShow(showData);
          adapter.notifyDataSetChanged();
        } else {
            startWebRedirect(data);
        }
    }

    /**
     * Picks the filled or the outline heart depending on whether a "fav" row with this show's name
     * exists. Until onCreateOptionsMenu stores the menu, there is nothing to update.
     */
    private void updateFavouriteIcon() {
        if(menu == null) {
            return;
        }

        if(ShowDatabase.getInstance(getContext()).showDao().exists("fav", showData.getName())) {
            menu.findItem(R.id.action_favourite).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_black_24dp, null));
        } else {
            menu.findItem(R.id.action_favourite).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_outline_black_24dp, null));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.episodes_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Kept so that onResume can refresh the icon after favourites change while the fragment is
        // paused.
        this.menu = menu;
        updateFavouriteIcon();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_favourite) {
            //FAVOURITE OR NOT?
            if(ShowDatabase.getInstance(getContext()).showDao().exists("fav", showData.getName())) {
                //exists like a favourite
                ShowDatabase.getInstance(getContext()).showDao().delete("fav", showData.getName());
                item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_outline_black_24dp, null));
            } else {
                //no exist like a favourite, add to table
                showData.setType("fav");
                // The stored object is showData itself, now typed "fav". The lookup and delete
                // above match favourites by name only.
                ShowDatabase.getInstance(getContext()).showDao().insert(showData);
                EventTracker.logEvent(getContext(), "FAVOURITE_SERIES", showData.getId());
                item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_heart_black_24dp, null));

            }
        }
        // Returns true for every item, so no selection falls through to the activity or to other
        // fragments.
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(getContext() != null) {
            // Only the layout manager is rebuilt for the new orientation. The adapter and items
            // are kept.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                    AppUtils.getScreenSizeInUnits(getContext(),128.0f, newConfig.orientation)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null) {
            // Redraws the existing items on each resume without reloading them.
            adapter.notifyDataSetChanged();
        }

        updateFavouriteIcon();
    }
}
