/*
 * Incoming text bubble holder for room chats that shows the sender's name and forwards taps and
 * long presses to an optional listener. The listener arrives as a ListenerHolder in the ChatKit
 * payload and is read at click time, so it can be assigned after binding.
 */
package com.zallavan.livedramb.chat.adapter.holders.messages;

import android.view.View;
import android.widget.TextView;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class RoomCustomIncomingTextMessageViewHolder
		extends MessageHolders.IncomingTextMessageViewHolder<MessageModel> {

	private final TextView nameTextView;

	public RoomCustomIncomingTextMessageViewHolder(View itemView,
			Object payload) {
		super(itemView, payload);
		nameTextView = itemView.findViewById(R.id.nameTextView);
	}

	@Override
	public void onBind(final MessageModel message) {
		super.onBind(message);
		// Requires getUser() to be non-null, because a message without a sender throws here.
		nameTextView.setText(message.getUser().getName());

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
			// Returning true consumes the long press, so no ordinary click follows it, unlike in
			// the non-room text holder.
			return true;
		});
	}


	public interface MessageActionListener {
		void onMessageClick(MessageModel message);

		void onMessageLongClick(MessageModel message);
	}

	public static class ListenerHolder {
		public MessageActionListener listener;
	}
}
