/*
 * Shows the keys of a map as options and shows an icon on the row whose value equals the selected
 * value given at construction. A tap passes that row's value, not its key, to OptionListener.
 */
package com.zallavan.livedramb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    private final HashMap<String, String> options;
    private final int layoutRes;
    private final OptionListener listener;
    /**
     * Compared with map values, not keys, when deciding which row is marked.
     */
    private final String selectedKey;
    private final LayoutInflater inflater;

    public OptionAdapter(Activity activity, int layoutRes, HashMap<String, String> options,
                         String key, OptionListener listener) {
        super();
        this.layoutRes = layoutRes;
        this.options = options;
        this.listener = listener;
        this.selectedKey = key;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutRes, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        // Positions follow the HashMap's key iteration order, which stays fixed while the map is
        // unchanged. The key set is copied into a new list on every bind.
        String key = new ArrayList<>(options.keySet()).get(position);
        holder.bind(key, listener);
    }

    @Override
    public int getItemCount() {
        if (options == null) {
            return 0;
        }
        return options.size();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView titleView;
        private final ImageView imageView;
        private final RelativeLayout layout;

        public OptionViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_textView);
            imageView = itemView.findViewById(R.id.imageView);
            layout = itemView.findViewById(R.id.relativeLayout);
        }

        private void onOptionClicked(OptionListener listener, String key, View view) {
            String value = options.get(key);
            listener.onOptionSelected(value);
        }

        void bind(String key, OptionListener listener) {
            titleView.setText(key);
            String value = options.get(key);
            // INVISIBLE rather than GONE keeps the icon's space, so marked and unmarked rows lay
            // out alike.
            if(value.equals(selectedKey)) {
                imageView.setVisibility(View.VISIBLE);
                itemView.requestFocus();
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

            // The click handler sits on the inner RelativeLayout, not on itemView, and looks the
            // value up again when tapped.
            layout.setOnClickListener(view -> onOptionClicked(listener, key, view));
        }
    }

    public interface OptionListener {
        void onOptionSelected(String value);
    }
}
