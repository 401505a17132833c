/*
 * Connects ItemTouchHelper gestures to a MixedListAdapter. Swiping a row toward the start or the
 * end removes it through removeItem. Drag in all four directions is allowed only after
 * setDragEnabled(true). Long-press dragging is off, so a drag must be started explicitly. Each
 * move step passes the source and target positions to moveItem.
 */
package com.zallavan.livedramb.adapter.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.adapter.MixedListAdapter;

public class DragCallback extends ItemTouchHelper.Callback {
    private final MixedListAdapter adapter;
    private boolean dragEnabled = false;

    public DragCallback(MixedListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeItem(viewHolder.getAdapterPosition());
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // With drag disabled the drag flags are 0, so rows can be swiped but not moved.
        final int dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END : 0;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press dragging is off, so drags begin only through an explicit start call.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                     RecyclerView.ViewHolder target) {
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the move was applied, so it keeps tracking the
        // drag from the new position.
        return true;
    }
}
