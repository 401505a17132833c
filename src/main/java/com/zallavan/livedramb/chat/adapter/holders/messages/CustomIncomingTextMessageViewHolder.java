/*
 * Incoming text bubble holder that forwards taps and long presses to a listener supplied through
 * the ChatKit payload. The adapter passes a ListenerHolder as the payload, and each click reads
 * its listener field at click time, so the listener can be set or replaced after binding.
 */
package com.zallavan.livedramb.chat.adapter.holders.messages;

import android.view.View;

import com.zallavan.livedramb.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder
		extends MessageHolders.IncomingTextMessageViewHolder<MessageModel> {

	public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
		super(itemView, payload);
	}

	@Override
	public void onBind(final MessageModel message) {
		super.onBind(message);

		// A payload of any other type throws ClassCastException here, while a null payload casts
		// to null and the checks below turn clicks into no-ops.
		ListenerHolder listenerHolder = (ListenerHolder) this.payload;
		bubble.setOnClickListener(view -> {
			if (listenerHolder != null && listenerHolder.listener != null) {
				listenerHolder.listener.onMessageClick(message);
			}
		});
		bubble.setOnLongClickListener(view -> {
			if (listenerHolder != null && listenerHolder.listener != null) {
				listenerHolder.listener.onMessageLongClick(message);
			}
			// Returning false leaves the long press unconsumed, so Android still delivers a normal
			// click when the finger lifts.
			return false;
		});
	}

	public static class ListenerHolder {
		public MessageActionListener listener;
	}

	public interface MessageActionListener {
		void onMessageClick(MessageModel message);
		void onMessageLongClick(MessageModel message);
	}
}
