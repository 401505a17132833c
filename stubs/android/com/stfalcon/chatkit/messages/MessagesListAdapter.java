// Stand-in for ChatKit (com.github.stfalcon:chatkit), which no registry serves: own code, written from the app's callers.
package com.stfalcon.chatkit.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the messages of one conversation, newest first (the {@link MessagesList} shows them bottom up), with a date
 * header above each day, and binds them through the holders configured in {@link MessageHolders}.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    private static final int SELECTED_TINT = 0x55FFB300;

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    /** Newest first. */
    private final List<MESSAGE> messages = new ArrayList<>();
    /** What is shown: the messages, each day's group followed by its date header (a Date). */
    private final List<Object> rows = new ArrayList<>();
    private final Set<String> selectedIds = new HashSet<>();
    private RecyclerView recyclerView;
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private int loadedPages;

    /** senderId is the current user's id: messages whose user has it are shown as sent. */
    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /** Adds a message at the newest end; scroll moves the list to it. */
    public void addToStart(MESSAGE message, boolean scroll) {
        messages.add(0, message);
        refresh();
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    /** Adds older messages; reverse means the list comes oldest first. */
    public void addToEnd(List<MESSAGE> older, boolean reverse) {
        List<MESSAGE> copy = new ArrayList<>(older);
        if (reverse) Collections.reverse(copy);
        messages.addAll(copy);
        refresh();
    }

    /** Replaces the message with the same id; false when the adapter does not hold it. */
    public boolean update(MESSAGE message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(message.getId())) {
                messages.set(i, message);
                refresh();
                return true;
            }
        }
        return false;
    }

    public void clear() {
        messages.clear();
        selectedIds.clear();
        loadedPages = 0;
        refresh();
    }

    public boolean isEmpty() {
        return messages.isEmpty();
    }

    /** Turns selection on: a long click selects a message, further clicks add or remove messages. */
    public void enableSelectionMode(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void disableSelectionMode() {
        this.selectionListener = null;
        unselectAllItems();
    }

    public ArrayList<MESSAGE> getSelectedMessages() {
        ArrayList<MESSAGE> selected = new ArrayList<>();
        for (MESSAGE message : messages) {
            if (selectedIds.contains(message.getId())) selected.add(message);
        }
        return selected;
    }

    public void deleteSelectedMessages() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (selectedIds.contains(messages.get(i).getId())) messages.remove(i);
        }
        unselectAllItems();
    }

    public void unselectAllItems() {
        selectedIds.clear();
        refresh();
        notifySelectionChanged();
    }

    /**
     * Puts the selected messages on the clipboard, one a line (formatted, or their text without a formatter),
     * newest first, or oldest first with reverse, then clears the selection.
     */
    public void copySelectedMessagesText(Context context, Formatter<MESSAGE> formatter, boolean reverse) {
        List<MESSAGE> selected = getSelectedMessages();
        if (reverse) Collections.reverse(selected);
        StringBuilder text = new StringBuilder();
        for (MESSAGE message : selected) {
            if (text.length() > 0) text.append('\n');
            text.append(formatter != null ? formatter.format(message) : message.getText());
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("messages", text.toString()));
        unselectAllItems();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        this.onMessageClickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        this.onMessageLongClickListener = listener;
    }

    /** Called by the MessagesList when the oldest shown message comes near. */
    void onNearOldest() {
        if (loadMoreListener != null) loadMoreListener.onLoadMore(++loadedPages, messages.size());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        return row instanceof Date ? MessageHolders.VIEW_TYPE_DATE_HEADER : MessageHolders.viewTypeOf((MESSAGE) row, senderId);
    }

    @NonNull
    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(holders.layouts[viewType], parent, false);
        Class<?> holderClass = holders.holderClasses[viewType];
        MessageHolders.BaseMessageViewHolder holder;
        try {
            holder = (MessageHolders.BaseMessageViewHolder) holderClass.getConstructor(View.class, Object.class)
                    .newInstance(view, holders.payloads[viewType]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("holder " + holderClass.getName() + " needs a public (View, Object) constructor", e);
        }
        holder.imageLoader = imageLoader;
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull MessageHolders.BaseMessageViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof Date) {
            holder.onBind(row);
            return;
        }
        final MESSAGE message = (MESSAGE) row;
        boolean selected = selectedIds.contains(message.getId());
        holder.isSelected = selected;
        holder.itemView.setSelected(selected);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.itemView.setForeground(selected ? new ColorDrawable(SELECTED_TINT) : null);
        }
        holder.onBind(message);
        holder.itemView.setOnClickListener(v -> {
            if (selectionListener != null && !selectedIds.isEmpty()) {
                toggleSelection(message);
            } else if (onMessageClickListener != null) {
                onMessageClickListener.onMessageClick(message);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (selectionListener != null) {
                toggleSelection(message);
                return true;
            }
            if (onMessageLongClickListener == null) return false;
            onMessageLongClickListener.onMessageLongClick(message);
            return true;
        });
    }

    private void toggleSelection(MESSAGE message) {
        if (!selectedIds.remove(message.getId())) selectedIds.add(message.getId());
        refresh();
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) selectionListener.onSelectionChanged(selectedIds.size());
    }

    /** Rebuilds the rows: after the last (oldest) message of each day comes that day's header. */
    private void refresh() {
        rows.clear();
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE message = messages.get(i);
            rows.add(message);
            Date day = message.getCreatedAt();
            Date olderDay = i + 1 < messages.size() ? messages.get(i + 1).getCreatedAt() : null;
            if (day != null && (olderDay == null || !sameDay(day, olderDay))) rows.add(day);
        }
        notifyDataSetChanged();
    }

    private static boolean sameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** Turns a message into the line copied to the clipboard. */
    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }
}
