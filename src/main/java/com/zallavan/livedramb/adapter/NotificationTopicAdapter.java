/*
 * Lists notification topics as check boxes and ticks those whose state is the string 1. Each tap
 * goes to NotificationListener with the topic, its index and the new checked state. The adapter
 * does not change the topic's state itself.
 */
package com.zallavan.livedramb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.models.data.NotificationTopic;

import java.util.ArrayList;

public class NotificationTopicAdapter extends RecyclerView.Adapter<NotificationTopicAdapter.NotificationViewHolder> {

    /**
     * Shared with the caller. indexOf on this list gives the position reported for each tap.
     */
    private final ArrayList<NotificationTopic> topics;
    private final NotificationListener listener;
    private final LayoutInflater inflater;
    private final Context context;

    public NotificationTopicAdapter(Activity activity,
                      ArrayList<NotificationTopic> topics, NotificationListener listener) {
        super();

        this.topics = topics;
        this.listener = listener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = activity;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_notification_topics, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.bind(topics.get(position), listener);
    }

    @Override
    public int getItemCount() {
        if (topics == null) {
            return 0;
        }
        return topics.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder
    {
        CheckBox checkBox;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkBox);
        }

        private void onCheckChanged(NotificationListener listener, NotificationTopic notificationTopic, View view) {
            // indexOf returns the index of the first equal element, or -1 if the topic is no
            // longer in the list. isChecked already shows the new state, because a CheckBox
            // toggles before its click listener runs.
            listener.onTopicChecked(notificationTopic, topics.indexOf(notificationTopic), checkBox.isChecked());
        }

        void bind(NotificationTopic notificationTopic, NotificationListener listener) {
            // getTitle holds a string resource id. Appending an empty string turns the resolved
            // text into a String.
            checkBox.setText(context.getText(notificationTopic.getTitle()) + "");
            // Only the exact state 1 ticks the box. Any other value, such as 0, unticks it, which
            // a recycled row needs.
            checkBox.setChecked(notificationTopic.getState().equals("1"));
            checkBox.setOnClickListener(view -> onCheckChanged(listener, notificationTopic, view));
        }
    }

    public interface NotificationListener {
        void onTopicChecked(NotificationTopic notificationTopic, int position, boolean isChecked);
    }
}
