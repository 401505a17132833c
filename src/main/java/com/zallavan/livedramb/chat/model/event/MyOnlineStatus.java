/*
 * Carries a single online flag, set once at construction and read through isOnline.
 */
package com.zallavan.livedramb.chat.model.event;

public class MyOnlineStatus {

    private boolean isOnline;

    public MyOnlineStatus(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
