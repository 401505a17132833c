/*
 * Shows a list of AppModel entries as grid cells, each with a title and an optional icon, and
 * reports taps back to a listener. The adapter inflates item_grid for each cell, and the holder
 * fills it in bind. When the model has an image, Glide loads it into the icon with a cross-fade;
 * otherwise the icon is hidden. The list passed to the constructor is kept by reference rather
 * than copied, and a null list counts as empty.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.models.data.AppModel;

import java.util.ArrayList;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<AppModel> models;
    private final OnAppClickListener listener;

    public AppGridAdapter(Activity activity, ArrayList<AppModel> models, OnAppClickListener listener) {
        context = activity;
        this.models = models;
        this.listener = listener;
        // The inflater comes from the activity's system service, and that activity is also the
        // context later passed to Glide.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.bind(models.get(position), listener);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = inflater.inflate(R.layout.item_grid, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so nothing is bound and models.get is never reached.
        return models == null ? 0 : models.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public AppViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView);
            icon = itemView.findViewById(R.id.imageView);
        }

        void bind(AppModel model, OnAppClickListener listener) {
            title.setText(model.getTitle());

            if (!StringUtils.isEmpty(model.getImage())) {
                // a recycled holder may have been hidden for an item without an image
                icon.setVisibility(View.VISIBLE);
                // Loading is skipped when AppUtils says the context is not alive; the icon has
                // still been made visible by then.
                if (AppUtils.isActivityAlive(context)) {
                    Glide.with(context)
                            .load(model.getImage())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(icon);
                }
            } else {
                icon.setVisibility(View.GONE);
            }

            // The click listener is set again on every bind so that it captures this model, not
            // the one the recycled view showed before.
            itemView.setOnClickListener(view -> listener.onAppClick(model));
        }
    }

    public interface OnAppClickListener {
        void onAppClick(AppModel model);
    }
}
