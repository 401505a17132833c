/*
 * Search screen. Submitting the action-bar SearchView starts a 400 ms CountDownTimer, which then
 * sends a SearchShowsRequest whose answer goes to onSearchResult. A successful payload is either a
 * JSON array of shows, shown in the grid with ads, or a string carrying the "myWebDoubleRedirect_"
 * marker. For the marker, the rest is loaded through a WebRedirectLoader in the layout's WebView,
 * and its result drives a second SearchShowsByRedirectRequest that also ends in onSearchResult.
 * setLoadingState switches the info panel between searching, the start hint and hidden. onStop
 * cancels both request tags and drops the loader, so a late redirect result is ignored.
 */
package com.zallavan.livedramb.fragments2;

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
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.network2.WebRedirectLoader;
import com.zallavan.livedramb.shows.adapter.ShowsAdapter;
import com.zallavan.livedramb.dialogs3.DialogLauncher;
import com.zallavan.livedramb.network3.SearchShowsByRedirectRequest;
import com.zallavan.livedramb.network3.SearchShowsRequest;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.EventTracker;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.ToastHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartSearchFragment extends Fragment {
    private List<Object> shows;
    private ShowsAdapter showsAdapter;
    /**
     * One timer per submit; a new submit cancels the previous one first.
     */
    private CountDownTimer searchTimer;
    private RecyclerView recyclerView;
    /**
     * The redirect search's callback forwards only while this field is non-null.
     */
    private SearchShowsByRedirectRequest showDetailsTask;
    /**
     * Nulled in onStop; onRedirectResult checks it before doing anything.
     */
    private WebRedirectLoader webRedirectLoader;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_smart_search, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getContext() == null) {
            return;
        }
        setHasOptionsMenu(true);

        AdHelper.showInterstitial(getContext(), getActivity());
        // getView() here returns the view just created, which is the same as the view parameter.
        setupRecycler(getView());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.series_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        MenuItem item = menu.findItem(R.id.action_search);
        // The SearchView is wired when the menu is built, and expanding it right away opens the
        // search field without a tap.
        setupSearchView(item.getActionView());
        item.expandActionView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null) {
            return;
        }
        HomeActivity.getInstance().setActionBarTitle(
                getContext().getResources().getString(R.string.smart_search)
        );
        // Resets the panel: hidden if results are present, otherwise the start hint.
        setLoadingState(false);
    }

    @Override
    public void onStop() {
        // Both request types are cancelled by their class tags.
        RequestManager.getInstance(getContext()).cancelPendingRequests(SearchShowsRequest.getClassTag());
        RequestManager.getInstance(getContext()).cancelPendingRequests(SearchShowsByRedirectRequest.getClassTag());
        if (Objects.nonNull(webRedirectLoader)) {
            webRedirectLoader = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A search still waiting to start would otherwise run once the fragment has left its activity
        if (Objects.nonNull(searchTimer)) {
            searchTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Consumes every menu selection without acting on it.
        return true;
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

    private void setupRecycler(View view) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScaledScreenSize(getContext(), 128, getActivity().getResources().getConfiguration().orientation)));
        this.shows = new ArrayList<>();

        showsAdapter = new ShowsAdapter(getContext(), shows, R.layout.item_grid,
                R.layout.item_grid_ad, R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext,
                new ShowsAdapter.ClickListener() {
                    @Override
                    public void onClick(Object obj) {
                        // Keyboard and toolbar are reset before navigating away from the search.
                        KeyboardUtils.hideKeyboard(getActivity());
                        HomeActivity.getInstance().resetToolbar();
                        ShowData destinationShow = (ShowData) obj;
                        Navigator.openShowFragment(getContext(), destinationShow);

                        // Logs a "LOG_SERIES" event with the chosen show's name.
                        EventTracker.track(getContext(), "LOG_SERIES", destinationShow.getName());
                    }

                    @Override
                    public void onLongClick4(Object object) {
                        ShowData showData = (ShowData) object;
                        DialogLauncher.showSearchDialog(getContext(), showData, requireActivity().getSupportFragmentManager());
                    }
                });
        recyclerView.setAdapter(showsAdapter);
    }

    private void setupSearchView(View view) {
        if (getContext() == null) {
            return;
        }

        final SearchView seriesSearchView = (SearchView) view;
        final SearchView.SearchAutoComplete searchAutoComplete = seriesSearchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
        searchAutoComplete.setTextColor(Color.WHITE);
        searchAutoComplete.setDropDownBackgroundResource(android.R.color.holo_blue_light);
        seriesSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                if (Objects.nonNull(searchTimer)) {
                    searchTimer.cancel();
                }
                // Waits briefly before searching so that quick typing triggers only one request
                searchTimer = new CountDownTimer(400, 500) {
                    public void onTick(long millisUntilFinished) {
                        // do nothing
                    }

                    public void onFinish() {
                        // Queries of length 0 or 1 are ignored: "a" sends nothing, while "ab" goes
                        // ahead.
                        if (StringUtils.isEmpty(query) || query.length() <= 1) {
                            return;
                        }
                        if (!NetworkUtils.isOnline(getContext())) {
                            ToastHelper.show(getResources().getString(R.string.message_no_internet),
                                    requireActivity(), Toast.LENGTH_SHORT);
                            return;
                        }
                        // Old results are cleared and the grid notified before the spinner
                        // appears, so stale items don't sit under it.
                        shows.clear();
                        showsAdapter.notifyDataSetChanged();
                        setLoadingState(true);
                        SearchShowsRequest showsSearchTask = new SearchShowsRequest(getContext(), SearchShowsRequest.getClassTag());
                        showsSearchTask.searchShows(query, "true", (status, data) ->
                                onSearchResult(status, data));
                    }
                };

                searchTimer.start();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // Do Nothing
                return false;
            }
        });
    }

    /**
     * Shared end point for the direct search and the redirect search. A non-success status shows
     * data as a toast and leaves the loading state.
     */
    private void onSearchResult(String status, String data) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        Timber.d("Mira_test: SmartSearchShow: %s", data);
        if (status.equals("success")) {
            showResults(data);
        } else {
            ToastHelper.show(data, getActivity(), Toast.LENGTH_SHORT);
            setLoadingState(false);
        }
    }

    private void showResults(String data) {
        // The marker means the payload is a redirect to follow rather than a show list.
        if (data.contains("myWebDoubleRedirect_")) {
            startDoubleRedirect(data);
        } else {
            shows.clear();
            shows.addAll(ShowData.fromJsonArray(data));
            // Ads are added only to a non-empty result, so an empty search stays empty and
            // setLoadingState then shows the start hint.
            if (shows.size() > 0) {
                AdHelper.addNativeAdToRecycle(getContext(), shows, showsAdapter, 5,
                        SettingsStore.getSettings(getContext()).getAdsModel().getHomeNat());
            }
            showsAdapter.notifyDataSetChanged();
            setLoadingState(false);
        }
    }

    private void startDoubleRedirect(String data) {
        // Removes the marker, leaving a payload that goes to the loader and is later parsed in
        // onRedirectResult as a JSON object with a "url" key.
        data = data.replace("myWebDoubleRedirect_", "");

        if (getView() == null) {
            return;
        }

        WebView webView = getView().findViewById(R.id.shows_webView);
        // A separate copy is needed because data was reassigned above and so cannot be captured by
        // the lambda.
        String finalUrl = data;
        webRedirectLoader = new WebRedirectLoader(getContext(),
                (status, url) -> onRedirectResult(finalUrl, status, url), webView, data);
        webRedirectLoader.load();
    }

    private void onRedirectResult(String data, String status, String url) {
        Timber.d("Mira_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 1: url = %s", url);
        // A loader dropped in onStop means the fragment has left the screen, so its result is
        // discarded.
        if (Objects.isNull(webRedirectLoader)) {
            return;
        }
        if (status.equals("success")) {
            // Stays "" when the "url" key is missing or empty, or when parsing throws
            // JSONException.
            String episodeURL = "";
            try {
                JSONObject jsonObject = new JSONObject(data);
                episodeURL = StringUtils.isEmpty(jsonObject.getString("url")) ? "" :
                        jsonObject.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showDetailsTask = new SearchShowsByRedirectRequest(getContext(), SearchShowsByRedirectRequest.getClassTag());
            // The URL reported by the web loader goes along as the third argument.
            showDetailsTask.searchShowsByRedirect(episodeURL, "true", url, (status1, data1) -> {
                Timber.d("Mira_test: EpisodesFragment: getData: KEY_DOUBLE_REDIRECT 2: data = %s", data1);
                if (Objects.nonNull(showDetailsTask)) {
                    onSearchResult(status1, data1);
                }
            });
        } else {
            // On failure, the loader's url value is passed as data, so onSearchResult shows it as
            // the toast text.
            onSearchResult(status, url);
        }
    }

    /**
     * Three outcomes: loading shows the spinner and "searching" text; not loading with results
     * hides the whole panel; not loading without results hides the spinner and shows the start
     * hint.
     */
    private void setLoadingState(boolean isLoading) {
        Timber.d("Mira_test: Mira_test: %s", isLoading);
        if (getView() == null) {
            return;
        }
        final RelativeLayout relativeLayout = getView().findViewById(R.id.info_relative);
        final TextView textView = getView().findViewById(R.id.status_textView);
        final AVLoadingIndicatorView avi = getView().findViewById(R.id.avi);
        if (isLoading) {
            avi.setVisibility(View.VISIBLE);
            textView.setText(R.string.message_searching);
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            // Hiding the panel also hides the spinner inside it, so the spinner's own visibility
            // is left as it is.
            if (Objects.nonNull(shows) && shows.size() > 0) {
                relativeLayout.setVisibility(View.INVISIBLE);
            } else {
                avi.setVisibility(View.INVISIBLE);
                textView.setText(R.string.message_start_search);
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
