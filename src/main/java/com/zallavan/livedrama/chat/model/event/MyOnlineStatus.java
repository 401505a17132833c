/*
 * Carries a single online flag, set in the constructor and read through isOnline.
 */
package com.zallavan.livedrama.chat.model.event;

public class MyOnlineStatus {
    private boolean isOnline;

    public MyOnlineStatus(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
