/*
 * Pairs a user with a flag saying whether that user is blocked. Both are set once in the
 * constructor and only read afterwards.
 */
package com.zallavan.livedramb.chat.model.event;

import com.zallavan.livedramb.chat.model.UserModel;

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
