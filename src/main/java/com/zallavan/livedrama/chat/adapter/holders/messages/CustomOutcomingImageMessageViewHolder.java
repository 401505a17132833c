/*
 * Outgoing image holder that, after the superclass P runs, sets the sentIndicator background to a
 * sent icon or a clock icon from the message's isSentSuccess flag.
 */
package com.zallavan.livedrama.chat.adapter.holders.messages;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedramb.R;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingImageMessageViewHolder
        extends MessageHolders.l_2<MessageModel> {
    private final ImageView sentIndicator;

    public CustomOutcomingImageMessageViewHolder(View view, Object payload) {
        super(view, payload);
        // sentIndicator must exist in the inflated layout; findViewById otherwise returns null and
        // P then throws.
        sentIndicator = view.findViewById(R.id.sentIndicator);
    }

    @Override
    protected Object U(MessageModel message) {
        // The same fixed Pair of 100 and 100 is returned for every message; the message is not
        // consulted.
        return new Pair<>(100, 100);
    }

    @Override
    public void P(MessageModel message) {
        super.P(message);

        if (message.isSentSuccess()) {
            sentIndicator.setBackgroundResource(R.drawable.ic_sent);
        } else {
            sentIndicator.setBackgroundResource(R.drawable.ic_clock_outline_white_24dp);
        }
    }
}
