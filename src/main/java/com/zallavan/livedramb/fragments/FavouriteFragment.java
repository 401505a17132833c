/*
 * Shows the user's favourite live channels in a RecyclerView, mixed with native ad rows, and lets
 * the user reorder them by drag and drop. Favourites are read from the local database on a worker
 * thread, then posted to the UI thread into the items list that the adapter renders. Refresh takes
 * one of two routes by activation type: "FG" sends the favourite ids in a request, otherwise a
 * playlist is fetched through ChannelSync. EventBus events and later resumes start a background
 * check that reloads the list only when the stored favourites differ from what is shown. Edit mode
 * locks orientation, and leaving it writes the new order back to the database.
 */
package com.zallavan.livedramb.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapter.MixedListAdapter;
import com.zallavan.livedramb.adapter.drag.DragCallback;
import com.zallavan.livedramb.adapter.drag.DragStarter;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.db.LiveDatabase;
import com.zallavan.livedramb.dialogs2.DialogLauncher;
import com.zallavan.livedramb.dialogs2.TutorialHints;
import com.zallavan.livedramb.network2.LiveByIdRequest;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.models.data.LocalSettingsModel;
import com.zallavan.livedramb.models.event.RefreshLiveFavourite;
import com.zallavan.livedramb.m3u.loader.ChannelSync;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.EventTracker;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements DragStarter so the adapter, which is handed this fragment, can start drags through
 * the ItemTouchHelper.
 */
public class FavouriteFragment extends Fragment implements DragStarter {

    /**
     * Topic id stamped on every clicked channel before it is opened.
     */
    public static String favouriteChannelsTopic = "FAVOURITE_CHANNELS_TOPIC";
    /**
     * Set in onResume and cleared in onPause, so getInstance returns null whenever the fragment is
     * not resumed.
     */
    private static FavouriteFragment instance;
    /**
     * Backing list handed to the adapter; it holds LiveModel entries plus the ad rows added by
     * AdHelper.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * While true, taps are ignored, the long-click dialog is suppressed and dragging is enabled on
     * the callback.
     */
    public boolean editMode = false;
    private RecyclerView recyclerView;
    private MixedListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private LocalSettingsModel settings;
    /**
     * Lets onResume skip the reload on the first resume, because onCreateView has already started
     * a load.
     */
    private boolean firstResume = true;
    /**
     * Set on every long click and used by removeItemFromListView to find the row to drop.
     */
    private LiveModel selectedChannel;
    private DragCallback dragCallback;

    public static FavouriteFragment getInstance() {
        return instance;
    }

    /**
     * Called on the UI thread after the first database load: ads are inserted into items before
     * the adapter is attached, so the first layout already includes them.
     */
    private void showChannels(ArrayList<LiveModel> liveModels) {
        AdHelper.addNativeAdToRecycle(getContext(), items, adapter, 3, SettingsStore.getSettings(getContext()).getAdsModel().getHomeNat());
        recyclerView.setAdapter(adapter);


        // In "FG" mode the freshly loaded favourites are also sent by id, so the server side sees
        // the same list that is shown.
        if (SettingsStore.getActivationType(getContext()).equals("FG")) {
            sendChannelIds(liveModels);
        }
    }

    /**
     * Used after items has been cleared and refilled; ads are inserted again and the whole list is
     * redrawn because every row may have changed.
     */
    private void refreshAdapter() {
        AdHelper.addNativeAdToRecycle(getContext(), items, adapter, 3, SettingsStore.getSettings(getContext()).getAdsModel().getHomeNat());
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the thread started in onCreateView, keeping the database query off the main thread.
     */
    private void loadChannelsFromDatabase() {
        ArrayList<LiveModel> liveModels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).getLiveDao().getFavourites();
        // The fragment may have been detached while the query ran; without this check getActivity
        // below could be null.
        if (getActivity() == null || getContext() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            items.addAll(liveModels);
            showChannels(liveModels);
        });
    }

    /**
     * Positions start at 1 and count only LiveModel rows, so ad rows take no slot. Example: [A,
     * ad, B] stores A=1 and B=2.
     */
    private void saveChannelOrder() {
        int position = 1;
        for (Object o : adapter.getLiveItems()) {
            if (o instanceof LiveModel) {
                LiveDatabase.getInstance(getContext()).getLiveDao().updatePosition(((LiveModel) o).getIdLive(), position);
                position++;
            }
        }
    }

    /**
     * Runs on a worker thread and compares the JSON of the shown live items with the JSON of the
     * stored favourites. With no adapter the old value stays null, so any non-empty stored list
     * counts as changed.
     */
    private void checkChannelsUpdated(Context context) {
        String oldChannelIds = null;
        if (adapter != null) {
            oldChannelIds = LiveModel.listToJson(new ArrayList<>(adapter.getLiveItems()));
        }
        ArrayList<LiveModel> liveModels = (ArrayList<LiveModel>) LiveDatabase.getInstance(context).getLiveDao().getFavourites();
        String newChannelIds = LiveModel.listToJson(liveModels);
        // An empty new list never triggers a reload. Example: shown [A, B], stored [B, A] gives
        // different JSON, so the list is rebuilt in the stored order.
        boolean channelsUpdated = !StringUtils.isEmpty(newChannelIds) && !newChannelIds.equals(oldChannelIds);

        Timber.d("Lana_test: Xtream: channelsUpdated: %s", channelsUpdated);

        if (channelsUpdated) {
            if (getActivity() != null) {
                // items and the adapter are touched only after posting to the UI thread, since
                // this method runs off it.
                getActivity().runOnUiThread(() -> {
                    items.clear();
                    items.addAll(liveModels);
                    refreshAdapter();
                });
            }
        }
    }

    /**
     * Starts a refresh whose result comes back later; the list itself is updated through the
     * EventBus handlers below.
     */
    private void refreshChannels() {

        if (getContext() == null) {
            return;
        }

        if (SettingsStore.getActivationType(getContext()).equals("FG")) {
            // Pending requests of the same kind are cancelled first, so repeated taps on refresh
            // do not stack requests.
            RequestManager.getInstance(getContext()).cancelPendingRequests(LiveByIdRequest.getClassName());
            ArrayList<LiveModel> liveModels = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).getLiveDao().getFavourites();
            sendChannelIds(liveModels);
        } else {
            RequestManager.getInstance(getContext()).cancelPendingRequests(ChannelSync.getClassName());
            final ChannelSync channelSync = new ChannelSync(getContext(), ChannelSync.getClassName());
            channelSync.fetchPlaylist(SettingsStore.getXtreamModel(getContext()).getUrl());
        }

        // Shown at once, before any result arrives.
        Toast.makeText(getContext(), getText(R.string.message_refresh_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Called with null from onPause, where no menu item is at hand, so the icon change is skipped.
     */
    private void exitEditMode(MenuItem item) {
        if (getContext() == null || getActivity() == null) {
            return;
        }

        if (item != null) {
            item.setIcon(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_drag_variant_white_24dp, null));
        }
        // Releases the orientation lock set when edit mode was entered and restores the background
        // for the current orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        WindowUtils.setupBackground(getContext(), getActivity().getWindow(), getResources().getConfiguration().orientation);
        if (adapter.getLiveItems().size() > 0) {
            // The order is written on a new thread so the database updates do not block the UI.
            new Thread(this::saveChannelOrder).start();
        }
    }

    /**
     * Sends nothing for an empty list. The ids go out as ArrayList.toString output, e.g. ids "5"
     * and "9" become "[5, 9]".
     */
    private void sendChannelIds(ArrayList<LiveModel> channels) {
        if (channels.size() <= 0) {
            return;
        }

        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            ids.add(channels.get(i).getIdLive());
        }

        final LiveByIdRequest liveByIdRequest = new LiveByIdRequest(getContext(), LiveByIdRequest.getClassName());
        liveByIdRequest.sendRequest(ids.toString());
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() == null || getActivity() == null) {
            return;
        }

        // Only the grid view depends on orientation: a new grid manager is built so its column
        // setting is recomputed for the new orientation; the linear list is left unchanged.
        if (!StringUtils.isEmpty(settings.getChannelsView())) {
            if (settings.getChannelsView().equals("grid")) {
                recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), AppUtils.getScaledScreenSize(getContext(), 128.0F, newConfig.orientation)));
            }
        }
    }

    /**
     * The edit hint appears only with more than one live item, the same condition
     * onOptionsItemSelected needs to enter edit mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favourite_fragment_actionbarmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        if (getContext() == null || getActivity() == null) {
            return;
        }
        if (adapter.getLiveItems().size() > 1) {
            TutorialHints.showEditHint(getContext(), getActivity(), HomeActivity.getInstance().toolbar);
        }
    }

    /**
     * Order matters here: settings pick the layout, the adapter must exist before DragCallback and
     * ItemTouchHelper wrap it, and the load thread starts last because showChannels uses the
     * adapter and recyclerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite_channels, container, false);
        if (getContext() == null || getActivity() == null) {
            return view;
        }
        setHasOptionsMenu(true);
        AdHelper.showInterstitial(getContext(), getActivity());
        settings = SettingsStore.getLocalSettings(getContext());
        recyclerView = view.findViewById(R.id.recycleview);

        MixedListAdapter.MixedItemListener mixedItemListener = new MixedListAdapter.MixedItemListener() {
            @Override
            public void onItemClicked(Object item) {
                // Taps during edit mode are ignored so starting a drag does not open the player.
                if (editMode) {
                    return;
                }

                if (getContext() == null) return;
                LiveModel liveModel = (LiveModel) item;
                liveModel.setIdTopic(favouriteChannelsTopic);
                Navigator.openLive(getContext(), liveModel);
                if (SettingsStore.getActivationType(getContext()).equals("FG")) {
                    EventTracker.track(getContext(), "LOG_LIVE", liveModel.getIdLive());
                }
            }

            @Override
            public void onItemLongClicked(Object item) {
                if (getContext() == null || getActivity() == null) return;
                // Recorded even in edit mode, though the dialog only opens outside it.
                selectedChannel = (LiveModel) item;
                if (!editMode) {
                    DialogLauncher.showLiveLongClickDialog(getContext(), (LiveModel) item, null, getActivity().getSupportFragmentManager());
                }
            }
        };

        // Only the value "grid" selects the grid layouts; an empty or any other value falls back
        // to the vertical list.
        if (!StringUtils.isEmpty(settings.getChannelsView()) && settings.getChannelsView().equals("grid")) {
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), AppUtils.getScaledScreenSize(requireContext(), 128.0F, requireActivity().getResources().getConfiguration().orientation)));
            adapter = new MixedListAdapter(requireActivity(), items, R.layout.item_grid, R.layout.item_grid_ad, R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext, mixedItemListener, this);
        } else {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            adapter = new MixedListAdapter(requireActivity(), items, R.layout.item_live_list, R.layout.item_ad_unified, R.layout.item_live_list_ad_startapp, R.layout.item_live_list_ad_appnext, mixedItemListener, this);
        }

        dragCallback = new DragCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        new Thread(this::loadChannelsFromDatabase).start();

        FrameLayout modBarFrameLayout = view.findViewById(R.id.mod_bar_framelayout);
        DialogLauncher.showModBar(getActivity(), modBarFrameLayout, requireActivity().getSupportFragmentManager());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Playlist downloads only refresh the list outside FG mode
    @org.greenrobot.eventbus.Subscribe
    public void onMessageEvent(M3uDownloaded m3uDownloaded) {
        Timber.d("Lana_test: M3uDownloaded");
        if (getActivity() == null || getContext() == null) {
            return;
        }

        if (!SettingsStore.getActivationType(getContext()).equals("FG")) {
            updateListView(getContext());
        }
    }

    /**
     * Counterpart of the handler above: favourite refresh events reload the list only in "FG"
     * mode.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onMessageEvent(RefreshLiveFavourite refreshLiveFavourite) {
        Timber.d("Lana_test: RefreshFavouriteLive:");
        if (getActivity() == null || getContext() == null) {
            return;
        }

        if (SettingsStore.getActivationType(getContext()).equals("FG")) {
            updateListView(getContext());
        }
    }

    /**
     * Every item returns true, including ones this method does not handle.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            if (getActivity() == null || getContext() == null) {
                return true;
            }

            // Reordering needs at least two live items; otherwise a toast explains why edit mode
            // was not entered.
            if (adapter.getLiveItems().size() > 1) {
                editMode = !editMode;
                dragCallback.setDragEnabled(editMode);
                if (editMode) {
                    Toast.makeText(getContext(), getActivity().getString(R.string.message_drag_and_drop), Toast.LENGTH_SHORT).show();
                    // Lock the current orientation while items are being dragged
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    WindowUtils.setDarkBackground(getContext(), getActivity().getWindow());
                    // The save icon shows that the next tap on this item leaves edit mode and
                    // stores the order.
                    item.setIcon(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_content_save_white_24dp, null));
                } else {
                    exitEditMode(item);
                }
            } else {
                Toast.makeText(getContext(), getActivity().getString(R.string.message_add_more_to_drag_and_drop), Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.action_refresh) {
            refreshChannels();
        }
        return true;
    }

    @Override
    public void onPause() {
        // Leaving while editing runs exitEditMode, so the orientation lock is released and the
        // current order is saved.
        instance = null;
        if (editMode) {
            exitEditMode(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null) {
            return;
        }
        instance = this;
        HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.favourites_channels));
        KeyboardUtils.hideKeyboard(getActivity());
        // The first resume follows onCreateView, which already loads; later resumes check for
        // changes made elsewhere.
        if (firstResume) {
            firstResume = false;
        } else {
            updateListView(getContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Removes the row of the last long-clicked channel from items and animates just that position
     * instead of redrawing the whole list.
     */
    public void removeItemFromListView() {
        Timber.d("Lana_test: removeItemFromListView:");
        int pos = items.indexOf(selectedChannel);
        items.remove(pos);
        adapter.notifyItemRemoved(pos);
    }

    /**
     * Entry point for resumes and both event handlers; the comparison and database read run on a
     * new thread, and the list changes only if the stored favourites differ.
     */
    public void updateListView(Context context) {
        Timber.d("Lana_test: updateListView:");

        if (context == null) {
            return;
        }

        new Thread(() -> checkChannelsUpdated(context)).start();
    }
}
