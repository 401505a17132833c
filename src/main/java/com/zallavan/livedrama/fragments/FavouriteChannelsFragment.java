/*
 * Shows the favourite channels kept in the local database as a grid or a list with native ads
 * mixed in, and lets the user open, long-press, reorder and refresh them. Loads and reloads read
 * the database on a new thread, then change the shared channels list on the UI thread. A reload
 * replaces the list only when its JSON form has changed. Reorder mode is toggled from the action
 * bar: it enables dragging and locks the orientation, and leaving it writes 1-based positions back
 * to the database on a new thread. Login type "FG" requests channels by id and reacts to favourite
 * refresh events, while other login types fetch the channel list from a URL and react to playlist
 * downloads.
 */
package com.zallavan.livedrama.fragments;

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
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedrama.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentGridLayoutManager;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.channel.ChannelListLoader;
import com.zallavan.livedrama.chat.sync.LiveByIdRequester;
import com.zallavan.livedrama.db.LiveDatabase;
import com.zallavan.livedrama.dialogs.DialogNavigator;
import com.zallavan.livedrama.dialogs.HintHelper;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.EventTracker;
import com.zallavan.livedrama.helper.KeyboardUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.helper.WindowHelper;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.models.data.LocalSettingsModel;
import com.zallavan.livedrama.models.event.RefreshLiveFavourite;
import com.zallavan.livedrama.adapters.LiveRecycleAdapter;
import com.zallavan.livedrama.adapters.TouchListeners.DragStartListener;
import com.zallavan.livedrama.adapters.TouchListeners.ItemMoveCallback;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

import logging.debug.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavouriteChannelsFragment extends Fragment implements DragStartListener {

  /**
   * Set in onResume once a context exists and cleared in onPause, so getInstance returns null
   * whenever the fragment is not resumed.
   */
  private static FavouriteChannelsFragment instance;
  /**
   * Backing list handed to the adapter, holding channels and any ad objects the ad manager adds;
   * it is only changed inside runOnUiThread blocks or from UI callbacks.
   */
  private final List<Object> channels = new ArrayList<>();
  private RecyclerView recycler;
  private LocalSettingsModel localSettings;
  private LiveRecycleAdapter channelAdapter;
  /**
   * Recorded on every long click, even during reordering, and read later by removeSelectedItem.
   */
  private LiveModel selectedChannel;
  private ItemTouchHelper itemTouchHelper;
  private ItemMoveCallback dragCallback;
  /**
   * Lets the first onResume skip a reload, because onCreateView has already started the initial
   * load.
   */
  private boolean firstResume = true;
  public boolean reordering = false;
  public static String favouriteChannelsTopic = "FAVOURITE_CHANNELS_TOPIC";

  public static FavouriteChannelsFragment getInstance() {
    return instance;
  }

  /**
   * Runs on the UI thread after the first load; it attaches the adapter only after the ad step has
   * run over the filled list.
   */
  private void populateList(ArrayList newChannels) {
    AdManager.addNativeAdToRecycle(getContext(), channels, channelAdapter, 3,
        SettingsHelper.getRemoteSettings(getContext()).getAdSettings().getNativeAdUnit());
    recycler.setAdapter(channelAdapter);

    if (SettingsHelper.getLoginType(getContext()).equals("FG")) {
      sendChannelIdsToTopic(newChannels);
    }
  }

  private void refreshAdapter() {
    AdManager.addNativeAdToRecycle(getContext(), channels, channelAdapter, 3,
        SettingsHelper.getRemoteSettings(getContext()).getAdSettings().getNativeAdUnit());
    channelAdapter.refresh();
  }

  private void loadChannels() {
    // Runs on the thread started in onCreateView, so the database query stays off the UI thread;
    // the activity check comes afterwards because the fragment may have been detached while the
    // query ran.
    ArrayList newChannels = (ArrayList) LiveDatabase.getInstance(getContext()).getLiveDao().getAll();
    if ((getActivity() == null) || (getContext() == null)) {
      return;
    }

    getActivity().runOnUiThread(() -> {
      // Appends without clearing, which suits the first load into an empty list; later loads go
      // through reloadFromDatabase, which clears first.
      channels.addAll(newChannels);
      populateList(newChannels);
    });
  }

  /**
   * Writes 1-based positions in adapter order and skips items that are not LiveModel, such as ads,
   * so for [A, ad, B] A gets 1 and B gets 2. It is started on a new thread by exitReorderMode.
   */
  private void saveChannelOrder() {
    int idx = 1;
    for (Object obj : channelAdapter.getLiveItems()) {
      if (obj instanceof LiveModel) {
        LiveModel model = (LiveModel) obj;
        LiveDatabase.getInstance(getContext()).getLiveDao().updatePosition(model.getIdLive(), idx);
        idx++;
      }
    }
  }

  private void reloadFromDatabase(Context context) {
    // Null when there is no adapter yet, so any non-empty database result then counts as a change.
    String before = (channelAdapter != null) ? LiveModel.listToJson(new ArrayList<>(channelAdapter.getLiveItems())) : null;

    ArrayList<LiveModel> newChannels = (ArrayList) LiveDatabase.getInstance(context).getLiveDao().getAll();
    String nextChannels = LiveModel.listToJson(newChannels);
    // An empty serialization counts as no change, so the shown list is kept rather than cleared;
    // an identical string such as the same two channels in the same order also skips the refresh.
    boolean change = !(StringUtils.isEmpty(nextChannels) || nextChannels.equals(before));
    Logger.log("Lana_test: Xtream: channelsUpdated: %s", change);

    if (change) {
      if (getActivity() == null) {
        return;
      }

      // The lambda captures newChannels, and the list is cleared and refilled on the UI thread so
      // the adapter never sees a half-updated list.
      getActivity().runOnUiThread(() -> {
        channels.clear();
        channels.addAll(newChannels);
        refreshAdapter();
      });
    }
  }

  private void refreshChannels() {
    if (getContext() == null) {
      return;
    }

    if (SettingsHelper.getLoginType(getContext()).equals("FG")) {
      // Cancels requests under the requester's tag before sending a new one, so repeated refresh
      // taps don't pile up requests.
      RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(LiveByIdRequester.getClassName());

      ArrayList<LiveModel> favouriteLiveModels =
          (ArrayList) LiveDatabase.getInstance(getContext()).getLiveDao().getAll();
      sendChannelIdsToTopic(favouriteLiveModels);
    } else {
      RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ChannelListLoader.getDefaultTag());

      ChannelListLoader channelListLoader = new ChannelListLoader(getContext(), ChannelListLoader.getDefaultTag());
      // Non-FG logins reload the whole channel list from the stored URL instead of requesting by
      // id.
      channelListLoader.fetchChannels(SettingsHelper.getXtreamModel(getContext()).getUrl());
    }

    Toast.makeText(getContext(), getText(R.string.message_refresh_message), Toast.LENGTH_LONG).show();
  }

  /**
   * Called when the edit action toggles reorder mode off and from onPause with a null item; it
   * does not reset the reordering flag itself.
   */
  private void exitReorderMode(MenuItem editItem) {
    if ((getContext() == null) || (getActivity() == null)) {
      return;
    }

    if (editItem != null) {
      editItem.setIcon(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_drag_variant_white_24dp, null));
    }

    // Undoes the orientation lock set on entering reorder mode, then reapplies the normal
    // background for the current orientation.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    int currentOrientation = getResources().getConfiguration().orientation;
    WindowHelper.applyBackground(getContext(), getActivity().getWindow(), currentOrientation);

    if (channelAdapter.getLiveItems().size() > 0) {
      // Skipped when the adapter holds no items, so an empty list writes nothing.
      new Thread(() -> saveChannelOrder()).start();
    }
  }

  /**
   * Requests the given channels by their ids.
   *
   * @param channels ArrayList of channels
   */
  private void sendChannelIdsToTopic(ArrayList<LiveModel> channels) {
    // An empty list sends no request.
    if (channels.size() > 0) {
      ArrayList ids = new ArrayList<>();
      for (int idx = 0; idx < channels.size(); idx++) {
        ids.add(channels.get(idx).getIdLive());
      }

      LiveByIdRequester liveByIdRequester = new LiveByIdRequester(getContext(), LiveByIdRequester.getClassName());
      // The ids go out as the ArrayList string form, so ids 4, 9 and 12 are sent as "[4, 9, 12]".
      liveByIdRequester.sendRequest(ids.toString());
    }
  }

  @Override
  public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    itemTouchHelper.H(viewHolder);
  }

  @Override
  public void onConfigurationChanged(Configuration configurationNext) {
    super.onConfigurationChanged(configurationNext);

    if ((getContext() == null) || (getActivity() == null)) {
      return;
    }

    // Without a stored view type the list layout is in use, which doesn't depend on orientation,
    // so nothing is rebuilt.
    if (StringUtils.isEmpty(localSettings.getChannelsView())) {
      return;
    }

    if (localSettings.getChannelsView().equals("grid")) {
      // Only the grid needs a new layout manager, since its column count is recomputed from the
      // new orientation.
      recycler.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
          AppUtils.getScreenSizeInUnits(getContext(), 128.0F, configurationNext.orientation)));
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.favourite_fragment_actionbarmenu, menu);
    super.onCreateOptionsMenu(menu, inflater);
    if (getContext() == null) {
      return;
    }

    if (getActivity() == null) {
      return;
    }

    // Uses the same threshold as reordering, which needs more than one item, so the edit hint
    // appears only when the action can work.
    if (channelAdapter.getLiveItems().size() > 1) {
      HintHelper.showEditHint(getContext(), getActivity(), HomeActivity.getInstance().toolbar);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_favourite_channels, container, false);
    if ((getContext() == null) || (getActivity() == null)) {
      return view;
    }

    // Further setup needs a context and activity; without them the inflated view is returned
    // empty.
    setHasOptionsMenu(true);
    AdManager.showInterstitial(getContext(), getActivity());

    localSettings = SettingsHelper.getLocalSettings(getContext());
    recycler = view.findViewById(R.id.recycleview);

    LiveRecycleAdapter.LiveListener channelListener = new LiveRecycleAdapter.LiveListener() {
      @Override
      public void onClick(Object object) {
        // Taps are ignored while dragging is enabled, so a drag can't also open the channel.
        if (reordering) {
          return;
        }

        if (getContext() == null) {
          return;
        }

        LiveModel channel = (LiveModel) object;
        // Tags the channel with this screen's topic before opening it.
        channel.setIdTopic(favouriteChannelsTopic);
        Navigator.openLive(getContext(), channel);

        if (SettingsHelper.getLoginType(getContext()).equals("FG")) {
          EventTracker.logEvent(getContext(), "LOG_LIVE", channel.getIdLive());
        }
      }

      @Override
      public void onLongClick2(Object object) {
        if ((getContext() == null) || (getActivity() == null)) {
          return;
        }

        selectedChannel = (LiveModel) object;

        if (!reordering) {
          DialogNavigator.showLiveLongClickDialog(getContext(), selectedChannel, null,
              getActivity().getSupportFragmentManager());
        }
      }
    };

    // "grid" chooses grid item layouts; any other or empty value falls back to vertical list
    // layouts. Both adapters share the channels list and the same listener.
    if (!StringUtils.isEmpty(localSettings.getChannelsView()) && localSettings.getChannelsView().equals("grid")) {
      recycler.setLayoutManager(new WrapContentGridLayoutManager(getContext(),
          AppUtils.getScreenSizeInUnits(requireContext(), 128.0F,
              requireActivity().getResources().getConfiguration().orientation)));
      channelAdapter = new LiveRecycleAdapter(requireActivity(), channels, R.layout.item_grid, R.layout.item_grid_ad,
          R.layout.item_grid_ad_startapp, R.layout.item_grid_ad_appnext, channelListener, this);
    } else {
      // 1 is the vertical orientation
      recycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), 1, false));
      channelAdapter =
          new LiveRecycleAdapter(requireActivity(), channels, R.layout.item_live_list, R.layout.item_ad_unified,
              R.layout.item_live_list_ad_startapp, R.layout.item_live_list_ad_appnext, channelListener, this);
    }

    // Dragging stays disabled until onOptionsItemSelected switches reorder mode on.
    dragCallback = new ItemMoveCallback(channelAdapter);
    itemTouchHelper = new ItemTouchHelper(dragCallback);
    itemTouchHelper.attachToRecyclerView(recycler);

    // Initial load runs off the UI thread; loadChannels hands the result back to the UI thread.
    new Thread(() -> loadChannels()).start();

    FrameLayout modBar = view.findViewById(R.id.mod_bar_framelayout);
    DialogNavigator.showModBar(getActivity(), modBar, requireActivity().getSupportFragmentManager());

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Subscribe
  public void onMessageEvent(M3uDownloaded playlistDownloaded) {
    Logger.log("Lana_test: M3uDownloaded");
    // Playlist downloads refresh the list only for non-FG logins.
    if ((getActivity() != null) && (getContext() != null) && !SettingsHelper.getLoginType(getContext()).equals("FG")) {
      updateListView(getContext());
    }
  }

  @Subscribe
  public void onMessageEvent(RefreshLiveFavourite refreshLiveFavourite) {
    Logger.log("Lana_test: RefreshFavouriteLive:");
    // Favourite refresh events are handled only for FG logins, the opposite of the playlist event
    // above.
    if ((getActivity() != null) && (getContext() != null) && (SettingsHelper.getLoginType(getContext()).equals("FG"))) {
      updateListView(getContext());
    }
  }

  @Override
  @SuppressLint("SourceLockedOrientationActivity")
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_edit) {
      if ((getActivity() == null) || (getContext() == null)) {
        return true;
      }

      // Reordering needs at least two items; otherwise a message asks for more and the mode is
      // left unchanged.
      if (channelAdapter.getLiveItems().size() > 1) {
        // The same action both enters reorder mode and, when pressed again, saves and leaves it;
        // the icon switches between drag and save to match.
        reordering = !reordering;
        dragCallback.setDragEnabled(reordering);
        if (reordering) {
          Toast.makeText(getContext(), getActivity().getString(R.string.message_drag_and_drop), Toast.LENGTH_SHORT).show();

          // Locks the current orientation so a rotation can't recreate the layout in the middle of
          // a drag.
          if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }

          WindowHelper.applyFallbackBackground(getContext(), getActivity().getWindow());
          item.setIcon(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_content_save_white_24dp, null));
        } else {
          exitReorderMode(item);
        }
      } else {
        Toast.makeText(getContext(), getActivity().getString(R.string.message_add_more_to_drag_and_drop),
            Toast.LENGTH_SHORT).show();
      }
    } else if (item.getItemId() == R.id.action_refresh) {
      refreshChannels();
    }
    // Returns true for every item, including ones not handled here.
    return true;
  }

  @Override
  public void onPause() {
    // Cleared before leaving reorder mode, so getInstance returns null from this point on.
    instance = null;

    // Leaving the screen mid-reorder still restores orientation and background and saves the
    // current order.
    if (reordering) {
      exitReorderMode(null);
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

    HomeActivity.getInstance().setToolbarTitle(getContext().getResources().getString(R.string.favourites_channels));
    KeyboardUtils.hideKeyboard(getActivity());

    // Later resumes reload from the database, so changes made elsewhere appear on return.
    if (firstResume) {
      firstResume = false;
    } else {
      updateListView(getContext());
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Called after super.onStart, paired with the call in onStop, so both event handlers are bound
    // to the started period.
    EventBus.c().p(this);
  }

  @Override
  public void onStop() {
    EventBus.c().r(this);
    super.onStop();
  }

  /**
   * Relies on selectedChannel having been set by a long click, and removes the same index from
   * both the backing list and the adapter.
   */
  public void removeSelectedItem() {
    Logger.log("Lana_test: removeItemFromListView:");
    int index = channels.indexOf(selectedChannel);
    channels.remove(index);
    channelAdapter.removeItem(index);
  }

  public void updateListView(Context context) {
    Logger.log("Lana_test: updateListView:");
    if (context == null) {
      return;
    }

    // Runs the database read on a new thread; reloadFromDatabase switches back to the UI thread
    // only when the data has changed.
    new Thread(() -> reloadFromDatabase(context)).start();
  }
}
