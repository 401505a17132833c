/*
 * Forwards drag-reorder and swipe events from RecyclerView holders to LiveRecycleAdapter: y passes
 * the m() values of the source and target holders to moveItem, B passes the swiped holder's m() to
 * removeItem, and k builds the allowed flags from the dragEnabled switch.
 */
package com.zallavan.livedrama.adapters.drag;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j_2;

import com.zallavan.livedrama.adapters.LiveRecycleAdapter;

public class ItemMoveCallback extends j_2.f_2 {
    private final LiveRecycleAdapter adapter;
    /**
     * Starts false, so k offers only the swipe flags until setDragEnabled(true) is called.
     */
    private boolean dragEnabled = false;

    public ItemMoveCallback(LiveRecycleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public boolean r() {
        return true;
    }

    @Override
    public boolean y(RecyclerView recyclerView,
                      RecyclerView.e0 source,
                      RecyclerView.e0 target) {
        this.adapter.moveItem(source.m(), target.m());
        return true;
    }

    @Override
    public void B(RecyclerView.e0 viewHolder, int direction) {
        this.adapter.removeItem(viewHolder.m());
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.e0 viewHolder) {
        // drag up, down, start and end only when enabled; swipe start and end
        return j_2.f_2.t(this.dragEnabled ? 51 : 0, 48);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }
}
