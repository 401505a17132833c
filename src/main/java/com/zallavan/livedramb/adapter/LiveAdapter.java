/*
 * Shows live entries as a selectable RecyclerView list and highlights the row whose id matches the
 * current live id from SettingsStore. Every bound row view is remembered, so a tap can clear the
 * highlight from all of them and then set it on the tapped row. The tap goes to LiveListener
 * before the stored id is read again. refreshItem swaps in changed models but sends no change
 * notification.
 */
package com.zallavan.livedramb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.SettingsStore;
import com.zallavan.livedramb.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveViewHolder> {

    private final Context context;

    private final ArrayList<LiveModel> items;
    private final LayoutInflater inflater;
    private final LiveListener listener;

    /**
     * Id of the highlighted entry. It is read at construction and again after each tap, and bind
     * compares each model's id with it.
     */
    private String selectedId;

    /**
     * Holds each distinct row view that has been bound. Views are never removed, so recycled and
     * off-screen rows stay here and are unselected together on a tap.
     */
    private final List<View> boundViews = new ArrayList<>();

    public LiveAdapter(Activity activity, ArrayList<LiveModel> items, LiveListener listener) {
        super();
        this.context = activity;
        this.items = items;
        this.listener = listener;
        selectedId = SettingsStore.getCurrentLiveId(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Copies the new models into the existing list instead of replacing the reference. No change
     * notification is sent here.
     */
    public void setItems(ArrayList<LiveModel> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_live_small, parent, false);
        return new LiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, int position) {
        if(!boundViews.contains(holder.itemView)) {
            boundViews.add(holder.itemView);
        }
        holder.bind(items.get(position), listener);
    }

    /**
     * Replaces every entry that has the same id but differs by equals, and returns true if any
     * entry was replaced. For example, an entry with id 7 and an old name, given a model with id 7
     * and a new name, gives true; an identical model gives false.
     */
    public boolean refreshItem(LiveModel liveModel) {

        boolean shouldRefresh = false;

        if(items != null && items.size() > 0) {
            for (int i=0; i<items.size(); i++) {
                if(items.get(i).getIdLive().equals(liveModel.getIdLive())) {
                    if(!items.get(i).equals(liveModel)) {
                        items.set(i, liveModel);
                        Timber.d("Lana_test: RefreshLiveSingle(Activity)");
                        shouldRefresh = true;
                    }
                }
            }
        }

        return shouldRefresh;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public class LiveViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        ImageView imageView;
        public LiveViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.series_textView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        private void onLiveClicked(LiveListener listener, LiveModel tapModel, View view) {
            listener.onLiveSelected(tapModel);

            // The listener runs first, so whatever it stores as the current live id is what later
            // binds compare against.
            selectedId = SettingsStore.getCurrentLiveId(context);

            for(View boundV : boundViews) {
                boundV.setSelected(false);
            }

            itemView.setSelected(true);
        }

        void bind(LiveModel tapModel, LiveListener listener) {
            // Set on every bind, true or false, so a recycled row does not keep the highlight of
            // the entry it showed before.
            itemView.setSelected(tapModel.getIdLive().equals(selectedId));

            titleView.setText(tapModel.getName());
            if (!StringUtils.isEmpty(tapModel.getImgUrl())) {
                if (AppUtils.isActivityAlive(context)) {
                    com.bumptech.glide.Glide.with(context)
                            .load(tapModel.getImgUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
                }
            } else {
                // With no image URL, any pending Glide request for this view is cleared before the
                // drawable is removed, so a late image from an earlier entry cannot appear.
                if (AppUtils.isActivityAlive(context)) {
                    com.bumptech.glide.Glide.with(context).clear(imageView);
                }
                imageView.setImageDrawable(null);
            }
            itemView.setOnClickListener(view -> onLiveClicked(listener, tapModel, view));
        }
    }

    public interface LiveListener {
        void onLiveSelected(LiveModel tapModel);
    }
}
