// Stand-in for ChatKit (com.github.stfalcon:chatkit), which no registry serves: own code, written from the app's callers.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads an image (avatar, dialog photo, message picture) into a view; the app supplies it, usually with Glide. */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
