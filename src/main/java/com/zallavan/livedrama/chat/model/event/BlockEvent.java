/*
 * Pairs a user model with a flag saying whether that user is blocked; both are set once by the
 * constructor and read only through the getters.
 */
package com.zallavan.livedrama.chat.model.event;

import com.zallavan.livedrama.chat.model.UserModel;

public class BlockEvent {
    private UserModel userModel;
    private boolean isBlocked;

    public BlockEvent(UserModel userModel, boolean isBlocked) {
        this.userModel = userModel;
        this.isBlocked = isBlocked;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

}
