/*
 * Feeds a RecyclerView with a mixed list of show rows and two kinds of native ads. k() gives each
 * item a code (1 for a Google NativeAd, 3 for an Appnext NativeAd, 0 for anything else), y()
 * inflates the matching layout and holder for that code, and w() casts the holder back and binds
 * it, so the three codes must stay in step across both methods. Show rows also read two pieces of
 * state set from outside: the optional filterShow and the watchedAlwaysVisible flag. The item list
 * is the caller's own List, held by reference, so the caller's later edits are what i(), k() and
 * w() see.
 */
package com.zallavan.livedrama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.p.f.c_2;
import com.google.android.gms.ads.nativead.NativeAd;
import com.zallavan.livedrama.ads.appnext.AppnextNativeAdHolder;
import com.zallavan.livedrama.ads.admob.GoogleAdBinder;
import com.zallavan.livedrama.ads.admob.GoogleNativeAdHolder;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedrama.shows.db.ShowDatabase;
import com.zallavan.livedramb.R;

import java.util.ArrayList;
import java.util.List;

public class ShowsAdapter extends RecyclerView.h_2<RecyclerView.e0> {

    /**
     * Fired by ShowViewHolder.bind for a tapped or long-pressed show row; ad rows get no listener
     * here.
     */
    public interface ItemListener {
        void onItemClick(Object item);
        void onItemLongClick(Object item);
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Layout ids picked in y(): defaultLayoutId for show rows, nativeAdLayoutId for code 1,
     * appNextLayoutId for code 3.
     */
    private final int defaultLayoutId;
    private final int nativeAdLayoutId;
    private final int appNextLayoutId;
    /**
     * When true, every show row shows its watched mark whatever the history holds; only
     * showWatchedMarks sets it and nothing clears it.
     */
    private boolean watchedAlwaysVisible = false;

    private final ItemListener listener;

    /**
     * Optional show whose name and logo replace, for every show row, the name used in the history
     * lookup and the poster; null turns both off.
     */
    private ShowData filterShow;

    /**
     * Mixed list of ShowData, Google NativeAd and Appnext NativeAd objects; may be null, which i()
     * reports as zero items.
     */
    private final List<Object> items;

    public ShowsAdapter(Context context, List<Object> allItems, int layout, int nativeAdLayout, int extraLayout, int appNextLayout, ItemListener listener) {
        super();
        this.context = context;
        this.defaultLayoutId = layout;
        this.nativeAdLayoutId = nativeAdLayout;
        this.appNextLayoutId = appNextLayout;
        this.items = allItems;
        this.listener = listener;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the items whose code is 0, in list order, casting each to ShowData; for [show A,
     * Google ad, show B] it returns [A, B].
     */
    public List<ShowData> getShows() {
        List<ShowData> shows = new ArrayList<>();
        for (int i = 0; i < i(); i++) {
            if (k(i) == 0) {
                shows.add((ShowData) items.get(i));
            }
        }
        return shows;
    }

    /**
     * Takes effect from the next bind; rows already on screen keep their mark until they are bound
     * again.
     */
    public void showWatchedMarks() {
        watchedAlwaysVisible = true;
    }

    /**
     * Name and logo act separately: an empty name leaves the history lookup on each row's own
     * name, and an empty logo leaves the poster on each row's own logo.
     */
    public void setFilterShow(ShowData show) {
        filterShow = show;
    }

    @Override
    public int i() {
        // A null list counts as zero items instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int k(int position) {
        // Any object that is neither ad type gets code 0 and is later cast to ShowData.
        Object obj = items.get(position);
        if (obj instanceof com.google.android.gms.ads.nativead.NativeAd) {
            return 1;
        } else if(obj instanceof com.appnext.nativeads.NativeAd) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public void w(RecyclerView.e0 holder, int position) {
        // Any Throwable thrown while binding, such as a ClassCastException when the holder or item
        // does not match its code, is caught and its message passed to m.a.a.a, so this method
        // never throws.
        try {
            int viewType = this.k(position);

            switch (viewType) {
                case 1:
                    NativeAd nativeAd = (NativeAd) items.get(position);
                    // The cast holds because y() built a GoogleNativeAdHolder for the same code 1.
                    GoogleNativeAdHolder googleHolder = (GoogleNativeAdHolder) holder;
                    GoogleAdBinder.populate(nativeAd, googleHolder.getNativeAdView());
                    break;
                case 3:
                    com.appnext.nativeads.NativeAd nextAd = (com.appnext.nativeads.NativeAd) items.get(position);
                    AppnextNativeAdHolder nextHolder = (AppnextNativeAdHolder) holder;
                    nextHolder.bind(nextAd);
                    break;
                default:
                    ShowViewHolder viewHolder = (ShowViewHolder) holder;
                    // Bind data
                    ShowData item = (ShowData) items.get(position);
                    m.a.a.a("Nora_test: Nora_test: Nora_test: Nora_test Nora_test = %s", item.getName());

                    // Only the history lookup below uses the merged name; the title still shows
                    // item.getName().
                    String showName = item.getName();
                    if (filterShow != null && !StringUtils.isEmpty(filterShow.getName())) {
                        // If we are filtering, get the season name as watched instead
                        showName = ShowData.merge(item, filterShow).getName();
                    }

                    // The mark is hidden only when the flag is off and there is no "his" entry
                    // under showName. Both branches set visibility, so a recycled holder never
                    // keeps the previous row's mark, and INVISIBLE keeps the mark's space in the
                    // layout.
                    if (!watchedAlwaysVisible && !ShowDatabase.getInstance(context).showDao().exists("his", showName)) {
                        viewHolder.watchedView.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.watchedView.setVisibility(View.VISIBLE);
                    }
                    viewHolder.titleView.setText(item.getName());

                    // If we are filtering, show the season poster instead.
                    if (filterShow != null && !StringUtils.isEmpty(filterShow.getLogoUrl())) {
                        // Poster order: filterShow's logo, then the item's logo, then the launcher
                        // icon. When AppUtils.isValidContext rejects the context, neither of the
                        // first two branches sets an image.
                        if (AppUtils.isValidContext(context)) {
                            com.bumptech.glide.b.u(context).s(filterShow.getLogoUrl()).K0(c_2.j()).B0(viewHolder.posterView);
                        }
                    } else if (!StringUtils.isEmpty(item.getLogoUrl())) {
                        if (AppUtils.isValidContext(context)) {
                            com.bumptech.glide.b.u(context).s(item.getLogoUrl()).K0(c_2.j()).B0(viewHolder.posterView);
                        }
                    } else {
                        viewHolder.posterView.setImageResource(R.mipmap.ic_launcher);
                    }
                    // Bind the listener
                    viewHolder.bind(item, listener);
                    break;
                }
        } catch(Throwable t) {
            m.a.a.a("nora_test: ShowsRecycleAdapter: error = %s", t.getMessage());
        }
    }

    @Override
    public RecyclerView.e0 y(ViewGroup parent, int viewType) {
        // Uses the same codes k() returns; code 0 and any other code get a show row. attachToRoot
        // is false, leaving the RecyclerView to add the view itself.
        switch (viewType) {
            case 1:
                View googleView = inflater.inflate(nativeAdLayoutId, parent, false);
                return new GoogleNativeAdHolder(googleView);
            case 3:
                View nextAdView = inflater.inflate(appNextLayoutId, parent, false);
                return new AppnextNativeAdHolder(nextAdView);
            default:
                View view = inflater.inflate(defaultLayoutId, parent, false);
                return new ShowViewHolder(view);
        }
    }

    /**
     * Finds the three row views by id once, when the row is inflated, rather than on every bind.
     */
    public static class ShowViewHolder extends RecyclerView.e0 {
        private final TextView titleView;
        private final ImageView posterView;
        private final ImageView watchedView;

        ShowViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView);
            posterView = (ImageView) itemView.findViewById(R.id.imageView);
            watchedView = (ImageView) itemView.findViewById(R.id.watchedImageView);
        }

        /**
         * Runs on every bind, so the listeners hold the row's current item; the long-click handler
         * returns true, which marks the press as consumed so no click follows it.
         */
        void bind(Object item, ItemListener listener) {
            a_4.setOnClickListener(view -> listener.onItemClick(item));
            a_4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(item);
                    return true;
                }
            });
        }
    }
}
