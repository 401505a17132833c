/*
 * Shows topics in a searchable list. allTopics keeps the full set, while items holds what is
 * displayed and is rewritten by the filter from createFilter and by replaceItems. The selected
 * topic id is read from the settings for topicId at construction, in refreshSelection, after each
 * tap and on every getItemCount call, and bind highlights the row whose id matches. Every bound
 * row view is remembered so that a tap can clear all highlights before marking its own row.
 */
package com.zallavan.livedrama.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.TopicModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.TopicViewHolder> {

  private final List<TopicModel> allTopics = new ArrayList<>();
  /**
   * Holds each distinct row view once; onItemClick uses it to deselect every row.
   */
  private final List<View> selectedViews = new ArrayList<>();
  private final LayoutInflater inflater;
  private final ArrayList<TopicModel> items;
  private final Context context;
  private final OnTopicSelectedListener listener;
  private final String topicId;
  private String selectedId;

  public TopicsAdapter(Activity context, ArrayList<TopicModel> items, OnTopicSelectedListener listener,
      String topicId) {
    this.context = context;
    this.items = items;
    // Full set that the filter searches; replaceItems keeps it in step with new topics.
    this.allTopics.addAll(items);
    this.listener = listener;
    this.topicId = topicId;
    this.selectedId = SettingsHelper.getTopicSettings(context, topicId).getSelectedId();
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Both lists are refilled so that a later filter searches the new topics, and then the whole
   * list redraws.
   */
  public void replaceItems(ArrayList<TopicModel> items) {
    this.allTopics.clear();
    this.allTopics.addAll(items);
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  public Filter createFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence contraint) {
        List<TopicModel> results;
        // An empty constraint returns the allTopics list itself as the result, and publishResults
        // copies it into items.
        if (contraint.length() == 0) {
          results = allTopics;
        } else {
          // Matching ignores case because both the query and each name are lowercased, so "Foot"
          // matches a topic named "Football".
          results = filterTopics(contraint.toString().toLowerCase());
        }
        final FilterResults filterResults = new FilterResults();
        filterResults.values = results;
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Clears and refills the list passed in at construction instead of replacing it, so the
        // caller's list shows the filtered topics too.
        items.clear();
        items.addAll((List<TopicModel>) results.values);
        notifyDataSetChanged();
      }
    };
  }

  protected List<TopicModel> filterTopics(String contraint) {
    final List<TopicModel> matches = new ArrayList<>();

    for (TopicModel topic : allTopics) {
      String name = topic.getNameTopic();
      // A topic with a null name never matches.
      if (name != null && name.toLowerCase().contains(contraint)) {
        matches.add(topic);
      }
    }
    return matches;
  }

  @Override
  public void onBindViewHolder(TopicViewHolder holder, int position) {
    if (!selectedViews.contains(holder.itemView)) {
      selectedViews.add(holder.itemView);
    }
    holder.bind(items.get(position), listener);
  }

  @Override
  public TopicViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    View view = inflater.inflate(R.layout.item_live_topic, parent, false);
    return new TopicViewHolder(view);
  }

  public void refreshSelection() {
    selectedId = SettingsHelper.getTopicSettings(context, topicId).getSelectedId();
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    if (items == null) {
      return 0;
    } else {
      // Reads the selection again on every count query, so rows bound afterwards use the latest
      // selected id even when refreshSelection is not called.
      selectedId = SettingsHelper.getTopicSettings(context, topicId).getSelectedId();
      return items.size();
    }
  }

  public interface OnTopicSelectedListener {
    public void onTopicSelected(TopicModel topic);
  }

  public class TopicViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    ImageView imageView;

    public TopicViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.series_textView);
      imageView = (ImageView) itemView.findViewById(R.id.imageView);
    }

    /**
     * Runs the listener first and then reads selectedId again from settings, so later binds use
     * the selection as the settings hold it after the listener.
     */
    private void onItemClick(
        final OnTopicSelectedListener listener, final TopicModel item, final View view) {

      listener.onTopicSelected(item);

      selectedId = SettingsHelper.getTopicSettings(context, topicId).getSelectedId();

      for (View selectedView : selectedViews) {
        selectedView.setSelected(false);
      }

      itemView.setSelected(true);
    }

    void bind(final TopicModel item, final OnTopicSelectedListener listener) {
      itemView.setSelected(item.getIdTopic().equals(selectedId));

      // An empty name leaves the title's existing text in place.
      if (!StringUtils.isNullOrEmpty(item.getNameTopic())) {
        titleView.setText(item.getNameTopic());
      }

      if (!StringUtils.isNullOrEmpty(item.getImgUrlTopic())) {
        if (AppUtils.isContextAlive(context)) {
          Glide.with(context)
              .load(item.getImgUrlTopic())
              .transition(DrawableTransitionOptions.withCrossFade())
              .into(imageView);
        }
      } else {
        // Without an image URL, a fixed drawable replaces whatever the recycled view showed.
        imageView.setImageResource(R.drawable.ic_table_multiple_white_36dp);
      }
      itemView.setOnClickListener(view -> onItemClick(listener, item, view));
    }
  }
}
