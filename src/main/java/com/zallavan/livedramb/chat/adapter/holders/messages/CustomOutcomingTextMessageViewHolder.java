/*
 * Outgoing text bubble holder that marks the message with a sent or pending icon after ChatKit
 * binds the text. The indicator view is found once in the constructor and reused on every rebind.
 */
package com.zallavan.livedramb.chat.adapter.holders.messages;

import android.view.View;
import android.widget.ImageView;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingTextMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<MessageModel> {

	private final ImageView sentIndicator;

	public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
		super(itemView, payload);
		sentIndicator = itemView.findViewById(R.id.sentIndicator);
	}

	@Override
	public void onBind(MessageModel message) {
		super.onBind(message);
		// A sent message shows the sent icon and an unsent one shows a clock, so rebinding after
		// setSentSuccess(true) switches the icon.
		if (message.isSentSuccess()) {
			sentIndicator.setBackgroundResource(R.drawable.ic_sent);
		} else {
			sentIndicator.setBackgroundResource(R.drawable.ic_clock_outline_white_24dp);
		}
	}

}
