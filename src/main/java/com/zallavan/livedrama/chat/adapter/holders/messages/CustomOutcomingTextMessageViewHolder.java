/*
 * Outgoing text holder that, after the superclass P runs, picks the sentIndicator background from
 * isSentSuccess: a sent icon on true, a clock icon on false.
 */
package com.zallavan.livedrama.chat.adapter.holders.messages;

import android.view.View;
import android.widget.ImageView;

import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedramb.R;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingTextMessageViewHolder
        extends MessageHolders.m_2<MessageModel > {
    private final ImageView sentIndicator;

    public CustomOutcomingTextMessageViewHolder(View view, Object payload) {
        super(view, payload);
        sentIndicator = view.findViewById(R.id.sentIndicator);
    }

    @Override
    public void P(MessageModel message) {
        super.P(message);

        // Both branches set a drawable, so the indicator never keeps whatever it showed before
        // this call; a message built without an explicit flag shows the clock.
        if (message.isSentSuccess()) {
            sentIndicator.setBackgroundResource(R.drawable.ic_sent);
        } else {
            sentIndicator.setBackgroundResource(R.drawable.ic_clock_outline_white_24dp);
        }
    }
}
