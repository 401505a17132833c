/*
 * Runs a one-to-one chat with a single friend. On each resume it reads the friend and the calling
 * screen from the fragment arguments, then loads stored history from the local chat database in
 * pages of 20 on background threads. Outgoing text and picked images appear in the ChatKit list at
 * once; queueing, storing and XMPP sending through ConnectXmpp happen on worker threads, and
 * images are also uploaded to the API as base64 JSON before they are sent. Incoming messages,
 * block results, connection changes and friend presence arrive through @Subscribe methods, which
 * pass each event to the UI thread. The options menu, switched on only for the home-screen route,
 * handles deleting, copying, clearing, muting, blocking and reporting, and its items change with
 * the selection count.
 */
package com.zallavan.livedrama.chatfragments;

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

import com.bumptech.glide.Glide;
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
import com.zallavan.livedrama.MyApplication;
import com.zallavan.livedrama.activities.FullScreenActivity;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.activities.LiveActivity;
import com.zallavan.livedrama.chat.adapter.holders.messages.CustomIncomingImageMessageViewHolder;
import com.zallavan.livedrama.chat.adapter.holders.messages.CustomIncomingTextMessageViewHolder;
import com.zallavan.livedrama.chat.adapter.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.zallavan.livedrama.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedrama.chat.model.UserModel;
import com.zallavan.livedrama.chat.model.event.BlockEvent;
import com.zallavan.livedrama.chat.model.event.ConnectionEvent;
import com.zallavan.livedrama.chat.model.event.FriendOnlineStatus;
import com.zallavan.livedrama.chat.model.event.FriendsStatus;
import com.zallavan.livedrama.chat.services.ConnectXmpp;
import com.zallavan.livedrama.network.ReportRequest;
import com.zallavan.livedrama.util.ChatDatabaseHelper;
import com.zallavan.livedrama.messaging.utils.AppUtils;
import com.zallavan.livedrama.util.ImageHelper;
import com.zallavan.livedrama.util.PrefManager;
import com.zallavan.livedrama.helper.ActivityUtils;
import com.zallavan.livedrama.helper.NotificationHelper;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.ToastHelper;
import com.zallavan.livedramb.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import e.a.a.o;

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

/**
 * Implements the adapter's selection and load-more listeners, and onCreateView registers this
 * fragment as both, so the adapter calls back into onSelectionChanged and onLoadMore. The h method
 * handles taps on image messages.
 */
public class PrivateMessagingFragment extends Fragment implements
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.e_2<MessageModel>,
        MessagesListAdapter.OnLoadMoreListener {

    /**
     * Set in initChat from the "ATTR_FRIEND" argument. Every database call, status match and event
     * filter keys on this user, so initChat must run before any of them.
     */
    private UserModel friend;
    /**
     * Starts from the "ATTR_FRIEND_STATUS" argument and is updated by updateFriendStatus.
     * onCreateOptionsMenu reads it so a menu built later still shows the last known status.
     */
    private boolean friendOnline;
    /**
     * Captured in onCreateOptionsMenu. updateStatusIcon checks it for null, but
     * updateNotificationItem and onSelectionChanged use it directly, so they need the menu to
     * exist already.
     */
    private Menu optionsMenu;
    /**
     * Built in onCreateView from the stored user info. It is the author of every outgoing message
     * and the reporter id sent by reportUser.
     */
    private UserModel currentUser;
    private MessagesListAdapter<MessageModel> messagesAdapter;
    private TextView startConversationView;
    /**
     * Paging cursor over database message ids. Zero means it has not been read yet, so
     * loadMoreMessages fills it with the last message id and lowers it by 20 after each page.
     * initChat resets it to zero so paging starts again from the newest messages.
     */
    private int storedMessageCount = 0;
    /**
     * Last count reported by onSelectionChanged. onKey reads it to decide whether the back key
     * should act on the selection first.
     */
    private int selectedCount;
    /**
     * elapsedRealtime of the last attachment tap that was accepted. onAttachmentsClick uses it for
     * a one-second debounce.
     */
    private long lastAttachmentClickTime = 0;
    /**
     * The page most recently read from the database. loadMoreMessages writes it on a worker thread
     * and showMessages reads it on the UI thread.
     */
    ArrayList<MessageModel> messages;

    /**
     * Request body of the latest image upload, rebuilt by each sendImage call.
     */
    JSONObject uploadJson;
    /**
     * Assigned in sendImage just before the upload is queued, and used again in onImageUploaded.
     */
    o requestQueue;

    /**
     * Registered in a field initializer, so registration happens when the fragment is constructed,
     * before it is created, as registerForActivityResult requires. Only a RESULT_OK result that
     * carries a content Uri leads to a decode and a send. A cancelled pick or missing data does
     * nothing.
     */
    ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null && data.getData() != null) {
                            Uri selectedImageUri = data.getData();
                            Bitmap bitmap;
                            if (getContext() != null) {
                                // API 28 and later decode through ImageDecoder, and older versions
                                // use MediaStore. Both paths pass the full decoded bitmap to
                                // sendImage, which compresses it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    ImageDecoder.Source source = ImageDecoder.createSource(getContext().getContentResolver(), selectedImageUri);
                                    try {
                                        bitmap = ImageDecoder.decodeBitmap(source);
                                        sendImage(bitmap);
                                    } catch (IOException e) {
                                        // A decode failure stops here, so no message is created
                                        // and nothing is uploaded.
                                        m.a.a.a("xmpp: onActivityResult: error %s", e.getMessage());
                                    }
                                } else {
                                    try {
                                        bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImageUri);
                                        sendImage(bitmap);
                                    } catch (IOException e) {
                                        m.a.a.a("xmpp: onActivityResult: error %s", e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            });

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the UI thread. An empty event name returns early, and names other than
     * "BROADCAST_LOGIN_SUCCESS" are ignored. After a login success, the friend status request is
     * posted to the main looper with a 1000 ms delay.
     */
    private void onConnectionEvent(ConnectionEvent event) {
        if (AppUtils.isEmpty(event.getEvent())) {
            return;
        }
        if ("BROADCAST_LOGIN_SUCCESS".equals(event.getEvent())) {
            new Handler(Looper.getMainLooper()).postDelayed(this::requestFriendsStatus, 1000);
        }
    }

    /**
     * Shows the outcome of a block request started by blockUser. The result arrives later as a
     * BlockEvent.
     */
    private void onBlockEvent(BlockEvent event) {
        if (event.isBlocked()) {
            Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_error), Toast.LENGTH_LONG).show();
        }
    }

    private void onFriendsStatus(FriendsStatus event) {
        updateFriendStatus(event.getModelList());
    }

    /**
     * Called on the UI thread for every message event in which the friend is either the sender or
     * the receiver. After the adapter calls, the empty-chat hint is hidden if it was showing,
     * because the list now has content.
     */
    private void addIncomingMessage(MessageModel message) {
        if (!messagesAdapter.x0(message)) {
            messagesAdapter.Q(message, true);
        }
        if (startConversationView != null && startConversationView.getVisibility() == View.VISIBLE) {
            startConversationView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread for each event handled in onMessageEvent. The chat is open, so the
     * friend's unread messages are cleared in the database.
     */
    private void syncHistory() {
        new ChatDatabaseHelper(getContext()).clearUnreadMessages(friend);
    }

    /**
     * Runs on a worker thread with the selection taken before the adapter changed. Each item is
     * cast to MessageModel and removed from both the database and the PrefManager queue, so a
     * deleted message is not left in either store.
     */
    private void deleteMessages(ArrayList selectedItems) {
        for (int i = 0; i < selectedItems.size(); i++) {
            new ChatDatabaseHelper(getContext()).deleteMessage((MessageModel) selectedItems.get(i), friend);
            PrefManager.removeMessageFromQueue(getContext(), (MessageModel) selectedItems.get(i));
        }
    }

    /**
     * Runs on a worker thread after the list has already been reset in onOptionsItemSelected.
     * Every message stored for the friend is deleted one by one from the database and from the
     * PrefManager queue.
     */
    private void clearChatHistory() {
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        ArrayList messagesToDelete = chatDatabaseHelper.getMessages(friend);
        for (int i = 0; i < messagesToDelete.size(); i++) {
            chatDatabaseHelper.deleteMessage((MessageModel) messagesToDelete.get(i), friend);
            PrefManager.removeMessageFromQueue(getContext(), (MessageModel) messagesToDelete.get(i));
        }
    }

    /**
     * Positive-button handler of the block confirmation dialog. The dialog and button arguments
     * are not used.
     */
    private void blockUser(DialogInterface dialog, int which) {
        ConnectXmpp.blockFriend(getContext(), UserModel.toJson(friend));
    }

    /**
     * The thanks toast is shown before the report is sent, whatever the request's outcome. The
     * request carries ReportRequest.defaultTag(), so onStop can cancel it by that tag.
     */
    private void reportUser(DialogInterface dialog, int which) {
        ToastHelper.showMessage(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        new ReportRequest(getContext(), ReportRequest.defaultTag()).sendReport(currentUser.getId(), UserModel.toJson(friend));
    }

    /**
     * Installed on the root view by onSelectionChanged. It acts only when the back key is
     * released, checking three cases in order: messages are selected, the fragment manager check,
     * and otherwise the activity's own back handling. It returns true for every key event, so this
     * view consumes them all once the listener is set.
     */
    private boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedCount > 0) {
                messagesAdapter.w0();
                return true;
            }
            if (getActivity().getSupportFragmentManager().m0() != 0) {
                getActivity().getSupportFragmentManager().X0();
                return true;
            }
            getActivity().onBackPressed();
        }
        return true;
    }

    /**
     * Runs on a worker thread for image messages only. It queues the message and stores it with
     * the "1" argument, but does not send it, because sending waits for the upload in
     * onImageUploaded.
     */
    private void saveMessage(MessageModel messageModel) {
        PrefManager.addMessageToQueue(getContext(), messageModel);
        new ChatDatabaseHelper(getContext()).addMessage(messageModel, friend, "1");
    }

    /**
     * Success callback of the image upload. The image message goes out over XMPP only here, after
     * the server has accepted the image. A failed upload never reaches this point.
     */
    private void onImageUploaded(MessageModel messageModel, JSONObject response) {
        // Send image message
        ConnectXmpp.sendPrivateMessage(getContext(), MessageModel.toJson(messageModel));
        requestQueue.f().clear();
    }

    /**
     * Asks for openable image content. On KitKat and later, EXTRA_MIME_TYPES narrows the choice to
     * JPEG and PNG. The chooser result returns through imagePickerLauncher.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] mimeTypes = {"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        imagePickerLauncher.launch(Intent.createChooser(intent, getResources().getString(R.string.message_pick_image)));
    }

    /**
     * Scans the whole status list. Each entry whose id equals the friend's id updates both the
     * icon and friendOnline, so if several entries match, the last one wins. If none match,
     * nothing changes.
     */
    private void updateFriendStatus(List<FriendOnlineStatus> list) {
        for (int i = 0; i < list.size(); i++) {
            if (friend.getId().equals(list.get(i).getId())) {
                updateStatusIcon(list.get(i).isOnline());
                friendOnline = list.get(i).isOnline();
            }
        }
    }

    /**
     * The image picker opens only after the storage permission is granted through Dexter. A denial
     * does nothing, and a rationale request shows showPermissionRationale with the token.
     */
    private void requestStoragePermission() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        openImagePicker();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            PermissionRequest permission,
                            PermissionToken token) {
                        showPermissionRationale(token);
                    }
                }).onSameThread().check();
    }

    /**
     * Each of the three listeners dismisses the dialog and settles the token. Only the OK button
     * continues the permission request; the other two cancel it, so Dexter is never left waiting
     * on an open token.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.k(R.string.message_permission_title);
            builder.e(R.string.message_permission_desc);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    token.cancelPermissionRequest();
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    token.continuePermissionRequest();
                }
            }).g(dialog -> {
                dialog.dismiss();
                token.cancelPermissionRequest();
            }).l();
        }
    }

    /**
     * The argument means notifications are currently enabled, so the item offers to stop them;
     * false offers to enable them. This needs optionsMenu to be set already.
     */
    private void updateNotificationItem(boolean notificationsEnabled) {
        if (notificationsEnabled) {
            optionsMenu.findItem(R.id.action_notification).setTitle(getResources().getString(R.string.message_stop_Notifications));
        } else {
            optionsMenu.findItem(R.id.action_notification).setTitle(getResources().getString(R.string.message_enable_Notifications));
        }
    }

    /**
     * Picks the online or offline bubble drawable for the status item. It does nothing before the
     * menu exists, and onCreateOptionsMenu later applies friendOnline.
     */
    private void updateStatusIcon(boolean online) {
        if (online) {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.user_status).setIcon(ResourcesCompat.e(getResources(), R.drawable.shape_bubble_online, null));
            }
        } else {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.user_status).setIcon(ResourcesCompat.e(getResources(), R.drawable.shape_bubble_offline, null));
            }
        }
    }

    /**
     * Called on every resume, so the list and paging are rebuilt each time the chat comes back
     * into view. The "activity" argument chooses the route. "ACTIVITY_HOME" turns the menu on and
     * requests friend statuses. "ACTIVITY_CHAT" and any other value turn the menu off, and only
     * the last case sets the title through LiveActivity.
     */
    private void initChat() {
        messagesAdapter.R();
        storedMessageCount = 0;
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getString("activity") != null) {
            friend = UserModel.fromJson(arguments.getString("ATTR_FRIEND"));
            friendOnline = arguments.getBoolean("ATTR_FRIEND_STATUS");
            String activityName = arguments.getString("activity");
            if (activityName.equals("ACTIVITY_HOME")) {
                HomeActivity.getInstance().updateTitle(friend.getName());
                setHasOptionsMenu(true);
                ConnectXmpp.getFriendsStatus(getContext());
            } else if (activityName.equals("ACTIVITY_CHAT")) {
                HomeActivity.getInstance().updateTitle(friend.getName());
                setHasOptionsMenu(false);
                messagesAdapter.Y();
            } else {
                LiveActivity.getInstance().updateTitle(friend.getName());
                setHasOptionsMenu(false);
                messagesAdapter.Y();
            }
        }
        // Clears the notification posted under the friend's name as tag with id 5, since the
        // conversation is now open.
        NotificationHelper.cancelNotificationWithTag(getContext(), friend.getName(), 5);
        // Set while the chat is resumed and cleared again in onPause.
        MyApplication.currentChatFriendId = friend.getId();
        // Loads the first page from the cursor just reset to zero.
        loadMessages();
    }

    /**
     * Used only by the copy action. Each message becomes "sender: text (date)" using the pattern
     * shown below. A photo message has no text, so its line reads "[attachment]" in place of the
     * text.
     */
    private MessagesListAdapter.Formatter<MessageModel> getMessageFormatter() {
        return message -> {
            String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a",
                    Locale.getDefault())
                    .format(message.getCreatedAt());
            String text = message.getText();
            if (text == null) {
                text = "[attachment]";
            }
            return String.format(Locale.getDefault(), "%s: %s (%s)",
                    message.getUser().getName(), text, createdAt);
        };
    }

    /**
     * Compresses to JPEG at quality 90, then lowers quality by 10 and encodes again while the
     * output exceeds 100000 bytes and quality is above 10. For example, 250 kB at 90, 160 kB at 80
     * and 95 kB at 70 stops at 70. At most nine encodings run (90 down to 10), and the quality 10
     * result is used even if it is still too large.
     */
    private void sendImage(Bitmap bitmap) {
        int quality = 90;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (stream.size() > 100000 && quality > 10) {
            quality = quality - 10;
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        // The same name serves as the local file name, the message id, the Image value and the
        // upload "name", so the local and server copies match.
        String imageName = PrefManager.getUserInfo(getContext()).getId() +
                AppUtils.createUniqueSuffix();

        // The original bitmap, not the compressed bytes, is stored locally under imageName.
        ImageHelper.saveImageToStorage(getContext(), bitmap, imageName, "jpg");
        MessageModel messageModel = new MessageModel(imageName, currentUser, "photo", friend);
        messageModel.setImage(new MessageModel.Image(imageName));
        messagesAdapter.Q(messageModel, true);
        // The database write runs off the UI thread. It queues and stores the message but does not
        // send it.
        Thread thread = new Thread(() -> saveMessage(messageModel));
        thread.start();
        m.a.a.a("xmpp: messageModel = %s", MessageModel.toJson(messageModel));

        // Convert the compressed image to base 64
        String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        // Upload body fields are "name", "image" (the base64 JPEG) and "type" set to "post".
        try {
            uploadJson = new JSONObject();
            uploadJson.put("name", imageName);
            uploadJson.put("image", encodedImage);
            uploadJson.put("type", "post");
        } catch (JSONException e) {
            m.a.a.a("xmpp: uploadImage: error %s", e.getMessage());
        }

        // The URL is the configured API base followed by "uploadImage". Success passes this
        // messageModel to onImageUploaded. On failure nothing is sent over XMPP, while the message
        // stays in the list and the local store.
        e.a.a.x.k_2 uploadRequest = new e.a.a.x.k_2(1, SettingsHelper.getInstance(getContext()).getSettings().getApiUrl() + "uploadImage", uploadJson,
                response -> PrivateMessagingFragment.this.onImageUploaded(messageModel, response),
                volleyError -> m.a.a.a("xmpp: uploadImage: volleyError %s", volleyError.getMessage()));
        // If the fragment has lost its context, the upload is skipped and only the local copy
        // remains.
        if (getContext() != null) {
            requestQueue = e.a.a.x.q.a(getContext());
            requestQueue.a(uploadRequest);
        }
    }

    /**
     * Runs on a worker thread. It reads a window of up to 20 ids ending at the cursor, with the
     * start clamped to 1. For example, with a last id of 45, the first call reads 26 to 45 and
     * leaves the cursor at 25, and the next call reads 6 to 25 and leaves it at 5.
     */
    private void loadMoreMessages() {
        if (storedMessageCount == 0) {
            storedMessageCount = new ChatDatabaseHelper(getContext()).getLastMessageId(friend);
        }
        int start = storedMessageCount - 19;
        if (start < 1) {
            start = 1;
        }
        m.a.a.a("xmpp: onLoadMore: start = %s dbMessagesCount = %s", start, storedMessageCount);
        messages = new ChatDatabaseHelper(getContext()).getMessagesRange(friend, start, storedMessageCount);
        if (getActivity() != null) {
            // The adapter is touched only on the UI thread. If the fragment is detached, the page
            // is not shown, but the cursor still moves.
            getActivity().runOnUiThread(() -> showMessages());
        }
        storedMessageCount = storedMessageCount - 20;
    }

    /**
     * Runs on a worker thread from onSubmit. The message is queued in PrefManager before it is
     * sent over XMPP, then saved as a sent message in the database.
     */
    private void sendMessage(MessageModel messageModel) {
        PrefManager.addMessageToQueue(getContext(), messageModel);
        ConnectXmpp.sendPrivateMessage(getContext(), MessageModel.toJson(messageModel));
        new ChatDatabaseHelper(getContext()).saveSentMessage(messageModel);
    }

    /**
     * Runs on the UI thread after a page load. An empty page adds nothing. After the adapter
     * check, the hint is filled from three label strings with the friend's name placed in the
     * second and fourth slots.
     */
    private void showMessages() {
        m.a.a.a("debug_test: list.size(): %s", messages.size());
        if (messages.size() > 0) {
            // addToEnd is the adapter call for older history; true asks it to reverse the page
            // before appending.
            messagesAdapter.addToEnd(messages, true);
        }
        if (messagesAdapter.h0()) {
            startConversationView.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                startConversationView.setText(String.format("%1$s %2$s. %3$s %4$s %5$s.",
                        getContext().getResources().getString(R.string.message_start_private_conversation_label),
                        friend.getName(),
                        getContext().getResources().getString(R.string.message_start_private_conversation_label_2),
                        friend.getName(),
                        getContext().getResources().getString(R.string.message_start_private_conversation_label_3)));
            }
        }
    }

    private void requestFriendsStatus() {
        ConnectXmpp.getFriendsStatus(getContext());
    }

    /**
     * Image loader used by the adapter for avatars and photos. It returns at once when the
     * fragment is detached or the URL is null.
     */
    private void loadImage(ImageView view, String url, Object payload) {
        if (getActivity() == null || url == null || getContext() == null) {
            return;
        }
        // The name computed from the URL is used both for the stored drawable passed into the
        // request and as the file name the loaded bitmap is saved under.
        String imageName = l.a.a.a.a.a(url);
        m.a.a.a("xmpp: imageName = %s", imageName);
        if (ActivityUtils.isContextAlive(getActivity())) {
            // A signature built from the current time gives every load a new cache key, so Glide
            // does not reuse earlier cached results for this URL.
            Glide.with(getActivity())
                    .load(url)
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .c()
                    .Y(ImageHelper.loadDrawable(getContext(), imageName, "jpg", R.drawable.ic_account_default))
                    .D0(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure in the target as
                            // usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only a BitmapDrawable is saved; an animated or other type is
                            // skipped.
                            if (resource instanceof BitmapDrawable) {
                                BitmapDrawable bd = (BitmapDrawable) resource;
                                Bitmap bm = bd.getBitmap();
                                ImageHelper.saveImageToStorage(getContext(), bm, imageName, "jpg");
                            }
                            // Returning false lets Glide still place the drawable into the view
                            // after it has been saved.
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(view);
        }
    }

    /**
     * Trims the input and ignores blank text. A new message with a unique id is shown at once and
     * the hint is hidden, while queueing, sending and saving run on a worker thread. It returns
     * true in every case, including blank input.
     */
    private boolean onSubmit(CharSequence input) {
        String text = input.toString().trim();
        if (!AppUtils.isEmpty(text)) {
            MessageModel messageModel = new MessageModel(AppUtils.createUniqueSuffix(),
                    currentUser, text, friend);
            messagesAdapter.Q(messageModel, true);
            if (startConversationView != null && startConversationView.getVisibility() == View.VISIBLE) {
                startConversationView.setVisibility(View.GONE);
            }
            Thread thread = new Thread(() -> sendMessage(messageModel));
            thread.start();
            m.a.a.a("xmpp: messageModel = %s", MessageModel.toJson(messageModel));
        }
        return true;
    }

    /**
     * Taps within 1000 ms of the last accepted tap are ignored, and an ignored tap does not reset
     * the timer. For example, taps at 5000, 5600 and 6100 ms: the first and last are accepted.
     */
    private void onAttachmentsClick() {
        if (SystemClock.elapsedRealtime() - lastAttachmentClickTime < 1000) {
            return;
        }
        lastAttachmentClickTime = SystemClock.elapsedRealtime();
        requestStoragePermission();
    }

    /**
     * Also called by onCreateOptionsMenu with 0. A positive count shows delete and copy and hides
     * the other items; zero does the reverse. The root view is then made focusable and focused so
     * onKey can receive the back key.
     */
    @Override
    public void onSelectionChanged(int count) {
        this.selectedCount = count;
        optionsMenu.findItem(R.id.action_delete).setVisible(count > 0);
        optionsMenu.findItem(R.id.action_copy).setVisible(count > 0);
        optionsMenu.findItem(R.id.user_status).setVisible(count < 1);
        optionsMenu.findItem(R.id.action_clear_chat).setVisible(count < 1);
        optionsMenu.findItem(R.id.action_notification).setVisible(count < 1);
        optionsMenu.findItem(R.id.action_block_user).setVisible(count < 1);
        optionsMenu.findItem(R.id.action_report_user).setVisible(count < 1);
        if (getActivity() == null || getView() == null) {
            return;
        }
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((view, keyCode, event) -> onKey(view, keyCode, event));
    }

    /**
     * The page number and item count are not used; paging depends only on storedMessageCount.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        m.a.a.a("xmpp: onLoadMore: page = %s totalItemsCount = %s", page, totalItemsCount);
        loadMessages();
    }

    /**
     * Each call starts a new thread, so the database read never blocks the UI thread.
     */
    protected void loadMessages() {
        new Thread(() -> loadMoreMessages()).start();
    }

    /**
     * Opens FullScreenActivity with the "image_url" extra for messages that have an image URL.
     * Messages without one are ignored.
     */
    @Override
    public void h(MessageModel message) {
        if (message.getImageUrl() != null) {
            Intent fullScreenIntent = new Intent(getContext(), FullScreenActivity.class);
            fullScreenIntent.putExtra("image_url", message.getImageUrl());
            startActivity(fullScreenIntent);
        }
    }

    /**
     * The menu is stored before inflating because the helpers below read optionsMenu. A mute flag
     * of "0" means notifications are enabled. onSelectionChanged(0) sets the initial visibility of
     * all items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.fragment_private_messaging_menu, menu);
        updateStatusIcon(friendOnline);
        updateNotificationItem(new ChatDatabaseHelper(getContext()).getFriendMutedFlag(friend).equals("0"));
        onSelectionChanged(0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * FLAG_KEEP_SCREEN_ON is added to the host activity's window, not to this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_private_messaging, container, false);
        // keep the screen on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((getActivity() != null && getActivity().getWindow() != null))
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        currentUser = new UserModel(PrefManager.getUserInfo(getContext()).getId(),
                PrefManager.getUserInfo(getContext()).getName(), PrefManager.getUserInfo(getContext()).getAvatar());
        // The adapter's image loader forwards every request to loadImage.
        e.f.a.h.a picassoClient = (view1, url, payload) -> {
            loadImage(view1, url, payload);
        };
        MessageHolders holdersConfig = new MessageHolders();
        holdersConfig.i(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message);
        holdersConfig.l(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);
        holdersConfig.h(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message);
        holdersConfig.g(R.layout.item_date_header);
        holdersConfig.k(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        MessagesList messagesList = view.findViewById(R.id.messagesList);
        // The current user's id lets the adapter tell outgoing messages from incoming ones and
        // choose the matching holders.
        messagesAdapter = new MessagesListAdapter<>(PrefManager.getUserInfo(getContext()).getId(), holdersConfig, picassoClient);
        // Selection changes are reported back to onSelectionChanged.
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.t0(this);
        messagesAdapter.s0(this);
        messagesList.setAdapter(messagesAdapter);

        MessageInput input = view.findViewById(R.id.input);
        // Submits go to onSubmit and attachment taps go to onAttachmentsClick. The typing listener
        // below has empty bodies.
        input.setInputListener(input1 -> onSubmit(input1));
        input.setAttachmentsListener(() -> onAttachmentsClick());
        input.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {

            }

            @Override
            public void onStopTyping() {

            }
        });
        startConversationView = view.findViewById(R.id.startConversationTextView);
        return view;
    }

    /**
     * Accepts a message only when the friend is its receiver or its sender, and ignores the rest.
     * The list update is posted to the UI thread, and the unread count is cleared on a separate
     * thread.
     */
    @Subscribe
    public void onMessageEvent(MessageModel event) {
        if (getActivity() == null) {
            return;
        }
        if (event.getReceiver().getId().equals(friend.getId()) ||
                event.getUser().getId().equals(friend.getId())) {
            getActivity().runOnUiThread(() -> addIncomingMessage(event));
            Thread thread = new Thread(() -> syncHistory());
            thread.start();
        }
    }

    /**
     * Dropped when the fragment is detached; otherwise handled on the UI thread by onBlockEvent.
     */
    @Subscribe
    public void onMessageEvent(BlockEvent event) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> onBlockEvent(event));
    }

    /**
     * Dropped when the fragment is detached; otherwise handled on the UI thread by
     * onConnectionEvent.
     */
    @Subscribe
    public void onMessageEvent(ConnectionEvent event) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> onConnectionEvent(event));
    }

    /**
     * Passed to the UI thread only while the fragment has an activity.
     */
    @Subscribe
    public void onMessageEvent(FriendsStatus event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onFriendsStatus(event));
        }
    }

    /**
     * Returns true for every item, including unknown ids.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            // The selection is read before the next adapter call, so the worker thread deletes
            // exactly the messages that were selected.
            ArrayList selectedItems = messagesAdapter.getSelectedMessages();
            messagesAdapter.X();
            Thread thread = new Thread(() -> deleteMessages(selectedItems));
            thread.start();
        } else if (id == R.id.action_copy) {
            if (getContext() != null) {
                messagesAdapter.copySelectedMessagesText(getContext(), getMessageFormatter(), true);
                Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_clear_chat) {
            // The list is reset on the UI thread first, then every stored message is deleted on a
            // worker thread.
            messagesAdapter.R();
            Thread thread = new Thread(() -> clearChatHistory());
            thread.start();
        } else if (id == R.id.action_notification) {
            if (getContext() != null) {
                ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
                // Flips the stored flag. For example, "0" means enabled, so it writes "1" and the
                // title switches to the enable text through updateNotificationItem(false).
                boolean notificationsEnabled = chatDatabaseHelper.getFriendMutedFlag(friend)
                        .equals("0") ? true : false;
                if (notificationsEnabled) {
                    // Disable notifications
                    chatDatabaseHelper.setFriendMuted(friend, "1");
                } else {
                    // Enable notifications
                    chatDatabaseHelper.setFriendMuted(friend, "0");
                }
                updateNotificationItem(!notificationsEnabled);
            }
        } else if (id == R.id.action_block_user) {
            if (getContext() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.k(R.string.message_block_user);
                builder.e(R.string.message_block_user_confirm);
                // Only the OK button blocks the user; Cancel just closes the dialog.
                builder.setPositiveButton(R.string.message_ok, (dialog, which) -> blockUser(dialog, which))
                        .setNegativeButton(R.string.message_cancel, null)
                        .l();
            }
        } else if (id == R.id.action_report_user) {
            if (getContext() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.k(R.string.message_report_user);
                builder.e(R.string.message_report_user_confirm);
                // Only the OK button sends the report; Cancel just closes the dialog.
                builder.setPositiveButton(R.string.message_ok, (dialog, which) -> reportUser(dialog, which))
                        .setNegativeButton(R.string.message_cancel, null)
                        .l();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        // Undoes what initChat set: the roster listener is removed and currentChatFriendId is
        // cleared while the chat is not in front.
        ConnectXmpp.removeRosterListener(getContext());
        MyApplication.currentChatFriendId = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        // initChat runs only while a context exists, because it reads arguments and the database.
        super.onResume();
        if (getContext() != null) {
            initChat();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().p(this);
    }

    @Override
    public void onStop() {
        // Cancels any report request still pending under ReportRequest.defaultTag() when the
        // fragment stops.
        RequestQueueManager.getInstance(getContext()).cancelRequestsByTag(ReportRequest.defaultTag());
        EventBus.getDefault().r(this);
        super.onStop();
    }
}
