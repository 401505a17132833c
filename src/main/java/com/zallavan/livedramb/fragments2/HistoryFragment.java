/*
 * Shows the saved history rows (type "his" in the show database) in a grid, with native ad entries
 * mixed in by AdHelper. The first read runs on a worker thread started in onViewCreated, and only
 * its UI-thread callback attaches the adapter. Later reloads go through updateListView, which runs
 * on every resume and after the history is cleared. Each reload compares the database rows with
 * the adapter's rows as JSON and refills the list only when they differ. A static reference to the
 * resumed instance is kept between onResume and onPause and handed out by getInstance.
 */
package com.zallavan.livedramb.fragments2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.shows.adapter.ShowsAdapter;
import com.zallavan.livedramb.dialogs3.DialogLauncher;
import com.zallavan.livedramb.network3.SearchShowsRequest;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.shows.db.ShowDatabase;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class HistoryFragment extends Fragment {
    /**
     * Backing list handed to ShowsAdapter; it holds ShowData and ad objects. It is final and is
     * cleared and refilled in place, so the adapter keeps seeing the same list.
     */
    private final List<Object> shows = new ArrayList<>();
    private ShowsAdapter showsAdapter;
    private RecyclerView recyclerView;
    /**
     * Set by a long click, then looked up by equality in removeSelectedItem.
     */
    private ShowData selectedShow;

    /**
     * Non-null only while an instance sits between onResume and onPause.
     */
    private static HistoryFragment currentInstance;

    /**
     * Deletion waits for confirmation; the cancel button has no listener, so it only dismisses the
     * dialog.
     */
    private void showClearHistoryDialog() {
        if (getActivity() == null || getContext() == null) {
            return;
        }

        AlertDialog.Builder build = new AlertDialog.Builder(getContext());

        build.setTitle(R.string.message_clear_history);
        build.setMessage(R.string.message_clear_history_confirm);
        build.setPositiveButton(R.string.message_ok, (dialog, which) ->
                onClearHistoryConfirmed(dialog, which))
                .setNegativeButton(R.string.message_cancel, null)
                .show();
    }

    public static HistoryFragment getInstance() {
        return currentInstance;
    }

    /**
     * The delete runs on the thread of the dialog click, and only after it returns does
     * updateListView start the background reload that compares against the now-empty table.
     */
    private void onClearHistoryConfirmed(DialogInterface dialog, int i) {
        ShowDatabase.getInstance(getContext()).getShowDao().deleteByType("his");
        updateListView();
    }

    /**
     * Used only for the first load: ads are inserted with the argument 3 (the other grids pass 5),
     * and then the adapter is attached.
     */
    private void initAdapter() {
        AdHelper.addNativeAdToRecycle(getContext(), shows, showsAdapter, 3,
                SettingsStore.getSettings(getContext()).getAdsModel().getHomeNat());
        recyclerView.setAdapter(showsAdapter);
    }

    /**
     * Same ad insertion as initAdapter, but the adapter is already attached, so a full notify is
     * enough.
     */
    private void refreshAdapter() {
        AdHelper.addNativeAdToRecycle(getContext(), shows, showsAdapter, 3,
                SettingsStore.getSettings(getContext()).getAdsModel().getHomeNat());
        showsAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_history, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getContext() == null || getActivity() == null) {
            return;
        }
        setHasOptionsMenu(true);

        AdHelper.showInterstitial(getContext(), getActivity());
        recyclerView = view.findViewById(R.id.recycleview);
        // The grid's span value comes from AppUtils with 128 and the current orientation;
        // onConfigurationChanged recomputes it.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScaledScreenSize(getContext(), 128, getActivity().getResources().getConfiguration().orientation)));

        showsAdapter = new ShowsAdapter(getContext(), shows, R.layout.item_grid,
                R.layout.item_grid_ad, R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext,
                new ShowsAdapter.ClickListener() {
                    @Override
                    public void onClick(Object obj) {
                        ShowData destinationShow = (ShowData) obj;
                        Context context = getContext();
                        // The clicked item is passed through ShowData.stripSuffix before it is
                        // used for navigation.
                        ShowData.stripSuffix(destinationShow);
                        Navigator.openShowFragment(context, destinationShow);
                    }

                    @Override
                    public void onLongClick4(Object object) {
                        ShowData showData = (ShowData) object;
                        // Kept so that a later removeSelectedItem call knows which entry to drop.
                        selectedShow = showData;
                        DialogLauncher.showInfoDialog(getContext(), showData, requireActivity().getSupportFragmentManager());
                    }
                });

        // The database read is kept off the main thread; until loadHistory posts back, the
        // RecyclerView has no adapter.
        new Thread(this::loadHistory).start();
    }

    private void loadHistory() {
        // Runs on a worker thread, and the cast assumes the DAO returns an ArrayList. If the
        // activity is gone by the time the read finishes, the rows are not added and no adapter
        // is ever attached.
        ArrayList<ShowData> localList = (ArrayList<ShowData>) ShowDatabase.getInstance(getContext()).getShowDao().getShowsByType("his");
        if (Objects.nonNull(getActivity())) {
            getActivity().runOnUiThread(() -> {
                shows.clear();
                shows.addAll(localList);
                initAdapter();
            });
        }
    }

    private void reloadHistoryIfChanged() {
        if (getContext() == null) {
            return;
        }
        showsAdapter.enableShowAll();

        // Compare current cached list with the one from DB
        String currentJson = showsAdapter != null
                ? ShowData.toJsonList(new ArrayList<>(showsAdapter.getShows()))
                : null;

        ArrayList<ShowData> localList = (ArrayList<ShowData>) ShowDatabase.getInstance(getContext())
                .getShowDao()
                .getShowsByType("his");

        String newJson = ShowData.toJsonList(localList);

        // No refill happens when the database JSON is empty or identical to the adapter's JSON;
        // only a differing, non-empty result triggers one.
        boolean historyUpdated = !StringUtils.isEmpty(newJson) && !newJson.equals(currentJson);

        Timber.d("Mira_test: history Updated: %s", historyUpdated);
        if (historyUpdated) {
            // The list shared with the adapter is mutated on the UI thread, and the adapter is
            // told right afterwards.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    shows.clear();
                    shows.addAll(localList);
                    refreshAdapter();
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null) {
            return;
        }
        // Published here and cleared in onPause, so getInstance returns null while the fragment is
        // not resumed.
        currentInstance = this;

        HomeActivity.getInstance().setActionBarTitle(
                getContext().getResources().getString(R.string.history)
        );
        // Reloading on each resume lets entries added on other screens show up.
        updateListView();
    }

    @Override
    public void onStop() {
        // Cancels pending requests tagged with the SearchShowsRequest class tag.
        RequestManager.getInstance(getContext()).cancelPendingRequests(SearchShowsRequest.getClassTag());
        super.onStop();
    }

    @Override
    public void onPause() {
        currentInstance = null;
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.series_history_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_search) {
            Navigator.openDefaultFragment(getContext());
        }
        if (menuItem.getItemId() == R.id.action_delete) {
            showClearHistoryDialog();
        }
        // Every item counts as handled, including ids not matched above.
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

    public void removeSelectedItem() {
        Timber.d("Mira_test: removeItemFromListView:");
        // The index is looked up first so that notifyItemRemoved can animate just that one
        // position.
        int index = shows.indexOf(selectedShow);
        shows.remove(index);
        showsAdapter.notifyItemRemoved(index);
    }

    /**
     * Returns at once; the reload and compare run on a new thread.
     */
    public void updateListView() {
        Timber.d("Mira_test: updateListView:");
        new Thread(this::reloadHistoryIfChanged).start();
    }

}
