/*
 * Shows live items mixed with AdMob and AppNext native ads, all held in one list of Objects. Each
 * element's class maps to a view type; the matching layout is inflated and bound, and any binding
 * failure is logged. Live rows show a name and an image and report taps and long presses to
 * MixedItemListener. When a DragStarter is given, touching a row starts a drag, and moveItem and
 * removeItem change the shared list and notify RecyclerView. getLiveItems returns the live models
 * in their current order.
 */
package com.zallavan.livedramb.adapter;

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

import com.google.android.gms.ads.nativead.NativeAd;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.admob.AdMobBinder;
import com.zallavan.livedramb.ads.google.AdMobViewHolder;
import com.zallavan.livedramb.ads.appnext.AppNextViewHolder;
import com.zallavan.livedramb.adapter.drag.DragStarter;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null. In that case rows get no touch listener and never start a drag.
     */
    private final DragStarter dragHelper;
    private final int textLayoutRes;
    private final int nativeAdLayoutRes;
    private final int appNextLayoutRes;
    private final Context context;
    private final List<Object> items;
    private final MixedItemListener listener;

    public MixedListAdapter(Activity activity, List<Object> items,
                            int textLayoutRes, int nativeAdLayoutRes, int bannerAdLayoutRes,
                            int appNextLayoutRes,
                            MixedItemListener listener, final DragStarter dragHelper) {
        super();

        context = activity;
        this.textLayoutRes = textLayoutRes;
        this.nativeAdLayoutRes = nativeAdLayoutRes;
        this.appNextLayoutRes = appNextLayoutRes;
        this.items = items;
        this.listener = listener;
        this.dragHelper = dragHelper;
    }

    /**
     * Walks every position and keeps the elements of type 0, cast to LiveModel, so the result
     * follows the current order after any moves. For example, live A, an AdMob ad, live B gives A,
     * B.
     */
    public List<LiveModel> getLiveItems() {
        List<LiveModel> returnList = new ArrayList<>();
        for(int i=0; i<getItemCount(); i++) {
            if(getItemViewType(i) == 0) {
                returnList.add((LiveModel)items.get(i));
            }
        }
        return returnList;
    }

    /**
     * The position must be a valid index. The list changes before notifyItemRemoved, so
     * RecyclerView sees the new size.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Moves one element by swapping it with each neighbour in turn, which shifts the items in
     * between by one place. For example, moving from 1 to 3 on A,B,C,D swaps (1,2) and then (2,3),
     * giving A,C,D,B. Equal positions make no swaps.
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
        // A single move notification covers the whole shift that the swaps produced.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    // View types: 1 = AdMob native ad, 3 = AppNext native ad, 0 = live item
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof NativeAd) {
            return 1;
        } else if (object instanceof com.appnext.nativeads.NativeAd){
            return 3;
        } else {
            return 0;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Catches Throwable, so a holder or element of the wrong kind is logged and its row is
        // left unchanged.
        try {
            switch (getItemViewType(position)) {
                case 3:

                    com.appnext.nativeads.NativeAd appnext = (com.appnext.nativeads.NativeAd) items.get(position);
                    ((AppNextViewHolder) holder).bindAd(appnext);

                    break;
                case 1:

                    AdMobBinder.bind((NativeAd) items.get(position), ((AdMobViewHolder) holder).getAdView());

                    break;
                default:

                    MixedTextViewHolder textViewHolder = (MixedTextViewHolder) holder;
                    LiveModel liveModel = (LiveModel) items.get(position);
                    // Passing the holder lets the touch listener give the DragStarter the holder
                    // RecyclerView uses for this row.
                    textViewHolder.bind(liveModel, listener, holder);
                    break;
            }
        } catch (Throwable throwable) {
            Timber.d("lana_test: LiveRecycleAdapter: error = %s", throwable.getMessage());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types here must match getItemViewType(); an unknown type falls back to the live-item holder.
        switch (viewType) {
            case 3:
                View appNext = LayoutInflater.from(parent.getContext())
                        .inflate(appNextLayoutRes, parent, false);
                return new AppNextViewHolder(appNext);

            case 1:
                View added = LayoutInflater.from(parent.getContext())
                        .inflate(nativeAdLayoutRes, parent, false);

                return new AdMobViewHolder(added);

            default:
                View text = LayoutInflater.from(parent.getContext())
                        .inflate(textLayoutRes, parent, false);

                return new MixedTextViewHolder(text);
        }

    }

    /**
     * Declared as an inner class, not static, so bind can read the adapter's dragHelper and
     * context.
     */
    public class MixedTextViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView imageView;

        public MixedTextViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        @SuppressLint("ClickableViewAccessibility")
        void bind(LiveModel tapModel, MixedItemListener listener, RecyclerView.ViewHolder holder) {

            //Drag helper
            if(dragHelper != null) {
                // ACTION_DOWN starts the drag at once, with no long press needed. Returning false
                // lets the view still handle its own clicks and long clicks.
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(MotionEvent.ACTION_DOWN == event.getActionMasked()) {
                            dragHelper.startDrag(holder);
                        }
                        return false;
                    }
                });
            }

            if (!StringUtils.isEmpty(tapModel.getName())) {
                titleView.setText(tapModel.getName());
            }

            // This load has no cross-fade. With no URL, pending Glide work for the view is cleared
            // and the drawable removed.
            if (!StringUtils.isEmpty(tapModel.getImgUrl())) {
                if (AppUtils.isActivityAlive(context)) {
                    com.bumptech.glide.Glide.with(context)
                            .load(tapModel.getImgUrl())
                            .into(imageView);
                }
            } else {
                if (AppUtils.isActivityAlive(context)) {
                    com.bumptech.glide.Glide.with(context).clear(imageView);
                }
                imageView.setImageDrawable(null);
            }

            // Both listeners are replaced on each bind so they point at the model now shown. The
            // long click returns true, so no click follows it.
            itemView.setOnClickListener(view -> listener.onItemClicked(tapModel));
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClicked(tapModel);
                    return true;
                }
            });

        }
    }

    /**
     * Both callbacks get the row's LiveModel as an Object.
     */
    public interface MixedItemListener {
        void onItemClicked(Object object);

        void onItemLongClicked(Object object);
    }

}
