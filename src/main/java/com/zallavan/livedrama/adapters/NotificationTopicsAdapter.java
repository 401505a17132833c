/*
 * Lists notification topics as checkboxes, with a box checked when its topic's state string equals
 * "1". Every tap is reported to an OnToggleListener with the topic, its index in the list and the
 * new checked state. The adapter never changes a topic's state itself.
 */
package com.zallavan.livedrama.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedrama.models.data.NotificationTopic;
import com.zallavan.livedramb.R;

import java.util.ArrayList;

public class NotificationTopicsAdapter extends RecyclerView.Adapter<NotificationTopicsAdapter.ViewHolder> {

  private final Context context;
  private final LayoutInflater inflater;
  private final ArrayList<NotificationTopic> topics;
  private final OnToggleListener listener;

  public NotificationTopicsAdapter(Activity context, ArrayList<NotificationTopic> topics, OnToggleListener listener) {
    this.topics = topics;
    this.listener = listener;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.bind(topics.get(position), listener);
  }

  @Override
  public NotificationTopicsAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    View view = inflater.inflate(R.layout.item_notification_topics, parent, false);
    return new NotificationTopicsAdapter.ViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return topics == null ? 0 : topics.size();
  }

  public interface OnToggleListener {
    public void onToggle(NotificationTopic topic, int position, boolean isChecked);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;

    public ViewHolder(View itemView) {
      super(itemView);
      checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
    }

    private void onCheckClick(
        final OnToggleListener listener, final NotificationTopic topic, final View view) {
      // The index comes from indexOf, which finds the first equal topic rather than using the
      // holder's position, so with duplicate topics it reports the first one's index. isChecked is
      // read after the click has toggled the box, so it gives the new state.
      listener.onToggle(topic, topics.indexOf(topic), checkBox.isChecked());
    }

    void bind(final NotificationTopic item, final OnToggleListener listener) {
      // getTitle is passed to getText, so it holds a string resource id; concatenating with an
      // empty string turns the result into a String.
      checkBox.setText("" + context.getText(item.getTitle()));
      // Any state other than "1", such as "0", shows the box unchecked.
      checkBox.setChecked(item.getState().equals("1"));
      checkBox.setOnClickListener(view -> onCheckClick(listener, item, view));
    }
  }
}
