// Stand-in for Skeleton (com.ethanhua:skeleton), which no registry serves: own code, written from the app's callers.
package com.ethanhua.skeleton;

/** A shown placeholder; hide() brings back the real content. */
public interface SkeletonScreen {
    void hide();
}
