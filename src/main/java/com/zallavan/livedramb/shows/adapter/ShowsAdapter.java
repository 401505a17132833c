/*
 * RecyclerView adapter for a mixed list of shows and native ads. Each item's class picks its view
 * type: 0 for ShowData, 1 for a Google NativeAd, 3 for an AppNext NativeAd. Each type has its own
 * layout and holder. Show rows get a title, a poster and a "watched" marker that is visible when
 * showAll is set or a "his" history row matches the title. Clicks and long clicks pass the show
 * object to the ClickListener. setFilter and enableShowAll only change fields, so they affect rows
 * bound after the call.
 */
package com.zallavan.livedramb.shows.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.admob.AdMobBinder;
import com.zallavan.livedramb.ads.google.AdMobViewHolder;
import com.zallavan.livedramb.ads.appnext.AppNextViewHolder;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.StringUtils;
import com.zallavan.livedramb.shows.db.ShowData;
import com.zallavan.livedramb.shows.db.ShowDatabase;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ShowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The caller's list is stored by reference, so changes to it show up here, and the caller must
     * notify the adapter of them.
     */
    private final List<Object> items;
    private final ClickListener listener;
    private final int showLayoutId;
    private final int adLayoutId;
    private final int appnextLayoutId;
    private final LayoutInflater inflater;
    /**
     * When set, its name feeds the history lookup and its image replaces every show's poster.
     */
    private ShowData filter;
    /**
     * Once enabled, the watched marker is shown on every show row; there is no way back to false.
     */
    private boolean showAll = false;

    public ShowsAdapter(Context context, List<Object> items, int showLayoutId, int adLayoutId, int extraLayoutId, int appnextLayoutId, ClickListener listener) {
        this.context = context;
        this.showLayoutId = showLayoutId;
        this.adLayoutId = adLayoutId;
        this.appnextLayoutId = appnextLayoutId;
        this.items = items;
        this.listener = listener;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the ShowData items in list order, skipping ads. Example: [show A, Google ad, show B]
     * gives types 0, 1, 0 and returns [A, B].
     */
    public List<ShowData> getShows() {
        List<ShowData> showList = new ArrayList<>();
        for (int index = 0; index < getItemCount(); index++) {
            // Type 0 covers every object that is neither ad class, so the list must hold only
            // ShowData besides ads or this cast fails.
            if (getItemViewType(index) == 0) {
                showList.add((ShowData) items.get(index));
            }
        }

        return showList;
    }

    public void enableShowAll() {
        this.showAll = true;
    }

    public void setFilter(ShowData filter) {
        this.filter = filter;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The Google NativeAd class is tested first; the AppNext class is named in full because
        // both classes are called NativeAd.
        if (item instanceof NativeAd) {
            return 1;
        } else if (item instanceof com.appnext.nativeads.NativeAd) {
            return 3;
        }

        return 0;
    }

    public interface ClickListener {
        void onClick(Object object);

        void onLongClick4(Object object);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types fall through to the show layout, matching the default of
        // getItemViewType.
        switch (viewType) {
            case 1:
                View v = inflater.inflate(adLayoutId, parent, false);
                return new AdMobViewHolder(v);

            case 3:
                View view = inflater.inflate(appnextLayoutId, parent, false);
                return new AppNextViewHolder(view);

            default:
                View show = inflater.inflate(showLayoutId, parent, false);
                return new ShowViewHolder(show);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any error while binding is logged and swallowed, so a failed row keeps whatever the
        // recycled holder showed before.
        try {
            switch (getItemViewType(position)) {
                case 1:
                    NativeAd nativeAd = (NativeAd) items.get(position);
                    AdMobViewHolder adMobHolder = (AdMobViewHolder) holder;
                    AdMobBinder.bind(nativeAd, adMobHolder.getAdView());
                    break;
                case 3:
                    com.appnext.nativeads.NativeAd appNextAd = (com.appnext.nativeads.NativeAd) items.get(position);
                    AppNextViewHolder appNextHolder = (AppNextViewHolder) holder;
                    appNextHolder.bindAd(appNextAd);
                    break;
                default:
                    ShowViewHolder showHolder = (ShowViewHolder) holder;
                    ShowData show = (ShowData) items.get(position);

                    Timber.d("Lana_test: Lana_test: Lana_test: Lana_test Lana_test = %s", show.getName());

                    ImageView imageView = showHolder.posterView;
                    TextView textView = showHolder.titleView;

                    String showTitle = show.getName();
                    // With a named filter, the history lookup uses the name from
                    // ShowData.mergeWithNewer(show, filter) instead of the show's own name.
                    if (this.filter != null &&
                            !StringUtils.isEmpty(this.filter.getName())) {
                        showTitle = ShowData.mergeWithNewer(show, this.filter).getName();
                    }

                    // The marker becomes INVISIBLE, keeping its space, only when showAll is off
                    // and no "his" row matches. Example: showAll false and no history for the
                    // title hides it; showAll true shows it without any query.
                    if (!showAll && !ShowDatabase.getInstance(context).getShowDao().existsByTypeAndName("his", showTitle)) {
                        showHolder.watchedView.setVisibility(View.INVISIBLE);
                    } else {
                        showHolder.watchedView.setVisibility(View.VISIBLE);
                    }

                    // The displayed title is always the show's own name, even when a filter
                    // changed the name used for the history lookup.
                    textView.setText(show.getName());

                    String imgUrl = "";
                    // A filter image takes precedence over the show's image. The launcher icon is
                    // used only when neither has an image.
                    if (this.filter != null && !StringUtils.isEmpty(this.filter.getImage())) {
                        imgUrl = this.filter.getImage();
                        // Glide is skipped when the activity is not alive, because it cannot load
                        // into a destroyed activity. The poster then keeps its previous content.
                        if (AppUtils.isActivityAlive(context)) {
                            Glide.with(context).load(imgUrl)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(imageView);
                        }
                    } else {
                        if (!StringUtils.isEmpty(show.getImage())) {
                            imgUrl = show.getImage();
                            if (AppUtils.isActivityAlive(context)) {
                                Glide.with(context).load(imgUrl)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(imageView);
                            }
                        } else {
                            imageView.setImageResource(R.mipmap.ic_launcher);
                        }
                    }

                    // Listeners are attached on every bind, so a recycled holder always reports
                    // the item now at its position.
                    showHolder.bind(show, listener);
            }
        } catch (Throwable t) {
            Timber.d("lana_test: ShowsRecycleAdapter: error = %s", t.getMessage());
        }
    }

    public static class ShowViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView posterView;
        private final ImageView watchedView;

        ShowViewHolder(View itemView) {
            super(itemView);
            // The show layout must contain textView, imageView and watchedImageView ids.
            titleView = itemView.findViewById(R.id.textView);
            posterView = itemView.findViewById(R.id.imageView);
            watchedView = itemView.findViewById(R.id.watchedImageView);
        }

        void bind(final Object item, final ClickListener listener) {
            itemView.setOnClickListener(view -> listener.onClick(item));

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no ordinary click fires after it.
                    listener.onLongClick4(item);
                    return true;
                }
            });
        }
    }
}
