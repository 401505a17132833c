/*
 * Lists matches mixed with AdMob and AppNext native ads, all held in one list of Objects.
 * getItemViewType picks a type from each element's class. onCreateViewHolder inflates the layout
 * passed in for that type, and onBindViewHolder casts the element and the holder to the matching
 * kinds. Match rows get team names, scores, date, topic and two team logos, then click and
 * long-click handlers that pass the MatchModel to MatchListener. Binding errors are caught and
 * logged, so one bad element leaves its row unchanged instead of stopping the list.
 */
package com.zallavan.livedramb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.admob.AdMobBinder;
import com.zallavan.livedramb.ads.google.AdMobViewHolder;
import com.zallavan.livedramb.ads.appnext.AppNextViewHolder;
import com.zallavan.livedramb.models.data.MatchModel;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.StringUtils;

import java.util.List;

import timber.log.Timber;

public class MatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Activity context used for colors and for Glide. Glide is only started while AppUtils reports
     * the activity alive.
     */
    private final Context context;
    private final int matchLayoutRes;
    private final int nativeAdLayoutRes;
    private final int appNextLayoutRes;
    /**
     * Shared with the caller, not copied. Any element that is neither kind of NativeAd falls to
     * the match type and must be a MatchModel for its row to bind.
     */
    private final List<Object> items;
    private final MatchListener listener;
    private final LayoutInflater inflater;

    /**
     * The layout resources must contain the view ids their holders look up; matchLayoutRes needs
     * every id MatchViewHolder reads.
     */
    public MatchesAdapter(Activity activity, List<Object> items,
                          int matchLayoutRes, int nativeAdLayoutRes, int bannerAdLayoutRes,
                          int appNextLayoutRes,
                          MatchesAdapter.MatchListener listener) {
        super();
        context = activity;
        this.matchLayoutRes = matchLayoutRes;
        this.nativeAdLayoutRes = nativeAdLayoutRes;
        this.appNextLayoutRes = appNextLayoutRes;
        this.items = items;
        this.listener = listener;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    // View types: 1 = AdMob native ad, 3 = AppNext native ad, 0 = match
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Catches Throwable, so a cast mismatch or a null field during binding is logged through
        // Timber and does not reach RecyclerView.
        try {
            switch (getItemViewType(position)) {
                case 3:

                    // If the holder is not an AppNextViewHolder, the cast throws a
                    // ClassCastException, which the catch below logs.
                    com.appnext.nativeads.NativeAd appnext = (com.appnext.nativeads.NativeAd) items.get(position);
                    ((AppNextViewHolder) holder).bindAd(appnext);

                    break;
                case 1:

                    // AdMobBinder fills the native ad view held by the AdMob holder with this ad.
                    AdMobBinder.bind((NativeAd) items.get(position), ((AdMobViewHolder) holder).getAdView());

                    break;
                default:

                    MatchViewHolder matchViewHolder = (MatchViewHolder) holder;
                    MatchModel matchModel = (MatchModel) items.get(position);
                    // Names and topic are written only when present; an empty value leaves
                    // whatever text the view already had.
                    if (!StringUtils.isEmpty(matchModel.getFirstTeam())) {
                        matchViewHolder.team1Name.setText(matchModel.getFirstTeam());
                    }
                    if (!StringUtils.isEmpty(matchModel.getSecondtTeam())) {
                        matchViewHolder.team2Name.setText(matchModel.getSecondtTeam());
                    }
                    // Score views are hidden when a match has no score and shown again when
                    // a recycled row is bound to a match that has one.
                    if (!StringUtils.isEmpty(matchModel.getFirstTeamScore())) {
                        matchViewHolder.team1Result.setText(matchModel.getFirstTeamScore());
                        matchViewHolder.team1Result.setVisibility(View.VISIBLE);
                    } else {
                        matchViewHolder.team1Result.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(matchModel.getSecondtTeamScore())) {
                        matchViewHolder.team2Result.setText(matchModel.getSecondtTeamScore());
                        matchViewHolder.team2Result.setVisibility(View.VISIBLE);
                    } else {
                        matchViewHolder.team2Result.setVisibility(View.GONE);
                    }
                    // The date view follows the same show-or-hide rule as the scores. When it is
                    // shown, its color depends on the text.
                    if (!StringUtils.isEmpty(matchModel.getDate())) {
                        matchViewHolder.date.setText(matchModel.getDate());
                        matchViewHolder.date.setVisibility(View.VISIBLE);
                        // Only this exact fixed marker text gets the accent color. Any other date
                        // is reset to the white primary color, which a recycled row needs after it
                        // has shown the marker.
                        if(matchModel.getDate().equals("جارية حاليا")) {
                            matchViewHolder.date.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent));
                        } else {
                            matchViewHolder.date.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.Primary_text_white));
                        }
                    } else {
                        matchViewHolder.date.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(matchModel.getTopic())) {
                        matchViewHolder.topic.setText(matchModel.getTopic());
                    }
                    // Each logo loads with a cross-fade. With no URL, the view's pending Glide
                    // request is cleared and the drawable removed, so a recycled row does not keep
                    // another match's logo.
                    if (!StringUtils.isEmpty(matchModel.getFirstTeamImage())) {
                        if(AppUtils.isActivityAlive(context)) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(matchModel.getFirstTeamImage())
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(matchViewHolder.team1Image);
                        }
                    } else {
                        if(AppUtils.isActivityAlive(context)) {
                            com.bumptech.glide.Glide.with(context).clear(matchViewHolder.team1Image);
                        }
                        matchViewHolder.team1Image.setImageDrawable(null);
                    }
                    if (!StringUtils.isEmpty(matchModel.getSecondtTeamImage())) {
                        if(AppUtils.isActivityAlive(context)) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(matchModel.getSecondtTeamImage())
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(matchViewHolder.team2Image);
                        }
                    } else {
                        if(AppUtils.isActivityAlive(context)) {
                            com.bumptech.glide.Glide.with(context).clear(matchViewHolder.team2Image);
                        }
                        matchViewHolder.team2Image.setImageDrawable(null);
                    }

                    // Handlers are set again on every bind, so they always refer to the model now
                    // shown in this row.
                    matchViewHolder.bind(matchModel, listener);

                    break;
            }
        } catch (Throwable throwable) {
            Timber.d("lana_test: MatchesRecycleAdapter: error = %s", throwable.getMessage());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Cases must use the same numbers as getItemViewType; any unmatched type gets a match row.
        switch (viewType) {
            case 3:

                View appNext = inflater.inflate(appNextLayoutRes, parent,  false);
                return new AppNextViewHolder(appNext);

            case 1:

                View added = inflater.inflate(nativeAdLayoutRes, parent,  false);
                return new AdMobViewHolder(added);

            default:
                View match = inflater.inflate(matchLayoutRes, parent,  false);
                return new MatchViewHolder(match);
        }
    }

    /**
     * Static holder that caches the eight views of a match row, found by id in the layout passed
     * as matchLayoutRes.
     */
    public static class MatchViewHolder extends RecyclerView.ViewHolder
    {
        TextView team1Name;
        TextView team2Name;
        TextView team1Result;
        TextView team2Result;
        TextView date;
        TextView topic;
        ImageView team1Image;
        ImageView team2Image;

        MatchViewHolder(View itemView) {
            super(itemView);

            team1Name = itemView.findViewById(R.id.textView_1_name);
            team2Name = itemView.findViewById(R.id.textView_2_name);
            team1Result = itemView.findViewById(R.id.textView_1_result);
            team2Result = itemView.findViewById(R.id.textView_2_result);
            date = itemView.findViewById(R.id.textView_date);
            topic = itemView.findViewById(R.id.textView_topic);
            team1Image = itemView.findViewById(R.id.imageView_1);
            team2Image = itemView.findViewById(R.id.imageView_2);
        }

        /**
         * The listener gets the model as an Object. The long-click handler returns true to consume
         * the event, so no normal click follows a long press.
         */
        void bind(Object match, MatchListener listener) {

            itemView.setOnClickListener(view -> listener.onItemClicked(match));
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClicked(match);
                    return true;
                }
            });

        }

    }

    /**
     * Callbacks for a tap and a long press on a match row, each given the bound MatchModel.
     */
    public interface MatchListener {
        void onItemClicked(Object object);

        void onItemLongClicked(Object object);
    }

}
