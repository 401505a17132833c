/*
 * Pairs an id with an online flag, both fixed at construction; FriendsStatus carries a list of
 * these.
 */
package com.zallavan.livedramb.chat.model.event;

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
