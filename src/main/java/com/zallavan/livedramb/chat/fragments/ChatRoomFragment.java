/*
 * Shows a group chat room and lets the signed-in user post to it. On every resume it reads the
 * room from the "ATTR_ROOM" argument, clears the list and asks the XMPP service to join. The input
 * stays hidden behind a loading indicator until a join success event arrives, and the room is left
 * again on pause. Sent messages are added to the list at once and passed to the service as JSON,
 * while incoming MessageModel events for the same room are added or merged by id. Events arrive
 * through EventBus between onStart and onStop and are handled on the UI thread.
 */
package com.zallavan.livedramb.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.chat.adapter.holders.messages.CustomIncomingImageMessageViewHolder;
import com.zallavan.livedramb.chat.adapter.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.zallavan.livedramb.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.zallavan.livedramb.chat.adapter.holders.messages.RoomCustomIncomingTextMessageViewHolder;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.model.RoomModel;
import com.zallavan.livedramb.chat.model.UserModel;
import com.zallavan.livedramb.chat.model.event.ConnectionEvent;
import com.zallavan.livedramb.chat.services.ConnectXmpp;
import com.zallavan.livedramb.auth.ChatFragmentLauncher;
import com.zallavan.livedramb.network.ReportRequest;
import com.zallavan.livedramb.storage.ChatNavigator;
import com.zallavan.livedramb.storage.MiscUtils;
import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.RequestManager;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class ChatRoomFragment extends Fragment
        implements
        MessagesListAdapter.OnMessageClickListener<MessageModel>,
        MessagesListAdapter.OnMessageLongClickListener<MessageModel> {

    // VARIABLES
    // ------------------------------------------------------------

    private View lineView;

    /**
     * Room parsed from the arguments in joinRoom; incoming messages are kept only when their room
     * id matches it.
     */
    private RoomModel currentRoom;
    /**
     * The signed-in user, or a user with empty fields when not logged in; its id tells the adapter
     * which messages are outgoing.
     */
    private UserModel currentUser;

    private MessageInput messageInput;
    private MessagesListAdapter<MessageModel> messagesAdapter;

    private AVLoadingIndicatorView loadingView;

    // METHODS -- SEND & RECEIVE
    // ------------------------------------------------------------

    private void joinRoom() {
        // Old messages are cleared, so a rejoin after a pause or a login starts from an empty
        // list.
        messagesAdapter.clear();
        loadingView.setVisibility(View.VISIBLE);
        // The input and its divider stay hidden until BROADCAST__JOIN_ROOMS_SUCCESS is handled.
        messageInput.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);

        Bundle args = getArguments();
        // Without arguments nothing is joined, and currentRoom keeps its previous value.
        if (args != null) {
            currentRoom = RoomModel.fromJson(args.getString("ATTR_ROOM"));
            LiveActivity.getInstance().setActionBarTitle(currentRoom.getName());

            ConnectXmpp.joinChatRoom(getContext(), currentRoom.getId());
        }
    }

    private void loadAvatar(ImageView iv, String url, Object obj) {
        if (getActivity() != null && url != null && getContext() != null) {
            // The timestamp signature skips Glide's cache so avatars are fetched fresh, with the
            // default account icon shown meanwhile.
            if (AppUtils.isActivityAlive(getActivity()))
                Glide.with(getActivity()).load(url)
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .circleCrop()
                        .placeholder(R.drawable.ic_account_default)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(iv);
        }
    }

    private boolean onSendMessage(CharSequence input) {
        // Trimmed so whitespace-only input is ignored; for example, "  hi " is sent as "hi".
        String message = input.toString().trim();

        if (!MiscUtils.isBlank(message)) {
            // Each new message gets a random id; addIncomingMessage replaces an already shown
            // message that has the same id instead of adding it twice.
            MessageModel messageModel = new MessageModel(MiscUtils.generateRandomSuffix(), currentUser, message, currentRoom);

            // Shown in the list before the send call, without waiting for the server.
            messagesAdapter.addToStart(messageModel, true);
            ConnectXmpp.sendGroupMessage(getContext(), MessageModel.toJson(messageModel));
            Timber.d("xmpp: off = %s", MessageModel.toJson(messageModel));
        }

        // Always returns true, so chatkit clears the input field even when nothing was sent.
        return true;
    }

    private void addIncomingMessage(MessageModel messageModel) {
        // update returns false when no shown message has this id, and only then is the message
        // added at the top.
        if (!messagesAdapter.update(messageModel)) messagesAdapter.addToStart(messageModel, true);
    }

    private void handleConnectionEvent(ConnectionEvent connectionEvent) {
        if (!MiscUtils.isBlank(connectionEvent.getEvent())) {
            switch (connectionEvent.getEvent()) {
                // After a login the room is joined again through the same reset path.
                case "BROADCAST_LOGIN_SUCCESS":
                    joinRoom();
                    break;

                // The join has succeeded, so the spinner is hidden and the input with its divider
                // is shown.
                case "BROADCAST__JOIN_ROOMS_SUCCESS":
                    loadingView.setVisibility(View.GONE);
                    messageInput.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    // LIFECYCLE - FRAGMENT
    // ------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_room_messaging, container, false);

        // The empty default keeps currentUser non-null for the adapter's sender id when no user is
        // logged in or no stored info exists.
        currentUser = new UserModel("", "", "");
        if (getContext() != null && PrefManager.isLoggedIn(getContext())) {
            MyInfoModel myInfoModel = PrefManager.getUserInfo(getContext());

            if (myInfoModel != null) {
                currentUser = new UserModel(myInfoModel.getId(), myInfoModel.getName(), myInfoModel.getGender());
            }
        }

        loadingView = view.findViewById(R.id.avi);

        MessagesList messagesList = view.findViewById(R.id.messagesList);
        messagesAdapter = new MessagesListAdapter<>(currentUser.getId(),
                getMessageHolders(),
                (imageView, url, payload) -> loadAvatar(imageView, url, payload));
        messagesAdapter.setOnMessageClickListener(this);
        messagesAdapter.setOnMessageLongClickListener(this);
        messagesList.setAdapter(messagesAdapter);

        messageInput = view.findViewById(R.id.input);
        messageInput.setInputListener(input -> onSendMessage(input));
        lineView = view.findViewById(R.id.line_view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Leaves the room on pause; onResume joins it again.
        ConnectXmpp.exitChatRoom(getContext());

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() != null)
            joinRoom();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this fragment only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Cancels pending network requests under the report request tag when the fragment stops.
        RequestManager.getInstance(getContext()).cancelPendingRequests(ReportRequest.getDefaultTag());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // MESSAGE HOLDERS
    // ------------------------------------------------------------

    private MessageHolders getMessageHolders() {
        RoomCustomIncomingTextMessageViewHolder.ListenerHolder holder = new RoomCustomIncomingTextMessageViewHolder.ListenerHolder();
        // Room incoming text rows get their own listener: a long press opens a private chat with
        // the sender, and a tap opens the user message view.
        holder.listener = new RoomCustomIncomingTextMessageViewHolder.MessageActionListener() {
            @Override
            public void onMessageLongClick(MessageModel messageModel) {
                ChatNavigator.openChatFragment(getContext(), UserModel.toJson(messageModel.getUser()));
            }

            @Override
            public void onMessageClick(MessageModel messageModel) {
                ChatFragmentLauncher.openUserMessage(getActivity(), currentUser, messageModel, getActivity().getSupportFragmentManager());
            }
        };

        // Outgoing text, both image types and date headers use holders without this listener.
        MessageHolders holders = new MessageHolders();

        holders.setIncomingTextConfig(RoomCustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message_room, holder);
        holders.setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);

        holders.setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message);
        holders.setDateHeaderLayout(R.layout.item_date_header);
        holders.setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        return holders;
    }

    // EVENTS
    // ------------------------------------------------------------

    @Subscribe
    public void onMessageEvent(MessageModel messageModel) {
        // Drops messages that have no room or belong to another room, such as a private message.
        if (getActivity() != null && messageModel.getRoom() != null && messageModel.getRoom().getId().equals(currentRoom.getId())) {
            getActivity().runOnUiThread(() -> addIncomingMessage(messageModel));
        }
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent connectionEvent) {
        if(getActivity() != null) getActivity().runOnUiThread(() -> handleConnectionEvent(connectionEvent));
    }

    @Override
    public void onMessageClick(MessageModel data) {
        ChatFragmentLauncher.openUserMessage(getActivity(), currentUser, data, getActivity().getSupportFragmentManager());
    }

    @Override
    public void onMessageLongClick(MessageModel data) {
        // Long-pressing a message copies it to the clipboard and confirms with a toast.
        Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
        MiscUtils.copyMessageToClipboard(getActivity(), data);
    }
}
