/*
 * Adapts a mixed list of Google native ads, Appnext native ads and live items for a RecyclerView,
 * choosing a view type for each entry by its runtime class. onCreateViewHolder and
 * onBindViewHolder both switch on the codes that getItemViewType returns, so each holder is cast
 * to the type that its code created. removeItem and moveItem change the shared list in place and
 * report the change, and getLiveItems returns only the live entries in their current order. Live
 * rows pass taps and long presses to a LiveListener and, when a drag listener is given, start a
 * drag on touch-down.
 */
package com.zallavan.livedrama.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.zallavan.livedrama.ads.appnext.AppnextNativeAdHolder;
import com.zallavan.livedrama.ads.admob.GoogleAdBinder;
import com.zallavan.livedrama.ads.admob.GoogleNativeAdHolder;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final Context context;
  private final int layoutAppnextRes;
  private final int layoutAdRes;
  private final LiveListener listener;
  private final int layoutRes;
  /**
   * The list is shared with the caller and is changed in place by removeItem and moveItem; it also
   * holds ad objects, so entries are typed as Object.
   */
  private final List<Object> items;
  private final TouchListeners.DragStartListener touchListener;

  public LiveRecycleAdapter(Activity activity, List<Object> items, int layout, int layoutAdRes,
      int layoutDynamicRes, int layoutAppnextRes, LiveListener listener,
      TouchListeners.DragStartListener touchListener) {
    context = activity;
    layoutRes = layout;
    this.layoutAdRes = layoutAdRes;
    this.layoutAppnextRes = layoutAppnextRes;
    this.items = items;
    this.listener = listener;
    this.touchListener = touchListener;
  }

  /**
   * Walks every position and casts only the type-0 entries, so ads are left out; for items [live
   * A, ad, live B] it returns [A, B].
   */
  public List<LiveModel> getLiveItems() {
    List<LiveModel> itemsList = new ArrayList<>();
    for (int position = 0; position < getItemCount(); position++) {
      if (getItemViewType(position) == 0) {
        itemsList.add((LiveModel) items.get(position));
      }
    }

    return itemsList;
  }

  public void removeItem(int position) {
    items.remove(position);
    notifyItemRemoved(position);
  }

  /**
   * Moves the item one step at a time by swapping rather than removing and reinserting it, so the
   * entries in between each shift by one. Moving from 1 to 3 swaps (1,2) and then (2,3), which
   * leaves the old item 1 at position 3 and the old items 2 and 3 at positions 1 and 2. Equal
   * positions do no swaps but still report a move.
   */
  public void moveItem(int fromPosition, int toPosition) {
    if (fromPosition < toPosition) {
      for (int i = fromPosition; i < toPosition; i++) {
        Collections.swap(items, i, i + 1);
      }
    } else {
      for (int i = fromPosition; i > toPosition; i--) {
        Collections.swap(items, i, i - 1);
      }
    }
    notifyItemMoved(fromPosition, toPosition);
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
    return items == null ? 0 : items.size();
  }

  // 1: Google native ad, 3: Appnext native ad, 0: live item
  @Override
  public int getItemViewType(int position) {
    // The checks go by class, so any entry that is neither ad type is treated as a live item and
    // is later cast to LiveModel.
    Object recyclerViewItem = items.get(position);
    if (recyclerViewItem instanceof NativeAd) {
      return 1;
    } else if (recyclerViewItem instanceof com.appnext.nativeads.NativeAd) {
      return 3;
    }
    return 0;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // Any failure while binding, such as a cast of an unexpected entry, is caught and logged, and
    // binding stops for that row only.
    try {
      switch (getItemViewType(position)) {
        case 1:
          GoogleAdBinder.bind((NativeAd) items.get(position),
              ((GoogleNativeAdHolder) holder).getNativeAdView());
          break;

        case 3:
          com.appnext.nativeads.NativeAd nativeAd = (com.appnext.nativeads.NativeAd) items.get(position);
          ((AppnextNativeAdHolder) holder).bind(nativeAd);
          break;

        default:
          ((LiveViewHolder) holder).bind((LiveModel) items.get(position), listener, holder);
          break;
      }
    } catch (Throwable e) {
      m.a.a.a("lana_test: LiveRecycleAdapter: error = %s", e.getMessage());
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    switch (viewType) {
      case 1:
        @SuppressLint("InflateParams")
            View googleView = LayoutInflater.from(parent.getContext()).inflate(layoutAdRes,
            parent, false);
        return new GoogleNativeAdHolder(googleView);

      case 3:
        @SuppressLint("InflateParams")
            View appnextView = LayoutInflater.from(parent.getContext()).inflate(layoutAppnextRes,
            parent, false);
        return new AppnextNativeAdHolder(appnextView);

      // Type 0 and any unknown view type get the live layout, which matches the default branch of
      // onBindViewHolder.
      default:
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new LiveRecycleAdapter.LiveViewHolder(view);
    }
  }

  /**
   * onClick fires on a tap and onLongClick2 on a long press, and each receives the bound
   * LiveModel.
   */
  public interface LiveListener {
    void onClick(Object m);

    void onLongClick2(Object m);
  }

  /**
   * An inner, non-static class, so it can reach the adapter's context and touchListener.
   */
  public class LiveViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final ImageView imageView;

    public LiveViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.textView);
      imageView = (ImageView) itemView.findViewById(R.id.imageView);
    }

    void bind(final LiveModel item, final LiveListener listener,
        final RecyclerView.ViewHolder holder) {

      // onTouch returns false, which leaves the event unconsumed, so the row's click and
      // long-click handlers still run after a drag has started on touch-down.
      if (touchListener != null) {
        itemView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
              touchListener.onStartDrag(holder);
            }
            return false;
          }
        });
      }

      // Only a non-empty name is written; otherwise the title view keeps whatever text it already
      // had.
      if (!StringUtils.isNullOrEmpty(item.getName())) {
        titleView.setText(item.getName());
      }

      // Without a URL the recycled view's image is cleared.
      if (!StringUtils.isNullOrEmpty(item.getImgUrl())) {
        // Glide loads the image only while the context is alive; otherwise the image view is left
        // as it was.
        if (AppUtils.isContextAlive(context)) {
          Glide.with(context)
              .load(item.getImgUrl())
              .into(imageView);
        }
      } else {
        if (AppUtils.isContextAlive(context)) {
          Glide.with(context).clear(imageView);
        }
        imageView.setImageDrawable(null);
      }

      // The listeners are set again on every bind, so a recycled row always reports its current
      // item.
      itemView.setOnClickListener(view -> listener.onClick(item));

      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          listener.onLongClick2(item);
          // Returning true consumes the long press, so no tap follows it.
          return true;
        }
      });
    }
  }
}
