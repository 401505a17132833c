/*
 * Declares a single callback that begins dragging the row of a given view holder.
 */
package com.zallavan.livedramb.adapter.drag;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStarter {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
