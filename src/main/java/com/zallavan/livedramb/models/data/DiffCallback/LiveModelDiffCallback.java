/*
 * Supplies RecyclerView's DiffUtil with a comparison of two LiveModel lists. Each list gives its
 * own size, items are matched by live id, and matched pairs are compared with equals. DiffUtil
 * asks areContentsTheSame only for pairs that areItemsTheSame has already matched.
 */
package com.zallavan.livedramb.models.data.DiffCallback;

import androidx.recyclerview.widget.DiffUtil;

import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.util.StringUtils;

import java.util.List;

public class LiveModelDiffCallback extends DiffUtil.Callback {
    List<LiveModel> oldModels;
    List<LiveModel> newModels;

    public LiveModelDiffCallback(List<LiveModel> oldItems, List<LiveModel> newItems) {
        this.oldModels = oldItems;
        this.newModels = newItems;
    }

    @Override
    public int getNewListSize() {
        return newModels.size();
    }

    @Override
    public int getOldListSize() {
        return oldModels.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldModels.get(oldItemPosition).equals(newModels.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // An old item whose id is empty never counts as the same item, so DiffUtil handles it as a
        // removal plus an insertion instead of an update.
        return !StringUtils.isEmpty(oldModels.get(oldItemPosition).getIdLive())
                && oldModels.get(oldItemPosition).getIdLive().equals(newModels.get(newItemPosition).getIdLive());
    }
}
