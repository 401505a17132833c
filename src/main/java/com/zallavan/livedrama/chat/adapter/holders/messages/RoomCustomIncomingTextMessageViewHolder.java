/*
 * Room-chat incoming text holder that also writes the sender's name into nameTextView and consumes
 * long presses. Click handling reaches its listener through a ListenerHolder cast from v on each P
 * call, and the listener field is checked at tap time, so it may be set after binding.
 */
package com.zallavan.livedrama.chat.adapter.holders.messages;

import android.view.View;
import android.widget.TextView;

import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedramb.R;
import com.stfalcon.chatkit.messages.MessageHolders;

public class RoomCustomIncomingTextMessageViewHolder
        extends MessageHolders.k_2<MessageModel> {
    private final TextView nameView;

    public RoomCustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        nameView = itemView.findViewById(R.id.nameTextView);
    }

    @Override
    public void P(MessageModel message) {
        super.P(message);

        // message.getUser() must be non-null here, or this throws before the listeners are
        // attached; a null name leaves the view with empty text.
        nameView.setText(message.getUser().getName());

        ListenerHolder listener = (ListenerHolder) v;
        y.setOnClickListener(view -> {
            if (listener != null && listener.listener != null) {
                listener.listener.onMessageClick(message);
            }
        });
        y.setOnLongClickListener(view -> {
            if (listener != null && listener.listener != null) {
                listener.listener.onMessageLongClick(message);
            }
            // Consuming the long press stops the click from also firing.
            return true;
        });
    }

    /**
     * Declared apart from the interface in CustomIncomingTextMessageViewHolder, so an
     * implementation of one does not satisfy the other.
     */
    public interface MessageClickListener {
        void onMessageClick(MessageModel message);

        void onMessageLongClick(MessageModel message);
    }

    public static class ListenerHolder {
        public MessageClickListener listener;
    }
}
