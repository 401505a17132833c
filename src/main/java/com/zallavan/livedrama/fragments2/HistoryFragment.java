/*
 * Shows the shows stored with type "his" in the local ShowDatabase as a grid, with AdManager ad
 * entries mixed in, and lets the user clear that history or open a show. Database reads run on new
 * threads: loadHistory when the view is created, and refreshHistoryIfChanged on each
 * updateListView call. Each read is copied into the shared historyItems list on the UI thread
 * before the adapter is attached or refreshed. The static instance is set only between onResume
 * and onPause. A long press records currentShow, which removeItemFromListView later uses to drop
 * that entry.
 */
package com.zallavan.livedrama.fragments2;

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

import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.adapter.ShowsAdapter;
import com.zallavan.livedrama.dialog.DialogLauncher;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.network2.ShowSearch;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedrama.shows.db.ShowDatabase;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

import m.a.a;

public class HistoryFragment extends Fragment {

    /**
     * Set in onResume and cleared in onPause, so outside code reaches this fragment only while it
     * is resumed.
     */
    private static HistoryFragment instance;
    private ShowsAdapter adapter;
    /**
     * The list the adapter holds; it is filled on the main thread and may also contain native ad
     * entries added by AdManager.
     */
    private final List<Object> historyItems = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * The show last long-pressed; set only in onItemLongClick and read by removeItemFromListView.
     */
    private ShowData currentShow;

    /**
     * Returns without a dialog when the fragment is detached, because the builder needs a context;
     * only the positive button has a listener, which is clearHistory.
     */
    private void showClearHistoryDialog() {

        if (getActivity() == null || getContext() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.k(R.string.message_clear_history);
        builder.e(R.string.message_clear_history_confirm);
        // The cast gives the method reference the listener type, so clearHistory's (dialog, which)
        // signature is the one used as the click handler.
        builder.setPositiveButton(R.string.message_ok, (DialogInterface.OnClickListener) this::clearHistory)
                .setNegativeButton(R.string.message_cancel, null).l();
    }

    /**
     * Returns null whenever the fragment is not between onResume and onPause.
     */
    public static HistoryFragment getInstance() {
        return instance;
    }

    /**
     * Deletes every stored record of type "his", then calls updateListView so a new thread rereads
     * the now-changed history and compares it with what the adapter shows.
     */
    private void clearHistory(DialogInterface dialog, int which) {
        ShowDatabase.getInstance(getContext()).showDao().deleteByType("his");
        updateListView();
    }

    /**
     * Used for the first load only; passes historyItems, the adapter and 3 to AdManager before
     * attaching, where the other tabs pass 5.
     */
    private void setupAdapter() {
        AdManager.addNativeAdToRecycle(getContext(), historyItems, adapter, 3,
                SettingsHelper.getInstance(getContext()).getSettings().getAdSettings());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same AdManager step as setupAdapter but keeps the adapter already attached; used when a
     * reread finds the stored history changed.
     */
    private void refreshAdapter() {
        AdManager.addNativeAdToRecycle(getContext(), historyItems, adapter, 3,
                SettingsHelper.getInstance(getContext()).getSettings().getAdSettings());
        adapter.n();
    }

    /**
     * Runs on a worker thread because it reads the database; the list update and the adapter
     * attach are posted back to the UI thread.
     */
    private void loadHistory() {
        // The cast fails with ClassCastException if the DAO hands back a List that is not an
        // ArrayList.
        ArrayList<ShowData> data = (ArrayList<ShowData>)
                ShowDatabase.getInstance(getContext()).showDao().getByType("his");
        // Replaces the list contents on the UI thread, so a refresh posted there as well cannot
        // duplicate entries.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                historyItems.clear();
                historyItems.addAll(data);
                setupAdapter();
            });
        }
    }

    /**
     * Serializes the adapter's current shows and a fresh database read with ShowData.toJsonList
     * and changes the list only when the strings differ. For example, the adapter holds [A, B] and
     * the database now holds [A, B, C]: the strings differ, so the list is replaced. If the
     * database still holds [A, B], no UI work is posted.
     */
    private void refreshHistoryIfChanged() {
        if (getContext() == null) {
            return;
        }

        adapter.showWatchedMarks();

        // Snapshot of the shows currently shown, compared with the stored history below
        String beforeChange = null;
        // Until the adapter exists, beforeChange stays null, so any stored history that
        // StringUtils does not report empty counts as changed.
        if (adapter != null) {
            ArrayList<ShowData> shortList = new ArrayList<>(adapter.getShows());
            beforeChange = ShowData.toJsonList(shortList);
        }

        ArrayList<ShowData> data = (ArrayList<ShowData>)
                ShowDatabase.getInstance(getContext()).showDao().getByType("his");
        String afterChange = ShowData.toJsonList(data);
        // When StringUtils.isEmpty reports the serialized history empty, the result is treated as
        // unchanged and nothing is replaced.
        boolean showsListChanged = !StringUtils.isEmpty(afterChange)
                && !afterChange.equals(beforeChange);
        a.a("Lana_test: history Updated: %s", showsListChanged);

        if (showsListChanged) {
            // historyItems is replaced on the UI thread together with the adapter notification.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    historyItems.clear();
                    historyItems.addAll(data);
                    refreshAdapter();
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() == null) {
            return;
        }
        // Recomputes the column count for the new orientation with the same 128 argument used in
        // onViewCreated, so rotating gives the same grid rule as the first display.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScreenSizeInUnits(getContext(), 128, newConfig.orientation)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.series_history_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * Every item, including unknown ones, is reported handled; the search item calls
     * Navigator.openAbout and the delete item asks for confirmation first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_search) {
            Navigator.openAbout(getContext());
        } else if (item.getItemId() == R.id.action_delete) {
            showClearHistoryDialog();
        }

        return true;
    }

    @Override
    public void onPause() {
        // Cleared before super so getInstance stops returning this fragment as soon as pausing
        // starts.
        instance = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            instance = this;
            HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.history));
            // Runs on every resume, so history stored while the fragment was away is reread when
            // it comes back.
            updateListView();
        }
    }

    @Override
    public void onStop() {
        // Cancels queued requests tagged with ShowSearch's class name whenever the fragment stops.
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ShowSearch
                .getClassName());
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null || getActivity() == null) {
            return;
        }
        setHasOptionsMenu(true);
        AdManager.showInterstitial(getContext(), getActivity());

        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
                AppUtils.getScreenSizeInUnits(getContext(), 128,
                        getActivity().getResources().getConfiguration().orientation)));

        // Created here but attached to the RecyclerView only when loadHistory's UI-thread step
        // calls setupAdapter.
        adapter = new ShowsAdapter(getContext(), historyItems,
                R.layout.item_grid, R.layout.item_grid_ad,
                R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext,
                new ShowsAdapter.ItemListener() {
                    @Override
                    public void onItemClick(Object item) {
                        ShowData showData = (ShowData) item;
                        Context context = getContext();
                        ShowData.toParentShow(showData);
                        Navigator.openShowDetail(context, showData);
                    }

                    @Override
                    public void onItemLongClick(Object item) {
                        ShowData showData = (ShowData) item;
                        // Remembered so removeItemFromListView can find and remove this same entry
                        // later.
                        currentShow = showData;
                        DialogLauncher.showShowDetails(getContext(),
                                showData, requireActivity().getSupportFragmentManager());
                    }
                });

        // onResume follows and starts refreshHistoryIfChanged on a second thread, so the two reads
        // can finish in either order.
        new Thread(this::loadHistory).start();
    }

    public void removeItemFromListView() {
        a.a("Lana_test: removeItemFromListView:");
        // indexOf matches by equals; the position is taken before removal, so the index passed to
        // the adapter refers to the list as it was before the entry left.
        int positionToRemove = historyItems.indexOf(currentShow);
        historyItems.remove(positionToRemove);
        adapter.u(positionToRemove);
    }

    public void updateListView() {
        a.a("Lana_test: updateListView:");
        // Each call starts its own thread, so repeated calls can run their comparisons at the same
        // time.
        new Thread(this::refreshHistoryIfChanged).start();
    }
}
