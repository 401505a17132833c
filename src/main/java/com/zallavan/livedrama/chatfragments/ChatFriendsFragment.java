/*
 * Lists the user's one-to-one chat dialogs, offers a toolbar search over friend names and opens a
 * PrivateMessagingFragment for a chosen friend. Each resume reads the "activity" argument to pick
 * the toolbar, menu and target container, then reads dialogs from ChatDatabaseHelper on a new
 * thread and shows them on the UI thread. Showing them rebuilds friendNames in the same order as
 * dialogModels, so a name's index in one list locates its dialog in the other. Each EventBus
 * subscriber forwards its event to the UI thread, where it changes the adapter, the online flags
 * or the empty-state text. The latest FriendsStatus is kept so online flags can be applied again
 * after a dialog update, and it is dropped on pause.
 */
package com.zallavan.livedrama.chatfragments;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.bumptech.glide.load.n.q;
import com.bumptech.glide.load.p.f.c_2;
import com.bumptech.glide.r.e_2;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.chat.model.DialogModel;
import com.zallavan.livedrama.chat.model.UserModel;
import com.zallavan.livedrama.chat.model.event.BlockEvent;
import com.zallavan.livedrama.chat.model.event.ConnectionEvent;
import com.zallavan.livedrama.chat.model.event.DeleteConversation;
import com.zallavan.livedrama.chat.model.event.FriendOnlineStatus;
import com.zallavan.livedrama.chat.model.event.FriendsStatus;
import com.zallavan.livedrama.chat.model.event.MuteConversation;
import com.zallavan.livedrama.chat.model.event.UpdateDialog;
import com.zallavan.livedrama.chat.services.ConnectXmpp;
import com.zallavan.livedrama.helper.ContextUtils;
import com.zallavan.livedrama.helper.NetworkUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.auth.DialogNavigator;
import com.zallavan.livedrama.ui.dialogs.DialogViewHolder;
import com.zallavan.livedrama.network.ReportRequest;
import com.zallavan.livedrama.util.ActivityUtils;
import com.zallavan.livedrama.messaging.util.AppUtils;
import com.zallavan.livedrama.util.ChatDatabaseHelper;
import com.zallavan.livedrama.util.ImageHelper;
import com.zallavan.livedramb.R;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.b;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import m.a.a;

/**
 * Class: ChatFriendsFragment
 * Java fragment for friend list and message in one to one chat.
 */
public class ChatFriendsFragment extends Fragment implements b.d_2<DialogModel>,
        b.e_2<DialogModel> {

    /**
     * Null until the first load finishes; replaced as a whole on each load and kept index-aligned
     * with friendNames.
     */
    private ArrayList<DialogModel> dialogModels;
    private TextView startConversationTextView;
    /**
     * Backing list of friendsAdapter, holding one name per dialog taken from the dialog's first
     * user model.
     */
    private List<String> friendNames;
    /**
     * Stays -1 until onResume reads an "activity" argument, and openPrivateChat does nothing while
     * it is -1.
     */
    private int containerId = -1;
    private b dialogsAdapter;
    private DialogsList dialogsList;
    private ArrayAdapter<String> friendsAdapter;
    /**
     * "ACTIVITY_HOME" selects flContent and the search menu, and any other value selects
     * chat_frame; it is also passed on to the opened private chat.
     */
    private String activityName = null;
    /**
     * Last FriendsStatus received, kept so onDialogUpdated can apply it again; onPause clears it.
     */
    private FriendsStatus friendsStatus = null;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only reached after onResume calls setHasOptionsMenu(true), which happens for
        // ACTIVITY_HOME.
        inflater.inflate(R.menu.fragment_chat_friends_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_select_private_user, container,
                false);
        // Created before friendsAdapter because the ArrayAdapter keeps this same list, so
        // rebuilding friendNames and calling notifyDataSetChanged refreshes the search drop-down.
        friendNames = new ArrayList<>();
        // Without a context, friendsAdapter stays null.
        if (getContext() != null) {
            friendsAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_dropdown_item_1line, friendNames);
        }
        dialogsList = view.findViewById(R.id.dialogsList);
        // Avatar requests from the dialog list are routed to loadAvatar.
        dialogsAdapter = new b<DialogModel>(
                R.layout.item_custom_dialog_view_holder, DialogViewHolder.class, (imageView, url,
                payload) -> loadAvatar(imageView, url, payload));
        dialogsAdapter.M(this);
        dialogsAdapter.N(this);
        startConversationTextView = view.findViewById(R.id.startConversationTextView);
        return view;
    }

    private void onDeleteConversation(DeleteConversation deleteConversation) {
        dialogsAdapter.I(deleteConversation.getId());

    }

    private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked text is mapped back to a dialog through friendNames.indexOf. With two
        // friends of the same name, indexOf returns the first, so that friend's dialog opens.
        String selectedItem = (String) parent.getItemAtPosition(position);
        ActivityUtils.hideKeyboard(getActivity());
        HomeActivity.getInstance().endSearch();
        // Because friendNames follows dialogModels order, the same index gives the dialog whose
        // first user (as JSON) and online flag are passed on.
        openPrivateChat(UserModel.toJson(
                dialogModels.get(friendNames.indexOf(selectedItem)).getUserModels().get(0)),
                dialogModels.get(friendNames.indexOf(selectedItem)).isOnline());
    }

    /**
     * Runs on a background thread (see startLoadingDialogs); only the database read happens there,
     * and the list updates are posted back to the UI thread.
     */
    private void loadDialogs() {
        try {
            // The database read runs on the background thread before the context check, so a
            // result read after the fragment is detached is dropped rather than posted.
            ArrayList<DialogModel> loadedDialogs = new ChatDatabaseHelper(getContext()).getDialogs();

            if ((getContext() != null) && (getActivity() != null)) {
                getActivity().runOnUiThread(() -> showDialogs(loadedDialogs));
            }
        } catch (Throwable error) {
            // Any Throwable from the read is logged, and the previously shown list stays as it
            // was.
            a.a("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", error.getMessage());
        }
    }

    private void showDialogs(ArrayList<DialogModel> loadedDialogs) {
        try {
            // The field is replaced before the names are rebuilt, so applyOnlineStatus and
            // onSearchItemClick see the new list.
            dialogModels = loadedDialogs;
            dialogsAdapter.L(dialogModels);
            dialogsAdapter.P();
            friendNames.clear();
            for (int i = 0; i < dialogModels.size(); i++) {
                // A dialog with no user models makes get(0) throw; the catch below logs it and
                // leaves friendNames filled only up to that dialog.
                friendNames.add(dialogModels.get(i).getUserModels().get(0).getName());
            }
            updateDialogList();
        } catch (Throwable error) {
            a.a("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", error.getMessage());
        }
    }

    private void applyOnlineStatus(List<FriendOnlineStatus> list) {
        // Statuses that arrive before the first load have nothing to update and are ignored.
        if (dialogModels == null) return;
        // Each dialog is matched by its first user's id against the status entries, stopping at
        // the first match. Dialogs with no entry keep their previous flag. For example, with three
        // dialogs and one status entry, only the matching dialog changes.
        for (int i = 0; i < dialogModels.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (dialogModels.get(i).getUserModels().get(0).getId().equals(list.get(j).getUserId())) {
                    dialogModels.get(i).setOnline(list.get(j).isOnline());
                    break;
                }
            }
        }
        dialogsAdapter.n();
    }

    private void startLoadingDialogs() {
        // Every onResume starts a new thread for this, so quick resumes can run several loads at
        // once.
        new Thread(() -> loadDialogs()).start();
    }

    private void checkInternet() {
        ConnectXmpp.connect(getContext());
        // The XMPP connect is requested first in every case; the toast appears only when
        // NetworkUtils reports no network.
        if ((getContext() != null) && !NetworkUtils.isOnline(getContext())) {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.message_no_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void openPrivateChat(String friend, boolean online) {
        Fragment fragment = new PrivateMessagingFragment();
        Bundle args = new Bundle();
        args.putString("ATTR_FRIEND", friend);
        args.putBoolean("ATTR_FRIEND_STATUS", online);
        args.putString("activity", activityName);
        fragment.setArguments(args);
        // The transaction runs only when an activity is attached and onResume has set both
        // containerId and activityName; otherwise the click has no effect.
        if ((getActivity() != null) && (containerId != -1) && (activityName != null)) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                    .m();
            fragmentTransaction.q(containerId, fragment);
            fragmentTransaction.f(getClass().getSimpleName());
            fragmentTransaction.h();
        }
    }

    private void updateDialogList() {
        // This only shows the empty-state text; onDialogUpdated hides it again once a dialog
        // arrives.
        if ((dialogModels == null) || dialogModels.isEmpty()) {
            startConversationTextView.setVisibility(View.VISIBLE);
        }
        dialogsList.setAdapter(dialogsAdapter);
        checkInternet();
        // Refreshes the search drop-down after friendNames was rebuilt in showDialogs.
        friendsAdapter.notifyDataSetChanged();
    }

    private void retryConnect() {
        // Reached 1000 ms after a login-success event, so it triggers another connect request and
        // the offline check.
        checkInternet();
    }

    private void loadAvatar(ImageView imageView, String url, Object payload) {
        if ((getActivity() != null) && (url != null)) {
            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
            String userId = l.a.a.a.a.a(url);
            a.a("xmpp: userId = %s", userId);
            // The image request is built only while the activity context is alive.
            if (ContextUtils.isContextAlive(getActivity())) {
                Glide.v(getActivity())
                        .s(url)
                        .i0(new com.bumptech.glide.s.b(String.valueOf(System.currentTimeMillis())))
                        .Y(ImageHelper.loadDrawable(getContext(), userId, "jpg",
                                chatDatabaseHelper.getFriendById(userId).getAvatarResource()))
                        .D0(new e_2<Drawable>() {
                            @Override
                            public boolean a(q e, Object model,
                                    com.bumptech.glide.r.j.h_2<Drawable> target, boolean
                                    isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean b(Drawable resource, Object model,
                                    com.bumptech.glide.r.j.h_2<Drawable>
                                    target, com.bumptech.glide.load.a dataSource,
                                    boolean isFirstResource) {
                                // Only bitmap-backed drawables are written to storage, as jpg
                                // under userId; other drawable types are not saved.
                                if (resource instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    ImageHelper.saveImageToStorage(getContext(), bitmap, userId,
                                            "jpg");
                                }
                                return false;
                            }
                        })
                        .K0(c_2.j())
                        .B0(imageView);

            }
        }
    }

    private void onMuteConversation(MuteConversation muteConversation) {
        dialogsAdapter.Q(muteConversation.getDialog());
    }

    private void onFriendsStatus(FriendsStatus friendsStatus) {
        // Stored before it is applied so that later dialog updates can reuse the same status list.
        this.friendsStatus = friendsStatus;
        applyOnlineStatus(friendsStatus.getModelList());
    }

    private void onDialogUpdated(DialogModel dialogModel) {
        try {
            dialogsAdapter.R(dialogModel);
            dialogsAdapter.P();
            // Applies the last known statuses again after the adapter calls, so online flags
            // follow the most recent FriendsStatus.
            if (friendsStatus != null) {
                applyOnlineStatus(friendsStatus.getModelList());
            }
            // A dialog has now arrived, so the empty-state text shown by updateDialogList is
            // hidden.
            if ((startConversationTextView != null) && (startConversationTextView.getVisibility()
                    == View.VISIBLE)) {
                startConversationTextView.setVisibility(View.GONE);
            }
        } catch (Exception error) {
            a.a("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", error.getMessage());
        }
    }

    private void onConnectionEvent(ConnectionEvent event) {
        // Only BROADCAST_LOGIN_SUCCESS is acted on; empty or other event names are ignored.
        if (!AppUtils.isEmpty(event.getEvent())) {
            if ("BROADCAST_LOGIN_SUCCESS".equals(event.getEvent())) {
                // Posted to the main looper with a 1000 ms delay before retryConnect runs.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> retryConnect(), 1000);
            }
        }
    }

    private void onBlockEvent(BlockEvent blockEvent) {
        // On success, the blocked user's id is passed to the adapter and a success toast is shown;
        // otherwise only the error toast is shown.
        if (blockEvent.isBlocked()) {
            dialogsAdapter.I(blockEvent.getUserModel().getId());
            Toast.makeText(getContext(),
                    getResources().getString(R.string.message_block_user_success),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.message_block_user_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the private chat with the friend of the given dialog.
     */
    @Override
    public void d(DialogModel dialog) {
        // Uses the dialog's first user model, serialized to JSON, and its current online flag, the
        // same inputs as a search selection.
        openPrivateChat(UserModel.toJson(dialog.getUserModels().get(0)), dialog.isOnline());
    }

    /**
     * Shows info about the given dialog.
     */
    @Override
    public void g(DialogModel dialog) {
        DialogNavigator.showDialogInfo(getActivity(), dialog, getActivity()
                .getSupportFragmentManager());

    }

    @Subscribe
    public void onMessageEvent(UpdateDialog updateDialog) {
        // With no thread mode given, EventBus runs this on the posting thread, so the database
        // lookup happens there and only the adapter update goes to the UI thread.
        if (getActivity() != null) {
            DialogModel dialogModel = new ChatDatabaseHelper(getContext()).getDialog
                    (updateDialog.getMessageModel());
            getActivity().runOnUiThread(() -> onDialogUpdated(dialogModel));
        }
    }

    @Subscribe
    public void onMessageEvent(FriendsStatus friendsStatus) {
        // Like the other subscribers, it drops the event when no activity is attached and
        // otherwise hands it to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onFriendsStatus(friendsStatus));
        }
    }

    @Subscribe
    public void onMessageEvent(BlockEvent blockEvent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onBlockEvent(blockEvent));
        }
    }

    @Subscribe
    public void onMessageEvent(MuteConversation muteConversation) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onMuteConversation(muteConversation));
        }
    }

    @Subscribe
    public void onMessageEvent(DeleteConversation deleteConversation) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onDeleteConversation(deleteConversation));
        }
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onConnectionEvent(event));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is configured here, yet true is returned for every item.
        if (item.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            SearchView.SearchAutoComplete searchAutoComplete =
                    searchView.findViewById(com.appnext.R.id.search_src_text);
            searchAutoComplete.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
            searchAutoComplete.setTextColor(Color.WHITE);
            searchAutoComplete.setDropDownBackgroundResource(android.R.color.holo_blue_light);
            searchAutoComplete.setAdapter(friendsAdapter);
            // A picked suggestion goes to onSearchItemClick, which hides the keyboard, ends the
            // search and opens that friend's chat.
            searchAutoComplete.setOnItemClickListener((parent, view, position, id) ->
                    onSearchItemClick(parent, view, position, id));
            searchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Checks the field's own focus state rather than hasFocus, and ends the
                    // toolbar search once the field is no longer focused.
                    if (!searchAutoComplete.isFocused()) {
                        HomeActivity.getInstance().endSearch();
                    }
                }
            });
            searchView.setOnQueryTextListener(new SearchView.l_2() {

                @Override
                public boolean a(String query) {
                    return false;
                }

                @Override
                public boolean b(String newText) {
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public void onPause() {
        // Cleared so that a status list from before the pause is not applied again after resuming,
        // until a new FriendsStatus arrives.
        friendsStatus = null;
        ConnectXmpp.pauseFriendsList(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            Bundle args = getArguments();
            // Without an "activity" argument, activityName and containerId keep their earlier
            // values, -1 and null on the first resume, so chats cannot open.
            if ((args != null) && (args.getString("activity") != null)) {
                activityName = args.getString("activity");
                // For example, "ACTIVITY_HOME" sets the toolbar title, turns on the search menu
                // and targets flContent; any other value targets chat_frame with no menu.
                if (activityName.equals("ACTIVITY_HOME")) {
                    HomeActivity.getInstance()
                            .setToolbarTitle(getContext().getResources().getString(
                                    R.string.fragment_private_chat));
                    setHasOptionsMenu(true);
                    containerId = R.id.flContent;
                } else {
                    setHasOptionsMenu(false);
                    containerId = R.id.chat_frame;
                }
            }
            // Dialogs are reloaded on every resume, whether or not arguments were found.
            startLoadingDialogs();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.c().p(this);
    }

    @Override
    public void onStop() {
        // Pending report requests tagged by ReportRequest are cancelled when the fragment stops.
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ReportRequest.getTag());
        EventBus.c().r(this);
        super.onStop();
    }
}
