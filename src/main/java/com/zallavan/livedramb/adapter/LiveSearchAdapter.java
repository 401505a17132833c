/*
 * Backs a search suggestion list as an ArrayAdapter whose rows come from its own items list.
 * setItems swaps that list in, and getCount, getItem and getView read from it. The Filter from
 * getFilter does not narrow the list: it reports the current items and, depending on whether any
 * exist, tells observers the data changed or was invalidated. getView reuses convertView through a
 * holder stored as the view's tag.
 */
package com.zallavan.livedramb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveSearchAdapter extends ArrayAdapter<LiveModel> implements Filterable {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Every overridden read goes to this list rather than to ArrayAdapter's own storage.
     */
    private List<LiveModel> items = new ArrayList<>();

    public LiveSearchAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public LiveModel getItem(int position) {
        return items.get(position);
    }

    /**
     * Clears the list held before, then keeps the given list itself rather than a copy. Passing
     * null makes getCount return 0.
     */
    public void setItems(List<LiveModel> items) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                filterResults.values = items;
                // The constraint is ignored. The count alone decides, in publishResults, whether
                // observers get a change or an invalidation.
                filterResults.count = items == null ? 0 : items.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results, including a null list, invalidate the data set instead of
                // reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        if (convertView == null) {
            holder = new SearchViewHolder();
            // Inflated without a parent, so the layout root's layout params are not applied. The
            // lint warning for this is suppressed above.
            convertView = inflater.inflate(R.layout.item_search_result, null);
            holder.titleView = convertView.findViewById(R.id.title_textView);
            holder.imageView = convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position).getName());

        if (!StringUtils.isEmpty(items.get(position).getImgUrl())) {

            // An image URL equal to Searching marks a placeholder row, and the image is hidden for
            // it.
            if (items.get(position).getImgUrl().equals("Searching")) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);

                if (AppUtils.isActivityAlive(context)) {

                    com.bumptech.glide.Glide.with(context)
                            .load(items.get(position).getImgUrl())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.imageView);
                }
            }

        }
        return convertView;

    }

    private static class SearchViewHolder {
        private TextView titleView;
        private ImageView imageView;

    }

}
