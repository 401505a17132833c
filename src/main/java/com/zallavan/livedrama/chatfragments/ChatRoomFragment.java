/*
 * Shows and sends messages for one chat room over the XMPP service. Each resume reads the room
 * from the ATTR_ROOM argument, shows the loading indicator with the input and divider hidden, and
 * asks ConnectXmpp to join. A BROADCAST__JOIN_ROOMS_SUCCESS event then reveals the input, and a
 * BROADCAST_LOGIN_SUCCESS event repeats the whole entry. Typed text is added to the list locally
 * and sent as JSON, incoming MessageModel events for the same room id are added on the UI thread,
 * and pausing leaves the room.
 */
package com.zallavan.livedrama.chatfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.p.f.c_2;
import com.bumptech.glide.s.b;
import com.zallavan.livedrama.activities.LiveActivity;
import com.zallavan.livedrama.chat.adapter.holders.messages.CustomIncomingImageMessageViewHolder;
import com.zallavan.livedrama.chat.adapter.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.zallavan.livedrama.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.zallavan.livedrama.chat.adapter.holders.messages.RoomCustomIncomingTextMessageViewHolder;
import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedrama.chat.model.MyInfoModel;
import com.zallavan.livedrama.chat.model.RoomModel;
import com.zallavan.livedrama.chat.model.UserModel;
import com.zallavan.livedrama.chat.model.event.ConnectionEvent;
import com.zallavan.livedrama.chat.services.ConnectXmpp;
import com.zallavan.livedrama.helper.ContextUtils;
import com.zallavan.livedrama.helper.RequestQueueManager;
import com.zallavan.livedrama.auth.DialogNavigator;
import com.zallavan.livedrama.network.ReportRequest;
import com.zallavan.livedrama.messaging.util.AppUtils;
import com.zallavan.livedrama.util.ChatNavigator;
import com.zallavan.livedrama.util.PrefManager;
import com.zallavan.livedramb.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import m.a.a;

/**
 * Class: ChatRoomFragment
 * Java fragment for messages in a chat room.
 */
public class ChatRoomFragment extends Fragment implements MessagesListAdapter
        .e_2<MessageModel>, MessagesListAdapter.f_2<MessageModel> {

    private MessagesListAdapter<MessageModel> messagesAdapter;
    /**
     * A placeholder built from empty strings until login info is found; its id is given to the
     * adapter when it is created.
     */
    private UserModel currentUser;
    /**
     * Set by enterRoom from the arguments and used both as the room of sent messages and as the
     * filter for incoming ones.
     */
    private RoomModel room;
    private AVLoadingIndicatorView loadingIndicator;
    private MessageInput messageInput;
    private View lineView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_room_messaging, container,
                false);
        // This placeholder is kept when the user is not logged in or PrefManager has no stored
        // info.
        currentUser = new UserModel("", "", "");
        if ((getContext() != null) && (PrefManager.isLoggedIn(getContext()))) {
            MyInfoModel userModel = PrefManager.getUserInfo(getContext());
            if (userModel != null) {
                currentUser = new UserModel(userModel.getId(),
                        userModel.getName(), userModel.getGender());
            }
        }
        loadingIndicator = view.findViewById(R.id.avi);
        e.f.a.h.a imageLoader =
                (imageView, url, payload) -> loadAvatar(imageView, url, payload);
        RoomCustomIncomingTextMessageViewHolder.ListenerHolder listener =
                new RoomCustomIncomingTextMessageViewHolder.ListenerHolder();
        // A long press opens a private chat with the sender, and a tap shows the user-message
        // dialog for the current user.
        listener.listener = new RoomCustomIncomingTextMessageViewHolder.MessageClickListener()
        {

            @Override
            public void onMessageLongClick(MessageModel message) {
                ChatNavigator.openChatFragment(getContext(), UserModel.toJson(message
                        .getUser()));
            }

            @Override
            public void onMessageClick(MessageModel message) {
                DialogNavigator.showUserMessage(getActivity(), currentUser, message,
                        getActivity().getSupportFragmentManager());
            }
        };
        // Each layout below is paired with the view holder class named next to it; only incoming
        // text holders receive the click listener.
        MessageHolders holdersConfig = new MessageHolders();
        holdersConfig.j(RoomCustomIncomingTextMessageViewHolder.class,
                R.layout.item_custom_incoming_text_message_room, listener);
        holdersConfig.l(
                CustomOutcomingTextMessageViewHolder.class,
                R.layout.item_custom_outcoming_text_message);
        holdersConfig.h(
                CustomIncomingImageMessageViewHolder.class,
                R.layout.item_custom_incoming_image_message);
        holdersConfig.g(R.layout.item_date_header);

        holdersConfig.k(
                CustomOutcomingImageMessageViewHolder.class,
                R.layout.item_custom_outcoming_image_message);

        MessagesList messagesList = view.findViewById(R.id.messagesList);
        // Built after currentUser is settled, because the adapter is given that user's id at
        // construction.
        messagesAdapter = new MessagesListAdapter<>(currentUser.getId(), holdersConfig, imageLoader);
        messagesAdapter.t0(this);
        messagesAdapter.u0(this);
        messagesList.setAdapter(messagesAdapter);
        messageInput = view.findViewById(R.id.input);
        // The input listener returns sendMessage's result, which is true for every input.
        messageInput.setInputListener(input -> sendMessage(input));
        lineView = view.findViewById(R.id.line_view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void enterRoom() {
        messagesAdapter.R();
        // The input and its divider stay hidden until the join-success event arrives.
        loadingIndicator.setVisibility(View.VISIBLE);
        messageInput.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        Bundle args = getArguments();
        if (args != null) {
            // The room is parsed again on every entry; without arguments, room keeps its earlier
            // value and no join is requested.
            room = RoomModel.fromJson(args.getString("ATTR_ROOM"));
            // Depends on LiveActivity.getInstance() returning the hosting activity so that its
            // title can show the room name.
            LiveActivity.getInstance().updateTitle(room.getName());
            ConnectXmpp.joinRoom(getContext(), room.getId());
        }
    }

    private void loadAvatar(ImageView imageView, String url, Object payload) {
        // The avatar request is made only when an activity, a URL and a context exist and the
        // activity context is still alive.
        if ((getActivity() != null) && (url != null) && (getContext() != null)
                && (ContextUtils.isContextAlive(getActivity()))) {
            Glide.v(getActivity())
                    .s(url)
                    .i0(new b(String.valueOf(System.currentTimeMillis())))
                    .c()
                    .X(R.drawable.ic_account_default)
                    .K0(c_2.j())
                    .B0(imageView);
        }
    }

    private boolean sendMessage(CharSequence input) {
        // Surrounding whitespace is trimmed, so "  hi " is sent as "hi" and whitespace-only input
        // sends nothing.
        String text = input.toString().trim();
        if (!AppUtils.isEmpty(text)) {
            // The id comes from AppUtils.createUniqueSuffix, and the message carries the current
            // user and room.
            MessageModel message = new MessageModel(AppUtils.createUniqueSuffix(), currentUser, text, room);
            // Added to the list before sending, so the message shows at once without waiting for
            // the room to echo it.
            messagesAdapter.Q(message, true);
            ConnectXmpp.sendRoomMessage(getContext(), MessageModel.toJson(message));
            a.a("xmpp: off = %s", MessageModel.toJson(message));
        }
        return true;
    }

    private void addIncomingMessage(MessageModel message) {
        // The message is added only when the adapter's check on it returns false.
        if (!messagesAdapter.x0(message)) {
            messagesAdapter.Q(message, true);
        }
    }

    private void onConnectionEvent(ConnectionEvent connectionEvent) {
        if (!AppUtils.isEmpty(connectionEvent.getEvent())) {
            // Note the double underscore in the join event name; it must match exactly for the
            // input to be shown.
            switch (connectionEvent.getEvent()) {
                case "BROADCAST_LOGIN_SUCCESS":
                    // After a login success the room is entered again: the list reset, loading
                    // shown and a new join requested.
                    enterRoom();
                    break;
                case "BROADCAST__JOIN_ROOMS_SUCCESS":
                    loadingIndicator.setVisibility(View.GONE);
                    messageInput.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // nothing
            }
        }
    }

    /**
     * Copies the message and shows a confirmation toast.
     */
    @Override
    public void f(MessageModel message) {
        // The toast is shown before the copy is made.
        Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT)
                .show();
        AppUtils.copyMessageToClipboard(getActivity(), message);
    }

    /**
     * Shows the user message dialog for the given message.
     */
    @Override
    public void h(MessageModel message) {
        DialogNavigator.showUserMessage(getActivity(), currentUser, message, getActivity()
                .getSupportFragmentManager());

    }

    @Subscribe
    public void onMessageEvent(MessageModel message) {
        // Messages with no room, or for a room whose id differs from the current one, are ignored.
        if ((getActivity() != null) && (message.getRoomModel() != null)
            && message.getRoomModel().getId().equals(room.getId())) {
            getActivity().runOnUiThread(() -> addIncomingMessage(message));
        }
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent connectionEvent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onConnectionEvent(connectionEvent));
        }
    }

    @Override
    public void onPause() {
        // Leaving here pairs with the join in onResume, so each resume and pause enters and leaves
        // the room once.
        ConnectXmpp.leaveRoom(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            enterRoom();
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
