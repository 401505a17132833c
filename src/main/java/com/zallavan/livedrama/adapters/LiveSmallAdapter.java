/*
 * Shows live items in a compact list in which one row is highlighted as selected. The selected id
 * is read from SettingsHelper at construction and again after each tap. Every row view that gets
 * bound is remembered in selectedViews, so a tap can clear the highlight on all of them before
 * marking its own row. replaceItems and updateItem change the shared list without notifying the
 * RecyclerView, so callers must start the refresh themselves.
 */
package com.zallavan.livedrama.adapters;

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
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.SettingsHelper;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

public class LiveSmallAdapter extends RecyclerView.Adapter<LiveSmallAdapter.ViewHolder> {

  /**
   * A recycled view is found by contains and is not added twice, so this list never holds more
   * entries than the RecyclerView has created views.
   */
  private final List<View> selectedViews = new ArrayList<>();
  private final LayoutInflater inflater;
  private final Context context;
  private final ArrayList<LiveModel> items;
  private final OnItemClickListener listener;
  /**
   * Compared with each item's live id during bind to set the row's selected state.
   */
  private String selectedId;

  public LiveSmallAdapter(Activity context, ArrayList<LiveModel> items,
      OnItemClickListener listener) {
    this.context = context;
    this.items = items;
    this.listener = listener;
    this.selectedId = SettingsHelper.getSelectedTopicId(context);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Copies into the existing list, so the list object that the constructor received stays the
   * adapter's data.
   */
  public void replaceItems(ArrayList<LiveModel> items) {
    this.items.clear();
    this.items.addAll(items);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    if (!selectedViews.contains(holder.itemView)) {
      selectedViews.add(holder.itemView);
    }
    holder.bind(items.get(position), listener);
  }

  @Override
  public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    View view = inflater.inflate(R.layout.item_live_small, parent, false);
    return new LiveSmallAdapter.ViewHolder(view);
  }

  /**
   * Replaces every entry that has the same live id but is not equal to updatedItem, and returns
   * true if any entry was replaced. An empty list, or a list with no such entry, returns false.
   * For example, if an entry with the same id has a changed name, that slot takes updatedItem and
   * the method returns true.
   */
  public boolean updateItem(LiveModel updatedItem) {
    if (items != null && items.size() > 0) {
      boolean refresh = false;
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).getIdLive().equals(updatedItem.getIdLive()) &&
            !items.get(i).equals(updatedItem)) {
          items.set(i, updatedItem);
          m.a.a.a("Lana_test: RefreshLiveSingle(Activity)");
          refresh = true;
        }
      }
      return refresh;
    }
    return false;
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  public interface OnItemClickListener {
    public void onItemClick(LiveModel item);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    ImageView imageView;

    public ViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.series_textView);
      imageView = (ImageView) itemView.findViewById(R.id.imageView);
    }

    /**
     * The listener runs first and selectedId is read from settings afterwards, so later binds use
     * whatever selection the settings hold once the listener returns.
     */
    private void onItemClick(
        final OnItemClickListener listener, final LiveModel item, final View view) {
      listener.onItemClick(item);

      selectedId = SettingsHelper.getSelectedTopicId(context);

      // Clearing every remembered row and then selecting this one leaves a single highlighted row
      // among the bound views, with no rebind needed.
      for (View selectedView : selectedViews) {
        selectedView.setSelected(false);
      }
      itemView.setSelected(true);
    }

    void bind(final LiveModel item, final OnItemClickListener listener) {
      // Set on every bind, so a recycled view drops any highlight it carried over from another
      // item.
      itemView.setSelected(item.getIdLive().equals(selectedId));

      titleView.setText(item.getName());

      if (!StringUtils.isNullOrEmpty(item.getImgUrl())) {
        if (AppUtils.isContextAlive(context)) {
          Glide.with(context)
              .load(item.getImgUrl())
              .transition(DrawableTransitionOptions.withCrossFade())
              .into(imageView);
        }
      } else {
        if (AppUtils.isContextAlive(context)) {
          Glide.with(context).clear(imageView);
        }
        imageView.setImageDrawable(null);
      }

      itemView.setOnClickListener(view -> onItemClick(listener, item, view));
    }
  }
}
