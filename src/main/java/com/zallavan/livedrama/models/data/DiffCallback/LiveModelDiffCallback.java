/*
 * Compares an old and a new list of live items by position. Two methods return the size of each
 * list. One tests whether the items at a pair of positions are fully equal, and one tests whether
 * they share the same non-empty live id.
 */
package com.zallavan.livedrama.models.data.DiffCallback;

import androidx.recyclerview.widget.f_2;

import com.zallavan.livedrama.helper.StringUtils;
import com.zallavan.livedrama.models.data.LiveModel;

import java.util.List;

public class LiveModelDiffCallback extends f_2.b {

    List<LiveModel> oldModels;
    List<LiveModel> newModels;

    public LiveModelDiffCallback(List<LiveModel> oldModels, List<LiveModel> newModels) {
        this.oldModels = oldModels;
        this.newModels = newModels;
    }

    @Override
    public int e() {
        return oldModels.size();
    }

    @Override
    public int d() {
        return newModels.size();
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        // Full equality is whatever LiveModel.equals defines, called on the old item with the new
        // item as argument.
        return oldModels.get(oldItemPosition).equals(newModels.get(newItemPosition));
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        // The emptiness check runs first, so equals is reached only when the old id passes it; an
        // old item with an empty id never matches any new item.
        return (!StringUtils.isEmpty(oldModels.get(oldItemPosition).getIdLive()) && oldModels.get(oldItemPosition).getIdLive().equals(newModels.get(newItemPosition).getIdLive()));
    }
}
