/*
 * Holds a list of friend online statuses; the list reference is stored as given and returned by
 * getModelList, so the caller and the event share one list.
 */
package com.zallavan.livedrama.chat.model.event;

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
