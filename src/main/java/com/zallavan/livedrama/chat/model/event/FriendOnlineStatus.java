/*
 * Pairs an id string with an online flag; both are fixed by the constructor and read only through
 * the getters.
 */
package com.zallavan.livedrama.chat.model.event;

public class FriendOnlineStatus {
    private String id;
    private boolean isOnline;

    public FriendOnlineStatus(String id, boolean isOnline) {
        this.id = id;
        this.isOnline = isOnline;
    }

    public String getId() {
        return id;
    }

    public boolean isOnline() {
        return isOnline;
    }

}
