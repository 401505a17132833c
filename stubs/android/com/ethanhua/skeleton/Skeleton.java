// Stand-in for Skeleton (com.ethanhua:skeleton), which no registry serves: own code, written from the app's callers.
package com.ethanhua.skeleton;

import androidx.recyclerview.widget.RecyclerView;

/** Entry point: placeholder rows over a RecyclerView while its data loads. */
public class Skeleton {

    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }
}
