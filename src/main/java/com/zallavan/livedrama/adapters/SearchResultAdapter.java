/*
 * Backs a search list of live items that are held in its own items list instead of the
 * ArrayAdapter's storage, which is why getItem and getCount are overridden to read that list.
 * setItems swaps in a new list. The filter leaves the results as they are and only asks the list
 * to redraw when there are items, or to invalidate when there are none. getView reuses row views
 * through a holder kept in the view's tag and loads each image with Glide.
 */
package com.zallavan.livedrama.adapters;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<LiveModel> implements Filterable {

  private final Context context;
  private final LayoutInflater inflater;
  private List<LiveModel> items = new ArrayList<>();

  public SearchResultAdapter(Context context, int layoutRes) {
    // The layout id goes only to the superclass; getView always inflates item_search_result.
    super(context, layoutRes);
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public LiveModel getItem(int position) {
    return items.get(position);
  }

  /**
   * Clears the previous list before swapping it, so anything else that holds that list sees it
   * empty afterwards, and the new list is kept by reference. Nothing is notified here, so a filter
   * run or another refresh has to follow.
   */
  public void setItems(List<LiveModel> items) {
    if (this.items != null) {
      this.items.clear();
    }
    this.items = items;
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();
        filterResults.values = items;
        filterResults.count = items == null ? 0 : items.size();
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // A null result or a count of zero invalidates the list view instead of only redrawing it.
        if (filterResults != null && filterResults.count > 0) {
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
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.item_search_result, null);
      holder.titleView = convertView.findViewById(R.id.title_textView);
      holder.imageView = convertView.findViewById(R.id.imageView);
      // The holder is stored as the view's tag, so a recycled convertView skips the findViewById
      // lookups.
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.titleView.setText(items.get(position).getName());

    if (!StringUtils.isNullOrEmpty(items.get(position).getImgUrl())) {
      // A URL equal to "Searching" hides the image. An empty URL, or a context that is no longer
      // alive, leaves the image view's visibility and content as the recycled view had them.
      if (items.get(position).getImgUrl().equals("Searching")) {
        holder.imageView.setVisibility(View.GONE);
      } else if (AppUtils.isContextAlive(context)) {
        holder.imageView.setVisibility(View.VISIBLE);
        Glide.with(context)
            .load(items.get(position).getImgUrl())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.imageView);
      }
    }

    return convertView;
  }

  private static class ViewHolder {
    private TextView titleView;
    private ImageView imageView;
  }
}
