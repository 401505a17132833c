// Stand-in for ChatKit (com.github.stfalcon:chatkit), which no registry serves: own code, written from the app's callers.
package com.stfalcon.chatkit.dialogs;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Shows the conversations the app hands in, one row each, inflated from the app's item layout and bound by the
 * app's {@link DialogViewHolder} subclass.
 */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder> {

    private final int itemLayoutId;
    private final Class<? extends DialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private final List<DIALOG> items = new ArrayList<>();
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private OnDialogLongClickListener<DIALOG> onDialogLongClickListener;

    public DialogsListAdapter(int itemLayoutId, Class<? extends DialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public DialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        DialogViewHolder holder;
        try {
            holder = holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("holder " + holderClass.getName() + " needs a public (View) constructor", e);
        }
        holder.imageLoader = imageLoader;
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull DialogViewHolder holder, int position) {
        final DIALOG dialog = items.get(position);
        holder.onBind(dialog);
        holder.itemView.setOnClickListener(v -> {
            if (onDialogClickListener != null) onDialogClickListener.onDialogClick(dialog);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onDialogLongClickListener == null) return false;
            onDialogLongClickListener.onDialogLongClick(dialog);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<DIALOG> dialogs) {
        items.clear();
        if (dialogs != null) items.addAll(dialogs);
        notifyDataSetChanged();
    }

    /** Newest last message first; dialogs without a message go last. */
    public void sortByLastMessageDate() {
        Collections.sort(items, (a, b) -> Long.compare(lastMessageTime(b), lastMessageTime(a)));
        notifyDataSetChanged();
    }

    public void deleteById(String id) {
        int index = indexOf(id);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /** Replaces the dialog that has the same id; returns without change when there is none. */
    public void updateItemById(DIALOG dialog) {
        int index = indexOf(dialog.getId());
        if (index >= 0) {
            items.set(index, dialog);
            notifyItemChanged(index);
        }
    }

    /** Updates the dialog with the same id, or adds it at the top. */
    public void upsertItem(DIALOG dialog) {
        if (indexOf(dialog.getId()) >= 0) {
            updateItemById(dialog);
        } else {
            items.add(0, dialog);
            notifyItemInserted(0);
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> listener) {
        this.onDialogClickListener = listener;
    }

    public void setOnDialogLongClickListener(OnDialogLongClickListener<DIALOG> listener) {
        this.onDialogLongClickListener = listener;
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() != null && items.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    private static long lastMessageTime(IDialog dialog) {
        IMessage message = dialog.getLastMessage();
        return message == null || message.getCreatedAt() == null ? Long.MIN_VALUE : message.getCreatedAt().getTime();
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    /**
     * Binds one conversation row: name, date and text of the last message, photo and unread count, each only when
     * the item layout has the view (R.id.dialogName, dialogDate, dialogLastMessage, dialogAvatar, dialogUnreadBubble).
     */
    public static class DialogViewHolder<DIALOG extends IDialog> extends RecyclerView.ViewHolder {

        protected ImageLoader imageLoader;
        protected final TextView dialogName;
        protected final TextView dialogDate;
        protected final TextView dialogLastMessage;
        protected final ImageView dialogAvatar;
        protected final TextView dialogUnreadBubble;

        public DialogViewHolder(View itemView) {
            super(itemView);
            dialogName = itemView.findViewById(R.id.dialogName);
            dialogDate = itemView.findViewById(R.id.dialogDate);
            dialogLastMessage = itemView.findViewById(R.id.dialogLastMessage);
            dialogAvatar = itemView.findViewById(R.id.dialogAvatar);
            dialogUnreadBubble = itemView.findViewById(R.id.dialogUnreadBubble);
        }

        public void onBind(DIALOG dialog) {
            IMessage last = dialog.getLastMessage();
            if (dialogName != null) dialogName.setText(dialog.getDialogName());
            if (dialogLastMessage != null) dialogLastMessage.setText(last == null ? "" : last.getText());
            if (dialogDate != null) dialogDate.setText(last == null || last.getCreatedAt() == null ? "" : formatDate(last.getCreatedAt()));
            if (dialogAvatar != null && imageLoader != null) imageLoader.loadImage(dialogAvatar, dialog.getDialogPhoto(), null);
            if (dialogUnreadBubble != null) {
                int unread = dialog.getUnreadCount();
                dialogUnreadBubble.setText(String.valueOf(unread));
                dialogUnreadBubble.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            }
        }

        private String formatDate(Date date) {
            int flags = DateUtils.isToday(date.getTime()) ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
            return DateUtils.formatDateTime(itemView.getContext(), date.getTime(), flags);
        }
    }
}
