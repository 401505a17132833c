/*
 * Displays a list of AppModel entries as RecyclerView rows: y inflates R.layout.item_grid into an
 * AppViewHolder, w passes the model at the given position and the adapter's single
 * AppClickListener to bind, and i reports the row count. Each bound row shows the title, loads or
 * hides the image, and reports clicks with its model to the listener.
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

import com.bumptech.glide.load.p.f.c_2;
import com.zallavan.livedrama.helper.AppUtils;
import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.AppModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;

public class AppGridAdapter extends RecyclerView.h_2<AppGridAdapter.AppViewHolder> {

    private final AppClickListener listener;
    private final ArrayList<AppModel> models;
    private final LayoutInflater inflater;
    private final Context context;

    /**
     * The activity serves as both the Glide context and the inflater source; the list reference is
     * stored, not copied, so later changes to allApps show up in w and i.
     */
    public AppGridAdapter(Activity mainActivity, ArrayList<AppModel> allApps, AppClickListener listener) {
        this.context = mainActivity;
        this.models = allApps;
        this.listener = listener;
        this.inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void w(AppViewHolder holder, int position) {
        holder.bind(this.models.get(position), this.listener);
    }

    @Override
    public AppViewHolder y(ViewGroup parent, int viewType) {
        // With false the parent only supplies layout params; the view is not attached here.
        View view = this.inflater.inflate(R.layout.item_grid, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public int i() {
        // A null list counts as zero rows rather than throwing.
        return (this.models == null) ? 0 : this.models.size();
    }

    public interface AppClickListener {
        void onItemClick(AppModel model);
    }

    public class AppViewHolder extends RecyclerView.e0 {
        TextView titleView;
        ImageView imageView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.textView);
            this.imageView = itemView.findViewById(R.id.imageView);
        }

        void bind(final AppModel model, final AppClickListener listener) {
            this.titleView.setText(model.getTitle());
            if (!StringUtils.isEmpty(model.getImage())) {
                this.imageView.setVisibility(View.VISIBLE);
                // When this context check fails, the view stays visible without a new request, so
                // it can still show the image a recycled row loaded earlier.
                if (AppUtils.isContextAlive(context)) {
                    com.bumptech.glide.b.u(context)
                            .s(model.getImage())
                            .K0(c_2.j())
                            .B0(this.imageView);
                }
            } else {
                // The image is hidden for a model without one; the branch above shows it again.
                this.imageView.setVisibility(View.GONE);
            }
            this.a_4.setOnClickListener(v -> listener.onItemClick(model));
        }
    }
}
