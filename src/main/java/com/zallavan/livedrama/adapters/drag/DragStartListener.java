package com.zallavan.livedrama.adapters.drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets an item ask its owner to begin dragging it.
 */
public interface DragStartListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.e0 viewHolder);
}
