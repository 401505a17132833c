/*
 * Outgoing image bubble holder that adds a delivery-state icon to ChatKit's standard image
 * binding. The constructor looks up sentIndicator once, and onBind lets the base class load the
 * image before setting the icon from the message's sent flag.
 */
package com.zallavan.livedramb.chat.adapter.holders.messages;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingImageMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<MessageModel> {

    private final ImageView sentIndicator;

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        sentIndicator = itemView.findViewById(R.id.sentIndicator);
    }

    @Override
    protected Object getPayloadForImageLoader(MessageModel message) {
        // Every message gives the image loader the same fixed 100 by 100 pair as its payload.
        return new Pair<>(100, 100);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);
        // Both branches set the background, so a recycled holder never keeps the previous
        // message's icon.
        if (message.isSentSuccess()) {
            sentIndicator.setBackgroundResource(R.drawable.ic_sent);
        } else {
            sentIndicator.setBackgroundResource(R.drawable.ic_clock_outline_white_24dp);
        }
    }
}
