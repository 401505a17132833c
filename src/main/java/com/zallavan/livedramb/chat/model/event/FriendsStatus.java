/*
 * Wraps a list of FriendOnlineStatus entries and keeps the given list reference, so later changes
 * to that list show through.
 */
package com.zallavan.livedramb.chat.model.event;

import java.util.List;

public class FriendsStatus {

    private List<FriendOnlineStatus> modelList;

    public FriendsStatus(List<FriendOnlineStatus> modelList) {
        this.modelList = modelList;
    }

    public List<FriendOnlineStatus> getModelList() {
        return modelList;
    }
}
