// Stand-in for ChatKit (com.github.stfalcon:chatkit), which no registry serves: own code, written from the app's callers.
package com.stfalcon.chatkit.messages;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * Which holder class and item layout the {@link MessagesListAdapter} uses for incoming and outgoing text and image
 * messages and for the date headers. Each holder class needs a public (View itemView, Object payload) constructor.
 */
public class MessageHolders {

    static final int VIEW_TYPE_DATE_HEADER = 0;
    static final int VIEW_TYPE_INCOMING_TEXT = 1;
    static final int VIEW_TYPE_OUTCOMING_TEXT = 2;
    static final int VIEW_TYPE_INCOMING_IMAGE = 3;
    static final int VIEW_TYPE_OUTCOMING_IMAGE = 4;

    /**
     * Holder class, layout and payload per view type, indexed by the VIEW_TYPE constants. There are no default layouts:
     * the app sets every one (the date header's with setDateHeaderLayout, whose holder is always DateHeaderViewHolder).
     */
    @SuppressWarnings("unchecked")
    final Class<? extends RecyclerView.ViewHolder>[] holderClasses = new Class[]{DateHeaderViewHolder.class, null, null, null, null};
    final int[] layouts = new int[5];
    final Object[] payloads = new Object[5];

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        return setIncomingTextConfig(holder, layout, null);
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout, Object payload) {
        return set(VIEW_TYPE_INCOMING_TEXT, holder, layout, payload);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        return set(VIEW_TYPE_OUTCOMING_TEXT, holder, layout, null);
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, int layout) {
        return set(VIEW_TYPE_INCOMING_IMAGE, holder, layout, null);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, int layout) {
        return set(VIEW_TYPE_OUTCOMING_IMAGE, holder, layout, null);
    }

    /** The layout of the date header shown above each day's messages; its R.id.messageText gets the date. */
    public MessageHolders setDateHeaderLayout(int layout) {
        layouts[VIEW_TYPE_DATE_HEADER] = layout;
        return this;
    }

    private MessageHolders set(int type, Class<? extends RecyclerView.ViewHolder> holder, int layout, Object payload) {
        holderClasses[type] = holder;
        layouts[type] = layout;
        payloads[type] = payload;
        return this;
    }

    static int viewTypeOf(IMessage message, String senderId) {
        boolean own = message.getUser() != null && message.getUser().getId() != null && message.getUser().getId().equals(senderId);
        boolean image = message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null;
        if (image) return own ? VIEW_TYPE_OUTCOMING_IMAGE : VIEW_TYPE_INCOMING_IMAGE;
        return own ? VIEW_TYPE_OUTCOMING_TEXT : VIEW_TYPE_INCOMING_TEXT;
    }

    static String formatTime(View view, Date date) {
        return date == null ? "" : DateFormat.getTimeFormat(view.getContext()).format(date);
    }

    /** Base of every message holder: the payload it was registered with, the app's image loader and selection state. */
    public abstract static class BaseMessageViewHolder<MESSAGE> extends RecyclerView.ViewHolder {
        protected Object payload;
        protected ImageLoader imageLoader;
        protected boolean isSelected;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);
    }

    /** Shows the day above a group of messages. */
    public static class DateHeaderViewHolder extends BaseMessageViewHolder<Date> {
        protected final TextView text;

        public DateHeaderViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            text = itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(Date date) {
            if (text != null) text.setText(DateFormat.getLongDateFormat(itemView.getContext()).format(date));
        }
    }

    /** A text message: bubble, text, time and, where the layout has one (incoming), the sender's avatar. */
    abstract static class TextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected TextView text;
        protected TextView time;
        protected ImageView userAvatar;

        TextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = itemView.findViewById(R.id.bubble);
            text = itemView.findViewById(R.id.messageText);
            time = itemView.findViewById(R.id.messageTime);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (bubble != null) bubble.setSelected(isSelected);
            if (text != null) text.setText(message.getText());
            if (time != null) time.setText(formatTime(itemView, message.getCreatedAt()));
            bindAvatar(userAvatar, imageLoader, message);
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends TextMessageViewHolder<MESSAGE> {
        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends TextMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /**
     * A picture: the image, loaded by the app's image loader, time and, where the layout has one (incoming), the
     * sender's avatar.
     */
    abstract static class ImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        protected ImageView image;
        protected TextView time;
        protected ImageView userAvatar;

        ImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = itemView.findViewById(R.id.image);
            time = itemView.findViewById(R.id.messageTime);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (image != null) {
                image.setSelected(isSelected);
                if (imageLoader != null) imageLoader.loadImage(image, message.getImageUrl(), getPayloadForImageLoader(message));
            }
            if (time != null) time.setText(formatTime(itemView, message.getCreatedAt()));
            bindAvatar(userAvatar, imageLoader, message);
        }

        /** Handed to the image loader with the picture's url. */
        protected Object getPayloadForImageLoader(MESSAGE message) {
            return null;
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends ImageMessageViewHolder<MESSAGE> {
        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends ImageMessageViewHolder<MESSAGE> {
        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    /** The sender's avatar, hidden when the sender has none. */
    static void bindAvatar(ImageView avatar, ImageLoader imageLoader, IMessage message) {
        if (avatar == null) return;
        String url = message.getUser() == null ? null : message.getUser().getAvatar();
        avatar.setVisibility(url == null || imageLoader == null ? View.GONE : View.VISIBLE);
        if (url != null && imageLoader != null) imageLoader.loadImage(avatar, url, null);
    }
}
