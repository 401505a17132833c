/*
 * Adapts a mixed list of Google native ads, Appnext native ads and match entries for a
 * RecyclerView, choosing a view type for each entry by its runtime class. onCreateViewHolder
 * inflates the layout for that type with an inflater taken from the activity, and onBindViewHolder
 * casts the holder and the entry to match it. For match rows, onBindViewHolder writes the team
 * names, scores, date, topic and both logos directly into the holder's views. MatchViewHolder.bind
 * then attaches the tap and long-press callbacks from MatchListener.
 */
package com.zallavan.livedrama.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.zallavan.livedrama.ads.appnext.AppnextNativeAdHolder;
import com.zallavan.livedrama.ads.admob.GoogleAdBinder;
import com.zallavan.livedrama.ads.admob.GoogleNativeAdHolder;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.MatchModel;
import com.zallavan.livedramb.R;

import java.util.List;

public class MatchesRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final Context context;
  private final LayoutInflater inflater;
  private final MatchListener listener;
  private final int layoutAdRes;
  private final int layoutAppnextRes;
  private final int layoutMatchRes;
  /**
   * Shared with the caller; entries are typed as Object because ads and MatchModel values sit in
   * the same list.
   */
  private final List<Object> items;

  public MatchesRecycleAdapter(Activity activity, List<Object> items, int layoutMatchRes,
      int layoutAdRes, int layoutDynamicRes, int layoutAppnextRes, MatchListener listener) {
    context = activity;
    this.layoutMatchRes = layoutMatchRes;
    this.layoutAdRes = layoutAdRes;
    this.layoutAppnextRes = layoutAppnextRes;
    this.items = items;
    this.listener = listener;
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  // 1: Google native ad, 3: Appnext native ad, 0: match item
  @Override
  public int getItemViewType(int position) {
    // Any entry that is not one of the two ad classes is bound as a MatchModel.
    Object recyclerViewItem = items.get(position);
    if (recyclerViewItem instanceof NativeAd) {
      return 1;
    } else if (recyclerViewItem instanceof com.appnext.nativeads.NativeAd) {
      return 3;
    } else {
      return 0;
    }
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // A failure while binding one row, such as a cast of an unexpected entry, is caught and
    // logged, and that row stays as far as binding got.
    try {
      switch (getItemViewType(position)) {
        case 1:
          NativeAd ad = (NativeAd) items.get(position);
          GoogleAdBinder.bind(ad,
              ((GoogleNativeAdHolder) holder).getNativeAdView());
          break;

        case 3:
          com.appnext.nativeads.NativeAd nativeAd = (com.appnext.nativeads.NativeAd) items.get(position);
          ((AppnextNativeAdHolder) holder).bind(nativeAd);
          break;

        default:
          MatchViewHolder matchHolder = (MatchViewHolder) holder;
          MatchModel model = (MatchModel) items.get(position);
          // The names and the topic are written only when non-empty, so otherwise these views keep
          // their current text.
          if (!StringUtils.isNullOrEmpty(model.getFirstTeam())) {
            matchHolder.nameTeam1.setText(model.getFirstTeam());
          }
          if (!StringUtils.isNullOrEmpty(model.getSecondTeam())) {
            matchHolder.nameTeam2.setText(model.getSecondTeam());
          }
          if (!StringUtils.isNullOrEmpty(model.getFirstTeamScore())) {
            matchHolder.resultTeam1.setText(model.getFirstTeamScore());
            matchHolder.resultTeam1.setVisibility(View.VISIBLE);
          } else {
            // A missing score hides the view; a later match with a score shows it again when
            // the row is recycled.
            matchHolder.resultTeam1.setVisibility(View.GONE);
          }
          if (!StringUtils.isNullOrEmpty(model.getSecondTeamScore())) {
            matchHolder.resultTeam2.setText(model.getSecondTeamScore());
            matchHolder.resultTeam2.setVisibility(View.VISIBLE);
          } else {
            matchHolder.resultTeam2.setVisibility(View.GONE);
          }
          if (!StringUtils.isNullOrEmpty(model.getDate())) {
            matchHolder.dateView.setText(model.getDate());
            matchHolder.dateView.setVisibility(View.VISIBLE);
            // A date text exactly equal to this fixed string is shown in the accent colour, and
            // any other date uses the white primary text colour. Both branches set a colour, so a
            // recycled row never keeps the colour of its previous match.
            if (model.getDate().equals("جارية حاليا")) {
              matchHolder.dateView.setTextColor(
                  ContextCompat.getColor(context, R.color.colorAccent));
            } else {
              matchHolder.dateView.setTextColor(
                  ContextCompat.getColor(context, R.color.Primary_text_white));
            }
          } else {
            // As with scores, a missing date hides the view until a later match has a date.
            matchHolder.dateView.setVisibility(View.GONE);
          }
          if (!StringUtils.isNullOrEmpty(model.getTopic())) {
            matchHolder.topicView.setText(model.getTopic());
          }
          // Logos load only while the context is alive; without a URL the recycled logo is cleared.
          if (!StringUtils.isNullOrEmpty(model.getFirstTeamImage())) {
            if (AppUtils.isContextAlive(context)) {
              Glide.with(context)
                  .load(model.getFirstTeamImage())
                  .transition(DrawableTransitionOptions.withCrossFade())
                  .into(matchHolder.logoTeam1);
            }
          } else {
            if (AppUtils.isContextAlive(context)) {
              Glide.with(context).clear(matchHolder.logoTeam1);
            }
            matchHolder.logoTeam1.setImageDrawable(null);
          }
          if (!StringUtils.isNullOrEmpty(model.getSecondTeamImage())) {
            if (AppUtils.isContextAlive(context)) {
              Glide.with(context)
                  .load(model.getSecondTeamImage())
                  .transition(DrawableTransitionOptions.withCrossFade())
                  .into(matchHolder.logoTeam2);
            }
          } else {
            if (AppUtils.isContextAlive(context)) {
              Glide.with(context).clear(matchHolder.logoTeam2);
            }
            matchHolder.logoTeam2.setImageDrawable(null);
          }

          // The listeners are attached after the views are filled, and they replace any listeners
          // left from the row's previous match.
          matchHolder.bind(model, listener);
          break;
      }
    } catch (Throwable e) {
      m.a.a.a("lana_test: MatchesRecycleAdapter: error = %s", e.getMessage());
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    switch (viewType) {
      case 1:
        @SuppressLint("InflateParams")
        View googleView = inflater.inflate(layoutAdRes, parent, false);
        return new GoogleNativeAdHolder(googleView);

      case 3:
        @SuppressLint("InflateParams")
        View appnextView = inflater.inflate(layoutAppnextRes, parent, false);
        return new AppnextNativeAdHolder(appnextView);

      // Any type other than 1 and 3 gets the match layout, which matches the default branch of
      // onBindViewHolder.
      default:
        @SuppressLint("InflateParams")
        View view = inflater.inflate(layoutMatchRes, parent, false);
        return new MatchesRecycleAdapter.MatchViewHolder(view);
    }
  }

  /**
   * onClick fires on a tap and onLongClick3 on a long press, and each receives the bound
   * MatchModel typed as Object.
   */
  public interface MatchListener {
    void onClick(Object m);

    void onLongClick3(Object m);
  }

  /**
   * A static class that only holds views; the adapter writes into these fields directly during
   * binding.
   */
  public static class MatchViewHolder extends RecyclerView.ViewHolder {

    TextView nameTeam1, nameTeam2;
    TextView resultTeam1, resultTeam2;
    TextView dateView;
    TextView topicView;
    ImageView logoTeam1;
    ImageView logoTeam2;

    MatchViewHolder(View itemView) {
      super(itemView);
      nameTeam1 = itemView.findViewById(R.id.textView_1_name);
      nameTeam2 = itemView.findViewById(R.id.textView_2_name);
      resultTeam1 = itemView.findViewById(R.id.textView_1_result);
      resultTeam2 = itemView.findViewById(R.id.textView_2_result);
      dateView = itemView.findViewById(R.id.textView_date);
      topicView = itemView.findViewById(R.id.textView_topic);
      logoTeam1 = itemView.findViewById(R.id.imageView_1);
      logoTeam2 = itemView.findViewById(R.id.imageView_2);
    }

    /**
     * Takes the entry as Object and passes it unchanged to both callbacks.
     */
    void bind(final Object m, final MatchListener listener) {

      itemView.setOnClickListener(view -> listener.onClick(m));

      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          listener.onLongClick3(m);
          // Returning true consumes the long press, so no click follows it.
          return true;
        }
      });
    }
  }
}
