// Stand-in for ChatKit (com.github.stfalcon:chatkit), which no registry serves: own code, written from the app's callers.
package com.stfalcon.chatkit.commons.models;

/** A chat participant. */
public interface IUser {
    String getId();

    String getAvatar();
}
