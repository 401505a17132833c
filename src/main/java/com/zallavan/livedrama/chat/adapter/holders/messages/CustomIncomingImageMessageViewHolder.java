/*
 * Incoming image holder for MessageModel items that adds nothing to j_2: its constructor and P
 * only pass their arguments straight through to the superclass.
 */
package com.zallavan.livedrama.chat.adapter.holders.messages;

import android.view.View;

import com.zallavan.livedrama.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder
        extends MessageHolders.j_2<MessageModel> {

    public CustomIncomingImageMessageViewHolder(View view, Object payload) {
        super(view, payload);
    }

    @Override
    public void P(MessageModel message) {
        super.P(message);
    }
}
