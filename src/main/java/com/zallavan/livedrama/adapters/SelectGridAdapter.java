/*
 * Shows BackupLiveModel entries as numbered rows, one marked selected at a time. selectedPosition
 * holds the 1-based number of the selected row, and bind reads it to mark each row; a click or a
 * call to selectModel rewrites it. Every bound row view is kept in views so a click can unmark the
 * other rows directly before marking the clicked one.
 */
package com.zallavan.livedrama.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedrama.models.data.BackupLiveModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

public class SelectGridAdapter extends RecyclerView.h_2<SelectGridAdapter.SelectViewHolder> {

    private final ArrayList<BackupLiveModel> models;
    private final SelectListener listener;
    private final LayoutInflater inflater;
    private final List<View> views = new ArrayList<>();
    /**
     * Holds index plus one, so 0 means no row: with models [A, B, C], selecting B gives 2, and
     * only B's row, index 1, matches.
     */
    private int selectedPosition;
    private final int layoutId;

    public SelectGridAdapter(Activity mainActivity, ArrayList<BackupLiveModel> allApps, SelectListener listener,
                             int layoutId, int selectedModelId) {
        this.models = allApps;
        this.listener = listener;
        this.layoutId = layoutId;
        // Stored unchanged, so callers must pass the same 1-based number.
        this.selectedPosition = selectedModelId;
        this.inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void w(SelectViewHolder holder, int position) {
        // The contains check keeps each recycled view only once, as the same holder is bound again
        // and again.
        if (!this.views.contains(holder.a_4)) {
            this.views.add(holder.a_4);
        }
        holder.bind(this.models.get(position), this.listener);
    }

    @Override
    public SelectViewHolder y(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(this.layoutId, parent, false);
        return new SelectViewHolder(view);
    }

    public void selectModel(BackupLiveModel newModel) {
        // A model not in the list gives indexOf -1, so the value becomes 0 and no row is marked.
        this.selectedPosition = this.models.indexOf(newModel) + 1;
        n();
    }

    @Override
    public int i() {
        return (this.models == null) ? 0 : this.models.size();
    }

    public interface SelectListener {
        void onItemSelected(BackupLiveModel live, int modelId);
    }

    public class SelectViewHolder extends RecyclerView.e0 {
        TextView numberView;

        public SelectViewHolder(View itemView) {
            super(itemView);
            this.numberView = itemView.findViewById(R.id.textView);
        }

        private void handleClick(SelectListener listener, BackupLiveModel model, View view) {
            // The listener receives the 0-based index while selectedPosition keeps it plus one;
            // with equal models, indexOf returns the first match in both places.
            listener.onItemSelected(model, models.indexOf(model));
            selectedPosition = models.indexOf(model) + 1;
            for (View other : views) {
                other.setSelected(false);
            }
            this.a_4.setSelected(true);
        }

        @SuppressLint("SetTextI18n")
        void bind(final BackupLiveModel model, final SelectListener listener) {
            this.a_4.setSelected((models.indexOf(model) + 1) == selectedPosition);
            this.numberView.setText(Integer.toString(models.indexOf(model) + 1));
            this.a_4.setOnClickListener(v -> this.handleClick(listener, model, v));
        }
    }
}
