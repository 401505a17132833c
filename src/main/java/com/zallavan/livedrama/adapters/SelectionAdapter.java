/*
 * Shows the keys of a string map as selectable rows and puts a check mark on each row whose mapped
 * value equals the selected value given at construction. Clicking a row reports that row's value,
 * not its key, through OnItemClickListener. The selected value is final, so showing a new choice
 * needs a new adapter.
 */
package com.zallavan.livedrama.adapters;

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

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.ViewHolder> {

  private final LayoutInflater inflater;
  private final int layoutRes;
  private final HashMap<String, String> items;
  private final String selectedValue;
  private final OnItemClickListener listener;

  public SelectionAdapter(Activity activity, int layoutRes, HashMap<String, String> items, String selectedValue,
      OnItemClickListener listener) {
    this.layoutRes = layoutRes;
    this.items = items;
    this.listener = listener;
    this.selectedValue = selectedValue;
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Positions follow the map's key iteration order, which is copied into a new list on every
    // bind; rows keep the same order only while the map is not changed.
    holder.bind(new ArrayList<>(items.keySet()).get(position), listener);
  }

  @Override
  public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    View view = inflater.inflate(layoutRes, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  public interface OnItemClickListener {
    public void onSelected(String selectedId);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final ImageView checkView;
    private final RelativeLayout rowView;

    public ViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.title_textView);
      checkView = (ImageView) itemView.findViewById(R.id.imageView);
      rowView = (RelativeLayout) itemView.findViewById(com.appnext.banners.R.id.relativeLayout);
    }

    private void onRowClick(final OnItemClickListener listener, final String key, final View view) {
      listener.onSelected(items.get(key));
    }

    void bind(final String key, final OnItemClickListener listener) {
      titleView.setText(key);
      String value = items.get(key);
      assert value != null;
      // The selected row also requests focus. Other rows use INVISIBLE rather than GONE, so every
      // row keeps space for the check mark.
      if (value.equals(selectedValue)) {
        checkView.setVisibility(View.VISIBLE);
        itemView.requestFocus();
      } else {
        checkView.setVisibility(View.INVISIBLE);
      }
      // The listener is set on rowView rather than itemView, so only taps inside that layout
      // select the row.
      rowView.setOnClickListener(view -> onRowClick(listener, key, view));
    }
  }
}
