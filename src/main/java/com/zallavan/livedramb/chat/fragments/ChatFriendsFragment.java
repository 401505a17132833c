/*
 * Lists the user's private chat conversations and keeps them current. On resume it reads the
 * "activity" argument to pick the host container. It then loads dialogs from the chat database on
 * a worker thread and gives them to the chatkit adapter and to a parallel name list that feeds the
 * toolbar search dropdown. Between onStart and onStop it listens on EventBus for dialog updates,
 * deletions, mutes, blocks, connection and friend presence events, and handles each one on the UI
 * thread. The last FriendsStatus is cached in a field so presence can be reapplied after each
 * reload or upsert, and the cache is dropped on pause.
 */
package com.zallavan.livedramb.chat.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.chat.model.DialogModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.chat.model.event.BlockEvent;
import com.zallavan.livedramb.chat.model.event.ConnectionEvent;
import com.zallavan.livedramb.chat.model.event.DeleteConversation;
import com.zallavan.livedramb.chat.model.event.FriendOnlineStatus;
import com.zallavan.livedramb.chat.model.event.FriendsStatus;
import com.zallavan.livedramb.chat.model.event.MuteConversation;
import com.zallavan.livedramb.chat.model.event.UpdateDialog;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.auth.ChatFragmentLauncher;
import com.zallavan.livedramb.dialogs.DialogViewHolder;
import com.zallavan.livedramb.network.ReportRequest;
import com.zallavan.livedramb.storage.ChatDatabaseHelper;
import com.zallavan.livedramb.util.KeyboardUtils;
import com.zallavan.livedramb.storage.ImageHelper;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.NetworkUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ChatFriendsFragment extends Fragment
        implements DialogsListAdapter.OnDialogClickListener<DialogModel>,
        DialogsListAdapter.OnDialogLongClickListener<DialogModel> {

    // VARIABLES
    // ------------------------------------------------------------

    private DialogsListAdapter dialogsAdapter;
    private DialogsList dialogsList;
    /**
     * Current conversations as last loaded from the database; the whole list is replaced on each
     * load, and it is null until the first load finishes.
     */
    private ArrayList<DialogModel> dialogs;
    private TextView emptyTextView;

    /**
     * Container for opening a private chat. It stays -1 until onResume has read the "activity"
     * argument, and while it is -1 openPrivateChat builds the fragment but does not show it.
     */
    private int containerId = -1;
    private String addFriendsActivity = null;
    /**
     * Last presence snapshot received. It is reapplied after reloads and upserts, and cleared in
     * onPause so an old snapshot is not reused after resume.
     */
    private FriendsStatus friendsStatus = null;

    private ArrayAdapter<String> mAdapter;
    /**
     * Display names kept in the same order as dialogs, so a name's index is also its dialog's
     * index; mAdapter shows this list in the search dropdown.
     */
    private List<String> dialogNames;

    // METHODS
    // ------------------------------------------------------------

    private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dropdown holds names, so the dialog is found with indexOf; if two conversations
        // share a name, the first one in dialogs is opened.
        final String item = (String) parent.getItemAtPosition(position);

        KeyboardUtils.hideKeyboard(getActivity());
        HomeActivity.getInstance().resetToolbar();

        openPrivateChat(
                UserModel.toJson((UserModel)dialogs.get(dialogNames.indexOf(item)).getUsers().get(0)),
                dialogs.get(dialogNames.indexOf(item)).isOnline()
        );
    }

    private void loadDialogsInBackground() {
        // Moves the database read off the main thread; loadDialogs posts its own UI work back.
        Thread th = new Thread(() -> loadDialogs());
        th.start();
    }

    private void loadAvatar(ImageView iv, String url, Object obj) {
        if(getActivity() != null && url != null) {
            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
            // The base name of the avatar file is used as the user id, so a url ending in
            // "/42.jpg" gives "42". That id keys both the stored copy and the friend lookup.
            final String userId = org.apache.commons.io.FilenameUtils.getBaseName(url);
            Timber.d("xmpp: userId = %s", userId);

            // A timestamp signature gives each request a new cache key, so Glide fetches the image
            // again instead of reusing a cached copy. Meanwhile the placeholder shows the locally
            // stored circular avatar.
            if (AppUtils.isActivityAlive(getActivity()))
                Glide.with(getActivity()).load(url)
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .placeholder(ImageHelper.loadCircularDrawable(getContext(), userId, "jpg", chatDatabaseHelper.getFriendById(userId).getAvatarResource()))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                            DataSource dataSource, boolean isFirstResource) {

                                // Only a BitmapDrawable yields a bitmap to save; any other
                                // drawable type is shown without saving a copy.
                                if (resource instanceof BitmapDrawable) {
                                    Bitmap getbit = ((BitmapDrawable) resource).getBitmap();
                                    // Stores the fresh image under the user id, so the next
                                    // placeholder for this user is built from it.
                                    ImageHelper.saveImageToStorage(getContext(), getbit, userId, "jpg");
                                }
                                // Returning false lets Glide still put the drawable into the
                                // ImageView.
                                return false;
                            }
                        })
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(iv);
        }
    }

    private void connectAndCheckInternet() {
        ConnectXmpp.checkConnection(getContext());
        // The XMPP connection is checked first; the toast appears only when the device has no
        // network.
        if (getContext() != null && !NetworkUtils.isOnline(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    private void openPrivateChat(String user, boolean status) {
        Fragment fragment = new PrivateMessagingFragment();

        Bundle args = new Bundle();
        args.putString("ATTR_FRIEND", user);
        args.putBoolean("ATTR_FRIEND_STATUS", status);
        args.putString("activity", addFriendsActivity);
        fragment.setArguments(args);

        // The chat opens only after onResume has set both the container and the activity tag;
        // otherwise the built fragment is discarded and the click does nothing.
        if(getActivity() != null && containerId != -1 && addFriendsActivity != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(containerId, fragment);
            // The back stack entry is named after this class, so pressing back returns to the
            // conversation list.
            ft.addToBackStack(getClass().getSimpleName());
            ft.commit();
        }
    }

    // FUNCTIONS
    // ------------------------------------------------------------

    private void loadDialogs() {
        try {
            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
            // This read runs on the worker thread started by loadDialogsInBackground.
            final ArrayList<DialogModel> loaded = chatDatabaseHelper.getDialogs();

            // The fragment may have been detached while the database was read; in that case the
            // result is dropped.
            if(getContext() == null || getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                dialogs = loaded;

                dialogsAdapter.setItems(dialogs);
                dialogsAdapter.sortByLastMessageDate();

                // Names are rebuilt from scratch, index by index from dialogs, so they stay
                // aligned with it for the search lookup.
                dialogNames.clear();
                for(int i = 0; i < dialogs.size(); i++) {
                    dialogNames.add(((UserModel)dialogs.get(i).getUsers().get(0)).getName());
                }

                // Reapplies the cached presence snapshot to the newly loaded models before the UI
                // refresh.
                if(friendsStatus != null) applyOnlineStatus(friendsStatus.getModelList());
                updateDialogsUi();
            });
        } catch (Throwable throwable) {
            // Any failure, Errors included, is only logged, and the list on screen is left as it
            // was.
            Timber.d("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", throwable.getMessage());
        }
    }

    private void updateDialogsUi() {
        // This only shows the empty hint; handleDialogUpdate hides it again once a conversation
        // arrives.
        if(dialogs == null || dialogs.isEmpty()) emptyTextView.setVisibility(View.VISIBLE);
        dialogsList.setAdapter(dialogsAdapter);
        connectAndCheckInternet();

        // Refreshes the search dropdown, since mAdapter wraps dialogNames.
        mAdapter.notifyDataSetChanged();
    }

    // EVENTS
    // ------------------------------------------------------------

    private void applyOnlineStatus(List<FriendOnlineStatus> list) {
        // Before the first load there is nothing to mark; the snapshot stays cached for later.
        if (dialogs == null) return;
        for (int i = 0; i < dialogs.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                // Each dialog is matched by its first user's id, and the break keeps the first
                // matching status. For example, dialogs for A and B with a list holding only B
                // online sets B online and leaves A's flag unchanged.
                if (((UserModel)dialogs.get(i).getUsers().get(0)).getId().equals(list.get(j).getId())) {
                    dialogs.get(i).setOnline(list.get(j).isOnline());
                    break;
                }
            }
        }

        dialogsAdapter.notifyDataSetChanged();
    }

    private void refreshConnection() {
        connectAndCheckInternet();
    }

    private void deleteConversation(DeleteConversation deleteConversation) {
        dialogsAdapter.deleteById(deleteConversation.getId());
    }

    private void muteConversation(MuteConversation muteConversation) {
        dialogsAdapter.updateItemById(muteConversation.getDialog());
    }

    private void handleFriendsStatus(FriendsStatus friendsStatus) {
        // Cached before use so later reloads and upserts can reapply it.
        this.friendsStatus = friendsStatus;
        applyOnlineStatus(this.friendsStatus.getModelList());
    }

    private void handleDialogUpdate(DialogModel dialogModel) {
        try {
            // Inserts a new conversation or replaces the one with the same id, then re-sorts so it
            // moves by its new last message date.
            dialogsAdapter.upsertItem(dialogModel);
            dialogsAdapter.sortByLastMessageDate();

            if(friendsStatus != null) applyOnlineStatus(friendsStatus.getModelList());
            // A conversation now exists, so the empty hint is hidden.
            if(emptyTextView != null && emptyTextView.getVisibility() == View.VISIBLE) emptyTextView.setVisibility(View.GONE);
        } catch (Exception throwable) {
            Timber.d("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", throwable.getMessage());
        }
    }

    private void handleConnectionEvent(ConnectionEvent connectionEvent) {
        if (!MiscUtils.isBlank(connectionEvent.getEvent())) {
            switch (connectionEvent.getEvent()) {
                case "BROADCAST_LOGIN_SUCCESS":
                    // Waits one second on the main looper after login before checking the
                    // connection again; every other event string is ignored.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> { refreshConnection(); }, 1000);
                    break;
            }
        }
    }

    private void handleBlockEvent(BlockEvent blockEvent) {
        if (blockEvent.isBlocked()) {
            // The conversation is removed using the blocked user's id.
            dialogsAdapter.deleteById(blockEvent.getUserModel().getId());
            Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_success), Toast.LENGTH_LONG).show();
        } else {
            // A failed block leaves the list unchanged and only shows an error toast.
            Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_error), Toast.LENGTH_LONG).show();
        }
    }

    // SEARCH VIEW
    // ------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu appears only when onResume has called setHasOptionsMenu(true), which happens
        // for the "ACTIVITY_HOME" tag.
        inflater.inflate(R.menu.fragment_chat_friends_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // The search field is set up each time the item is selected and bound to mAdapter, so
            // typing suggests conversation names.
            SearchView searchView = (SearchView) item.getActionView();

            SearchView.SearchAutoComplete completion = (SearchView.SearchAutoComplete)searchView
                    .findViewById(R.id.search_src_text);
            completion.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
            completion.setTextColor(0xFFFFFFFF);
            completion.setDropDownBackgroundResource(android.R.color.holo_blue_light);
            completion.setAdapter(mAdapter);
            completion.setOnItemClickListener((parent, view, position, id1) -> onSearchItemClick(parent, view, position, id1));

            completion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the search field restores the normal toolbar.
                    if (completion.isFocused() == false){
                        HomeActivity.getInstance().resetToolbar();
                    }
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Both query callbacks return false, so SearchView keeps its default handling;
                    // suggestions come from the dropdown adapter.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    return false;
                }
            });
        }

        // Returns true for every item, marking it as handled here.
        return true;
    }

    // LIFECYCLE
    // ------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_select_private_user, container, false);
        // The name list and its adapter are created before any load, so loadDialogs can fill
        // dialogNames in place.
        dialogNames = new ArrayList<>();

        if (getContext() != null)
            mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, dialogNames);

        dialogsList = view.findViewById(R.id.dialogsList);
        // Avatars go through loadAvatar, which saves each downloaded image for later placeholders.
        dialogsAdapter = new DialogsListAdapter<>(R.layout.item_custom_dialog_view_holder, DialogViewHolder.class,
            (imageView, url, payload) -> loadAvatar(imageView, url, payload)
        );

        dialogsAdapter.setOnDialogClickListener(this);
        dialogsAdapter.setOnDialogLongClickListener(this);

        emptyTextView = view.findViewById(R.id.startConversationTextView);

        return view;
    }

    @Override
    public void onPause() {
        // Presence is dropped on pause and the roster listener is removed. After resume, statuses
        // apply again only once a new FriendsStatus event arrives.
        friendsStatus = null;
        ConnectXmpp.removeRosterListener(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() != null) {
            Bundle args = getArguments();
            if (args != null && args.getString("activity") != null) {
                addFriendsActivity = args.getString("activity");
                // ACTIVITY_HOME opens chats in the home content frame, with a toolbar title and
                // the search menu; any other tag uses the chat frame with no menu.
                if (addFriendsActivity.equals("ACTIVITY_HOME")) {
                    HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.fragment_private_chat));
                    setHasOptionsMenu(true);
                    containerId = R.id.flContent;
                } else {
                    setHasOptionsMenu(false);
                    containerId = R.id.chat_frame;
                }
            }

            // Dialogs reload on every resume, so returning from a chat shows its latest state.
            loadDialogsInBackground();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this fragment only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDialogClick(DialogModel data) {
        // The chat opens with the dialog's first user and that dialog's current online flag.
        openPrivateChat(UserModel.toJson((UserModel)data.getUsers().get(0)), data.isOnline());
    }

    @Override
    public void onDialogLongClick(DialogModel data) {
        ChatFragmentLauncher.openDialogInfo(getActivity(), data, getActivity().getSupportFragmentManager());
    }

    @Subscribe
    public void onMessageEvent(BlockEvent event) {
        // Handlers may be called on the posting thread, so each one is moved to the UI thread; if
        // the fragment is detached, the event is dropped.
        if(getActivity() != null) getActivity().runOnUiThread(() -> handleBlockEvent(event));
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent connectionEvent) {
        if(getActivity() != null) getActivity().runOnUiThread(() -> handleConnectionEvent(connectionEvent));
    }

    @Subscribe
    public void onMessageEvent(FriendsStatus friendsStatus) {
        if(getActivity() != null) getActivity().runOnUiThread(() -> handleFriendsStatus(friendsStatus));
    }

    @Subscribe
    public void onMessageEvent(UpdateDialog dialog) {
        if (getActivity() != null) {
            // The database lookup runs on the posting thread; only the adapter update is moved to
            // the UI thread.
            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
            DialogModel dialogModel = chatDatabaseHelper.getDialog(dialog.getMessageModel());
            getActivity().runOnUiThread(() -> handleDialogUpdate(dialogModel));
        }
    }

    @Subscribe
    public void onMessageEvent(DeleteConversation deleteConversation) {
        if (getActivity() != null) getActivity().runOnUiThread(() -> deleteConversation(deleteConversation));
    }

    @Subscribe
    public void onMessageEvent(MuteConversation muteConversation) {
        if (getActivity() != null) getActivity().runOnUiThread(() -> muteConversation(muteConversation));
    }

    @Override
    public void onStop() {
        // Cancels pending network requests under the report request tag when the fragment stops.
        RequestManager.getInstance(getContext()).cancelPendingRequests(ReportRequest.getDefaultTag());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
