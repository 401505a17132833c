/*
 * Binds an incoming image message by handing all work to the ChatKit base holder, so the library's
 * image loading and layout apply unchanged.
 */
package com.zallavan.livedramb.chat.adapter.holders.messages;

import android.view.View;

import com.zallavan.livedramb.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageModel> {

	public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
		super(itemView, payload);
	}

	@Override
	public void onBind(final MessageModel message) {
		super.onBind(message);
	}

}
