/*
 * Incoming text holder that, after the superclass P runs, wires click and long-click on y to a
 * MessageClickListener reached through a ListenerHolder cast from v. The holder reference is
 * captured at bind time, but its listener field is read only when a tap happens, so setting or
 * replacing it later takes effect without rebinding.
 */
package com.zallavan.livedrama.chat.adapter.holders.messages;

import android.view.View;

import com.zallavan.livedrama.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder
        extends MessageHolders.k_2<MessageModel>{

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void P(MessageModel message) {
        super.P(message);

        // A non-null v that is not a ListenerHolder throws ClassCastException here, before any
        // listener is attached.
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
            // Returning false leaves the long press unconsumed, so Android may also deliver the
            // click when the finger lifts.
            return false;
        });
    }

    public interface MessageClickListener {
        void onMessageClick(MessageModel message);
        void onMessageLongClick(MessageModel message);
    }

    public static class ListenerHolder {
        public MessageClickListener listener;
    }
}
