/*
 * Shows one numbered button per backup stream and keeps a single selected row in the 1-based
 * selectedPosition. Selection comes from the constructor, from setSelectedModel, which rebinds
 * every row, or from a tap. A tap reports the 0-based index to the listener, clears the selected
 * state on every view bound so far and selects the tapped view. Positions are found with indexOf,
 * so equal models share the first matching index.
 */
package com.zallavan.livedramb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.models.data.BackupLiveModel;

import java.util.ArrayList;
import java.util.List;

public class BackupSelectAdapter extends RecyclerView.Adapter<BackupSelectAdapter.NumberViewHolder> {
    /**
     * Collects every distinct item view ever bound, so a tap can clear the highlight on all rows
     * directly without a rebind.
     */
    private final List<View> selectedViews = new ArrayList<>();
    private final ArrayList<BackupLiveModel> models;
    private final OnBackupSelectListener listener;
    private final LayoutInflater inflater;
    private final int layoutResId;
    /**
     * This is 1-based: the model at index 2 gives 3, which matches the row labelled "3"; a value
     * of 0 matches no row.
     */
    private int selectedPosition;

    public BackupSelectAdapter(Activity activity,
                               ArrayList<BackupLiveModel> models,
                               OnBackupSelectListener listener,
                               int layoutResId,
                               int selectedPosition) {
        this.models = models;
        this.listener = listener;
        this.layoutResId = layoutResId;
        this.selectedPosition = selectedPosition;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {
        if (!selectedViews.contains(holder.itemView)) {
            selectedViews.add(holder.itemView);
        }
        holder.bind(models.get(position), listener);
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(layoutResId, parent, false);
        return new NumberViewHolder(v);
    }

    public void setSelectedModel(BackupLiveModel model) {
        // For a model not in the list, indexOf returns -1, so the position becomes 0 and no row is
        // selected; notifyDataSetChanged makes bind recompute every row's state.
        selectedPosition = models.indexOf(model) + 1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    public interface OnBackupSelectListener {
        void onBackupSelected(BackupLiveModel model, int position);
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public NumberViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.textView);
        }

        @SuppressLint("SetTextI18n")
        void bind(BackupLiveModel model, OnBackupSelectListener listener) {
            // A row counts as selected when its 1-based index equals selectedPosition.
            itemView.setSelected(models.indexOf(model) + 1 == selectedPosition);
            // Labels are 1-based, so the first model shows "1".
            label.setText(Integer.toString(models.indexOf(model) + 1));
            itemView.setOnClickListener(view -> onItemClicked(listener, model, view));
        }

        private void onItemClicked(OnBackupSelectListener listener, BackupLiveModel model, View view) {
            // The listener gets the 0-based index, while selectedPosition stores the 1-based one.
            listener.onBackupSelected(model, models.indexOf(model));
            selectedPosition = models.indexOf(model) + 1;
            // Clearing every tracked view first stops the previously selected row from staying
            // highlighted until it is next rebound.
            for (View selected : selectedViews) {
                selected.setSelected(false);
            }
            itemView.setSelected(true);
        }
    }
}
