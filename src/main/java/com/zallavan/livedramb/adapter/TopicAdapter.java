/*
 * Lists topics with one highlighted row and a text filter over topic names. The highlighted id
 * comes from the topic that SettingsStore returns for contextId. It is read at construction, on
 * refresh, on every getItemCount call and after each tap. Filtering searches the allTopics copy
 * and writes the matches into topics, the list the rows show. On a tap, every bound row view is
 * unselected before the tapped one is selected.
 */
package com.zallavan.livedramb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.models.data.TopicModel;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    private final Context context;
    private final ArrayList<TopicModel> topics;
    private final LayoutInflater inflater;
    private final TopicListener listener;
    /**
     * Key passed to SettingsStore each time the selected topic is read.
     */
    private final String contextId;

    private String selectedId;

    /**
     * Unfiltered copy taken at construction; filtering always searches this, not topics, and
     * setItems keeps it in step with new topics.
     */
    private final List<TopicModel> allTopics = new ArrayList<>();
    /**
     * Holds each distinct row view bound so far, never pruned. It is used to clear the highlight
     * on every row when one is tapped.
     */
    private final List<View> boundViews = new ArrayList<>();

    public TopicAdapter(Activity activity, ArrayList<TopicModel> topics, TopicListener listener, String contextId) {
        super();
        context = activity;
        this.topics = topics;
        allTopics.addAll(topics);
        this.listener = listener;
        this.contextId = contextId;
        TopicModel selected = SettingsStore.getSelectedTopic(activity, contextId);
        selectedId = selected.getIdTopic();

       inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Changes the shown list and the copy the filter searches.
     */
    public void setItems(ArrayList<TopicModel> topics) {
        allTopics.clear();
        allTopics.addAll(topics);
        this.topics.clear();
        this.topics.addAll(topics);
    }

    /**
     * Returns a new Filter on each call. The Filter runs performFiltering on a worker thread and
     * publishResults on the UI thread, where topics is replaced.
     */
    public Filter createFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<TopicModel> returnList;
                // An empty constraint returns allTopics itself. publishResults copies its entries
                // into topics, so the two lists stay separate objects.
                if(constraint.length() == 0) {
                    returnList = allTopics;
                }else {
                    // Lower-casing both sides makes the match case-insensitive; for example, ab
                    // matches a topic named Abc.
                    returnList = filterTopics(constraint.toString().toLowerCase());
                }
                filterResults.values = returnList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                topics.clear();
                topics.addAll((List)results.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Keeps the topics whose name contains the pattern anywhere. A topic with no name never
     * matches.
     */
    protected List<TopicModel> filterTopics(String pattern) {
        List<TopicModel> filteredLiveTopics = new ArrayList<>();

        for(TopicModel liveTopic : allTopics) {
            String name = liveTopic.getNameTopic();
            if(name != null && name.toLowerCase().contains(pattern)) {
                filteredLiveTopics.add(liveTopic);
            }
        }
        return filteredLiveTopics;
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        if(!boundViews.contains(holder.itemView)) {
            boundViews.add(holder.itemView);
        }
        holder.bind(topics.get(position), listener);
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_live_topic, parent, false);
        return new TopicViewHolder(view);
    }

    /**
     * Reads the selected id again and rebinds every row, so bind highlights the row that matches
     * it.
     */
    public void refresh() {
        TopicModel selected = SettingsStore.getSelectedTopic(context, contextId);
        selectedId = selected.getIdTopic();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (topics == null) {
            return 0;
        }

        // This runs on every count query, so the highlight follows the stored selection even
        // without a refresh call, at the cost of a SettingsStore read each time.
        TopicModel selected = SettingsStore.getSelectedTopic(context, contextId);
        selectedId = selected.getIdTopic();
        return topics.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        ImageView imageView;
        public TopicViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.series_textView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        private void onTopicClicked(TopicListener listener, TopicModel tapModel, View view) {
            // The listener runs first, so whatever it stores as the selected topic is what
            // selectedId picks up next.
            listener.onTopicSelected(tapModel);

            TopicModel selected = SettingsStore.getSelectedTopic(context, contextId);
            selectedId = selected.getIdTopic();

            for(View boundV : boundViews) {
                boundV.setSelected(false);
            }

            itemView.setSelected(true);
        }

        void bind(TopicModel tapModel, TopicListener listener) {

            // Set true or false on every bind, so a recycled row drops an old highlight.
            itemView.setSelected(tapModel.getIdTopic().equals(selectedId));

            if (!StringUtils.isEmpty(tapModel.getNameTopic())) {
                titleView.setText(tapModel.getNameTopic());
            }

            if (!StringUtils.isEmpty(tapModel.getImgUrlTopic())) {
                if(AppUtils.isActivityAlive(context)) {
                    com.bumptech.glide.Glide.with(context)
                            .load(tapModel.getImgUrlTopic())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
                }
            } else {
                // Topics with no image URL show a fixed placeholder icon.
                imageView.setImageResource(R.drawable.ic_table_multiple_white_36dp);
            }

            itemView.setOnClickListener(view -> onTopicClicked(listener, tapModel, view));
        }
    }

    public interface TopicListener {
        void onTopicSelected(TopicModel tapModel);
    }
}
