/*
 * Shows a one-to-one chat with the friend passed in the fragment arguments. Rows come from a local
 * chat database, read in pages on background threads and then posted to the UI thread. Text the
 * user sends and images the user picks appear in the list at once, then are queued, stored and
 * sent through the XMPP service on worker threads; an image is first compressed and posted to the
 * server as Base64 JSON, and its XMPP message goes out only after that upload succeeds. Event bus
 * subscriptions, active between onStart and onStop, bring in new messages, block results, login
 * events and friend presence, and each is moved to the UI thread. onResume calls initChat, which
 * needs the adapter built in onCreateView, and the options menu and the adapter's selection state
 * decide which chat actions the user can reach.
 */
package com.zallavan.livedramb.chat.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zallavan.livedramb.MyApplication;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.FullScreenActivity;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.chat.adapter.holders.messages.CustomIncomingImageMessageViewHolder;
import com.zallavan.livedramb.chat.adapter.holders.messages.CustomIncomingTextMessageViewHolder;
import com.zallavan.livedramb.chat.adapter.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.zallavan.livedramb.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.chat.model.event.BlockEvent;
import com.zallavan.livedramb.chat.model.event.ConnectionEvent;
import com.zallavan.livedramb.chat.model.event.FriendOnlineStatus;
import com.zallavan.livedramb.chat.model.event.FriendsStatus;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.network.ReportRequest;
import com.zallavan.livedramb.storage.ChatDatabaseHelper;
import com.zallavan.livedramb.storage.ImageHelper;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.NotificationUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.zallavan.livedramb.util.ToastHelper;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * Acts as the adapter's selection, message click and paging listener, so the adapter calls back
 * into this fragment for each of those.
 */
public class PrivateMessagingFragment extends Fragment implements
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnMessageClickListener<MessageModel>,
        MessagesListAdapter.OnLoadMoreListener {

    /**
     * Built in onCreateView; callbacks that arrive on worker threads post their list changes to
     * the UI thread before touching it.
     */
    private MessagesListAdapter<MessageModel> messagesAdapter;

    /**
     * Author of outgoing messages, built from the stored user info in onCreateView.
     */
    private UserModel currentUser;
    /**
     * Chat partner, parsed from the ATTR_FRIEND argument in initChat; event filters, database
     * calls and menu actions all use it after that.
     */
    private UserModel friend;
    /**
     * Last known presence of the friend; taken from the arguments, updated by updateFriendStatus
     * and applied to the status icon when the menu is created.
     */
    private boolean friendOnline;
    private TextView startConversationView;
    /**
     * Latest page read by loadMoreMessages on a worker thread and consumed by updateMessagesUi on
     * the UI thread.
     */
    ArrayList<MessageModel> messages;
    /**
     * Set in onCreateOptionsMenu and null before that; onSelectionChanged and
     * updateNotificationTitle use it without a null check, while updateStatusIcon checks.
     */
    private Menu optionsMenu;
    /**
     * Number of selected rows, read by onBackKey to decide whether back clears the selection or
     * leaves the chat.
     */
    private int selectedCount;
    /**
     * Body of the latest image upload, rebuilt on each uploadImage call.
     */
    JSONObject requestBody;
    /**
     * Queue of the latest upload, kept so onImageUploaded can clear its cache.
     */
    RequestQueue requestQueue;
    /**
     * elapsedRealtime of the last attachment tap that went through, in milliseconds.
     */
    private long lastPermissionRequest = 0;
    /**
     * Top of the next page window for loadMoreMessages; 0 means start from the newest stored
     * message, and each page moves it down by 20.
     */
    private int loadedCount = 0;


    /**
     * Swaps the menu between selection actions and chat actions. For example, selection 2 shows
     * delete and copy and hides status, clear, mute, block and report; selection 0 does the
     * reverse. Needs optionsMenu to be set already.
     */
    @Override
    public void onSelectionChanged(int selection) {

        selectedCount = selection;

        optionsMenu.findItem(R.id.action_delete).setVisible(selection > 0);
        optionsMenu.findItem(R.id.action_copy).setVisible(selection > 0);

        optionsMenu.findItem(R.id.user_status).setVisible(selection < 1);
        optionsMenu.findItem(R.id.action_clear_chat).setVisible(selection < 1);
        optionsMenu.findItem(R.id.action_notification).setVisible(selection < 1);
        optionsMenu.findItem(R.id.action_block_user).setVisible(selection < 1);
        optionsMenu.findItem(R.id.action_report_user).setVisible(selection < 1);

        if (getActivity() != null && getView() != null) {

            // The root view must be focusable and focused to receive key events, so that onBackKey
            // can clear the selection on back.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> PrivateMessagingFragment.this.onBackKey(v, keyCode, event));
        }
    }


    /**
     * page and totalItemsCount are only logged; the paging position is kept in loadedCount.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        Timber.d("xmpp: onLoadMore: page = %s totalItemsCount = %s", page, totalItemsCount);
        loadMoreMessagesAsync();
    }


    /**
     * Runs the database read on a new thread so it stays off the UI thread; each call starts its
     * own thread.
     */
    protected void loadMoreMessagesAsync() {
        Thread thread = new Thread(this::loadMoreMessages);
        thread.start();
    }


    /**
     * Only image messages react: their URL is passed as "image_url" to the full-screen viewer, and
     * clicks on text messages do nothing.
     */
    @Override
    public void onMessageClick(MessageModel message) {

        if (message.getImageUrl() != null) {

            Intent intent = new Intent(getContext(), FullScreenActivity.class);
            intent.putExtra("image_url", message.getImageUrl());
            startActivity(intent);
        }

    }



    /**
     * Takes only messages whose sender or receiver is the open friend and ignores messages for
     * other chats. The row is added on the UI thread, and the unread count is cleared on a worker
     * thread because the chat is already on screen.
     */
    @Subscribe
    public void onMessageEvent(MessageModel messageModel) {

        if (getActivity() != null &&
                (messageModel.getReceiver().getId().equals(friend.getId())
                        || messageModel.getUser().getId().equals(friend.getId()))) {

            getActivity().runOnUiThread(() -> onNewMessage(messageModel));

            Thread markThread = new Thread(this::markAsRead);
            markThread.start();
        }
    }

    /**
     * Block results are shown as a toast, posted to the UI thread.
     */
    @Subscribe
    public void onMessageEvent(BlockEvent blockEvent) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleBlockEvent(blockEvent));
        }
    }

    /**
     * Connection events are moved to the UI thread before handleConnectionEvent runs.
     */
    @Subscribe
    public void onMessageEvent(ConnectionEvent event) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleConnectionEvent(event));
        }
    }


    /**
     * Presence lists are moved to the UI thread, where the menu icon may change.
     */
    @Subscribe
    public void onMessageEvent(FriendsStatus friendsStatus) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onFriendsStatus(friendsStatus));
        }
    }


    /**
     * Only the login-success event matters: it triggers a fresh friend status request 1000 ms
     * later on the main looper, and all other events are ignored.
     */
    private void handleConnectionEvent(ConnectionEvent event) {

        if (!MiscUtils.isBlank(event.getEvent()) && "BROADCAST_LOGIN_SUCCESS".equals(event.getEvent())) {

            new Handler(Looper.getMainLooper()).postDelayed(this::reconnectXmpp, 1000);
        }
    }

    /**
     * The event's blocked flag chooses between the success and error toast.
     */
    private void handleBlockEvent(BlockEvent blockEvent) {

        if (blockEvent.isBlocked()) {

            Toast.makeText(getContext(),
                    getResources().getString(R.string.message_block_user_success),
                    Toast.LENGTH_LONG).show();

        } else {

            Toast.makeText(getContext(),
                    getResources().getString(R.string.message_block_user_error),
                    Toast.LENGTH_LONG).show();
        }

    }

    private void onFriendsStatus(FriendsStatus friendsStatus) {

        updateFriendStatus(friendsStatus.getModelList());
    }


    /**
     * update replaces a listed row that has the same message id; when it finds none, the message
     * is new and is added at the newest end with a scroll.
     */
    private void onNewMessage(MessageModel messageModel) {

        if (!messagesAdapter.update(messageModel)) {

            messagesAdapter.addToStart(messageModel, true);
        }

        // The empty-chat hint is hidden once any message is shown.
        if (startConversationView != null && startConversationView.getVisibility() == View.VISIBLE) {
            startConversationView.setVisibility(View.GONE);
        }
    }


    /**
     * Runs on a worker thread and resets this friend's unread counter in the database.
     */
    private void markAsRead() {

        ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(getContext());
        databaseHelper.clearUnreadMessages(friend);
    }


    /**
     * Takes the adapter's untyped selection list and casts each element to MessageModel. Each
     * message is deleted from the database and also removed from the stored outgoing queue.
     */
    private void deleteAsync(ArrayList selectedMessages) {

        for (int i = 0; i < selectedMessages.size(); i++) {

            ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(getContext());
            databaseHelper.deleteMessage((MessageModel) selectedMessages.get(i), friend);
            PrefManager.removeMessageFromQueue(getContext(), (MessageModel) selectedMessages.get(i));
        }
    }


    /**
     * Runs after the caller has already emptied the list. It reads every stored message for the
     * friend and deletes each one along with its queue entry.
     */
    private void clearChatAsync() {

        ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(getContext());
        ArrayList<MessageModel> messages   = databaseHelper.getMessages(friend);

        for (int i = 0; i < messages.size(); i++) {

            databaseHelper.deleteMessage(messages.get(i), friend);
            PrefManager.removeMessageFromQueue(getContext(), messages.get(i));
        }

    }


    /**
     * Builds the list and input views only; chat data is loaded later in initChat from onResume.
     * The window is kept awake while this view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat_private_messaging, container, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && getActivity() != null && getActivity().getWindow() != null) {

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Reads the stored user info three times, once for each field.
        currentUser  = new UserModel(
                PrefManager.getUserInfo(getContext()).getId(),
                PrefManager.getUserInfo(getContext()).getName(),
                PrefManager.getUserInfo(getContext()).getGender());


        // Every image the adapter shows, avatars included, goes through loadImageInto.
        ImageLoader imageLoader = (imageView, url, payload) ->
                PrivateMessagingFragment.this.loadImageInto(imageView, url, payload);

        MessageHolders holdersConfig = new MessageHolders();
        holdersConfig.setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message);
        holdersConfig.setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);
        holdersConfig.setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message);
        holdersConfig.setDateHeaderLayout(R.layout.item_date_header);
        holdersConfig.setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        MessagesList messagesList = view.findViewById(R.id.messagesList);

        // The sender id given to the adapter decides which rows use the outgoing layouts and which
        // use the incoming ones.
        messagesAdapter = new MessagesListAdapter<>(PrefManager.getUserInfo(getContext()).getId(), holdersConfig, imageLoader);
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.setOnMessageClickListener(this);
        messagesAdapter.setLoadMoreListener(this);
        messagesList.setAdapter(messagesAdapter);

        MessageInput input = view.findViewById(R.id.input);

        input.setInputListener(this::onSendClicked);

        input.setAttachmentsListener(this::onAttachmentClicked);

        // Both typing callbacks are empty, so no typing state is reported from here.
        input.setTypingListener(new MessageInput.TypingListener() {

            @Override
            public void onStartTyping() {
            }

            @Override
            public void onStopTyping() {
            }
        });

        // Hint shown by updateMessagesUi when the adapter holds no messages.
        startConversationView = view.findViewById(R.id.startConversationTextView);

        return view;
    }


    /**
     * Runs on every resume. It empties the list and resets loadedCount so paging restarts from the
     * newest message. The "activity" argument picks who owns the title bar: only ACTIVITY_HOME
     * enables the menu and asks for friend presence, while the other callers turn off both the
     * menu and selection.
     */
    private void initChat() {

        messagesAdapter.clear();
        loadedCount = 0;

        final Bundle bundle = this.getArguments();

        if (bundle != null && bundle.getString("activity") != null) {

            friend = UserModel.fromJson(bundle.getString("ATTR_FRIEND"));
            friendOnline = bundle.getBoolean("ATTR_FRIEND_STATUS");

            String activity = bundle.getString("activity");

            if (activity.equals("ACTIVITY_HOME")) {

                HomeActivity.getInstance().setActionBarTitle(friend.getName());
                setHasOptionsMenu(true);
                ConnectXmpp.getFriendsStatus(getContext());
            } else if (activity.equals("ACTIVITY_CHAT")) {

                HomeActivity.getInstance().setActionBarTitle(friend.getName());
                setHasOptionsMenu(false);
                messagesAdapter.disableSelectionMode();
            } else {

                LiveActivity.getInstance().setActionBarTitle(friend.getName());
                setHasOptionsMenu(false);
                messagesAdapter.disableSelectionMode();
            }
        }

        // Cancels the friend's notification, whose tag is the friend's name and whose id is 5. The
        // shared static field holds the friend id only while the fragment is resumed, because
        // onPause nulls it.
        NotificationUtils.cancelNotificationByTag(getContext(), friend.getName(), 5);
        MyApplication.downloadedPlaylist = friend.getId();
        loadMoreMessagesAsync();
    }


    /**
     * The menu is stored first because the helpers below read it. A mute flag of "0" means
     * notifications are on, so the item offers to stop them, and onSelectionChanged(0) starts the
     * menu in its chat mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        optionsMenu = menu;
        inflater.inflate(R.menu.fragment_private_messaging_menu, menu);
        updateStatusIcon(friendOnline);
        updateNotificationTitle(new ChatDatabaseHelper(getContext()).isFriendMuted(friend).equals("0"));
        onSelectionChanged(0);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Returns true for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_delete) {

            // The selection is captured before the rows are removed from the adapter; storage is
            // then cleaned on a worker thread.
            ArrayList selectedMessages = messagesAdapter.getSelectedMessages();
            messagesAdapter.deleteSelectedMessages();
            Thread deleteThread = new Thread(() -> PrivateMessagingFragment.this.deleteAsync(selectedMessages));
            deleteThread.start();
        } else if (id == R.id.action_copy) {

            if (getContext() != null) {

                // Text is copied in the format built by createMessageFormatter.
                messagesAdapter.copySelectedMessagesText(
                        getContext(),
                        createMessageFormatter(),
                        true);
                Toast.makeText(
                        getContext(),
                        R.string.message_copied,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_clear_chat) {

            // The list is emptied at once and the database is cleared in the background.
            messagesAdapter.clear();
            Thread clearThread = new Thread(PrivateMessagingFragment.this::clearChatAsync);
            clearThread.start();
        } else if (id == R.id.action_notification) {

            if (getContext() != null) {

                ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(getContext());
                // The stored value "0" means not muted. For example, "0" gives reverseValue true,
                // so "1" is stored and the title is set with false, which offers to enable
                // notifications.
                boolean reverseValue = databaseHelper.isFriendMuted(friend).equals("0");

                if (reverseValue) {

                    databaseHelper.setFriendMuted(friend, "1");
                } else {

                    databaseHelper.setFriendMuted(friend, "0");
                }

                updateNotificationTitle(!reverseValue);
            }

        } else if (id == R.id.action_block_user) {

            if (getContext() != null) {

                // A confirmation dialog; only OK calls blockUser, and cancel has no listener.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle(R.string.message_block_user);
                builder.setMessage(R.string.message_block_user_confirm);
                builder.setPositiveButton(R.string.message_ok, PrivateMessagingFragment.this::blockUser)
                        .setNegativeButton(R.string.message_cancel, null)
                        .show();
            }
        } else if (id == R.id.action_report_user) {

            if (getContext() != null) {

                // Same confirmation pattern as block, leading to reportUser.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle(R.string.message_report_user);
                builder.setMessage(R.string.message_report_user_confirm);
                builder.setPositiveButton(R.string.message_ok, PrivateMessagingFragment.this::reportUser)
                        .setNegativeButton(R.string.message_cancel, null)
                        .show();
            }
        }

        return true;
    }


    private void blockUser(DialogInterface dialog, int which) {

        // Sends the friend's JSON to the XMPP service's block call.
        ConnectXmpp.blockFriend(getContext(), UserModel.toJson(friend));
    }


    /**
     * Thanks the user before the request is made. The request carries the default report tag,
     * which onStop uses to cancel it if it is still pending.
     */
    private void reportUser(DialogInterface dialog, int which) {

        ToastHelper.show(
                getContext().getResources().getString(R.string.message_thanks_for_reporting),
                getActivity(),
                -1);

        ReportRequest reportRequest = new ReportRequest(getContext(), ReportRequest.getDefaultTag());
        reportRequest.report(currentUser.getId(), UserModel.toJson(friend));
    }


    /**
     * Picks the online or offline bubble; before the menu exists, nothing changes.
     */
    private void updateStatusIcon(boolean online) {

        if (online) {

            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.user_status).setIcon(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.shape_bubble_online,
                                null));
            }
        } else {

            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.user_status).setIcon(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.shape_bubble_offline,
                                null));
            }
        }
    }


    /**
     * bell true means notifications are currently on, so the item is titled to stop them.
     */
    private void updateNotificationTitle(boolean bell) {

        if (bell) {

            optionsMenu.findItem(R.id.action_notification).setTitle(
                    getResources().getString(R.string.message_stop_Notifications));
        } else {

            optionsMenu.findItem(R.id.action_notification).setTitle(
                    getResources().getString(R.string.message_enable_Notifications));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        // Pending report requests are cancelled by tag before the subscription ends.
        RequestManager.getInstance(getContext()).cancelPendingRequests(ReportRequest.getDefaultTag());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            // Reloads the whole chat on each resume while attached to a context.
            initChat();
        }
    }


    @Override
    public void onPause() {
        // Removes the service's roster listener and clears the open-chat friend id set in
        // initChat.
        ConnectXmpp.removeRosterListener(getContext());
        MyApplication.downloadedPlaylist = null;
        super.onPause();
    }


    private void reconnectXmpp() {
        ConnectXmpp.getFriendsStatus(getContext());
    }


    /**
     * Returns without loading when the fragment is detached or the path is null. The base file
     * name of the path is the key for a local copy, which serves as a circular placeholder, with
     * the default account drawable passed to the helper.
     */
    private void loadImageInto(ImageView imageView, String path, final Object payload) {

        if (getActivity() == null || path == null || getContext() == null) return;

        String imageName = org.apache.commons.io.FilenameUtils.getBaseName(path);
        Timber.d("xmpp: imageName = %s", imageName);

        if (AppUtils.isActivityAlive(getActivity())) {

            // The signature is the current time, so each call is a new Glide cache key and the
            // image is fetched again instead of reused from Glide's cache.
            RequestBuilder<Drawable> glideRequest = Glide.with(getActivity())
                    .load(path)
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .circleCrop()
                    .placeholder(ImageHelper.loadCircularDrawable(
                            getContext(),
                            imageName,
                            "jpg",
                            R.drawable.ic_account_default));

            RequestBuilder<Drawable> bitmapGlideRequest = glideRequest.listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(
                        GlideException e,
                        Object model,
                        Target<Drawable> target,
                        boolean isFirstResource) {

                    // Returning false leaves failure handling to Glide.
                    return false;
                }

                @Override
                public boolean onResourceReady(
                        Drawable resource,
                        Object model,
                        Target<Drawable> target,
                        DataSource dataSource,
                        boolean isFirstResource) {

                    // Keep a local copy so it can serve as the placeholder next time
                    if (resource instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        // Only a BitmapDrawable is saved; another drawable type is shown without
                        // a local copy.
                        ImageHelper.saveImageToStorage(getContext(), bitmap, imageName, "jpg");
                    }

                    // Returning false lets Glide set the drawable on the view with the cross-fade.
                    return false;
                }
            });
            bitmapGlideRequest.transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        }
    }


    /**
     * Builds each copied line as "name: text (time)" in the default locale; a message with null
     * text is shown as "[attachment]".
     */
    private MessagesListAdapter.Formatter<MessageModel> createMessageFormatter() {

        return message -> {
            String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault())
                    .format(message.getCreatedAt());
            String text = message.getText();
            if (text == null) text = "[attachment]";
            return String.format(Locale.getDefault(), "%s: %s (%s)",
                    message.getUser().getName(), text, createdAt);
        };
    }


    /**
     * Returning true makes the input accept the submit; blank or whitespace-only text is dropped
     * without creating a message. The message gets a random id, is shown before it is sent, and is
     * sent on a worker thread.
     */
    private boolean onSendClicked(CharSequence input) {

        String inputText = input.toString().trim();

        if (MiscUtils.isBlank(inputText)) {
            return true;
        }

        final MessageModel messageModel = new MessageModel(
                MiscUtils.generateRandomSuffix(),
                currentUser,
                inputText,
                friend);

        messagesAdapter.addToStart(messageModel, true);

        if (startConversationView != null && startConversationView.getVisibility() == View.VISIBLE) {
            startConversationView.setVisibility(View.GONE);
        }

        Thread thread = new Thread(() -> PrivateMessagingFragment.this.sendMessage(messageModel));
        thread.start();

        Timber.d("xmpp: messageModel = %s", MessageModel.toJson(messageModel));

        return true;
    }


    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * fragment is created.
     */
    ActivityResultLauncher<Intent> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {

                    // Cancelled picks and results without a URI are ignored.
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        Intent resultIntent = result.getData();

                        if (resultIntent != null && resultIntent.getData() != null) {

                            Uri uri = resultIntent.getData();

                            if (getContext() != null) {

                                // Uses ImageDecoder on API 28 and up and MediaStore's getBitmap
                                // below that; on either path a decode IOException is only logged.
                                if (Build.VERSION.SDK_INT >= 28) {

                                    ImageDecoder.Source source = ImageDecoder.createSource(
                                            getContext().getContentResolver(), uri);

                                    try {

                                        Bitmap bitmap = ImageDecoder.decodeBitmap(source);
                                        uploadImage(bitmap);
                                    } catch (IOException e) {

                                        Timber.d("xmpp: onActivityResult: error %s", e.getMessage());
                                    }
                                } else {

                                    try {

                                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                                        uploadImage(bitmap);
                                    } catch (IOException e) {
                                        Timber.d("xmpp: onActivityResult: error %s", e.getMessage());
                                    }
                                }

                            }
                        }
                    }
                }
            });


    private void onAttachmentClicked() {

        // Taps that come within 1000 ms of the last accepted tap are ignored, so the permission
        // flow does not start twice.
        if (SystemClock.elapsedRealtime() - lastPermissionRequest < 1000) return;

        lastPermissionRequest = SystemClock.elapsedRealtime();
        requestStoragePermission();
    }


    private void requestStoragePermission() {

        // Asks for write storage permission. If granted, the picker opens; if a rationale is
        // needed, the dialog below is shown; if denied, nothing happens. onSameThread delivers
        // these callbacks on the calling thread.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        openImagePicker();
                    }


                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            PermissionRequest permission,
                            PermissionToken token) {
                        showPermissionRationale(token);
                    }


                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }
                }).onSameThread()
                .check();

    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {

        if (getContext() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.message_permission_title);
            builder.setMessage(R.string.message_permission_desc);

            AlertDialog.Builder dialog1 = builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                token.cancelPermissionRequest();
            }).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                token.continuePermissionRequest();
            });
            AlertDialog.Builder dialog = dialog1;

            dialog.setOnCancelListener(cancelledDialog -> {
                cancelledDialog.dismiss();
                token.cancelPermissionRequest();
            });
            dialog.show();
        }
    }


    private void openImagePicker() {

        // Asks for any openable image, narrowed to JPEG and PNG from KitKat on; the result comes
        // back through imagePickerLauncher.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "image/jpeg", "image/png"
            });
        }

        imagePickerLauncher.launch(Intent.createChooser(
                intent,
                getResources().getString(R.string.message_pick_image)));
    }


    /**
     * Runs on a worker thread: the message is queued, handed to the XMPP service and then saved in
     * the database, in that order.
     */
    private void sendMessage(MessageModel messageModel) {
        PrefManager.addMessageToQueue(getContext(), messageModel);
        ConnectXmpp.sendPrivateMessage(getContext(), MessageModel.toJson(messageModel));
        final ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(getContext());
        databaseHelper.saveMessage(messageModel);
    }


    /**
     * The picked bitmap is shown and stored at once, but its XMPP message is sent only after the
     * server upload succeeds.
     */
    private void uploadImage(Bitmap bitmap) {

        int quality = 90;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);

        // Lower the JPEG quality until the upload is small enough
        while (stream.size() > 100 * 1000 && quality > 10) {

            // For example, 250000 bytes at quality 90 leads to a retry at 80; 150000 bytes leads
            // to 70; 95000 bytes stops the loop. At quality 10 the loop stops even above 100000
            // bytes.
            quality -= 10;
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        // User id plus a random suffix, used as the local file name, the message id and the image
        // reference.
        String imageName = PrefManager.getUserInfo(getContext()).getId() + MiscUtils.generateRandomSuffix();

        // The full decoded bitmap is saved locally under that name.
        ImageHelper.saveImageToStorage(getContext(), bitmap, imageName, "jpg");

        final MessageModel messageModel = new MessageModel(imageName, currentUser,
                "photo", friend);
        messageModel.setImage(new MessageModel.Image(imageName));

        messagesAdapter.addToStart(messageModel, true);

        Thread thread = new Thread(() -> PrivateMessagingFragment.this.storeAndSendMessage(messageModel));
        thread.start();

        Timber.d("xmpp: messageModel = %s", MessageModel.toJson(messageModel));

        // Only the compressed stream is uploaded; flag 0 is Base64.DEFAULT.
        byte[] img = stream.toByteArray();
        String encodedImg = Base64.encodeToString(img, 0);

        try {

            requestBody = new JSONObject();
            requestBody.put("name", imageName);
            requestBody.put("image", encodedImg);
            requestBody.put("type", "post");

        } catch (JSONException error) {
            Timber.d("xmpp: uploadImage: error %s", error.getMessage());
        }

        // Posts the name, the image and type "post" to the server URL followed by "uploadImage".
        // On a Volley error only a log line is written and onImageUploaded is not called.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                SettingsStore.getSettings(getContext()).getServerSettingsModel().getServerUrl() + "uploadImage",
                requestBody,
                object -> PrivateMessagingFragment.this.onImageUploaded(messageModel, object),
                volleyError -> Timber.d("xmpp: uploadImage: volleyError %s", volleyError.getMessage()));

        if (getContext() != null) {
            // A new queue is made for each upload and kept in the field that onImageUploaded uses.
            requestQueue = Volley.newRequestQueue(getContext());
            requestQueue.add(request);
        }

    }


    /**
     * The server's response object is not read; success alone triggers the XMPP send.
     */
    private void onImageUploaded(MessageModel messageModel, JSONObject object) {

        ConnectXmpp.sendPrivateMessage(getContext(), MessageModel.toJson(messageModel));
        requestQueue.getCache().clear();
    }


    /**
     * Queues the image message and adds it to the database with the value "1"; the XMPP send
     * happens separately in onImageUploaded.
     */
    private void storeAndSendMessage(MessageModel messageModel) {

        PrefManager.addMessageToQueue(getContext(), messageModel);

        final ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(getContext());
        databaseHelper.addMessage(
                messageModel,
                friend,
                "1");
    }


    /**
     * Returns true for every key and action, so the view consumes all key events it receives. Only
     * a back key release acts: it clears an active selection first, otherwise pops the fragment
     * back stack, and if that stack is empty it falls back to the activity's back handling.
     */
    private boolean onBackKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (selectedCount > 0) {

                messagesAdapter.unselectAllItems();
                return true;
            } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {

                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            } else {

                getActivity().onBackPressed();
            }

        }

        return true;
    }


    // Reads the stored messages backwards in pages of 20
    private void loadMoreMessages() {

        // The first page starts at the friend's last message id. For example, last id 45 reads 26
        // to 45, then 6 to 25, then 1 to 5, because start is clamped at 1.
        if (loadedCount == 0) loadedCount = new ChatDatabaseHelper(getContext()).getLastMessageId(friend);
        int start = loadedCount - 19;
        if (start < 1) start = 1;

        Timber.d("xmpp: onLoadMore: start = %s dbMessagesCount = %s", start, loadedCount);

        // The field is written here on the worker thread and read later by updateMessagesUi.
        messages = new ChatDatabaseHelper(getContext())
                .getMessagesRange(friend, start, loadedCount);

        if (getActivity() != null) {
            getActivity().runOnUiThread(PrivateMessagingFragment.this::updateMessagesUi);
        }

        // The window moves down only after the UI update has been posted.
        loadedCount = loadedCount - 20;
    }


    /**
     * Runs on the UI thread after each page is read.
     */
    private void updateMessagesUi() {

        Timber.d("Tessa_test: list.size(): %s", messages.size());

        if (messages.size() > 0) {
            // true has the adapter reverse the page before appending it at the older end of the
            // list.
            messagesAdapter.addToEnd(messages, true);
        }

        if (messagesAdapter.isEmpty()) {

            // When nothing is listed at all, the hint is built from three label strings, with the
            // friend's name used twice.
            startConversationView.setVisibility(View.VISIBLE);

            if (getContext() != null) {

                String startConversationText = String.format("%1$s %2$s. %3$s %4$s %5$s." ,
                        getContext().getResources().
                                getString(R.string.message_start_private_conversation_label),
                        friend.getName(),
                        getContext().getResources().
                                getString(R.string.message_start_private_conversation_label_2),
                        friend.getName(),
                        getContext().getResources().
                                getString(R.string.message_start_private_conversation_label_3));

                startConversationView.setText(startConversationText);

            }
        }
    }


    /**
     * Matches presence entries by friend id and updates both the icon and friendOnline. With
     * several matches the last one wins, and with no match nothing changes.
     */
    private void updateFriendStatus(List<FriendOnlineStatus> friendsOnline) {

        for (int i = 0; i < friendsOnline.size(); i++) {

            if (friend.getId().equals(friendsOnline.get(i).getId())) {

                updateStatusIcon(friendsOnline.get(i).isOnline());
                friendOnline = friendsOnline.get(i).isOnline();
            }
        }
    }

}
